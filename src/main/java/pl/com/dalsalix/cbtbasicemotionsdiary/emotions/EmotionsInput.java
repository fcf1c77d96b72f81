/*
 * Shows one numeric field per selected emotion and saves the entered weights as a timestamped
 * snapshot. buildInputFields reads the selected emotions from the database and lays out a label
 * and a field for each, both keyed by the emotion's name, and collectInputData turns the fields
 * back into a WeightMap under those same names. emotionData carries values across lifecycle
 * events: onStop and onRestoreInstanceState fill it, and onResume and onRestart write it back into
 * the fields, so the fields must exist before loadInputValues runs. insertData checks the 0 to 9
 * range, then stores the snapshot and finishes with RESULT_OK.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.emotions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.common.NextViewIdActivity;
import app.common.DateUtils;
import ui.LabeledEditText;
import app.common.LabeledView;

import model.ChoiceList;
import model.Snapshot;
import model.WeightMap;

import pl.com.dalsalix.cbtbasicemotionsdiary.DrawerActivity;
import pl.com.dalsalix.cbtbasicemotionsdiary.R;

/**
 * Screen of the application, where emotions can be set.
 */
public class EmotionsInput extends NextViewIdActivity {
	/**
	 * All of input fields for emotions. Array's length reflects the number of emotions selected by the user.
	 */
	protected LabeledEditText[] inputFields;
	/**
	 * All of textviews for emotions. Array's length reflects the number of emotions selected by the user.
	 */
	protected LabeledView[] labelViews;
	/**
	 * Data collected into the emotions input view.
	 */
	protected WeightMap emotionData = new
	WeightMap();
	protected TextView titleView;

	/** {@inheritDoc} */
	@Override

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setLayout must come first, because buildInputFields looks up the title and the container
		// in the content view it sets; subclasses choose another layout by overriding setLayout.
		setLayout();
		buildInputFields();
	}
	
	/** {@inheritDoc} */
	@Override

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Values are stored by position: the count under this key, then a label and a float for
		// each index, which onRestoreInstanceState reads back.
		outState.putInt("editText_lenght", inputFields.length);
		for (int i = 0; i < inputFields.length; ++i) {
			outState.putString("editTextLabel" + String.valueOf(i), inputFields[i].getLabel());
			String txt = inputFields[i].getText().toString();
			float txtFloat = 0;
			// Blank text is saved as 0, and unparsable text also becomes 0 through parseValue, so
			// a saved 0 cannot be told apart from an empty field.
			if (txt != null && txt.length() > 0) {
				txtFloat = parseValue(txt);
			}
			outState.putFloat("editTextValue" + String.valueOf(i), txtFloat);
		}
	}
	
	/** {@inheritDoc} */
	@Override

	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);

		// Runs after onCreate, so the fields already exist; the values only go into emotionData
		// here and reach the fields when onResume calls loadInputValues. A missing count gives 0
		// and restores nothing.
		int lenght = inState.getInt("editText_lenght", 0);
		for (int i = 0; i < lenght; ++i) {
			emotionData.getWeights().put( 
					inState.getString("editTextLabel" + String.valueOf(i)),
					inState.getFloat("editTextValue" + String.valueOf(i))
					);
		}
	}
	
	/** {@inheritDoc} */
	
	@Override
	protected void onStop() {
		super.onStop();		
		// Captures the current field values before the screen is hidden, so that onRestart, which
		// rebuilds every field from scratch, can refill them.
		for(LabeledEditText editText: inputFields) {
			String txt = editText.getText().toString();
			float txtFloat = 0;
			if (txt != null && txt.length() != 0) {
				txtFloat = parseValue(txt);
			}
			emotionData.getWeights().put(editText.getLabel(), txtFloat);
		}
	}
	
	@Override

	protected void onRestart() {		
		super.onRestart();
		// The layout and fields are rebuilt because the selected emotions may have changed
		// meanwhile, for example through manageEmotions; values for emotions that lost their field
		// stay in emotionData unused.
		setLayout();
		buildInputFields();
		loadInputValues();
	}
	
	private void loadInputValues() {
		for(LabeledEditText editText: inputFields) {
			String label = editText.getLabel();
			String valueString = "";
			// A label with no stored value, or a stored 0, leaves the field empty; other values
			// print with no decimals, so 7.0 shows as 7 and 4.6 as 5.
			if (emotionData.getWeights().keySet().contains(label)) {
				float value = emotionData.getWeight(label);
				if ( value != 0) {
					valueString = String.format("%.0f", value);
				}
			}
			editText.setText(valueString);
		}
	}
	
	/** {@inheritDoc} */
	
	@Override
	protected void onResume() {		
		super.onResume();
		loadInputValues();
	}
	
	/**
	 * Text that Float.valueOf rejects yields 0 instead of an exception; for example "4,5" gives 0
	 * while "4.5" gives 4.5.
	 */
	private float parseValue(String txt) {
		float txtFloat;
		try {
			txtFloat = Float.valueOf(txt);
		} catch (NumberFormatException e) {
			txtFloat = 0;
		}
		return txtFloat;
	}

