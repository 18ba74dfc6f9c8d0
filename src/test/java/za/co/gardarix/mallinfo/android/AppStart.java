/*
 * Plays the launcher path once under Robolectric: builds the home activity, lets its splash time
 * pass, waits for the activity it starts, prints the stored versions and the specials badge, then
 * builds that next screen and prints what it shows.
 */
package za.co.gardarix.mallinfo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (mvn test -Dtest=AppStart): does what the device does for the launcher, with
 * the backend replacement running, and prints which screen shows and what it shows.
 */
public class AppStart extends MallTestBase {

	@Test
	public void start() throws Exception {
		MallinfoActivity home = Robolectric.buildActivity(MallinfoActivity.class).setup().get();
		System.out.println("Showing: " + home.getClass().getSimpleName() + " with its splash screen");
		// Advances the main looper's clock five seconds so delayed work such as the splash timeout
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Polls until home has started another activity; that intent names the screen built below.
		Intent next = waitForStarted(home);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(home);
		System.out.println("Versions loaded: storesVersion=" + sp.getString("storesVersion", null)
				+ " appVersion=" + sp.getString("appVersion", null) + " (this build "
				+ MallinfoActivity.versionName + ") specials badge=" + home.badge.getText());
		// Builds the started screen from the class name in the intent, passing the intent so its
		// extras arrive.
		Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		// Screens without a webViewBrag view get null here and print only their class name.
		WebView page = (WebView) shown.findViewById(R.id.webViewBrag);
		System.out.println("Showing: " + shown.getClass().getSimpleName()
				+ (page == null ? "" : ", page " + shadowOf(page).getLastLoadedUrl()));
	}
}
