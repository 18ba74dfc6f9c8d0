/*
 * Lists special-offer products fetched through IntegrationService.loadSpecials, and tapping a row
 * opens ProductDetailActivity for that product. LoadSpecialsTask runs on open and on the refresh
 * action; the progress dialog pd is shown just before it starts. onPostExecute dismisses pd and
 * then either sets a new ProductAdapter or shows an error dialog. The action bar's home button
 * finishes the activity.
 */
package za.co.gardarix.mallinfo.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import model.ProductModel;

import za.co.gardarix.mallinfo.android.adapter.ProductAdapter;

public class SpecialsActivity extends SherlockActivity {

    ListView lv;
    /**
     * Filled by the background load; the click handler indexes it by row position, which matches
     * because the adapter is built from this same list.
     */
    ArrayList<ProductModel> specials;
    ProgressDialog pd;
    ProductAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.products);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        lv = (ListView) findViewById(R.id.listView);
        lv.setTextFilterEnabled(true);

        Bundle bundle = getIntent().getExtras();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Assumes the load has finished, since specials is null until then.
                ProductModel m = specials.get(position);
                Intent i = new Intent(SpecialsActivity.this, ProductDetailActivity.class);
                // The product goes into the intent as an extra, so ProductModel must be
                // Serializable or Parcelable. showAddWish is set to true for the detail screen.
                i.putExtra("product", m);
                i.putExtra("showAddWish", true);
                startActivity(i);
            }
        });

        pd = ProgressDialog.show(this, "", "Loading Specials. Please wait...",
                false);

        new LoadSpecialsTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is added with a title only and no id, so onOptionsItemSelected matches it by
        // its title.
        menu.add("refresh").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = false;
        // The title comparison ignores case and must match the "refresh" string added in
        // onCreateOptionsMenu.
        if(item.getTitle().toString().equalsIgnoreCase("refresh")) {
            pd = ProgressDialog.show(SpecialsActivity.this, "", "Loading Specials. Please wait...",
                    false);

            new LoadSpecialsTask().execute();

            retVal = true;
        } else if(item.getItemId() == android.R.id.home) {
            finish();
            retVal = true;
        } else {
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        Dialog dialog;

        switch(id) {
            case 1:
                // Dialog id 1 builds an error dialog from the bundle's "message" entry; any other
                // id yields null.
                dialog = createErrorDialog(bundle.getString("message"));
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    /**
     * Only builds the dialog; callers must call show(). The OK button simply cancels it.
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

    private class LoadSpecialsTask extends AsyncTask<Void, Void, AsyncTaskResult<List<ProductModel>>> {

        @Override
        protected AsyncTaskResult<List<ProductModel>> doInBackground(Void... voids) {
            AsyncTaskResult<List<ProductModel>> atr = null;

            try {
                IntegrationService svc = new IntegrationService(SpecialsActivity.this);

                // Storing the result in the field is what lets the row click handler look up
                // products by position.
                specials = svc.loadSpecials();

                atr = new AsyncTaskResult<List<ProductModel>>(specials);

            } catch(Exception e) {
                atr = new AsyncTaskResult<List<ProductModel>>(e);
            }
            return atr;
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<List<ProductModel>> atr) {
            pd.dismiss();

            if(atr.getError() == null) {
                // The cast is needed because the adapter takes an ArrayList; the result is the
                // same specials list returned by the service.
                adapter = new ProductAdapter(SpecialsActivity.this, (ArrayList<ProductModel>)atr.getResult(), false);
                lv.setAdapter(adapter);

            } else {
                createErrorDialog(atr.getError().getMessage()).show();
            }

        }
    }
}
