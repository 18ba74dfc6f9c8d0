/*
 * Finds a product from a code the user types or from a barcode or QR code read through the ZXing
 * scanner intent, then opens another screen. Typed codes of six or more characters, and scans in
 * any format other than QR, go through ScanProductTask as barcodes. Shorter typed codes, and QR
 * codes holding a product URL with a value, go through LoadProductTask as product ids. Each path
 * puts a progress dialog in pd before starting its task, and the task's onPostExecute dismisses
 * it. barCode keeps the last barcode sent for lookup, so that a failed search can pass it to the
 * add-product screen.
 */
package za.co.gardarix.mallinfo.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.zxing.integration.android.IntentIntegrator;

import model.ProductModel;

public class ScannerActivity extends SherlockActivity {
    EditText productCode;
    String barCode;
    ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        barCode = null;

        Button viewProduct = (Button) findViewById(R.id.btnViewProduct);
        Button scanProduct = (Button) findViewById(R.id.btnScanProduct);
        productCode = (EditText) findViewById(R.id.txtCode);

        scanProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentIntegrator.initiateScan(ScannerActivity.this);
            }
        });

        // On devices without an autofocus camera the scan button is hidden, so the user can only
        // type a code.
        if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)){
            scanProduct.setVisibility(View.GONE);
        }

        viewProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed length decides the lookup: "123456" or anything longer is searched
                // as a barcode, while "42" is loaded directly as a product id. The untrimmed text
                // is what gets sent.
                if(productCode.getText().toString().trim().length() == 0){
                    createErrorDialog("Product code is not optional").show();
                } else if (productCode.getText().toString().trim().length() >= 6) {
                    barCode = productCode.getText().toString();
                    pd = ProgressDialog.show(ScannerActivity.this, "", "Search Product. Please wait...", false);
                    new ScanProductTask().execute(productCode.getText().toString());
                } else {
                    pd = ProgressDialog.show(ScannerActivity.this, "", "Load Gift Idea. Please wait...", false);
                    new LoadProductTask().execute(productCode.getText().toString());
                }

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

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Id 1 is the only dialog this screen builds, with its text taken from the "message"
        // argument; any other id gets null.
        AlertDialog dialog = null;
        switch (id) {
            // error dialog
            case 1:
                dialog = createErrorDialog(args.getString("message"));
                break;
            default:
                break;
        }
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only results for the scanner's request code are handled. A scan that ends with any
        // result other than RESULT_OK does nothing.
        if (IntentIntegrator.REQUEST_CODE == requestCode) {
            if (resultCode == RESULT_OK) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
                // Handle successful scan
                if(format.equalsIgnoreCase("QR_CODE")) {
                    // QR codes pointing at the product URL carry the product code as the first
                    // query value, e.g. "...?id=42" yields "42"; other QR contents, and a product
                    // URL with no such value, open in the web view.
                    if (contents.startsWith(getString(R.string.product_url)) && contents.matches("[^?]*\\?[^?=]*=[^?=].*")) {
                        // The regex guarantees a '?' and a non-empty value after the first '=', so
                        // both array indexes exist. The value taken runs up to the next '=' or
                        // '?'.
                        String[] x = contents.split("\\?");
                        String product = x[1].split("=")[1];
                        productCode.setText(product);
                        pd = ProgressDialog.show(ScannerActivity.this, "", "Load Product. Please wait...", false);
                        new LoadProductTask().execute(productCode.getText().toString());
                    } else {
                        // Any other QR content opens in the in-app web view under the fixed title
                        // "External Link".
                        Intent webIntent = new Intent(ScannerActivity.this, WebViewActivity.class);
                        webIntent.putExtra("url", contents);
                        webIntent.putExtra("title", "External Link");
                        this.startActivity(webIntent);
                    }

                } else {
                    // A barcode in any non-QR format is kept in barCode for the add-product step
                    // and shown in the code field.
                    barCode = contents;
                    productCode.setText(barCode);
                    pd = ProgressDialog.show(ScannerActivity.this, "", "Search Product. Please wait...", false);
                    new ScanProductTask().execute(contents);
                }

            }
        }
    }

    /**
     * Up goes back through MallinfoActivity.goBack. Every item, whether up or not, is reported as
     * handled.
     */
    public boolean onOptionsItemSelected(MenuItem item){
        if (item.getItemId() == android.R.id.home) {
            MallinfoActivity.goBack(this);
        }
        return true;
    }

    private class LoadProductTask extends AsyncTask<String, Void, AsyncTaskResult<ProductModel>> {
        @Override
        protected AsyncTaskResult<ProductModel> doInBackground(String... params) {
            try {
                IntegrationService ws = new IntegrationService(ScannerActivity.this);
                ProductModel l = ws.loadProduct(params[0]);
                return new AsyncTaskResult<ProductModel>(l);
            } catch (Exception e) {
                return new AsyncTaskResult<ProductModel>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<ProductModel> result) {
            // On success the product detail screen opens with the showAddWish flag set, and this
            // screen stays open underneath it. On error the exception's localized message is
            // shown.
            if (result.getError() == null) {
                Intent intent = new Intent(ScannerActivity.this, ProductDetailActivity.class);
                intent.putExtra("product", result.getResult());
                intent.putExtra("showAddWish", true);
                startActivity(intent);
                pd.dismiss();
            } else {
                pd.dismiss();
                createErrorDialog(result.getError().getLocalizedMessage()).show();
            }
        }
    }

    private class ScanProductTask extends AsyncTask<String, Void, AsyncTaskResult<ProductModel>> {
        @Override
        protected AsyncTaskResult<ProductModel> doInBackground(String... params) {
            try {
                IntegrationService ws = new IntegrationService(ScannerActivity.this);
                ProductModel l = ws.scan(params[0]);
                return new AsyncTaskResult<ProductModel>(l);
            } catch (Exception e) {
                return new AsyncTaskResult<ProductModel>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<ProductModel> result) {
            // Both outcomes close this screen. A found product opens AssignProductActivity. Any
            // exception opens AddProductActivity with the searched barcode.
            if (result.getError() == null) {
                pd.dismiss();
                Intent intent = new Intent(ScannerActivity.this, AssignProductActivity.class);
                intent.putExtra("product", result.getResult());
                startActivity(intent);
                finish();
            } else {
                pd.dismiss();
                Intent intent = new Intent(ScannerActivity.this, AddProductActivity.class);
                intent.putExtra("barCode", barCode);
                startActivity(intent);
                finish();
            }
        }
    }
}
