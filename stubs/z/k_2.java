// Stand-in for the ad SDK's obfuscated settings container: named values held in the nested
// holders d_2 (fixed, read with a()) and c_2 (a slot's changeable value).
package z;

public class k_2 {
  public static class d_2<T> {
    private final String name;
    private final T value;

    public d_2(String name, T value) {
      this.name = name;
      this.value = value;
    }

    public T a() {
      return value;
    }
  }

  public static class c_2<T> {
    private final String name;
    private T value;

    public c_2(String name, T value) {
      this.name = name;
      this.value = value;
    }
  }
}
