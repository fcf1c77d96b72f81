package app.common;

/**
 * Pre-increment starts ids at 1; the counter persists between calls and skips ids already in use.
 */
public abstract class NextViewIdActivity extends AdBannerActivity {
	protected int viewIdCounter = 0;
	
	// returns the next id that no view in the layout uses yet
	protected int nextViewId() {
		while (findViewById(++viewIdCounter) != null);
		return viewIdCounter;
	}
}
