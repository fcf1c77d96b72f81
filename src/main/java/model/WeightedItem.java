/*
 * Pairs a name with a float weight; both are fixed at construction and only read afterwards.
 */
package model;

public class WeightedItem {
    private String name;
    private float weight;

    public WeightedItem(String name, float weight) {
        this.name = name;
        this.weight = weight;
    }

    public String getName() {
        return name;
    }

    public float getWeight() {
        return weight;
    }
}
