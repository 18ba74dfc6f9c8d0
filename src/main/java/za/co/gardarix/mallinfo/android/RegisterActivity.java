/*
 * Collects a new user's first and last name, mobile number, password, date of birth and gender,
 * checks the required fields, and registers the user through IntegrationService on a background
 * task. Date of birth and gender are chosen in dialogs opened with showDialog and built in
 * onCreateDialog. Each dialog writes its choice onto its button's label, and the register tap
 * sends those labels as the values. A progress dialog, held in pd, covers the call; onPostExecute
 * dismisses it and then closes the screen on success or shows the error message.
 */
package za.co.gardarix.mallinfo.android;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

public class RegisterActivity extends SherlockActivity {
    EditText name, surname, cell, password;
    Button dob, gender;
    /**
     * Dialog ids for showDialog. onCreateDialog also answers the literal id 1 with an error dialog
     * whose text comes from the "message" argument.
     */
    static final int DATE_DIALOG_ID = 0;
    static final int GENDER_DIALOG_ID = 2;
    /**
     * The picker's item index selects from this array, so choice 0 writes "Male" onto the gender
     * button and choice 1 writes "Female".
     */
    final CharSequence[] genders = {"Male","Female"};
    /**
     * Set up once at the end of onCreate; onCreateDialog turns it into the gender dialog.
     */
    AlertDialog.Builder builder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        name = (EditText) findViewById(R.id.editName);
        cell = (EditText) findViewById(R.id.editCell);
        dob = (Button) findViewById(R.id.btnDob);
        surname = (EditText) findViewById(R.id.editSurname);
        password = (EditText) findViewById(R.id.editPassword);

        dob.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showDialog(DATE_DIALOG_ID);

            }
        });

        gender = (Button) findViewById(R.id.btnGender);

        gender.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(GENDER_DIALOG_ID);
            }
        });

        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The checks run in this order and stop at the first empty field, so a form
                // missing both gender and first name reports only the gender. A label of "Select
                // Gender", in any letter case, counts as no choice. The date of birth is not
                // checked.
                if(gender.getText().toString().trim().length() == 0 || gender.getText().toString().equalsIgnoreCase("Select Gender")){
                    createErrorDialog("Please select a gender").show();
                    return;
                }
                if(name.getText().toString().trim().length() == 0){
                    createErrorDialog("First Name not optional").show();
                    return;
                }
                if(surname.getText().toString().trim().length() == 0){
                    createErrorDialog("Last Name not optional").show();
                    return;
                }
                if(cell.getText().toString().trim().length() == 0){
                    createErrorDialog("Mobile Number not optional").show();
                    return;
                }
                if(password.getText().toString().trim().length() == 0){
                    createErrorDialog("Password not optional").show();
                    return;
                }

                pd = ProgressDialog.show(RegisterActivity.this, "", "Register User. Please wait...", false);
                // The argument order must match the indices read in doInBackground: name, surname,
                // cell, date of birth, gender, password. Only the emptiness checks trim; the
                // values are sent exactly as typed.
                new RegisterUserTask().execute(name.getText().toString(),
                        surname.getText().toString(),
                        cell.getText().toString(),
                        dob.getText().toString(),
                        gender.getText().toString(),
                        password.getText().toString());
            }
        });

        builder = new AlertDialog.Builder(this);
        builder.setTitle("Pick a Gender");
        builder.setItems(genders, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                gender.setText(genders[item]);
            }
        });

    }

    // date and time
    private int mYear = 1970,
            mMonth = 0,
            mDay = 1;

    /**
     * Records the picked date and writes it onto the button as year/month/day. DatePicker counts
     * months from 0, hence the +1, so year 1985, monthOfYear 2, day 7 becomes "1985/03/07". The
     * fields start at 1970, 0, 1, which is the date the picker first opens on.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    dob.setText(String
                            .format("%d/%02d/%02d", mYear, mMonth + 1, mDay));

                }
            };
    /**
     * Set by each register tap and dismissed by RegisterUserTask.onPostExecute.
     */
    ProgressDialog pd;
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes the screen; any other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
                    finish();
                    return true;
            } else {
                    return super.onOptionsItemSelected(item);
            }
    }

    private class RegisterUserTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {
        @Override
        protected AsyncTaskResult<String> doInBackground(String... params) {
            try {
                IntegrationService ws = new IntegrationService(RegisterActivity.this);
                // The returned id is only wrapped in the result; onPostExecute looks only at
                // whether an error occurred.
                String uid = ws.registerUser(params[0],params[1],params[2],params[3],params[4],params[5]);
                return new AsyncTaskResult<String>(uid);
            } catch (Exception e) {
                return new AsyncTaskResult<String>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            pd.dismiss();
            if (result.getError() == null) {
                // Success closes the screen without setting a result.
                finish();
            } else {
                // error dialog
                createErrorDialog(result.getError().getMessage()).show();
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id) {
        case DATE_DIALOG_ID:
            // Android builds a dialog only the first time its id is shown and reuses it after
            // that. The button is therefore reset to 1970/01/01 only when the date picker is first
            // built, which matches the picker's starting date.
            dob.setText("1970/01/01");
            return new DatePickerDialog(this, mDateSetListener, mYear,
                    mMonth, mDay);
        case 1:
            // Builds the error dialog for id 1 from the "message" entry of args.
            dialog = createErrorDialog(args.getString("message"));
            break;
        case GENDER_DIALOG_ID:
            // Makes the gender dialog from the shared builder; its item listener writes the choice
            // onto the gender button.
            dialog = builder.create();
            break;
        default:
            break;
        }
        return dialog;
    }

    // Robolectric's showDialog asks only this one-argument form.
    @Override
    protected Dialog onCreateDialog(int id) {
        return onCreateDialog(id, null);
    }
}
