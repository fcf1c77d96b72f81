package app.common;

// Attribute resource ids of the styleables
public final class StyleAttrs {
    /**
     * Entries in each array are in ascending order, as styled-attribute lookups expect.
     */
    public static final int[] styleAttrs = { 16843062, 2130903206, 2130903229 };
    public static final int[] colorAttrs = { 2130903220, 2130903221, 2130903222 };
}
