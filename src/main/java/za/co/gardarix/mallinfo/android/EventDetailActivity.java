/*
 * Shows the details of one event passed in as the serializable "event" extra. The name is shown as
 * plain text, and the description is shown as HTML in a transparent WebView. The dates appear as a
 * day-and-month range. The up button and a "Home" menu item go through MallinfoActivity's goBack
 * and goHome.
 */
package za.co.gardarix.mallinfo.android;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.SimpleDateFormat;

import model.EventModel;

public class EventDetailActivity extends SherlockActivity {
	TextView name;
	WebView description;
	TextView eventDate;
	EventModel event;
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eventdetail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		name = (TextView) findViewById(R.id.textViewName);
		name.setPadding(5, 0, 0, 0);
		
		description = (WebView) findViewById(R.id.webDescription);
		description.setBackgroundColor(Color.TRANSPARENT);
		description.setPadding(5, 0, 0, 0);
		eventDate = (TextView) findViewById(R.id.textViewDate);
		eventDate.setPadding(5, 0, 0, 0);
		eventDate.setTextSize(13);
		eventDate.setTypeface(Typeface.DEFAULT_BOLD);

		this.event = (EventModel) getIntent().getExtras().getSerializable(
				"event");
		name.setText(event.getName());
		String desc = "<?xml version='1.0' encoding='utf-8'?>";
		// The first seven characters of the text color resource's string form become the CSS body
		// color. The event description is inserted into the page as raw HTML.
		desc = desc + "<html><body style='color:" + this.getString(R.color.text).substring(0, 7)+"'>" + event.getDescription()
				+ "</body></html>";
		// A fixed base URL is given so that relative references inside the description resolve
		// against it.
		description.loadDataWithBaseURL("http://www.mallinfo.example/cw/",
				desc, "text/html", "utf-8", "");
		String temp = "";
		// Uses the default locale and leaves out the year. For example, an event from 5 to 7 March
		// shows "05 Mar - 07 Mar" in an English locale.
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
		temp += sdf.format(event.getEventFrom());
		temp += " - ";
		temp += sdf.format(event.getEventTo());
		eventDate.setText(temp);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Home").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			MallinfoActivity.goBack(this);
		} else if (item.getTitle().toString().equalsIgnoreCase("home")) {
			MallinfoActivity.goHome(this);
		}
		return true;
	}
}
