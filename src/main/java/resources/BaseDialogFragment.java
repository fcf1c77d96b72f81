package resources;

import android.app.DialogFragment;
import android.graphics.drawable.Drawable;

/**
 * Base of the app's platform dialogs: loads their drawables through ColorResources.
 */
public class BaseDialogFragment extends DialogFragment {
	protected Drawable loadDrawable(int resId) {
		return ColorResources.getDrawable(getActivity(), resId);
	}
}
