package za.co.gardarix.mallinfo.android;

import android.os.Bundle;

/**
 * The mall's movie listings: the movies_url page, shown by WebViewActivity.
 */
public class MoviesActivity extends WebViewActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extras WebViewActivity reads are set before it reads them.
		getIntent().putExtra("url", getString(R.string.movies_url));
		getIntent().putExtra("title", "Movies");
		super.onCreate(savedInstanceState);
	}
}
