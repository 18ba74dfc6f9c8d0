/*
 * Fragment that looks up a gift card's balance. The button handler rejects a blank or
 * whitespace-only card number with an alert. Otherwise it shows a progress dialog and passes the
 * card text to GiftCardTask, which asks IntegrationService for the balance off the UI thread.
 * onPostExecute dismisses the dialog and reports either the balance or a fixed failure message
 * through the same alert builder used for errors.
 */
package za.co.gardarix.mallinfo.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;

public class GiftCardActivity extends SherlockFragment {
	EditText cardNumber;
	ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.giftcard, container, false);
		cardNumber = (EditText) v.findViewById(R.id.editCard);

		v.findViewById(R.id.btnGetBalance).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Trims only for the check, so "  " is rejected but " 123 " is sent with
						// its spaces intact.
						if (cardNumber.getText().toString().trim().length() == 0) {
							createErrorDialog("Card number needs to be supplied").show();
						} else {
							pd = ProgressDialog.show(getActivity(), "",
									"Finding Balance. Please wait...", false);
							new GiftCardTask().execute(cardNumber.getText()
									.toString());
						}
					}

				});

		return v;

	}

	AlertDialog createErrorDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message).setCancelable(true)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		return alert;
	}

	private class GiftCardTask extends
			AsyncTask<String, Void, AsyncTaskResult<String>> {
		@Override
		protected AsyncTaskResult<String> doInBackground(String... params) {
			try {
				// params[0] is the single card number passed to execute.
				String balance = new IntegrationService(getActivity())
						.getCardBalance(params[0]);
				return new AsyncTaskResult<String>(balance);
			} catch (Exception e) {
				return new AsyncTaskResult<String>(e);
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<String> result) {
			pd.dismiss();
			if (result.getError() == null) {
				// Reuses createErrorDialog, so success shows the same OK alert. A result of 150
				// reads "Your card balance is R 150".
				AlertDialog dialog = createErrorDialog("Your card balance is R "
						+ result.getResult());
				dialog.show();
			} else {
				// The exception's own message is dropped in favour of this fixed text.
				AlertDialog dialog = createErrorDialog("Failed to get balance for the card number supplied");
				dialog.show();
			}
		}
	}

}
