/*
 * Subclass of the support FileProvider that adds nothing of its own.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary;

public class FlPrvd extends android.support.v4.content.FileProvider  {
}