/**
 * Resets a field's text to black when it gains focus and validates it when it loses focus. The
 * colour is the only mark left on the field, and insertData runs its own range check rather than
 * reading it.
 */
protected View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			String msgPart1 = getString(R.string.inputdata_biggerthen);
			String msgPart2 = 0 + "";
			String msgPart3 = getString(R.string.inputdata_lessthen);
			String msgPart4 = 9 + "";
			String msgPart5 = getString(R.string.inputdata_empty);
			final String message = msgPart1 + " " + msgPart2 + " " + 
									msgPart3 + " " + msgPart4 + " " + 
									msgPart5;
			LabeledEditText editText = (LabeledEditText) v;
			if (hasFocus) {
				editText.setTextColor(Color.BLACK);
			} else {
				String txt = editText.getText().toString();
				int txtValue = 0;
				try {
					txtValue = Integer.parseInt(txt);
				} catch (NumberFormatException e) {
					// A blank field is allowed and turns black again; any other text that is not
					// an integer is marked red and explained in a dialog.
					if (!txt.trim().equals("")) {
						editText.setTextColor(Color.RED);
						AlertDialog.Builder alert = new AlertDialog.Builder(context);
						alert.setMessage(message);
						alert.setTitle(getString(R.string.inputdata_correctInput));
						alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								return;
							}
						});
						alert.create().show();
					} else {						
						editText.setTextColor(Color.BLACK);						
					}
					return;
				}				
				// An integer is accepted only from 0 to 9 inclusive; 10 or -1 turns the field red
				// and shows the same dialog.
				if (txtValue > 9 || txtValue < 0) {
					editText.setTextColor(Color.RED);
					AlertDialog.Builder alert = new AlertDialog.Builder(context);
					alert.setMessage(message);
					alert.setTitle(getString(R.string.inputdata_correctInput));
					alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
					alert.create().show();
				} else {
					editText.setTextColor(Color.BLACK);
				}
				
			}
		}
	};
	
/**
 * Tapping an emotion's label moves focus to the field with the same label, so the focus listener
 * then checks the field that lost focus.
 */
