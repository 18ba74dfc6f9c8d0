/*
 * Displays the web page named by R.string.brag_url in a WebView and reports its loading progress
 * in the action bar. Load errors appear as short toasts. Any action bar item, including the
 * "Close" item added here, finishes the activity.
 */
package za.co.gardarix.mallinfo.android;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

public class BragActivity extends SherlockActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // Window features must be requested before setContentView, or the progress indicators
	    // cannot be enabled.
	    requestWindowFeature( Window.FEATURE_INDETERMINATE_PROGRESS );
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.brag);
		WebView webView=(WebView) findViewById(R.id.webViewBrag);
		webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // WebView progress runs 0 to 100, while the window progress bar runs 0 to 10000,
                // so 42 percent becomes 4200.
                setSupportProgress(progress * 100);
                if(progress==100) { 
                         // The indeterminate spinner is hidden only once progress reaches 100.
                         setSupportProgressBarIndeterminateVisibility(false);
                } 
            }
        });
		
		// The activity is captured in a final local so the anonymous WebViewClient can use it as
		// the Toast context.
		final Activity activity=this;
		webView.setWebViewClient(new WebViewClient() {
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
				}
			});
		webView.loadUrl(getString(R.string.brag_url));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Close").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			// Every item finishes the activity, since the selected item is never checked.
			finish();
		return true;
	}
}
