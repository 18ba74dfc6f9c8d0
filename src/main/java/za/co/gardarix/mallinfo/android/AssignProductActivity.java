/*
 * Shows a product received as a serialized "product" extra and lets the user attach it to a
 * store's Top 10 or to their wish list. The store comes from StoresActivity, launched for a result
 * with request code 10001, and is kept in the store field. Both add actions first need a selected
 * store and then a "uid" in the default shared preferences. Without a store they show an error
 * dialog; without a uid they open LoginActivity. The wish list path first collects quantity, size
 * and colour in a custom dialog. Each server call runs in an AsyncTask that reports success with a
 * toast and failure with an error dialog.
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
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.ByteArrayOutputStream;

import model.ProductModel;
import model.StoreModel;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class AssignProductActivity extends SherlockActivity {
	TextView edName;
	TextView edDescription;
	ProgressDialog pd;
	ProductModel product;
	ImageView productImage;
	/**
	 * Null until a store result arrives in onActivityResult; both add actions check it before
	 * starting a task.
	 */
	StoreModel store=null;
	/**
	 * Kept in a field so the Add button listener can read the dialog's EditTexts and dismiss it.
	 */
	Dialog addWishDialog;
	byte[] imageData=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assignproduct);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		store = null;
		findViewById(R.id.btnViewTop10).setOnClickListener(clicklistener);
		findViewById(R.id.btnAddtoTop10).setOnClickListener(clicklistener);
		findViewById(R.id.btnAddtoWishList).setOnClickListener(clicklistener);
		// The launching intent must carry a serializable ProductModel under "product"; its name,
		// description, image URL and bar code are used below.
		product = (ProductModel) getIntent().getExtras()
				.getSerializable("product");
		edName = (TextView) findViewById(R.id.txtName);
		edDescription = (TextView) findViewById(R.id.txtDescription);
		edName.setText(product.getName());
		edDescription.setText(product.getDescription());
		findViewById(R.id.btnSelectStore).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AssignProductActivity.this,
						StoresActivity.class);
				intent.putExtra("closeOnSelect", true);
				// Request code 10001 is matched in onActivityResult, which reads a serializable
				// StoreModel from the returned "store" extra.
				startActivityForResult(intent, 10001);
				
			}
		} );
		productImage=(ImageView) findViewById(R.id.imgProduct);
		// images are cached for one day
		UrlImageViewHelper.setUrlDrawable(productImage, product.getImage(), R.drawable.camera, DateUtils.DAY_IN_MILLIS);
		ImageView v=(ImageView) findViewById(R.id.bannerView);
		String url="http://mallapp.example/images/"+getString(R.string.mall)+"/top10/banner.png";
		UrlImageViewHelper.setUrlDrawable(v, url, R.drawable.nobanner, DateUtils.DAY_IN_MILLIS);
		productImage.setClickable(true);
		productImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent cameraIntent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(cameraIntent, 300);
				
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item gets no id, so onOptionsItemSelected recognises it by its title.
		menu.add("Home").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		else if (item.getTitle().toString().equalsIgnoreCase("home")) {
			MallinfoActivity.goHome(this);

		}

		// Returns true for every item, including ones neither branch handles.
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code and a non-null intent are checked, not resultCode. The chosen
		// store's name replaces the button label to show the selection.
		if (requestCode == 10001 && data != null) {
			store=(StoreModel) data.getExtras().getSerializable("store");
			Button b = (Button) findViewById(R.id.btnSelectStore);
			b.setText(store.getName());
		}
		else if (requestCode == 300 && data != null) {
			Bitmap bmp = (Bitmap) data.getExtras().get("data");
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 70, stream);
			imageData = stream.toByteArray();
			productImage.setImageBitmap(bmp);
		}
	}
	View.OnClickListener clicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The uid is read on every click, so a login finished in LoginActivity takes effect on
			// the next tap without recreating this screen.
			String uid = PreferenceManager.getDefaultSharedPreferences(
					getApplicationContext()).getString("uid", null);
			if(v.getId()==R.id.btnAddtoWishList)
			{
				// The store is checked before login, so a logged-out user with no store sees the
				// error dialog rather than the login screen.
				if (store == null) {
					String message = "Please select a store first for this product";
					createErrorDialog(message).show();
				} 
				else if (uid==null) {//Not logged in
					
					Intent intent=new Intent(AssignProductActivity.this,LoginActivity.class);
					startActivity(intent);
				}
				else
				{
					showAddWishScreen();
				}
				
			}
			else if (v.getId() == R.id.btnAddtoTop10) {
				if (store == null) {
					String message = "Please select a store first for this product";
					createErrorDialog(message).show();
				} 
				else if (uid==null) {//Not logged in
					
					Intent intent=new Intent(AssignProductActivity.this,LoginActivity.class);
					startActivity(intent);
				}
				else {
					pd = ProgressDialog.show(AssignProductActivity.this, "",
							"Add Top10. Please wait...", false);
					// Arguments go in the order uid, product, matching the casts of params[0] and
					// params[1] in doInBackground.
					new AddTop10Task().execute(uid,product);
				}
			}
			
			else if (v.getId() == R.id.btnViewTop10) {
				Intent intent = new Intent(AssignProductActivity.this,
						Top10Activity.class);
				startActivity(intent);
			}
			
			

		}
	};
	
	private class AddTop10Task extends AsyncTask<Object, Void, AsyncTaskResult<String>> 
	{
		@Override
		protected AsyncTaskResult<String> doInBackground(Object...params) {
			AsyncTaskResult<String> result;
			try {
				
				String uid=(String) params[0];
				ProductModel product=(ProductModel) params[1];
				IntegrationService service = new IntegrationService(
						AssignProductActivity.this);
				// The store id is read from the activity field on the worker thread rather than
				// passed in. The product is identified by its bar code, not its id.
				service.addToTop10FromBarCode(uid,product.getBarCode(), store.getId());
				// The empty string only marks success; onPostExecute looks at the error alone.
				result=new AsyncTaskResult<String>("");

			} catch (Exception e) {

				result = new AsyncTaskResult<String>(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<String> result) {
			// Dismissed before the branch so the progress dialog closes on both success and
			// failure.
			pd.dismiss();
			if (result.getError()==null) {
				String message="Top 10 was successfully added ";
				Toast.makeText(AssignProductActivity.this, message, Toast.LENGTH_SHORT).show();
			}
			else {
				String message=result.getError().getMessage();
				createErrorDialog(message).show();
			}
		}

	}
	
	
	
	private class AddWishTask extends AsyncTask<Object, Void, AsyncTaskResult<String>> 
	{
		@Override
		protected AsyncTaskResult<String> doInBackground(Object...params) {
			AsyncTaskResult<String> result;
			try {
				
				String uid=(String) params[0];
				ProductModel product=(ProductModel) params[1];
				IntegrationService service = new IntegrationService(
						AssignProductActivity.this);
				// params[2..4] are quantity, size and colour exactly as typed in the wish dialog,
				// passed as strings without parsing, so they may be empty.
				service.addToWishListFromBarCode(uid,product.getBarCode(), store.getId(),
						(String) params[2], (String) params[3], (String) params[4]);
				result=new AsyncTaskResult<String>("");

			} catch (Exception e) {

				result = new AsyncTaskResult<String>(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<String> result) {
			pd.dismiss();
			if (result.getError()==null) {
				String message="Wish was added to your wish list";
				Toast.makeText(AssignProductActivity.this, message, Toast.LENGTH_SHORT).show();
			}
			else {
				String message=result.getError().getMessage();
				createErrorDialog(message).show();
			}
		}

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
	
	protected void showAddWishScreen() 
	{
		addWishDialog=new Dialog(this);
		addWishDialog.setCancelable(true);
		addWishDialog.setTitle("Add new Wish");
		addWishDialog.setContentView(R.layout.addwish);
		// This later call overrides the setCancelable(true) above, so the back key does not close
		// the dialog and only its Add and Cancel buttons dismiss it.
		addWishDialog.setCancelable(false);
		addWishDialog.findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The uid is read again when Add is pressed, not carried over from the click that
				// opened the dialog.
				String uid = PreferenceManager.getDefaultSharedPreferences(
						getApplicationContext()).getString("uid", null);
				String quantity = ((EditText) addWishDialog
						.findViewById(R.id.editQuantity)).getText().toString();
				String size = ((EditText) addWishDialog
						.findViewById(R.id.editSize)).getText().toString();
				String color = ((EditText) addWishDialog
						.findViewById(R.id.editColor)).getText().toString();
				// The input dialog closes before the progress dialog opens; the field values were
				// already copied into local strings.
				addWishDialog.dismiss();
				pd = ProgressDialog.show(AssignProductActivity.this, "", "Add wish.Please wait...", false);
				// Argument order uid, product, quantity, size, colour matches params[0..4] in
				// AddWishTask.
				new AddWishTask().execute(uid,product, quantity, size, color);
			}
		});
		addWishDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				addWishDialog.dismiss();
			}
		});
		addWishDialog.show();
	}
}
