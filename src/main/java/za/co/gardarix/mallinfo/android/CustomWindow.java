/*
 * Shows the main2 layout under a custom title bar. The custom-title feature must be requested
 * before setContentView, and the title layout is set after it.
 */
package za.co.gardarix.mallinfo.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class CustomWindow extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	    setContentView(R.layout.main2);
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
	}
	
	@Override
	protected void onResume() {
	 super.onResume();
	}
}
