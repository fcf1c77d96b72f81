/*
 * Fills each event list row from the cursor. Column 1 is parsed as a date-time and shown as a date
 * plus a short time. The type in column 2 picks whether column 3 or column 4 supplies the text,
 * and which icon is shown.
 */
package app.common;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

public class EventCursorAdapter extends CursorAdapter {
	public EventCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView dateTimeTextView = (TextView)view.findViewById(R.id.listevent_date_time);
		long unixTime = 0l;
		// A parse failure leaves 0, so the row shows the epoch instant in local time.
		try { unixTime = DateUtils.parseDateTime(cursor.getString(1)); } catch(Exception e) { e.printStackTrace(); }
		dateTimeTextView.setText(DateUtils.formatDate(unixTime)+" "+DateUtils.formatShortTime(unixTime));

        TextView thoughtEventView = (TextView)view.findViewById(R.id.listevent_thought_event);

        TextView eventTypeView = (TextView)view.findViewById(R.id.listevent_type);
		int eventType = cursor.getInt(2);
        int imageId = 0;
		// Any other type sets no text and passes id 0, which clears the background.
		switch(eventType) {
		case 0:
			thoughtEventView.setText(cursor.getString(3));
			imageId = R.drawable.ic_inputevent1_light_holo;
			break;
		case 1:
			thoughtEventView.setText(cursor.getString(4));
			imageId = R.drawable.ic_inputevent_light_holo;
			break;
		}
		eventTypeView.setBackgroundResource(imageId);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
	    View view = LayoutInflater.from(context).inflate(R.layout.event_list_row, parent, false);
	    bindView(view, context, cursor);
	    return view;
	}
}
