/*
 * Settings dialog with a seek bar for the password time-out in minutes, clamped between a minimum
 * and a maximum read from theme attributes. The seek bar runs from zero, so its progress is the
 * value minus minValue. On OK the value is persisted in minutes under the preference's own key and
 * also written in seconds under passwordTimeOut, which onSetInitialValue reads back as the
 * default. Bounds and value survive recreation through TimeOutSavedState.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.common.StyleAttrs;

import android.preference.DialogPreference;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

public class PasswordTimeOutDialogPreference extends DialogPreference {


	/**
	 * setValue keeps value between minValue and maxValue, as long as minValue is not above
	 * maxValue.
	 */
	private int value, minValue, maxValue;
	private CharSequence suffix;
	private TextView progressText;
	private SeekBar seekBar;

	public PasswordTimeOutDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Indices 0 to 2 of StyleAttrs.colorAttrs supply the suffix, the maximum and the minimum;
		// a missing minimum gives 0 and a missing maximum gives 100.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				StyleAttrs.colorAttrs, 0, 0);

		try {
			// The minimum is set first. Each setter re-clamps value through setValue against the
			// bounds set so far.
			setMinValue(a.getInteger(2, 0));
			setMaxValue(a.getInteger(1, 100));
			setSuffix(a.getString(0));
		} finally {
			a.recycle();
		}

		setDialogLayoutResource(R.layout.preference_seek_bar_dialog);
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);

		setDialogIcon(null);
	}

	public PasswordTimeOutDialogPreference(Context context, AttributeSet attrs,
			int defStyle) {
		this(context, attrs);
	}

	private int getMaxValue() {
		return maxValue;
	}

	private int getMinValue() {
		return minValue;
	}

	private void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		setValue(Math.min(this.value, maxValue));
	}

	private void setMinValue(int minValue) {
		this.minValue = minValue;
		setValue(Math.max(this.value, minValue));
	}

	public int getValue() {
		return value;
	}

	/**
	 * Clamps first, then persists and notifies only on a real change. With bounds 1 and 60,
	 * setValue(90) gives 60 and setValue(0) gives 1.
	 */
	public void setValue(int value) {
		value = Math.max(Math.min(value, maxValue), minValue);

		if (value != this.value) {
			this.value = value;
			persistInt(value);
			notifyChanged();
		}
	}

	public void setSuffix(CharSequence suffix) {
		// Without the suffix attribute there is no suffix, as onBindDialogView allows.
		this.suffix = suffix == null ? null : new StringBuilder(" ").append(suffix.toString())
				.toString();
	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);

		TextView dialogMessageText = (TextView) v
				.findViewById(R.id.text_dialog_message);
		dialogMessageText.setText(getDialogMessage());

		progressText = (TextView) v.findViewById(R.id.text_progress);
		seekBar = (SeekBar) v.findViewById(R.id.seek_bar);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seek, int progress,
					boolean fromTouch) {
				// Progress maps back to minutes by adding minValue.
				String progressValue = String.valueOf(progress + minValue);
				progressText.setText(suffix == null ? progressValue : progressValue.concat(suffix
						.toString()));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seek) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seek) {
			}
		});
		// With bounds 1 and 60 and a value of 5, the bar runs from 0 to 59 and starts at 4.
		seekBar.setMax(maxValue - minValue);
		seekBar.setProgress(value - minValue);
		// At progress 0 no change is reported, so the text is set here too.
		String progressValue = String.valueOf(value);
		progressText.setText(suffix == null ? progressValue : progressValue.concat(suffix.toString()));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			int newValue = seekBar.getProgress() + minValue;

			// If the change listener refuses, value keeps its old number, and that number is still
			// written below.
			if (callChangeListener(Integer.valueOf(newValue))) {
				setValue(newValue);
			}

			// the time-out is shown in minutes but stored in seconds
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(getContext()).edit();
			// Five minutes are stored as 300.
			editor.putInt("passwordTimeOut", value * 60);
			editor.apply();
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// A missing XML default reads as 0.
		return a.getInt(index, 0);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable s) {
		// Only state written by onSaveInstanceState is unpacked; anything else goes straight to
		// the superclass.
		if (s != null && s.getClass().equals(TimeOutSavedState.class)) {
			TimeOutSavedState myState = (TimeOutSavedState) s;

			setMinValue(myState.savedMinValue);
			setMaxValue(myState.savedMaxValue);
			// The value is set after both bounds, so it is clamped into the restored range.
			setValue(myState.savedValue);

			super.onRestoreInstanceState(myState.getSuperState());
		} else {
			super.onRestoreInstanceState(s);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		TimeOutSavedState myState = new TimeOutSavedState(superState);

		myState.savedMinValue = getMinValue();
		myState.savedMaxValue = getMaxValue();
		myState.savedValue = getValue();

		return myState;
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		// The seconds entry is turned back into minutes by integer division: the fallback 300
		// gives 5, and 330 would also give 5.
		int defaultVal = sharedPreferences.getInt("passwordTimeOut",
				300) / 60;

		// defaultValue is not used. A restored value comes from the preference's own persisted
		// minutes, 0 if there are none, and is then clamped up to minValue.
		setValue(restoreValue ? getPersistedInt(0) : defaultVal);
	}

	private static class TimeOutSavedState extends Preference.BaseSavedState {
		int savedMinValue, savedMaxValue, savedValue;

		public TimeOutSavedState(Parcel source) {
			super(source);
			// Fields are read in the order writeToParcel writes them: minimum, maximum, value.
			this.savedMinValue = source.readInt();
			this.savedMaxValue = source.readInt();
			this.savedValue = source.readInt();
		}

		public TimeOutSavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);

			dest.writeInt(savedMinValue);
			dest.writeInt(savedMaxValue);
			dest.writeInt(savedValue);
		}

		/**
		 * Parcelable needs this creator to rebuild the state from a parcel.
		 */
		public static final Parcelable.Creator<TimeOutSavedState> CREATOR = new Parcelable.Creator<TimeOutSavedState>() {

			@Override
			public TimeOutSavedState createFromParcel(Parcel source) {
				return new TimeOutSavedState(source);
			}

			@Override
			public TimeOutSavedState[] newArray(int size) {
				return new TimeOutSavedState[size];
			}
		};
	}

}
