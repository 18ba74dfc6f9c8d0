package za.co.gardarix.mallinfo.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.MallBackend;

/**
 * Shared set-up for the app's tests: the backend replacement runs on this machine, its state is
 * reloaded from the seed before each test, and the helpers wait for AsyncTasks the way a user
 * waits for a screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MallTestBase {

	@BeforeClass
	public static void startBackend() {
		MallBackend.start();
	}

	@Before
	public void resetBackend() {
		MallBackend.reset();
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The newest dialog once no progress dialog is showing: what a finished task left on screen. */
	static Dialog waitForDialog() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && !(d instanceof ProgressDialog);
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/** The message of the alert a finished task shows. */
	static String waitForMessage() throws Exception {
		return shadowOf((AlertDialog) waitForDialog()).getMessage().toString();
	}

	/** The next activity the given one starts, once a task has started it. */
	static Intent waitForStarted(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Stores a logged-in profile as LoginActivity does, for the login-gated screens. */
	static void logIn(String uid, String cell) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("uid", uid).putString("cell", cell).putString("name", "Test")
				.putString("surname", "User").putString("email", "test@mall.example")
				.putString("dob", "1970/01/01").putString("gender", "Male").commit();
	}
}
