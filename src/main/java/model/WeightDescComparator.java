/*
 * Orders weighted items by weight, highest first, returning -1, 0 or 1.
 */
package model;

import java.util.Comparator;

public class WeightDescComparator implements Comparator<WeightedItem> {
    public int compare (WeightedItem o1, WeightedItem o2){
        float diff = o2.getWeight()- o1.getWeight();
        return (int)Math.signum(diff);
    }
}
