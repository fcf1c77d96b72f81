// Stand-in for the ad SDK's obfuscated click listener: told the name of a clicked ad link.
package w;

public interface j_2 {
  void h(String ref);
}
