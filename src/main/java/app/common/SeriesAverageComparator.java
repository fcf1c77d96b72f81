/*
 * Sorts series by descending average; signum keeps small fractional differences from truncating to
 * zero.
 */
package app.common;

import java.util.Comparator;

public class SeriesAverageComparator implements Comparator<DataSeries> {
    @Override
    public int compare(DataSeries seriesOne, DataSeries seriesTwo) {
        return (int) Math.signum(seriesTwo.getAverage()-seriesOne.getAverage());
    }
}
