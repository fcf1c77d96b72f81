package dialogs;

/**
 * What's-new notice; Main implements its Listener to remember per version that it was seen.
 */
public class WhatsNewDialog {
	public interface Listener {
		void setWhatsNewSeen(boolean seen);
	}
}
