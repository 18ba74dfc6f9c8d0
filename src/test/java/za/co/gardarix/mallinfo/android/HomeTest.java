package za.co.gardarix.mallinfo.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends MallTestBase {

	@Test
	public void startLoadsVersionsThenOpensBrag() throws Exception {
		MallinfoActivity home = Robolectric.buildActivity(MallinfoActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent brag = waitForStarted(home);
		assertEquals(BragActivity.class.getName(), brag.getComponent().getClassName());
		assertEquals("2.0", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("appVersion", null));
	}
}
