/*
 * Keeps one shared table of the application's component classes, so other code asks this registry
 * for a class instead of naming it directly. The only instance is built lazily by the nested
 * holder class the first time getInstance is called. The holder's static block then runs
 * initClasses, which fills every Class field through the setters and finally copies the emotions
 * input class into the string-keyed map. Getters return whatever the setters last stored. Both the
 * setters and the map are public, so a replacement made later is seen by any caller that reads
 * afterwards.
 */
package app.common;

import java.util.HashMap;

import pl.com.dalsalix.cbtbasicemotionsdiary.BuyLicense;
import pl.com.dalsalix.cbtbasicemotionsdiary.ChartPeriodChooser;
import pl.com.dalsalix.cbtbasicemotionsdiary.Help;
import pl.com.dalsalix.cbtbasicemotionsdiary.ListEventsThoughts;
import pl.com.dalsalix.cbtbasicemotionsdiary.Main;
import pl.com.dalsalix.cbtbasicemotionsdiary.SettingsActivity;
import pl.com.dalsalix.cbtbasicemotionsdiary.charts.LineChart;
import pl.com.dalsalix.cbtbasicemotionsdiary.charts.LineChartChosen;
import pl.com.dalsalix.cbtbasicemotionsdiary.charts.PieChart;
import pl.com.dalsalix.cbtbasicemotionsdiary.charts.PieChartChosen;
import pl.com.dalsalix.cbtbasicemotionsdiary.emotions.EmotionChooser;
import pl.com.dalsalix.cbtbasicemotionsdiary.emotions.EmotionsInput;
import pl.com.dalsalix.cbtbasicemotionsdiary.emotions.EmotionsInput2Event;
import pl.com.dalsalix.cbtbasicemotionsdiary.emotions.EmotionsManagement;
import pl.com.dalsalix.cbtbasicemotionsdiary.event.EventEdit;
import pl.com.dalsalix.cbtbasicemotionsdiary.event.EventInput;
import pl.com.dalsalix.cbtbasicemotionsdiary.event.EventView;
import pl.com.dalsalix.cbtbasicemotionsdiary.reminders.ReminderBootReceiver;
import pl.com.dalsalix.cbtbasicemotionsdiary.reminders.ReminderReceiver;
import pl.com.dalsalix.cbtbasicemotionsdiary.reminders.ReminderService;
import pl.com.dalsalix.cbtbasicemotionsdiary.reminders.ReminderTimeChangeReceiver;
import pl.com.dalsalix.cbtbasicemotionsdiary.reminders.ReminderUpgradeReceiver;
import pl.com.dalsalix.cbtbasicemotionsdiary.report.Report;
import pl.com.dalsalix.cbtbasicemotionsdiary.thought.ThoughtEdit;
import pl.com.dalsalix.cbtbasicemotionsdiary.thought.ThoughtInput;
import pl.com.dalsalix.cbtbasicemotionsdiary.thought.ThoughtView;

public class ActivityRegistry {
	/**
	 * Each Class field is null until initClasses assigns it; getInstance only returns after the
	 * holder's static block has run, so callers going through getInstance see all of them set. The
	 * fields use raw Class, so nothing checks that a stored class is of any particular kind.
	 */
	private Class chartPeriodChooser;
	private Class buyLicenseActivity;

    private Class helpActivity;
    private Class mainActivity;

    private Class emotionsInputActivity;
    private Class emotionsInput2EventActivity;

    private Class emotionChooserActivity;
    private Class emotionsManagementActivity;

    private Class reportActivity;

    private Class reminderService;
    private Class reminderReceiver;
    private Class reminderBootReceiver;
    private Class reminderTimeChangeReceiver;
    private Class reminderUpgradeReceiver;
    
    private Class lineChartActivity;
    private Class pieChartActivity;
    private Class lineChartChosenActivity;
    private Class pieChartChosenActivity;
    
    private Class eventViewActivity;
    private Class eventInputActivity;
    private Class eventEditActivity;
    private Class listEventsThoughtsActivity;
	
	private Class thoughtViewActivity;
	private Class thoughtInputActivity;
	private Class thoughtEditActivity;

    private Class settingsActivity;
	
	/**
	 * String-keyed lookup of classes; initClasses puts exactly one entry into it, and anyone
	 * holding the returned map can add more.
	 */
	private HashMap<String, Class> classesByKey;

