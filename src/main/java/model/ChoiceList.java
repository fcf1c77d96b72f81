/*
 * Keeps an ordered list of Choice objects and answers queries over it: names in list order or in
 * display-slot order, the names of selected entries, the position of a name or a slot, the largest
 * slot and the key for a name. indexOfName and keyOf use the name lookup that add fills, while the
 * other queries scan the list on each call. nextId derives a new key string from a previous one.
 */
package model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * A list of choices with a name-to-position lookup that add() keeps in step. Removals through
 * other ArrayList methods do not update that lookup.
 */
public class ChoiceList extends ArrayList<Choice> {
    private HashMap<String, Integer> indexByName;

    public ChoiceList() {
        indexByName = new HashMap<>();
    }

    public boolean add(Choice choice) {
        super.add(choice);
        // A repeated name overwrites the earlier entry, so the lookup keeps the position of the
        // last choice added under that name.
        indexByName.put(choice.getName(), size() - 1);
        return true;
    }

    public String[] names() {
        String[] names = new String[size()];
        for(int i = 0; i < size(); i++) {
            names[i] = get(i).getName();
        }
        return names;
    }
    public String[] namesByIndex() {
        String[] names = new String[size()];
        for(int i = 0; i < size(); i++) {
            // Each choice's index must lie between 0 and size()-1 or this throws
            // ArrayIndexOutOfBoundsException; two choices sharing an index leave the later name in
            // that slot and some other slot null.
            names[ get(i).getIndex() ] = get(i).getName();
        }
        return names;
    }

    /**
     * Returns the list position, not the id. A name that was never added unboxes null and throws
     * NullPointerException.
     */
    public int indexOfName(String name) {
        return indexByName.get(name);
    }

    public int positionOf(int index) {
        // Returns size() when no choice has the given slot, so callers must check the result
        // before passing it to get().
        int position = 0;
        while( position < size() && get(position).getIndex() != index) {
            position++;
        }
        return position;
    }

    public String[] selectedNames() {
        String[] outArray = new String[size()];
        Arrays.fill(outArray, "null");
        int selected = 0;
        for(int i = 0; i < size(); i++) {
            if(get(i).isSelected()) {
                outArray[selected] = get(i).getName();
                selected++;
            }
        }
        String[] slimmed = new String[selected];
        int index = 0;
        for(String name: outArray) {
            if(!name.equals("null")) {
                slimmed[index] = name;
                index++;
            }
        }
        return slimmed;
    }

    public String[] selectedNamesByIndex() {
        String[] outArray = new String[size()];
        Arrays.fill(outArray, "null");
        int selected = 0;
        for(int i = 0; i < size(); i++) {
            if(get(i).isSelected()) {
                // Writing each selected name at its display slot and then dropping the unfilled
                // "null" entries gives the selected names ordered by slot; for example, selected
                // slots 2 and 0 give the name at slot 0 first.
                outArray[get(i).getIndex()] = get(i).getName();
                selected++;
            }
        }
        String[] slimmed = new String[selected];
        int index = 0;
        for(String name: outArray) {
            if(!name.equals("null")) {
                slimmed[index] = name;
                index++;
            }
        }
        return slimmed;
    }
    public String lastName() {
        // An empty list throws IndexOutOfBoundsException here.
        return get(size()-1).getName();
    }

    public int maxIndex() {
        // Starting at 0 means an empty list, or one with only negative slots, reports 0.
        int max = 0;
        for(int i = 0; i < size(); i++) {
            max = Math.max(get(i).getIndex(), max);
        }
        return max;
    }

    public String keyOf(String name) {
        return get(indexOfName(name)).getKey();
    }

    /**
     * Increments the final digit in place, so "a7" gives "a8", while a final 9 appends a 0
     * instead, so "a9" gives "a90". A last character that is not a digit throws
     * NumberFormatException, and an empty key throws StringIndexOutOfBoundsException.
     */
    public String nextId(String previousKey) {
        String prefix = (previousKey.length() > 1) ?
                previousKey.substring(0, previousKey.length() - 1) : "";
        int lastDigit = Integer.valueOf(previousKey.substring(previousKey.length() - 1));
        return (lastDigit >= 0 && lastDigit < 9) ?
                (prefix).concat(String.valueOf(lastDigit + 1)) :
                previousKey.concat(String.valueOf(0));
    }
}
