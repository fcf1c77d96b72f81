/*
 * Seeds the diary with three daily samples and one event, then checks the charts built from that
 * data. The chooser screen must route to the right chart, the line chart must plot series of daily
 * averages, and the pie chart must show its slices; the database queries that feed the charts are
 * checked too. choose drives the chooser's spinners and its button, and open builds whichever
 * activity was started, using the intent that was sent, so a chart receives the same extras a
 * user's path would give it. setUp writes a trial window into preferences before any activity
 * starts, and FreshDatabase drops the database singleton after each test so the seeded rows do not
 * pile up.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.achartengine.model.TimeSeries;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.common.DateUtils;
import diary.ThoughtRecord;
import model.ChoiceList;
import model.Snapshot;
import model.WeightMap;

import pl.com.dalsalix.cbtbasicemotionsdiary.ChartPeriodChooser;
import pl.com.dalsalix.cbtbasicemotionsdiary.DatabaseHelper;
import pl.com.dalsalix.cbtbasicemotionsdiary.FreshDatabase;
import pl.com.dalsalix.cbtbasicemotionsdiary.R;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest {
    private static final long DAY = 86400L;
    @Rule public FreshDatabase freshDatabase = new FreshDatabase();
    private DatabaseHelper database;

    /**
     * Only the first two emotions get weights; every other emotion has no value in these records.
     */
    private static WeightMap weights(float emotion1, float emotion2) {
        HashMap<String, Float> map = new HashMap<String, Float>();
        map.put("emotion1", emotion1);
        map.put("emotion2", emotion2);
        return new WeightMap(map);
    }

    @Before
    public void setUp() {
        // the trial the app grants on first use: two weeks from now
        long now = DateUtils.getUnixTimeNow();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("pl.com.dalsalix.cbtbasicemotionsdiary_FIRST_USAGE_TIME", now)
                .putLong("pl.com.dalsalix.cbtbasicemotionsdiary_END_OF_GRACE_TIME", now + 14 * DAY).commit();
        // samples on three past days, and an event on the middle one
        database = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // emotion1 is 2, 4 and 6 on the days three, two and one before now, while emotion2 is 1, 1
        // and 0.
        database.insertSample(new Snapshot(now - 3 * DAY, weights(2, 1)));
        database.insertSample(new Snapshot(now - 2 * DAY, weights(4, 1)));
        // The event is placed 60 seconds after the middle sample, and the tests expect its weights
        // to join that day's averages, so emotion1 for that day becomes (4 + 8) / 2 = 6.
        database.insertEvent(new ThoughtRecord(now - 2 * DAY + 60, 0, "Missed the bus", "Tight chest", "", "",
                "Walked home", "I am always late", 50, weights(8, 3)));
        database.insertSample(new Snapshot(now - DAY, weights(6, 0)));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the chart and the period in the chooser's spinners and presses its button. */
    private ChartPeriodChooser choose(int chart, int period) {
        ChartPeriodChooser chooser = Robolectric.buildActivity(ChartPeriodChooser.class).setup().get();
        ((Spinner) chooser.findViewById(R.id.chartchooser_spinner)).setSelection(chart);
        ((Spinner) chooser.findViewById(R.id.periodchooser_spinner)).setSelection(period);
        // Idling after the selections lets the spinners' listeners run before the button reads the
        // chosen chart and period.
        idle();
        chooser.findViewById(R.id.chartchooser_show).performClick();
        idle();
        return chooser;
    }

    private <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void lineChartPlotsDailyAveragesOfShownEmotions() {
        // Chart position 1 leads to LineChart, and period position 1 covers all three seeded days,
        // as the three-point loop below confirms.
        LineChart chart = open(choose(1, 1), LineChart.class);

        // Null bounds query every date, which gives one average per day: three here.
        List<Snapshot> days = database.getAverageSnapshots(null, null, DatabaseHelper.Granularity.DAY);
        assertEquals(3, days.size());
        ChoiceList emotions = database.getEmotionsDictionary();
        // emotion1 has the highest average, then emotion2; the others were never above zero
        assertEquals(2, chart.dataset.getSeriesCount());
        String[] names = {"emotion1", "emotion2"};
        for (int s = 0; s < names.length; s++) {
            TimeSeries series = chart.dataset.getSeriesAt(s);
            assertEquals(emotions.keyOf(names[s]), series.getTitle());
            for (int day = 0; day < days.size(); day++) {
                // Each point must equal that day's average for the emotion, so a series that
                // skipped a day or took raw samples would fail.
                assertEquals(days.get(day).getWeight(names[s]), series.getY(day), 1e-6);
            }
        }
        assertEquals(6.0, chart.dataset.getSeriesAt(0).getY(1), 1e-6); // (4 + 8) / 2
    }

    /** Opens a line chart directly for the single day given, in seconds. */
    private <T extends LineChart> T lineChartFor(Class<T> screen, long day, String[] chosen) {
        // START_DAY and END_DAY carry the same second value, so the chart covers only that one
        // day.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.START_DAY", day)
                .putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.END_DAY", day)
                .putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.CHOOSEN_EMOTIONS", chosen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void averagesAndDatesKeepToGivenDays() {
        // formatIsoDate turns the seconds into the date string that the query methods take as
        // bounds.
        String day = DateUtils.formatIsoDate(DateUtils.getUnixTimeNow() - 2 * DAY);
        List<Snapshot> days = database.getAverageSnapshots(day, day, DatabaseHelper.Granularity.DAY);
        assertEquals(1, days.size());
        assertEquals(6.0, days.get(0).getWeight("emotion1"), 1e-6); // (4 + 8) / 2
        assertEquals(Collections.singletonList(day), database.getDates(day, day, DatabaseHelper.Granularity.DAY));
    }

    @Test
    public void lineChartsPlotOnlyTheChosenPeriod() {
        long day = DateUtils.getUnixTimeNow() - 2 * DAY;
        LineChartChosen chosen = lineChartFor(LineChartChosen.class, day, new String[]{"emotion1"});
        // Only the chosen emotion is plotted, with one point for the single day.
        assertEquals(1, chosen.dataset.getSeriesAt(0).getItemCount());
        assertEquals(6.0, chosen.dataset.getSeriesAt(0).getY(0), 1e-6);
        assertEquals(1, lineChartFor(LineChart.class, day, null).dataset.getSeriesAt(0).getItemCount());

        // a period without entries: no series, and the chooser opens with nothing preselected
        LineChartChosen empty = lineChartFor(LineChartChosen.class, day - 30 * DAY, null);
        // With no data the emotions chooser starts with an empty list instead of failing.
        empty.showEmotionsChooser(null);
        assertEquals(0, shadowOf(empty).getNextStartedActivity()
                .getStringArrayListExtra("pl.com.dalsalix.cbtbasicemotionsdiary.EMOTIONS_LIST").size());
    }

    @Test
    public void pieChartShowsPeriodAveragesOfTopEmotions() {
        // Chart position 0 leads to PieChart over the same period as the line chart.
        PieChart chart = open(choose(0, 1), PieChart.class);

        // The chart's own startDay and endDay are turned into dates, so the expected averages
        // cover exactly the period the chart shows.
        HashMap<String, Float> averages = database.getAverageEmotions(
                DateUtils.formatIsoDate(chart.startDay), DateUtils.formatIsoDate(chart.endDay));
        ChoiceList emotions = database.getEmotionsDictionary();
        // two slices with positive averages, then the rest summed as "others"
        assertEquals(3, chart.series.getItemCount());
        assertEquals(emotions.keyOf("emotion1"), chart.series.getCategory(0));
        assertEquals(averages.get("emotion1"), chart.series.getValue(0), 1e-6);
        assertEquals(emotions.keyOf("emotion2"), chart.series.getCategory(1));
        assertEquals(averages.get("emotion2"), chart.series.getValue(1), 1e-6);
        assertEquals(chart.getString(R.string.piechart_others), chart.series.getCategory(2));
    }

    @Test
    public void periodWithoutEntriesShowsToastAndOpensNoChart() {
        ChartPeriodChooser chooser = choose(1, 0); // today: nothing saved

        assertEquals(chooser.getString(R.string.chartchooser_noDataForPeriod), ShadowToast.getTextOfLatestToast());
        // No chart activity is started when the chosen period has no entries; only the toast
        // appears.
        assertNull(shadowOf(chooser).getNextStartedActivity());
    }
}
