/*
 * Sign-in screen that takes a mobile number and a password, signs the user in on a background
 * thread, and saves the returned profile in the default shared preferences before closing. One
 * click listener serves three buttons: login, password reminder and register. Each background
 * action first shows a progress dialog and stores it in pd, and the task's onPostExecute dismisses
 * that same dialog, so pd must be set before execute is called. Service failures come back wrapped
 * in AsyncTaskResult and are shown in an alert dialog built by createErrorDialog.
 */
package za.co.gardarix.mallinfo.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import model.LoginModel;

public class LoginActivity extends SherlockActivity {
	EditText password;
	EditText cell;
	ProgressDialog pd;
	/**
	 * A single listener for all three buttons, told apart by view id; an id that matches none of
	 * them does nothing.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		
		public void onClick(View v) {
			if (v.getId() == R.id.btnLogin) {
				pd = ProgressDialog.show(LoginActivity.this, "", "Login. Please wait...", false);
		        // The cell number goes first and the password second, matching params[0] and
		        // params[1] in LoginTask.doInBackground.
		        new LoginTask().execute(new String[] {cell.getText().toString(), password.getText().toString()});
			} else if (v.getId() == R.id.btnForgetPassword) { 
				// Only the length is checked, not the characters: "123456789" (9 chars) is
				// rejected, while any 10-character text is accepted and sent to the service.
				if (cell.getText().toString().length() < 10) {
					createErrorDialog("A valid mobile number must be specified").show();
				} else {
					pd = ProgressDialog.show(LoginActivity.this, "", "Sending Password ..", false);
			        new ForgetPasswordTask().execute(new String[] {cell.getText().toString()});
				}
				
			} else if (v.getId() == R.id.btnRegister) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		}
	};
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        
        
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	getSupportActionBar().setHomeButtonEnabled(true);
       password = (EditText)findViewById(R.id.txtPassword);
    	cell = (EditText)findViewById(R.id.txtMobilePhone);
    	findViewById(R.id.btnLogin).setOnClickListener(clickListener);
    	findViewById(R.id.btnRegister).setOnClickListener(clickListener);
    	findViewById(R.id.btnForgetPassword).setOnClickListener(clickListener);
       
    }

    /**
     * Dialog id 1 is the only one handled; it needs a Bundle carrying "message", and any other id
     * yields null.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
    	Dialog dialog = null;
    	switch(id) {
	    	case 1:
	    		dialog = createErrorDialog(args.getString("message"));
	    		break;
    	}
    	return dialog;

    }
    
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
    public void onPause() {
      super.onPause();
      // Keeps the soft keyboard hidden when the window comes back into focus after the pause.
      this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    
  //handles the action bar item click
 	@Override
 	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
 		// Both branches finish, so the Up button and any other action bar item all close the
 		// screen.
 		if (item.getItemId() == android.R.id.home) {
 			finish();
 		} else {
 			finish();
 		}
 		return true;
 	}
    private class LoginTask extends  AsyncTask<String, Void, AsyncTaskResult<LoginModel>> {

    	@Override
		protected AsyncTaskResult<LoginModel> doInBackground(String... params) {
    		AsyncTaskResult<LoginModel> result = null;
    		try {
    			IntegrationService service = new IntegrationService(LoginActivity.this);
    			// Any exception from creating the service or signing in is caught below and
    			// returned as the error, so it reaches the UI thread instead of ending the worker
    			// thread.
    			LoginModel l = service.login(params[0], params[1]);
    			result = new AsyncTaskResult<LoginModel>(l);
    			
    		} catch (Exception e) {
    			result = new AsyncTaskResult<LoginModel>(e);
    		}
    		return result;
		}
    	@Override
    	protected void onPostExecute(AsyncTaskResult<LoginModel> result) {
    		pd.dismiss();
    		// A null error means login returned a model; its fields are copied under the keys
    		// "uid", "name", "cell", "email", "dob", "surname" and "gender".
    		if (result.getError() == null) {
    			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    			SharedPreferences.Editor e = sp.edit();
    			e.putString("uid", result.getResult().getUid());
    			e.putString("name", result.getResult().getName());
    			e.putString("cell", result.getResult().getMobileNumber());
    			e.putString("email", result.getResult().getEmail());
    			e.putString("dob", result.getResult().getDob());
    			e.putString("surname", result.getResult().getSurname());
    			e.putString("gender", result.getResult().getGender());
    			// commit writes synchronously, so the stored "uid" is in place before finish
    			// returns to the previous screen, which checks that key to decide whether the user
    			// is signed in.
    			e.commit();
    			finish();
    		} else {
    			createErrorDialog(result.getError().getMessage()).show();
    		}
    	}
    }
    
    private class ForgetPasswordTask extends  AsyncTask<String, Void, AsyncTaskResult<String>> {

    	@Override
		protected AsyncTaskResult<String> doInBackground(String... params) {
    		AsyncTaskResult<String> result = null;
    		try {
    			IntegrationService service = new IntegrationService(LoginActivity.this);
    			service.forgetPassword(params[0]);
    			
    			// The empty string only marks success; onPostExecute looks at nothing but whether
    			// the error is null.
    			result = new AsyncTaskResult<String>("");
    			
    		} catch (Exception e) {
    			result = new AsyncTaskResult<String>(e);
    		}
    		return result;
		}
    	@Override
    	protected void onPostExecute(AsyncTaskResult<String> result) {
    		pd.dismiss();
    		if (result.getError() == null) {
    			createErrorDialog("An SMS was sent to you phone with your password").show();
    		} else {
    			createErrorDialog(result.getError().getMessage()).show();
    		}
    	}
    }
    
}
