package dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import app.common.DateTimeParts;

/**
 * Platform date picker. It opens on the date passed in seconds under DATE_PICKER_FRAGMENT_DATA
 * and hands the picked date, with this fragment's tag, to the host activity, which must
 * implement OnDateSetListener. The month is zero-based as in Calendar.MONTH.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	public interface OnDateSetListener {
		public void onDateSet(int year, int month, int day, String tag);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		long time = getArguments().getLong("pl.com.dalsalix.cbtbasicemotionsdiary.DATE_PICKER_FRAGMENT_DATA", 0);
		DateTimeParts date = new DateTimeParts(time * 1000L);
		return new DatePickerDialog(getActivity(), this, date.getYear(), date.getMonth(), date.getDay());
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		((OnDateSetListener) getActivity()).onDateSet(year, month, day, getTag());
	}
}
