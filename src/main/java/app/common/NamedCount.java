/*
 * Pairs a name with a count and converts counts to and from text, treating zero as blank.
 */
package app.common;

public class NamedCount {
    private String name;
    private int count;

    public NamedCount(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public static String formatCount(int count) {
        // Zero becomes an empty string, so an unset count shows nothing.
        return count == 0 ? "" : String.valueOf(count);
    }

    public static int parseCount(String count) {
        // Empty or non-numeric text yields 0, the reverse of formatCount.
        int countInt = 0;
        try {
            countInt = Integer.valueOf(count);
        } catch (NumberFormatException e) {}
        return countInt;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

}