    /**
     * Being protected, the constructor lets subclasses or same-package code create instances, but
     * getInstance always hands out the plain ActivityRegistry made by the holder. The map must
     * exist before initClasses runs, because registerEmotionsHolder writes into it.
     */
    protected ActivityRegistry() {
    	classesByKey = new HashMap<String, Class>();
    }
    
    /**
     * Reading ActivityRegistryHolder.INSTANCE triggers that class's initialization on first use;
     * the JVM runs it once, so construction and initClasses happen a single time even when first
     * calls are concurrent, and later calls just read the field.
     */
    public static ActivityRegistry getInstance() {
        return ActivityRegistryHolder.INSTANCE;
	}

    /**
     * Returns the live map, not a copy, so a put or remove by one caller changes what every other
     * caller sees.
     */
    public HashMap<String, Class> getClassesByKey() {
        return classesByKey;
    }
    public Class getThoughtEdit() {
        return thoughtEditActivity;
    }
    public Class getThoughtInput() {
        return thoughtInputActivity;
    }
    public Class getThoughtView() {
        return thoughtViewActivity;
    }
    /**
     * Each setter only overwrites its own field and never touches the map, so calling
     * setEmotionsInput after startup leaves the map entry pointing at the previous class unless
     * registerEmotionsHolder is called again.
     */
    public void setBuyLicense(Class buyLicense) {
        this.buyLicenseActivity = buyLicense;
    }
    public void setChartPeriodChooser(Class chartPeriodChooser) {
        this.chartPeriodChooser = chartPeriodChooser;
    }
    public void setEmotionChooser(Class emotionChooser) {
        this.emotionChooserActivity = emotionChooser;
    }
    public void setEmotionsInput2Event(Class emotionsInput2Event) {
        this.emotionsInput2EventActivity = emotionsInput2Event;
    }
    public void setEmotionsInput(Class emotionsInput) {
        this.emotionsInputActivity = emotionsInput;
    }
    public void setEmotionsManagement(Class emotionsManagement) {
        this.emotionsManagementActivity = emotionsManagement;
    }
    public void setEventEdit(Class eventEdit) {
        this.eventEditActivity = eventEdit;
    }
    public void setEventInput(Class eventInput) {
        this.eventInputActivity = eventInput;
    }
    public void setEventView(Class eventView) {
        this.eventViewActivity = eventView;
    }
    public void setHelp(Class help) {
        this.helpActivity = help;
    }

    public void setLineChartChosen(Class lineChartChosen) {
        this.lineChartChosenActivity = lineChartChosen;
    }
    public void setLineChart(Class lineChart) {
        this.lineChartActivity = lineChart;
    }
    public void setListEventsThoughts(Class listEventsThoughts) {
        this.listEventsThoughtsActivity = listEventsThoughts;
    }
    public void setMain(Class main) {
        this.mainActivity = main;
    }
    public void setPieChartChosen(Class pieChartChosen) {
        this.pieChartChosenActivity = pieChartChosen;
    }
    public void setPieChart(Class pieChart) {
        this.pieChartActivity = pieChart;
    }
    public void setSettingsActivity(Class settingsActivity) {
        this.settingsActivity = settingsActivity;
    }
    public void setReminderReceiver(Class reminderReceiver) {
        this.reminderReceiver = reminderReceiver;
    }
    public void setReminderBootReceiver(Class reminderBootReceiver) {
        this.reminderBootReceiver = reminderBootReceiver;
    }
    public void setReminderTimeChangeReceiver(Class reminderTimeChangeReceiver) {
        this.reminderTimeChangeReceiver = reminderTimeChangeReceiver;
    }
    public void setReminderUpgradeReceiver(Class reminderUpgradeReceiver) {
        this.reminderUpgradeReceiver = reminderUpgradeReceiver;
    }
    public void setReminderService(Class reminderService) {
        this.reminderService = reminderService;
    }


    /**
     * Stores the current emotions input class under a fixed key. It reads the field at call time,
     * so it must run after setEmotionsInput; called earlier, it would store null. A second call
     * with the same key replaces the entry rather than adding another.
     */
    protected void registerEmotionsHolder() {
        getClassesByKey().put("pl.com.dalsalix.cbtbasicemotionsdiary.INPUT_EMOTIONS_HOLDER_CLASS", getEmotionsInput());
    }

