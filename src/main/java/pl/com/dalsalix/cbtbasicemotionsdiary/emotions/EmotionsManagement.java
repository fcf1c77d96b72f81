/*
 * Lets the user choose which emotions are tracked, reorder them and add new ones, working on a
 * ChoiceList that saveChoosenEmotions writes back through the database. Each Choice has a name
 * used as the lookup label, a key shown as the row text, a selected flag and an order index.
 * rebuildList regenerates every row from that list, so the click listeners only change the list
 * and then call rebuildList to refresh. The list and each checkbox's text and label go into the
 * saved instance state so that unsaved edits survive recreation.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.emotions;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.common.NextViewIdActivity;
import app.common.LabeledCheckBox;
import app.common.LabeledTextView;
import app.common.NoteInputDialog;

import model.Choice;
import model.ChoiceList;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

public class EmotionsManagement extends NextViewIdActivity implements NoteInputDialog.Callback {
	
	/**
	 * Emotion checkboxes.
	 */
	protected LabeledCheckBox[] checkBoxes;
	/**
	 * Emotion labels.
	 */
	protected String[] emotionLabels;
	/**
	 * Emotions names.
	 */
	protected TextView[] nameViews;
	/**
	 * Per-row move buttons; each carries its emotion's name as label so that the listeners can
	 * find the Choice.
	 */
	protected LabeledTextView[] upButtons;
	protected LabeledTextView[] downButtons;
	/**
	 * The list being edited; the database is updated from it only in saveChoosenEmotions.
	 */
	protected ChoiceList emotionList;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emotion_adding); 
		emotionList = database.getEmotionsDictionary();
		// Unsaved reordering, additions and selections come back from the saved state, so the rows
		// are rebuilt in the same order as when they were saved.
		if (savedInstanceState != null && savedInstanceState.containsKey("emotionNames")) {
			emotionList = new ChoiceList();
			String[] names = savedInstanceState.getStringArray("emotionNames");
			String[] keys = savedInstanceState.getStringArray("emotionKeys");
			int[] ids = savedInstanceState.getIntArray("emotionIds");
			int[] orders = savedInstanceState.getIntArray("emotionOrders");
			boolean[] selected = savedInstanceState.getBooleanArray("emotionSelected");
			// The arrays are parallel: entry i of each rebuilds one Choice, passed as id, name,
			// key, selected flag and order index.
			for (int i = 0; i < names.length; ++i) {
				emotionList.add(new Choice(ids[i], names[i], keys[i], selected[i], orders[i]));
			}
		}
		rebuildList();
		// rebuildList must run first so that checkBoxes exists. Saved entries are matched by
		// position, which holds as the list above is restored in its saved order.
		if (savedInstanceState != null) {
			for (int i=0; i < checkBoxes.length; ++i) {
				checkBoxes[i].setText(savedInstanceState.getString("checkBox" + String.valueOf(i)));
				checkBoxes[i].setLabel(savedInstanceState.getString("checkBoxLabel" + String.valueOf(i)));					
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without adding items only reports the menu as handled.
		return true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		// Runs after onCreate, which already rebuilt the rows from the restored list, and
		// reapplies the same position-keyed texts and labels to them.
		for (int i=0; i < checkBoxes.length; ++i) {
			checkBoxes[i].setText(inState.getString("checkBox" + String.valueOf(i)));
			checkBoxes[i].setLabel(inState.getString("checkBoxLabel" + String.valueOf(i)));					
		}

	}
	
	/** {@inheritDoc} */
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Each checkbox's text and label are stored by position under keys that onCreate and
		// onRestoreInstanceState read back. The unsaved emotion list is stored for onCreate.
		super.onSaveInstanceState(outState);			
		for (int i=0; i < checkBoxes.length; ++i) {
			outState.putString("checkBox" + String.valueOf(i), checkBoxes[i].getText().toString());
			outState.putString("checkBoxLabel" + String.valueOf(i), checkBoxes[i].getLabel());
		}
		// A Bundle holds arrays of strings and primitives, so the Choice fields are split into
		// parallel arrays indexed by list position, which onCreate joins back together.
		String[] keys = new String[emotionList.size()];
		int[] ids = new int[emotionList.size()];
		int[] orders = new int[emotionList.size()];
		boolean[] selected = new boolean[emotionList.size()];
		for (int i = 0; i < emotionList.size(); ++i) {
			keys[i] = emotionList.get(i).getKey();
			ids[i] = emotionList.get(i).getId();
			orders[i] = emotionList.get(i).getIndex();
			selected[i] = emotionList.get(i).isSelected();
		}
		outState.putStringArray("emotionNames", emotionList.names());
		outState.putStringArray("emotionKeys", keys);
		outState.putIntArray("emotionIds", ids);
		outState.putIntArray("emotionOrders", orders);
		outState.putBooleanArray("emotionSelected", selected);
	}

	public void saveChoosenEmotions(View view) {
		// anySelected becomes true when at least one emotion is selected. Choices are saved only
		// then; otherwise a toast asks the user to choose.
		boolean anySelected = false;
		
		for (int i = 0; i < emotionList.size(); ++i) {
			if (emotionList.get(i).isSelected()) {
				anySelected = true;
				break;
			}
		}
		
		if (!anySelected)	{
			Toast.makeText(getBaseContext(), 
					getString(R.string.emotionchooser_please_choose),
					Toast.LENGTH_LONG).show();
		} else {
			database.saveEmotionsDictionary(emotionList);
			finish();
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}
	}
	private OnClickListener checkListener = new View.OnClickListener() {	
		@Override
		public void onClick(View view) {
			// The checkbox label is the emotion's name, so indexOfName finds its Choice; the
			// selected flag is flipped rather than read from the checkbox.
			int index = emotionList.indexOfName(((LabeledCheckBox) view).getLabel());
			emotionList.get(index).setSelected(!emotionList.get(index).isSelected());			
		}
	};
	
	OnClickListener moveUpListener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			int itemIndex = emotionList.indexOfName(((LabeledTextView)view).getLabel());			
			// getIndex is the display order, 0 for the top row, and a row at 0 cannot move up.
			int currIndex = emotionList.get(itemIndex).getIndex();
			if (currIndex == 0) {
				Toast.makeText(context, getString(R.string.EmotionAdding_CantMoveUp),
						Toast.LENGTH_SHORT).show();
			} else {
				// Swaps order values with the Choice one place above: with A at 2 and B at 1,
				// moving A up leaves A at 1 and B at 2. Positions in the list stay the same;
				// rebuildList then redraws the rows.
				int pos = emotionList.positionOf(currIndex - 1);
				int prevIndex = emotionList.get(pos).getIndex();
				int currentIndex = emotionList.get(itemIndex).getIndex();
				emotionList.get(pos).setIndex(currentIndex);
				emotionList.get(itemIndex).setIndex(prevIndex);
				rebuildList();
			}
		}
	};	
	
	OnClickListener moveDownListener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			int itemIndex = emotionList.indexOfName(((LabeledTextView)view).getLabel());
			int currIndex = emotionList.get(itemIndex).getIndex();
			// maxIndex is the bottom row's order value, which cannot move down; otherwise the swap
			// mirrors moveUpListener, using the Choice at the next order.
			if (currIndex == emotionList.maxIndex()) {
				Toast.makeText(context, getString(R.string.EmotionAdding_CantMoveDown),
						Toast.LENGTH_SHORT).show();				
			} else {
				int pos = emotionList.positionOf(currIndex + 1);
				int nextIndex = emotionList.get(pos).getIndex();
				int currentIndex = emotionList.get(itemIndex).getIndex();
				emotionList.get(pos).setIndex(currentIndex);
				emotionList.get(itemIndex).setIndex(nextIndex);
				rebuildList();
			}
		}
	};
	
	/**
	 * Removes the old rows and recreates every row in namesByIndex order. Each row stacks BELOW the
	 * previous name view, with the up and down buttons on the left and the checkbox on the right.
	 */
	protected void rebuildList() {
		emotionLabels = emotionList.namesByIndex();
		checkBoxes = new LabeledCheckBox[emotionList.size()];
		nameViews = new TextView[emotionList.size()];
		upButtons = new LabeledTextView[emotionList.size()];
		downButtons = new LabeledTextView[emotionList.size()];
		RelativeLayout checkboxLayout = (RelativeLayout) findViewById(R.id.checkbox_layout);
		// Every call starts from an empty container; without this, rows from the previous build
		// would remain beside the new ones.
		checkboxLayout.removeAllViews();
		// At density 1.5 a 40 dp button is 60 pixels wide.
		float scale = context.getResources().getDisplayMetrics().density;
		
		for (int i=0; i < emotionList.size(); ++i) {
			final RelativeLayout.LayoutParams moveParams = new RelativeLayout.LayoutParams(
					Math.round(40 * scale), 
					Math.round(40 * scale));
			moveParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			if (i == 0) {
				moveParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else {
				// Rows stack under the previous name view, so nameViews[i-1] must already have its
				// id, which holds because rows are built in order.
				moveParams.addRule(RelativeLayout.BELOW, nameViews[i-1].getId());
			}
			upButtons[i] = new LabeledTextView(context);
			upButtons[i].setId(nextViewId());
			if (i % 2 == 1) {
				upButtons[i].setBackgroundResource(R.drawable.inputdata_textview_dark);
			} else {
				upButtons[i].setBackgroundResource(R.drawable.inputdata_textview_light);
			}	
			
			upButtons[i].setImageResource(R.drawable.previousv);
			upButtons[i].setLabel(emotionLabels[i]);
			upButtons[i].setOnClickListener(moveUpListener);
			checkboxLayout.addView(upButtons[i], moveParams);
			
			final RelativeLayout.LayoutParams moveDownParams = new RelativeLayout.LayoutParams(
					Math.round(40 * scale), 
					Math.round(40 * scale));
			moveDownParams.addRule(RelativeLayout.RIGHT_OF, upButtons[i].getId());
			moveDownParams.addRule(RelativeLayout.ALIGN_BOTTOM, upButtons[i].getId());
			downButtons[i] = new LabeledTextView(context);
			downButtons[i].setId(nextViewId());
			if (i % 2 == 1) {
				downButtons[i].setBackgroundResource(R.drawable.inputdata_textview_dark);
			} else {
				downButtons[i].setBackgroundResource(R.drawable.inputdata_textview_light);
			}	
			downButtons[i].setImageResource(R.drawable.nextv);
			downButtons[i].setLabel(emotionLabels[i]);
			downButtons[i].setOnClickListener(moveDownListener);
			checkboxLayout.addView(downButtons[i], moveDownParams);
			
			final RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(	
					Math.round(180 * scale),
					Math.round(40 * scale));
			if (i == 0) {
				labelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else {
				labelParams.addRule(RelativeLayout.BELOW, nameViews[i-1].getId());
			}
			labelParams.addRule(RelativeLayout.RIGHT_OF, downButtons[i].getId());
			nameViews[i] = new TextView(context);
			nameViews[i].setId(nextViewId());
			nameViews[i].setPadding(Math.round(10 * scale), 0, 0, Math.round(7 * scale));
			if (i % 2 == 1) {
				nameViews[i].setBackgroundResource(R.drawable.inputdata_textview_dark);
			} else {
				nameViews[i].setBackgroundResource(R.drawable.inputdata_textview_light);
			}
			
			nameViews[i].setGravity(Gravity.BOTTOM);
			// emotionLabels holds names; the visible text is the key of the Choice with that name.
			nameViews[i].setText(emotionList.get(emotionList.indexOfName(emotionLabels[i])).getKey());
			checkboxLayout.addView(nameViews[i], labelParams);
			final RelativeLayout.LayoutParams checkboxParams = new RelativeLayout.LayoutParams(	
					Math.round(38 * scale), Math.round(38 * scale));						
			checkboxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			checkboxParams.addRule(RelativeLayout.ALIGN_BOTTOM, nameViews[i].getId());
			checkboxParams.setMargins(Math.round(1 * scale), 
					Math.round(1 * scale),
					Math.round(1 * scale),
					Math.round(1 * scale));
			checkBoxes[i] = new LabeledCheckBox(context, emotionLabels[i]);
			checkBoxes[i].setId(nextViewId());
			if (i % 2 == 1) {
				checkBoxes[i].setBackgroundResource(R.drawable.checkbox_frame_dark);
			} else {
				checkBoxes[i].setBackgroundResource(R.drawable.checkbox_frame_light);
			}
			
			checkBoxes[i].setOnClickListener(checkListener);	
			checkboxParams.addRule(RelativeLayout.ALIGN_BOTTOM, nameViews[i].getId());
			checkboxLayout.addView(checkBoxes[i], checkboxParams);
		}
		// Checked states are set in a second pass, once every checkbox exists, from each Choice's
		// selected flag; setChecked does not fire the click listener, so the flags are not toggled
		// here.
		for (int i=0; i < emotionLabels.length; ++i) {
			checkBoxes[i].setChecked(emotionList.get(emotionList.indexOfName(emotionLabels[i])).isSelected());						
		}
	}

	public void addEmotions(View view) {
		// The dialog starts empty, and setCancelable(false) stops back presses and outside taps
		// from closing it; onNoteSaved below is the NoteInputDialog.Callback method this activity
		// provides for it.
		NoteInputDialog dialog = NoteInputDialog.newInstance();
		dialog.setTitle(getString(R.string.EmotionAdding_AddEmotionTitle));		
	    dialog.setText("");
	    dialog.setCancelable(false);
	    dialog.show(getSupportFragmentManager(), "add_emotion");
	}

	@Override
	public void onNoteSaved(String emotionName, String tag) {
		// The new Choice takes prevMaxIndex + 1 as both id and order, so it goes last: with
		// maxIndex 4 it gets 5. Its name comes from nextId(lastName()), and it starts selected.
		int prevMaxIndex = emotionList.maxIndex();
		boolean isNewName = true;
		// The name is trimmed before the duplicate check, so " Joy " matches an existing "Joy";
		// the comparison with keys is exact and case-sensitive.
		emotionName = emotionName.trim();
		for (int i=0; i < emotionList.size(); ++i) {
			if (emotionList.get(i).getKey().equals(emotionName)) {
				isNewName = false;
				break;
			}
		}
		if (isNewName) {
			emotionList.add(new Choice(prevMaxIndex+1, emotionList.nextId(emotionList.lastName()), emotionName, true, prevMaxIndex + 1));
			// The list is only redrawn; nothing reaches the database until saveChoosenEmotions.
			rebuildList();
		} else {
			Toast.makeText(context, getString(R.string.EmotionAdding_CantAddThisName), Toast.LENGTH_LONG).show();
		}
	}
	
}
