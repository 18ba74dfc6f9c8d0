/*
 * Lets the user describe a product for a scanned bar code and save it through IntegrationService.
 * The user can enter a name and description and can take a photo. onCreate reads the bar code from
 * the launching intent. Tapping the image starts the camera, and onActivityResult turns the
 * returned thumbnail into JPEG bytes in imageData. Save runs AddProductTask, which first uploads
 * imageData if a photo was taken, then registers the product. On success it opens
 * AssignProductActivity with a ProductModel built from the returned id and the current field
 * values.
 */
package za.co.gardarix.mallinfo.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.ByteArrayOutputStream;

import model.ProductModel;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class AddProductActivity extends SherlockActivity {
	EditText name;
	EditText description;
	/**
	 * Set once in onCreate; it is passed to the save task as its first parameter and copied into
	 * the ProductModel handed to the next screen.
	 */
	String barCode;
	ImageView productImage;
	ProgressDialog pd;
	/**
	 * Holds the product picture URL. It starts as the placeholder and is replaced by the upload
	 * result in the background task, then read in onPostExecute to fill the ProductModel.
	 */
	String image="http://mallapp.example/images/noimage.jpg";
	/**
	 * Stays null until a photo is taken; null tells AddProductTask to skip the upload and keep the
	 * placeholder URL.
	 */
	byte[] imageData=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addproduct);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		productImage=(ImageView) findViewById(R.id.productImage);
		productImage.setClickable(true);
		productImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent cameraIntent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				// Request code 300 is the value onActivityResult checks to recognise the camera
				// result.
				startActivityForResult(cameraIntent, 300);
				
			}
		});
		name=(EditText) findViewById(R.id.editName);
		description=(EditText) findViewById(R.id.editDescription);
		TextView bc=(TextView) findViewById(R.id.textBarCode);
		// The launching intent must carry extras with a "barCode" string, because getExtras()
		// returns null when an intent has no extras.
		barCode=getIntent().getExtras().getString("barCode");
		bc.setText(barCode);
		findViewById(R.id.btnSave).setOnClickListener(clickListener);
		findViewById(R.id.btnCancel).setOnClickListener(clickListener);
		ImageView v=(ImageView) findViewById(R.id.bannerView);
		String url="http://mallapp.example/images/"+getString(R.string.mall)+"/top10/banner.png";
		// banner is cached for one day
		UrlImageViewHelper.setUrlDrawable(v, url, R.drawable.nobanner, DateUtils.DAY_IN_MILLIS);
	}

	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnSave) {
				// The dialog is kept in pd so onPostExecute can dismiss it. Field text is read
				// here on the UI thread and passed in the order bar code, name, description,
				// matching params[0..2].
				pd = ProgressDialog.show(AddProductActivity.this, "",
						"Save Product. Please wait...", false);
				new AddProductTask().execute(barCode,name.getText().toString(),description.getText().toString());
			}
			else if (v.getId() == R.id.btnCancel) {
				finish();
			}

		}
	};


	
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
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			// Dialog id 1 expects args holding a "message" string.
			dialog = createErrorDialog(args.getString("message"));
			break;
		default:
			dialog = null;
		}
		return dialog;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only the request code and a non-null intent are checked; resultCode is not looked at.
		if (requestCode == 300 && intent!=null) {
			// Without an output URI, ACTION_IMAGE_CAPTURE returns a small Bitmap under the "data"
			// extra.
			Bitmap bmp = (Bitmap) intent.getExtras().get("data");
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Quality 70 on the 0 to 100 JPEG scale trades size for detail before the bytes are
			// uploaded.
			bmp.compress(Bitmap.CompressFormat.JPEG, 70, stream);
			imageData = stream.toByteArray();
			productImage.setImageBitmap(bmp);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret=false;
		if (item.getItemId() == android.R.id.home) {
			finish();
			ret=true;

		}
		else{
			ret=super.onOptionsItemSelected(item);
		}
		return ret;
	}
	private class AddProductTask extends AsyncTask<String, Void, AsyncTaskResult<String>> 
	{
		@Override
		protected AsyncTaskResult<String> doInBackground(String...params) {
			AsyncTaskResult<String> result;
			try {
				IntegrationService service = new IntegrationService(
						AddProductActivity.this);
				// Resetting to the placeholder on each run keeps an earlier upload's URL from
				// being reused when imageData is null.
				image="http://mallapp.example/images/noimage.jpg";
				if(imageData!=null)
				{
				image=service.upLoadProductImage(imageData);
				}
				// addBarCode returns the new product id, which onPostExecute stores as the
				// ProductModel id.
				String productId= service.addBarCode(params[0],
						params[1], params[2],image);
				result=new AsyncTaskResult<String>(productId);

			} catch (Exception e) {

				// Any exception is wrapped rather than thrown, so onPostExecute on the UI thread
				// can show its message.
				result = new AsyncTaskResult<String>(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<String> result) {
			
			if(result.getError()==null)
			{
				Intent intent = new Intent(AddProductActivity.this,
						AssignProductActivity.class);
				ProductModel product=new ProductModel();
				product.setId(result.getResult());
				// Name and description are read again when the task finishes, not taken from the
				// values sent to the server.
				product.setName(name.getText().toString());
				product.setDescription(description.getText().toString());
				product.setImage(image);
				product.setBarCode(barCode);
				intent.putExtra("product", product);
				startActivity(intent);
				pd.dismiss();
			}
			else
			{
				pd.dismiss();
				createErrorDialog(result.getError().getMessage()).show();
			}
		}

	}
}
