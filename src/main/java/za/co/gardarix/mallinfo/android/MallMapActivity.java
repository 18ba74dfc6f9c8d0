/*
 * Picks a start store and a destination store and opens a web map whose URL carries their ids. The
 * destination is first taken from the "store" extra of the launching intent. Both store buttons
 * open StoresActivity with closeOnSelect and the same request code 10001, and fromSelected records
 * which button was pressed so that onActivityResult knows which field and button label to update.
 * The view-map button builds the URL from the map_url string and hands it to WebViewActivity.
 */
package za.co.gardarix.mallinfo.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import model.StoreModel;

public class MallMapActivity extends SherlockActivity {

	StoreModel from;
	StoreModel to;
	ProgressDialog pd;
	/**
	 * true means the next store picked from the list fills "from", false means it fills "to"; each
	 * button sets it just before launching the list.
	 */
	boolean fromSelected = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mallmap);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// Precondition: the intent must carry a Serializable StoreModel under "store", because its
		// name is read at once on the Destination button.
		to = (StoreModel) getIntent().getExtras().getSerializable("store");
		setTitle("Map");
		Button btn = (Button) findViewById(R.id.btnTo);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				fromSelected = false;
				Intent intent = new Intent(MallMapActivity.this, StoresActivity.class);
				intent.putExtra("closeOnSelect", true);
				startActivityForResult(intent, 10001);

			}
		});
		btn.setText(to.getName());
		Button btnFrom = (Button) findViewById(R.id.btnFrom);
		btnFrom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				fromSelected = true;
				Intent intent = new Intent(MallMapActivity.this, StoresActivity.class);
				intent.putExtra("closeOnSelect", true);
				startActivityForResult(intent, 10001);
			}
		});

		findViewById(R.id.btnViewMap).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MallMapActivity.this, WebViewActivity.class);
				String url = getString(R.string.map_url);
				if (from != null) {
					// Ids are appended with "&" to whatever map_url holds. Example: from id 3 and
					// to id 8 give map_url + "&from=3&to=8"; if no start was chosen yet, from is
					// null and only "&to=8" is added.
					url += "&from=" + from.getId();
				}
				if (to != null) {
					url += "&to=" + to.getId();
				}
				intent.putExtra("url", url);
				intent.putExtra("title", "Map");
				startActivity(intent);
			}
		});
		
	}

	AlertDialog createErrorDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setCancelable(true).setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		return alert;
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// This item has no id of its own; onOptionsItemSelected recognises it by its title "home".
		menu.add("home").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	//handles the action bar item click
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// goBack only finishes this activity, while goHome reopens the home screen and clears
			// the activities above it.
			MallinfoActivity.goBack(this);
		} else if (item.getTitle().toString().equalsIgnoreCase("home")) {
			MallinfoActivity.goHome(this);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// no data when the store list was left without a selection
		if (requestCode == 10001 && data != null) {
			// Both buttons share request code 10001, so this flag, not the code, decides whether
			// the result is the start or the destination.
			if (fromSelected) {
				from = (StoreModel) data.getExtras().getSerializable("store");
				Button b = (Button) findViewById(R.id.btnFrom);
				b.setText(from.getName());
			} else {
				to = (StoreModel) data.getExtras().getSerializable("store");
				Button b = (Button) findViewById(R.id.btnTo);
				b.setText(to.getName());
			}
		}
	}

}
