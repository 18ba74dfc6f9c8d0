/*
 * Lets the user rate a store, received as the serialized "store" extra, from zero to five stars,
 * and sends the rating to the backend off the main thread. A button tap shows a progress dialog
 * and starts RateStoreTask, which calls IntegrationService.rateStore with the store and the bar's
 * current value. On success the rating goes back to the calling screen as the "rating" extra and
 * the screen closes. On failure the progress dialog is dismissed and the exception message appears
 * in a dialog, so the user can try again.
 */
package za.co.gardarix.mallinfo.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import model.StoreModel;

public class RateStoreActivity extends SherlockActivity {
    StoreModel store;
    RatingBar rating;
    ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_store);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The caller must start this screen with extras holding the store under the "store" key,
        // because the extras bundle is read directly.
        store = (StoreModel) this.getIntent().getExtras().getSerializable("store");

        rating = (RatingBar) findViewById(R.id.rating);
        rating.setNumStars(5);

        this.findViewById(R.id.btnRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in pd so that RateStoreTask.onPostExecute can dismiss it after either
                // outcome.
                pd = ProgressDialog.show(RateStoreActivity.this, "", "Rating Store. Please wait...", false);
                new RateStoreTask().execute();
            }
        });
    }

    /**
     * Returns the dialog without showing it, so callers must call show(); its OK button only
     * cancels the dialog.
     */
    AlertDialog createErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                        .setCancelable(true)
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        return alert;
    }

    // Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Home").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen. The added "Home" item has no id of its own, so it is
        // matched by its title instead. Every selection is reported as handled.
        if (item.getItemId() == android.R.id.home) {
                    finish();
            } else if (item.getTitle().toString().equalsIgnoreCase("home")) {
            MallinfoActivity.goHome(this);
        }
        return true;
    }

    private class RateStoreTask extends AsyncTask<Object, Void, AsyncTaskResult<String>> {
        @Override
        protected AsyncTaskResult<String> doInBackground(Object... params) {
            try {
                IntegrationService ws = new IntegrationService(RateStoreActivity.this);
                ws.rateStore(store, rating.getRating());
                // The empty string only marks success, because onPostExecute checks nothing except
                // whether getError() is null.
                return new AsyncTaskResult<String>("");
            } catch (Exception e) {
                return new AsyncTaskResult<String>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            pd.dismiss();
            if (result.getError() == null) {
                Toast.makeText(RateStoreActivity.this, "Rating completed", Toast.LENGTH_SHORT).show();
                Intent data = new Intent();
                data.putExtra("rating", rating.getRating());
                // The caller receives this result code together with the chosen star value as a
                // float extra.
                setResult(100002, data);
                finish();
            } else {
                createErrorDialog(result.getError().getMessage()).show();
            }
        }
    }
}
