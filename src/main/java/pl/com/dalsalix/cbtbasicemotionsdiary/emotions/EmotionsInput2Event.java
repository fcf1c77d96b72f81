/*
 * Reuses the emotion input screen to edit the weights of an event instead of storing a snapshot.
 * On a fresh start it copies the WeightMap passed under the intent extra into emotionData, which
 * onResume loads into the fields. insertData returns the edited weights under the same extra key
 * with RESULT_OK, and cancelInsertData returns RESULT_CANCELED.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.emotions;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import model.WeightMap;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

public class EmotionsInput2Event extends EmotionsInput {
	public void onCreate(Bundle icicle) {
	      super.onCreate(icicle);
	      if (icicle == null) {
	    	  Intent intent = getIntent();
	    	  WeightMap data = (WeightMap) intent.getParcelableExtra("pl.com.dalsalix.cbtbasicemotionsdiary.EMOTOINS_2_EVENT");
	    	  emotionData = new WeightMap(data);
	      }
	}
	
	@Override
	protected void setLayout() {
		setContentView(R.layout.input_emotions2event);		
	}

	public void cancelInsertData(View view) {
		setResult(RESULT_CANCELED, new Intent());
		finish();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}
	
	@Override
	public void insertData(View view) {
		WeightMap weights = collectInputData();		
		boolean anyError = false;
		// Unlike the parent, only the range is checked, so all blank or 0 fields are still
		// returned.
		for (String emotionKey : weights.getWeights().keySet()) {
			float val = weights.getWeights().get(emotionKey);
			if (isOutOfRange(val)) {
				anyError = true;
				break;
			}
		}
		if (anyError) {
			showRedInputError();
		} else {
			Intent result = new Intent();
			result.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.EMOTOINS_2_EVENT", weights);
			setResult(RESULT_OK, result);
			finish();
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}
	}
}
