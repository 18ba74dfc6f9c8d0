/*
 * Shows one product passed in the launching intent's extras and offers actions on it: open its
 * store, enlarge its image, add it to the top 10, and add it to the wish list or grant a wish. The
 * showGrant and showAddWish extras decide what the general button does. The stored uid decides
 * whether an action runs or LoginActivity opens instead. Each network action shows the shared pd
 * dialog and runs an AsyncTask that calls IntegrationService in the background. Back on the main
 * thread, the task dismisses pd and shows a toast or an error dialog. A granted wish ends the
 * screen with result code 1 and the wishId.
 */
package za.co.gardarix.mallinfo.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import model.ProductModel;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class ProductDetailActivity extends SherlockActivity {

    Dialog addWishDialog;
    Button btnGeneral;
    Button btnTop10;

    ProgressDialog pd;

    ProductModel product;
    /**
     * Grant mode outranks add-wish mode, both when the button is set up and when its click is
     * handled.
     */
    boolean showGrant = false;
    /**
     * onCreate overwrites this with the wishId extra, which is null when the launcher sets none.
     * Only the grant path reads it.
     */
    String wishId="-1";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.productdetail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        
        // getExtras is used without a check, so the launching intent must carry extras with a
        // product. Missing boolean extras read as false.
        Bundle b = getIntent().getExtras();
        showGrant = b.getBoolean("showGrant");
        wishId = b.getString("wishId");
        
        product = (ProductModel) b.getSerializable("product");
        boolean showAddWish = b.getBoolean("showAddWish");
        
        

        setTitle("Product Detail");
        
        ImageView imageView = (ImageView) findViewById(R.id.imgProduct);

        TextView txtName = (TextView) findViewById(R.id.txtName);
        txtName.setText(product.getName());

        TextView txtStore = (TextView) findViewById(R.id.txtStore);
        txtStore.setText(product.getStore().getName());

        TextView txtPrice = (TextView) findViewById(R.id.txtPrice);

        // A price of exactly 0 is shown as in-store only. Otherwise it is formatted to two
        // decimals, so 12.5 shows as "R 12.50".
        if (product.getPrice() == 0)
            txtPrice.setText("Price available in store");
        else
            txtPrice.setText(String.format("R %.2f", product.getPrice()));
        
        btnGeneral = (Button) findViewById(R.id.btnAddtoWishList);
        btnTop10 = (Button) findViewById(R.id.btnAddtoTop10);
        btnTop10.setEnabled(true);
        btnGeneral.setVisibility(View.VISIBLE);
        
        // Three cases: grant mode relabels the button, add-wish mode labels it for the wish list,
        // and with neither flag it is hidden but still takes up its layout space.
        if (showGrant) {
            btnGeneral.setText("Grant Wish");
            btnGeneral.setEnabled(true);
        } else if (showAddWish) {

            btnGeneral.setEnabled(true);
            btnGeneral.setText("Add to Wishlist");
        }else{
            btnGeneral.setVisibility(View.INVISIBLE);
        }
        
        // One listener serves all three buttons and dispatches on view id. The wish-list id is the
        // same view held in btnGeneral.
        findViewById(R.id.btnStoreDetail).setOnClickListener(myClickListener);
        findViewById(R.id.btnAddtoWishList).setOnClickListener(myClickListener);
        findViewById(R.id.btnAddtoTop10).setOnClickListener(myClickListener);
        imageView.setClickable(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ProductDetailActivity.this,
                        ImageViewActivity.class);
                // The screen loads getImage, while a tap opens ImageViewActivity with
                // getLargeImage and the product name as its title.
                intent.putExtra("url", product.getLargeImage());
                intent.putExtra("title", product.getName());
                startActivity(intent);
            }
        });

        // The image is shown through UrlImageViewHelper with R.drawable.noimage as the placeholder
        // and a cache duration of 60 * 1000L = 60000 ms.
        UrlImageViewHelper.setUrlDrawable(imageView, product.getImage(),
                R.drawable.noimage, 60 * 1000L);

        WebView detail = (WebView) findViewById(R.id.webViewProductDescription);
        detail.setBackgroundColor(Color.TRANSPARENT);
        detail.setPadding(5, 0, 0, 0);
        // Wraps the description in a minimal HTML page. Its text colour is the first seven
        // characters of the text colour resource's string form, so that string must be at least
        // seven characters long or substring throws.
        String desc =  "<?xml version='1.0' encoding='utf-8'?><html style='color:"+getString(R.color.text).substring(0,7)+"'><body>" + product.getDescription() + "</body></html>";
        detail.loadData(desc,
                "text/html", "utf-8");
    }

    private View.OnClickListener myClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.btnStoreDetail) {
                Intent intent = new Intent(ProductDetailActivity.this,
                        StoreDetailActivity.class);
                intent.putExtra("store", product.getStore());
                startActivity(intent);
            } else if (v.getId() == R.id.btnAddtoWishList) {
                SharedPreferences sp = PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext());
                String uid = sp.getString("uid", null);

                // Grant mode skips the uid check and sends the stored uid (null if none) with
                // wishId. In add-wish mode a missing uid opens LoginActivity instead of the wish
                // dialog.
                if(!showGrant){
                if (uid != null) {
                    showAddWishScreen();
                } else {
                    Intent intent = new Intent(ProductDetailActivity.this,
                            LoginActivity.class);
                    startActivity(intent);
                }
                }else{
                    pd = ProgressDialog.show(ProductDetailActivity.this, "",
                            "Granting wish.Please wait...", false);

                    new GrantWishTask().execute(uid,wishId);
                }

            } else if (v.getId() == R.id.btnAddtoTop10) {
                SharedPreferences sp = PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext());
                String uid = sp.getString("uid", null);

                if (uid != null) {

                    // The task starts before pd is assigned. This still works because
                    // onPostExecute is posted to the main thread and cannot run until this click
                    // handler has returned and pd is set.
                    new AddTop10Task().execute(uid, product);
                    pd = ProgressDialog.show(ProductDetailActivity.this, "",
                            "Add to Top10. Please wait...", false);

                } else {
                    Intent intent = new Intent(ProductDetailActivity.this,
                            LoginActivity.class);
                    startActivity(intent);
                }

            }
        }
    };

    /**
     * Only id 1 is handled, building an error dialog from the "message" argument; any other id
     * returns null.
     */
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id) {
        case 1:
            dialog = createErrorDialog(args.getString("message"));
            break;
        }
        return dialog;
    }

    AlertDialog createErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(true)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        return alert;
    }

    /**
     * Builds a fresh wish dialog on each call and replaces addWishDialog.
     */
    protected void showAddWishScreen() {
        addWishDialog = new Dialog(this);
        addWishDialog.setCancelable(true);
        addWishDialog.setTitle("Add new Wish");
        addWishDialog.setContentView(R.layout.addwish);
        // This later call wins, so the dialog ends up not cancelable and closes only through its
        // two buttons.
        addWishDialog.setCancelable(false);
        addWishDialog.findViewById(R.id.btnAdd).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        SharedPreferences sp = PreferenceManager
                                .getDefaultSharedPreferences(getApplicationContext());
                        String uid = sp.getString("uid", null);

                        String quantity = ((EditText) addWishDialog
                                .findViewById(R.id.editQuantity)).getText()
                                .toString();
                        String size = ((EditText) addWishDialog
                                .findViewById(R.id.editSize)).getText()
                                .toString();
                        String color = ((EditText) addWishDialog
                                .findViewById(R.id.editColor)).getText()
                                .toString();

                        // Quantity, size and colour are read as raw strings before the dialog
                        // closes. They are passed in the order uid, product, quantity, size,
                        // colour, which AddWishTask casts back by position.
                        addWishDialog.dismiss();
                        pd = ProgressDialog.show(ProductDetailActivity.this, "",
                                "Add wish.Please wait...", false);
                        new AddWishTask().execute(uid, product, quantity, size,
                                color);
                    }
                });
        addWishDialog.findViewById(R.id.btnCancel).setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View v) {
                        addWishDialog.dismiss();
                    }
                });
        addWishDialog.show();

    }

    /**
     * Params arrive as uid then product. A wrong type throws ClassCastException inside the try, so
     * it surfaces as an error dialog rather than a crash.
     */
    private class AddTop10Task
            extends
            AsyncTask<Object, Void, AsyncTaskResult<String>> {

        @Override
        protected AsyncTaskResult<String> doInBackground(
                Object... params) {

            AsyncTaskResult<String> result = null;

            try {
                String uid = (String) params[0];
                ProductModel product = (ProductModel) params[1];

                IntegrationService svc = new IntegrationService(
                        ProductDetailActivity.this);

                svc.addToTop10(uid, product);
                // An empty string marks success; only getError is checked afterwards.
                result = new AsyncTaskResult<String>("");

            } catch (Exception e) {
                result = new AsyncTaskResult<String>(e);
            }
            return result;
        }

        protected void onPostExecute(
                AsyncTaskResult<String> result) {
            pd.dismiss();

            if (result.getError() == null) {
                Toast.makeText(ProductDetailActivity.this,
                        "Top 10 was added successfully.", Toast.LENGTH_SHORT)
                        .show();
            } else {
                createErrorDialog(result.getError().getMessage()).show();
            }

        }

    }

    /**
     * Casts params back by position: uid, product, then quantity, size and colour as strings. Any
     * exception, including from a bad cast, becomes the result's error.
     */
    private class AddWishTask
            extends
            AsyncTask<Object, Void, AsyncTaskResult<String>> {

        @Override
        protected AsyncTaskResult<String> doInBackground(
                Object... params) {
            AsyncTaskResult<String> result = null;

            try {
                String uid = (String) params[0];
                ProductModel product = (ProductModel) params[1];

                IntegrationService svc = new IntegrationService(
                        ProductDetailActivity.this);

                svc.addToWishList(uid, product, (String) params[2],
                        (String) params[3], (String) params[4]);
                result = new AsyncTaskResult<String>("");

            } catch (Exception e) {
                result = new AsyncTaskResult<String>(e);
            }
            return result;
        }

        protected void onPostExecute(
                AsyncTaskResult<String> result) {
            pd.dismiss();

            if (result.getError() == null) {
                Toast.makeText(ProductDetailActivity.this,
                        "Wish was added to your wish list", Toast.LENGTH_SHORT)
                        .show();
            } else {
                createErrorDialog(result.getError().getMessage()).show();
            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Home").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    /**
     * The action-bar up button finishes this screen. An item titled "home", case-insensitive, goes
     * to MallinfoActivity.goHome. Every selection reports as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        else if (item.getTitle().toString().equalsIgnoreCase("home"))
            MallinfoActivity.goHome(this);
        return true;
    }
    
    /**
     * Grants the wish given by wishId for uid in the background. On failure the screen stays open
     * and shows the error.
     */
    private class GrantWishTask
    extends
    AsyncTask<Object, Void, AsyncTaskResult<String>> {

        @Override
        protected AsyncTaskResult<String> doInBackground(
                Object... params) {
            AsyncTaskResult<String> result = null;

            try {
                String uid = (String) params[0];
                String wishId = (String) params[1];

                IntegrationService svc = new IntegrationService(
                        ProductDetailActivity.this);

                svc.grantWish(uid, wishId);
                result = new AsyncTaskResult<String>("");

            } catch (Exception e) {
                result = new AsyncTaskResult<String>(e);
            }
            return result;
        }

        protected void onPostExecute(
                AsyncTaskResult<String> result) {
            pd.dismiss();

            if (result.getError() == null) {
                Intent i = new Intent();
                i.putExtra("wishId",ProductDetailActivity.this.wishId);
                // Result code 1 with the wishId extra tells the launching screen which wish was
                // granted, and finish returns it there.
                ProductDetailActivity.this.setResult(1,i);
                ProductDetailActivity.this.finish();
            } else {
                createErrorDialog(result.getError().getMessage()).show();
            }

        }

    }
}
