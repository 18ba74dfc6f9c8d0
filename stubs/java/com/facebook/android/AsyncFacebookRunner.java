/*
 * A stand-in written for this project for the sign-in and posting service's Android SDK
 * (com.facebook.android), which can't be had in the form the code calls. request() sends
 * nothing: it writes the post (method, path and parameters) to the log and answers onComplete
 * with a post id, on a background thread as the real runner does.
 */
package com.facebook.android;

import android.os.Bundle;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	static final String TAG = "AsyncFacebookRunner";

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				Log.i(TAG, httpMethod + " " + graphPath + " (token " + facebook.getAccessToken() + ")");
				for (String key : parameters.keySet()) {
					Log.i(TAG, key + "=" + parameters.getString(key));
				}
				listener.onComplete("{\"id\":\"" + System.currentTimeMillis() + "\"}", state);
			}
		}.start();
	}

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}
}
