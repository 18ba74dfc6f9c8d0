package za.co.gardarix.mallinfo.android.adapter;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import model.EventModel;

/**
 * Event rows: the name, then the dates as "dd MMM - dd MMM", as the detail screen shows them.
 */
public class EventAdapter extends TwoLineAdapter<EventModel> {

	public EventAdapter(Context context, ArrayList<EventModel> events) {
		super(context, events);
	}

	@Override
	protected String line1(EventModel event, int position) {
		return event.getName();
	}

	@Override
	protected String line2(EventModel event) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
		return sdf.format(event.getEventFrom()) + " - " + sdf.format(event.getEventTo());
	}
}
