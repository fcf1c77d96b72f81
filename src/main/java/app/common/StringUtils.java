/*
 * Reports whether a string is non-null and has at least one character.
 */
package app.common;

public class StringUtils {
    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }

}
