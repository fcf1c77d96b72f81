/*
 * Holds one selectable entry: a numeric id, a display name, a key string, a selected flag and a
 * display slot. Only the selected flag and the slot can change after construction, and ChoiceList
 * reads these values to build its name arrays and lookups.
 */
package model;

public class Choice {
    private int id;
    private String name;
    private String key;
    private boolean selected;
    private int index;

    /**
     * index is the display slot, which is separate from id.
     */
    public Choice(int id, String name, String key,
                   boolean selected, int index) {
        this.id = id;
        this.name = name;
        this.key = key;
        this.selected = selected;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public int getId() { return id; }

    public String getKey() {
        return key;
    }

    public int getIndex() {
        return index;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setIndex(int index) { this.index = index; }
}
