/*
 * Remembers where the user parked: a bay number kept in default shared preferences and a camera
 * snapshot kept as a JPEG on external storage. onCreate restores both. The camera button requests
 * a picture, and onActivityResult shows and saves the returned bitmap. The bay number is written
 * back only when the user leaves by back or by the up button.
 */
package za.co.gardarix.mallinfo.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ParkingActivity extends SherlockActivity {

	EditText bayNumber;

	Bitmap bitMap;

	ImageView picture;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parking);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		picture = (ImageView) findViewById(R.id.imagePicture);
		bayNumber = (EditText) findViewById(R.id.editBayNumber);
		findViewById(R.id.btnTakePicture).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent cameraIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// onActivityResult checks request code 300 to recognise this capture. No
						// output URI is given, so the camera returns its bitmap in the "data"
						// extra.
						startActivityForResult(cameraIntent, 300);
					}
				});

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// An empty string is shown when no bay number has been saved yet.
		bayNumber.setText(sp.getString("parking_baynumber", ""));

		loadImage();
	}

	@Override
	public void onBackPressed() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor ed = sp.edit();
		// An empty field leaves the previously saved number in place instead of clearing it.
		// commit writes synchronously before the screen closes.
		if (bayNumber.getText() != null && bayNumber.getText().length() > 0)
			ed.putString("parking_baynumber", bayNumber.getText().toString());
		ed.commit();
		super.onBackPressed();
	}

	public void home() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor ed = sp.edit();
		if (bayNumber.getText() != null && bayNumber.getText().length() > 0)
			ed.putString("parking_baynumber", bayNumber.getText().toString());
		ed.commit();
		MallinfoActivity.goBack(this);
	}

	/**
	 * This method will be invoked when image has been captured from camera
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// resultCode is not checked. A null intent, as a cancelled capture usually gives, skips
		// the whole block.
		if (requestCode == 300 && intent != null) {

			Bitmap bmp = (Bitmap) intent.getExtras().get("data");
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 70, stream);
			picture.setImageBitmap(bmp);

			saveImage(bmp);
		}

	}

	private void loadImage() {
		String mall = getString(R.string.mall);
		// The directory name includes R.string.mall, so each value keeps its own folder. mkdirs
		// creates the folder if it is missing, and the fixed file name means only one picture is
		// kept.
		File myDir = new File("/sdcard/parking_images_" + mall);
		myDir.mkdirs();
		File file = new File(myDir, "parking.jpg");
		if (file.exists()) {
			try {
				Bitmap bm = BitmapFactory
						.decodeFile(file.getAbsolutePath());
				picture.setImageBitmap(bm);
			} catch (Exception e) {

			}
		}

	}

	private void saveImage(Bitmap bm) {
		String mall = getString(R.string.mall);
		File myDir = new File("/sdcard/parking_images_" + mall);
		myDir.mkdirs();
		File file = new File(myDir, "parking.jpg");

		// The old file is deleted before writing, so each capture replaces the previous picture. A
		// failure is only printed, leaving the picture unsaved.
		if (file.exists()) {
			file.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button saves the bay number through home() before finishing. Every item returns
		// true, marking it handled.
		if (item.getItemId() == android.R.id.home) {
			home();
			finish();
		}
		return true;
	}
}
