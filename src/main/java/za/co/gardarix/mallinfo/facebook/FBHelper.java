/*
 * Signs a user in to Facebook through the SDK's Facebook object, keeps the access token and its
 * expiry in private SharedPreferences, and posts feed messages. FacebookSingleSignIn first loads
 * any stored token and expiry, and only when the session is still invalid does it open the
 * authorization dialog asking for publish_stream, saving the new token on success. Every outcome
 * goes to the FBHelperCallbacks given to setSignInFinishListener, which must be set before signing
 * in. LogOut clears the stored values and logs out through the SDK.
 */
package za.co.gardarix.mallinfo.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.IOException;
import java.net.MalformedURLException;

public class FBHelper {
	private static final String KEY = "facebook-session";
	private final String ACCES_TOKEN = "access_token";
	private final String ACCES_EXPIRES = "access_expires";
	private Facebook facebook;
	private Activity activity;
	private SharedPreferences mPrefs;
	private FBHelperCallbacks callback;

	public FBHelper(Activity activity, Facebook fb) {
		this.facebook = fb;
		this.activity = activity;
	}

	public void setSignInFinishListener(FBHelperCallbacks callback) {
		this.callback = callback;
	}

	public void FacebookSingleSignIn() {

		mPrefs = activity.getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
		String access_token = mPrefs.getString(ACCES_TOKEN, null);
		// An expiry of 0 means none was saved, and 0 is also what LogOut writes, so it is skipped
		// below.
		long expires = mPrefs.getLong(ACCES_EXPIRES, 0);

		if (access_token != null) {
			facebook.setAccessToken(access_token);
		}

		if (expires != 0) {
			facebook.setAccessExpires(expires);
		}

		if (!facebook.isSessionValid()) {
			Log.i("Facebook", "Facebook session is not valid based on acces token... authorizing again");
			facebook.authorize(activity, new String[] { "publish_stream" }, new Facebook.DialogListener() {
				@Override
				public void onFacebookError(FacebookError e) {
					e.printStackTrace();
					callback.onError(e.toString());
				}

				@Override
				public void onError(DialogError e) {
					Log.i("Facebook", "onError inner");
					callback.onError(e.toString());
				}

				@Override
				public void onComplete(Bundle values) {
					// mPrefs was opened at the start of this sign-in, before authorize was called,
					// so it is ready when the dialog completes.
					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putString(ACCES_TOKEN, facebook.getAccessToken());
					Log.i("Facebook", "Saving acces token");
					editor.putLong(ACCES_EXPIRES, facebook.getAccessExpires());
					editor.commit();
					callback.onSignedInFinished(facebook.getAccessToken());
				}

				@Override
				public void onCancel() {
					callback.onError("onCancel");
				}
			});
		} else {
			Log.i("Facebook", "Accces token read form preferencesno no need to authorize");
			// A stored token that is still valid is reported at once, with no dialog.
			callback.onSignedInFinished(facebook.getAccessToken());
		}

	}

	public String LogOut() {
		try {
			mPrefs = activity.getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(ACCES_TOKEN, null);
			editor.putLong(ACCES_EXPIRES, 0);
			editor.commit();

			// Returns the SDK's logout response. On an IOException or a MalformedURLException the
			// preferences are already cleared, and Error is returned instead.
			return facebook.logout(activity.getApplicationContext());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return "Error";
	}

	public void postToWall(String name, String message, String link, AsyncFacebookRunner.RequestListener listener) {
		AsyncFacebookRunner fbRunner = new AsyncFacebookRunner(facebook);
		Bundle b = new Bundle();
		b.putString("message", message);
		b.putString("name", name);
		b.putString("link", link);
		// Sends the bundle as a POST to the user's feed in the background, and the outcome reaches
		// the caller only through listener.
		fbRunner.request("me/feed", b, "POST", listener, null);
	}

	public static abstract class FBHelperCallbacks {
		public abstract void onSignedInFinished(String token);

		public abstract void onError(String error);
	}

}
