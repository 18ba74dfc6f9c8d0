/*
 * Shows one image loaded from the "url" extra, with the "title" extra as the window title.
 * UrlImageViewHelper fetches the image into the ImageView and shows the loading drawable until it
 * arrives. Any menu item, including the added Home item, finishes the activity.
 */
package za.co.gardarix.mallinfo.android;

import android.os.Bundle;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class ImageViewActivity extends SherlockActivity {


		 
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.imageview);
			Bundle b = getIntent().getExtras();
			// Both extras are read with getSerializable and cast to String, so the launcher must
			// supply them as strings.
			String url = (String) b.getSerializable("url");
			String caption = (String) b.getSerializable("title");

			this.setTitle(caption);
			ImageView imageView = (ImageView) findViewById(R.id.imageView);
			// The last argument is 60*60*24*2*1000 = 172,800,000 ms, which gives the downloaded
			// image a two-day cache lifetime.
			UrlImageViewHelper.setUrlDrawable(imageView, url, R.drawable.loading,
					60 * 60 * 24 * 2 * 1000);
		}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {

			MenuItem m = menu.add("Home");
			m.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {

			// Both branches call finish, so up, Home and any other item all close the screen and
			// report the event as handled.
			if (item.getItemId() == android.R.id.home)
				this.finish();
			else
				this.finish();

			return true;
		}

	}