protected View.OnClickListener labelClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View sourceView) {
			String label = ((LabeledView)sourceView).getLabel();
			for(LabeledEditText editText: inputFields) {
				if (editText.getLabel().equals(label)) {
					editText.requestFocus();
					break;
				}
			}
			
		}
	};
	
	protected void showRedInputError() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(getString(R.string.inputdata_correctInputRed));
		alert.setTitle(getString(R.string.inputdata_correctInput));
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		alert.create().show();
	}
	
	/**
	 * Builds a new WeightMap from the current field texts, keyed by each field's label; blank
	 * fields map to 0, and so do texts parseValue cannot read.
	 */
	protected WeightMap collectInputData() {
		WeightMap weights = new WeightMap();
		for(LabeledEditText editText: inputFields) {
			String txt = editText.getText().toString();
			float txtFloat = 0;
			if (!txt.trim().equals("")) {
				txtFloat = parseValue(txt);
			}  
			weights.getWeights().put(editText.getLabel(), txtFloat);
		}
		return weights;
	}
	
	protected void showRangeDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		String msgPart1 = getString(R.string.inputdata_screenTitle1);
		String msgPart2 = Integer.toString(0);
		String msgPart3 = getString(R.string.inputdata_screenTitle2);
		String msgPart4 = Integer.toString(9);
		alert.setMessage(msgPart1 + " " + msgPart2 + " " + msgPart3 + " " + msgPart4);
		alert.setTitle(getString(R.string.inputdata_correctInput));
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
			
		});
		alert.create().show();
	}
	
	public void insertData(View parentView) {
		WeightMap weights = collectInputData();
		boolean anyError= false;
		// sum only chooses between saving and showRangeDialog: a total of 0, as when every field
		// is blank or 0, is treated as nothing entered.
		int sum = 0;

		{
			for (String emotionKey: weights.getWeights().keySet()) {
				float val = weights.getWeights().get(emotionKey);
				sum += val;
				if (isOutOfRange(val)) {
					anyError = true;
					break;
				}
			}
		}
		if (anyError) {
			showRedInputError();
		} else {
			if (sum == 0) {
				showRangeDialog();
			} else {
				String date = DateUtils.getTodayDate() + " " + DateUtils.getCurrentTime();
				// A failed save shows a toast and keeps the screen open with the entered values.
				try {
					Snapshot snapshot = new Snapshot(date, weights);
					database.insertSample(snapshot);
				} catch (Exception e) {					
					e.printStackTrace();
					Toast.makeText(getBaseContext(), getString(R.string.reportchooser_sdcard_no_writable),
							Toast.LENGTH_LONG).show();
					return;
				}
				Toast.makeText(getBaseContext(), getString(R.string.inputdata_dataWritten),
						Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK, new Intent());
				finish();
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			}
		}
	}
	
	/**
	 * The bounds themselves are in range: 0 and 9 give false, while 9.5 or -1 give true.
	 */
	protected boolean isOutOfRange(float val) {		
		if (!(val < 0) && !(val > 9)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Build input fields for each emotion set by user.
	 */
	protected void buildInputFields() {
		titleView = (TextView) findViewById(R.id.inputdata_screenTitle);
		String msgPart1 = getString(R.string.inputdata_screenTitle1);
		String msgPart2 = Integer.toString(0);
		String msgPart3 = getString(R.string.inputdata_screenTitle2);
		String msgPart4 = Integer.toString(9);
		titleView.setText(msgPart1 + " " + msgPart2 + " " + msgPart3 +
				" " + msgPart4);
		ChoiceList emotionList = database.getEmotionsDictionary();
		// Only selected emotions get a row, in the order selectedNamesByIndex returns; both arrays
		// are sized to match, and index i pairs a label with its field.
		String[] emotionLabels = emotionList.selectedNamesByIndex(); 
		
		inputFields = new LabeledEditText[emotionLabels.length];
		labelViews = new LabeledView[emotionLabels.length];

		RelativeLayout emotionsLayout = (RelativeLayout) findViewById(R.id.input_data_layout);		
		// Sizes below are in dp scaled by the screen density; at density 2 a label is 520 by 80
		// pixels and a field 76 by 76.
		float scale = context.getResources().getDisplayMetrics().density;
		
		for (int i = 0; i < emotionLabels.length; i++) {
			RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(	
					Math.round(260 * scale),
					Math.round(40 * scale));
			labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);				
			final RelativeLayout.LayoutParams fieldParams = new RelativeLayout.LayoutParams(
					Math.round(38 * scale),
					Math.round(38 * scale));
			fieldParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			fieldParams.setMargins(Math.round(1 * scale), 
					Math.round(1 * scale),
					Math.round(1 * scale),
					Math.round(1 * scale));			
			labelViews[i] = new LabeledView(context, emotionLabels[i]);
			labelViews[i].setId(nextViewId());
			labelViews[i].setPadding(Math.round(10 * scale), 0, 0, Math.round(7 * scale));
			if (i % 2 == 1) {
				labelViews[i].setBackgroundResource(R.drawable.inputdata_textview_dark);
			} else {
				labelViews[i].setBackgroundResource(R.drawable.inputdata_textview_light);
			}
			
			labelViews[i].setGravity(Gravity.BOTTOM);
			// The view keeps the emotion's name as its label for lookups but displays the text
			// keyOf returns for that name.
			labelViews[i].setText(emotionList.keyOf(emotionLabels[i]));
			labelViews[i].setOnClickListener(labelClickListener);
			if (i == 0) {
				labelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else {
				// Each label stacks below the previous one, and that rule needs the previous
				// view's id, which is why ids are set before the rules that refer to them.
				labelParams.addRule(RelativeLayout.BELOW, labelViews[i-1].getId());					
			}
			
			emotionsLayout.addView(labelViews[i], labelParams);

			inputFields[i] = new LabeledEditText(context, emotionLabels[i]);		
			inputFields[i].setId(nextViewId());
			inputFields[i].setInputType(android.text.InputType.TYPE_CLASS_NUMBER | 
										android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
			if (i % 2 == 1) {
				inputFields[i].setBackgroundResource(R.drawable.edittext_frame_dark);
			} else {
				inputFields[i].setBackgroundResource(R.drawable.edittext_frame_light);
			}
			
			// The field sits at the right, bottom-aligned with its own label and below the
			// previous field, which keeps it on its label's row.
			fieldParams.addRule(RelativeLayout.ALIGN_BOTTOM, labelViews[i].getId());
			if (i != 0) {
				fieldParams.addRule(RelativeLayout.BELOW, inputFields[i-1].getId());
			}
			inputFields[i].setOnFocusChangeListener(focusListener);
			emotionsLayout.addView(inputFields[i], fieldParams);			
		}
	}

	/**
	 * Loads layout for use in the application.
	 */
	protected void setLayout() {
		setContentView(R.layout.input_emotions);		
	}
		
	public void manageEmotions(View parentView) {
		// Opens the screen that DrawerActivity.screens gives for emotion management; returning
		// triggers onRestart, which rebuilds the fields from the selection the database then
		// holds.
		Intent intent = new Intent(this, DrawerActivity.screens.getEmotionsManagement());
		startActivity(intent);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}
}
