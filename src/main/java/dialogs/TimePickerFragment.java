package dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

/**
 * Platform time picker. It opens on the hour and minute passed under TIME_PICKER_FRAGMENT_HOUR
 * and TIME_PICKER_FRAGMENT_MINUTE and hands the picked time, with this fragment's tag, to the
 * host activity, which must implement OnTimeSetListener.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	public interface OnTimeSetListener {
		public void onTimeSet(int hour, int minute, String tag);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		return new TimePickerDialog(getActivity(), this,
				args.getInt("pl.com.dalsalix.cbtbasicemotionsdiary.TIME_PICKER_FRAGMENT_HOUR"),
				args.getInt("pl.com.dalsalix.cbtbasicemotionsdiary.TIME_PICKER_FRAGMENT_MINUTE"),
				DateFormat.is24HourFormat(getActivity()));
	}

	@Override
	public void onTimeSet(TimePicker view, int hour, int minute) {
		((OnTimeSetListener) getActivity()).onTimeSet(hour, minute, getTag());
	}
}
