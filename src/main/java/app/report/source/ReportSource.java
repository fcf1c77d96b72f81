/*
 * Contract for a report chooser: progress and settings callbacks plus period bounds, a validity
 * check and delivery of the finished report.
 */
package app.report.source;

import app.common.EmotionCategory;
import app.settings.SettingsBase;

import pl.com.dalsalix.cbtbasicemotionsdiary.importing.BaseTaskFragment;

/**
 * Report chooser communication contract
 */
@SuppressWarnings("WeakerAccess")
public interface ReportSource extends BaseTaskFragment.ProgressListener, SettingsBase.SettingsProvider {
    String getPeriodStart();

    boolean isDataValid();

    void setReport(EmotionCategory report);

    String getPeriodEnd();
}
