// Stand-in for the analytics library's activity tracker: records nothing.
package tracking;

import android.app.Activity;
import android.content.Context;

public class ActivityTracker {
	private static ActivityTracker instance;

	public static ActivityTracker getInstance(Context context) {
		if (instance == null) {
			instance = new ActivityTracker();
		}
		return instance;
	}

	public void onActivityStart(Activity activity) {
	}

	public void onActivityStop(Activity activity) {
	}
}
