/*
 * Offers a preference whose dialog picks an integer with a seek bar, kept within a minimum and
 * maximum read from style attributes. The seek bar works in offsets from the minimum. Every stored
 * value passes through setValue, which clamps it and persists and notifies only when it changes.
 * Confirming the dialog also writes the value to the default shared preferences under "rangeTop",
 * the key onSetInitialValue reads when nothing is restored. SavedState carries minimum, maximum
 * and value across instance-state saves.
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

public class PreferenceTopValueDialog extends DialogPreference {

	private SeekBar seekBar;
	private TextView progressText;
	private CharSequence suffix;

	private int maxValue;
	private int minValue;
	private int value;

	public PreferenceTopValueDialog(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		TypedArray styleAttrsArray = context.getTheme().obtainStyledAttributes(
				attrs, StyleAttrs.styleAttrs, 0, 0);
		try {
			// Attribute index 1 is the minimum (default 0) and index 0 the maximum (default 100).
			// Each setter reclamps the current value, and setValue persists it if that changes.
			setMin(styleAttrsArray.getInteger(1, 0));
			setMax(styleAttrsArray.getInteger(0, 100));
			setSuffix(styleAttrsArray.getString(2));
		} finally {
			styleAttrsArray.recycle();
		}

		setDialogLayoutResource(R.layout.preference_seek_bar_dialog);

		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);

		setDialogIcon(null);
	}

	public PreferenceTopValueDialog(final Context context, final AttributeSet attrs, final int defStyle) {
		this(context, attrs);
	}

	private int getMax() {
		return maxValue;
	}

	private int getMin() {
		return minValue;
	}

	private void setMax(final int max) {
		this.maxValue = max;
		setValue(Math.min(value, max));
	}

	private void setMin(final int min) {
		this.minValue = min;
		setValue(Math.max(value, min));
	}

	public int getValue() {
		return value;
	}

	public void setValue(int v) {
		// Clamps to the range with the minimum applied last, so the minimum wins if the bounds
		// cross. With min 0 and max 10, 15 becomes 10 and -3 becomes 0. An unchanged value skips
		// persisting and change notification.
		v = Math.max(Math.min(v, maxValue), minValue);

		if (v != value) {
			value = v;
			persistInt(v);
			notifyChanged();
		}
	}

	public void setSuffix(final CharSequence suf) {
		this.suffix = suf;
	}

	@Override
	protected void onBindDialogView(final View v) {
		super.onBindDialogView(v);

		final TextView dialogMessage = (TextView) v.findViewById(R.id.text_dialog_message);
		dialogMessage.setText(getDialogMessage());

		progressText = (TextView) v.findViewById(R.id.text_progress);
		seekBar = (SeekBar) v.findViewById(R.id.seek_bar);
		// The label shows progress plus the minimum, followed by the suffix when one is set. With
		// minimum 1, a progress of 6 reads as 7.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(final SeekBar seek, final int progress, final boolean fromTouch) {
				final String progressValue = String.valueOf(progress + minValue);
				progressText
						.setText(suffix != null ? progressValue.concat(suffix.toString()) : progressValue);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// do nothing
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// do nothing
			}
		});

		// The bar runs from 0 to max minus min. With min 1, max 10 and value 7, the bar maximum is
		// 9 and the progress 6.
		seekBar.setMax(maxValue - minValue);
		seekBar.setProgress(value - minValue);
		// At progress 0 no change is reported, so the label is set here too.
		final String progressValue = String.valueOf(value);
		progressText.setText(suffix != null ? progressValue.concat(suffix.toString()) : progressValue);
	}

	@Override
	protected void onDialogClosed(final boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		// The listener may reject the new value, but "rangeTop" is still written with whatever
		// value then holds, which is the previous one when rejected.
		if (positiveResult) {
			final int newValue = seekBar.getProgress() + minValue;
			if (callChangeListener(newValue)) {
				setValue(newValue);
			}
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("rangeTop", value);
			edit.apply();
		}

	}

	@Override
	protected Object onGetDefaultValue(final TypedArray a, final int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onRestoreInstanceState(final Parcelable state) {
		// Only an exact SavedState is unpacked. Anything else, including null, goes to the
		// superclass unchanged.
		if (state == null || !state.getClass().equals(SavedState.class)) {
			super.onRestoreInstanceState(state);
			return;
		}

		final SavedState myState = (SavedState) state;
		// Min, then max, then value, so the restored value is clamped against the restored bounds.
		setMin(myState.minValue);
		setMax(myState.maxValue);
		setValue(myState.value);

		super.onRestoreInstanceState(myState.getSuperState());
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();

		final SavedState myState = new SavedState(superState);
		myState.minValue = getMin();
		myState.maxValue = getMax();
		myState.value = getValue();

		return myState;
	}

	@Override
	protected void onSetInitialValue(final boolean restore, final Object defaultValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		// When restoring, the persisted int is used with 0 as fallback. Otherwise the value comes
		// from "rangeTop" with fallback 7, not from the defaultValue argument.
		int defValue = prefs.getInt("rangeTop", 7);
		setValue(restore ? getPersistedInt(0) : defValue);
	}

	private static class SavedState extends Preference.BaseSavedState {

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(final Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(final int size) {
				return new SavedState[size];
			}
		};

		int minValue;
		int maxValue;
		int value;

		public SavedState(final Parcel source) {
			super(source);

			// Fields are read in the order writeToParcel writes them. Changing one order without
			// the other would mix up the fields.
			minValue = source.readInt();
			maxValue = source.readInt();
			value = source.readInt();
		}

		public SavedState(final Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags) {
			super.writeToParcel(dest, flags);

			dest.writeInt(minValue);
			dest.writeInt(maxValue);
			dest.writeInt(value);
		}
	}

}
