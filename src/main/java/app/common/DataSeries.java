/*
 * Holds a labelled array of floats and its average, either computed from the values or supplied by
 * the caller.
 */
package app.common;

public class DataSeries {
    private String label;
    private float[] values;
    private float average;

    public DataSeries(String label, float[] values) {
        this.label = label;
        this.values = values;
        float sum = 0;
        for (float value : values) {
            sum += value;
        }
        // For example, {2, 4, 9} gives 15 / 3 = 5. An empty array gives 0f / 0 = NaN rather than
        // an exception. The array is kept by reference, so later edits to it do not update the
        // average.
        this.average = sum / values.length;
    }

    public DataSeries(String label, float[] values, float average) {
        this.label = label;
        this.values = values;
        this.average = average;
    }

    public String getLabel() {
        return label;
    }

    public float getAverage() {
        return average;
    }

    public float[] getValues() {
        return values;
    }

}