    public void setReport(Class report) {
        this.reportActivity = report;
    }

    /**
     * Initialization-on-demand holder: this class is not initialized until getInstance reads
     * INSTANCE, and the static field is assigned before the static block runs, so initClasses
     * always works on a constructed instance whose map is ready.
     */
    private static class ActivityRegistryHolder {
        private final static ActivityRegistry INSTANCE = new ActivityRegistry();

        static {
            INSTANCE.initClasses();
        }
    }

    /**
     * Assigns one class to each of the 26 Class fields, then registers the map entry. The order of
     * the setter calls does not matter, except that registerEmotionsHolder has to come after
     * setEmotionsInput, which is why it is last. The method is protected and non-final, so a
     * subclass can override it, but the holder calls it on a base instance.
     */
    protected void initClasses() {
        setSettingsActivity(SettingsActivity.class);
        setHelp(Help.class);
        setMain(Main.class);
        setEmotionsInput(EmotionsInput.class);
        setEmotionsInput2Event(EmotionsInput2Event.class);
        setReport(Report.class);
        setChartPeriodChooser(ChartPeriodChooser.class);
        setPieChart(PieChart.class);
        setLineChart(LineChart.class);
        setEventInput(EventInput.class);
        setListEventsThoughts(ListEventsThoughts.class);
        setThoughtInput(ThoughtInput.class);
        setEventView(EventView.class);
        setThoughtView(ThoughtView.class);
        setThoughtEdit(ThoughtEdit.class);
        setLineChartChosen(LineChartChosen.class);
        setEmotionChooser(EmotionChooser.class);
        setPieChartChosen(PieChartChosen.class);
        setEventEdit(EventEdit.class);
        setEmotionsManagement(EmotionsManagement.class);
        setBuyLicense(BuyLicense.class);
        setReminderService(ReminderService.class);
        setReminderReceiver(ReminderReceiver.class);
        setReminderBootReceiver(ReminderBootReceiver.class);
        setReminderTimeChangeReceiver(ReminderTimeChangeReceiver.class);
        setReminderUpgradeReceiver(ReminderUpgradeReceiver.class);
        registerEmotionsHolder();

	}
    public void setThoughtEdit(Class thoughtEdit) {
        this.thoughtEditActivity = thoughtEdit;
    }

    /**
     * Getters return the field as last set, with no fallback: before initClasses runs, or after a
     * setter has been given null, they return null.
     */
    public Class getBuyLicense() {
        return buyLicenseActivity;
    }

    public void setThoughtInput(Class thoughtInput) {
        this.thoughtInputActivity = thoughtInput;
    }

    public Class getChartPeriodChooser() {
        return chartPeriodChooser;
    }

    public void setThoughtView(Class thoughtView) {
        this.thoughtViewActivity = thoughtView;
    }

    public Class getEmotionChooser() {
        return emotionChooserActivity;
    }

    public Class getEmotionsInput2Event() {
        return emotionsInput2EventActivity;
    }

    public Class getEmotionsInput() {
		return this.emotionsInputActivity;
	}

    public Class getEmotionsManagement() {
        return emotionsManagementActivity;
    }

    public Class getEventEdit() {
        return eventEditActivity;
    }

    public Class getEventInput() {
        return eventInputActivity;
    }

    public Class getEventView() {
        return this.eventViewActivity;
    }

    public Class getHelp() {
    	return this.helpActivity;
    }

    public Class getLineChartChosen() {
        return lineChartChosenActivity;
    }

    public Class getLineChart() {
        return lineChartActivity;
    }

    public Class getListEventsThoughts() {
        return listEventsThoughtsActivity;
    }

    public Class getMain() {
        return mainActivity;
    }

    public Class getPieChartChosen() {
        return pieChartChosenActivity;
    }
    
    public Class getPieChart() {
        return pieChartActivity;
    }

    public Class getSettingsActivity() {
        return settingsActivity;
    }

    public Class getReminderBootReceiver() {
		return reminderBootReceiver;
	}

	public Class getReminderReceiver() {
        return reminderReceiver;
    }

    public Class getReminderService() {
        return reminderService;
    }

    public Class getReminderTimeChangeReceiver() {
        return this.reminderTimeChangeReceiver;
    }

    public Class getReminderUpgradeReceiver() {
        return reminderUpgradeReceiver;
    }

    public Class getReport() {
        return this.reportActivity;
    }
}
