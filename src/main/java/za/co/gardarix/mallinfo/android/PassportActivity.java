/*
 * A profile screen hosted as a fragment. When a uid is stored, it fills name, surname, cell, birth
 * date and gender from the default shared preferences. The user picks the date and gender through
 * dialogs, and the fields are then sent to IntegrationService off the main thread. Date and gender
 * live only as button text, so those strings go to the server and back into preferences. The
 * fields mYear, mMonth and mDay are shared by loading, the date picker's starting value and its
 * callback. A successful update rewrites the stored profile, and logout clears the preferences and
 * closes the host activity.
 */
package za.co.gardarix.mallinfo.android;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.Calendar;

public class PassportActivity extends SherlockFragment {
    static final int DATE_DIALOG_ID = 0;
    Button dob;
    Button gender;

    EditText name;EditText cell;

    EditText surname;
    /**
     * Order matters: the gender dialog passes an item index into this array, and the chosen string
     * becomes the button text that is sent and stored.
     */
    final CharSequence[] genders = { "Male", "Female" };
    static final int GENDER_DIALOG_ID = 2;
    ProgressDialog pd;

    AlertDialog.Builder builder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.passport, container, false);
        name = (EditText) v.findViewById(R.id.editName);
        surname = (EditText) v.findViewById(R.id.editSurname);
        cell = (EditText) v.findViewById(R.id.editCell);

        dob = (Button) v.findViewById(R.id.btnDob);
        dob.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new DatePickerDialog is built on every click, so it always opens at the
                // current mYear, mMonth and mDay.
                showDialog(DATE_DIALOG_ID).show();
            }
        });

        gender = (Button) v.findViewById(R.id.btnGender);
        gender.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(GENDER_DIALOG_ID).show();
            }
        });

        View b = v.findViewById(R.id.btnUpdate);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager mgr = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(name.getWindowToken(), 0);
                // The fourth argument is the indeterminate flag. This dialog is dismissed only in
                // UpdateUserTask.onPostExecute.
                pd = ProgressDialog.show(getActivity(), "",
                        "Updating Details. Please wait...", false);
                // The order here (name, surname, cell, dob, gender) must match the order in which
                // doInBackground passes params to updateUser.
                new UpdateUserTask()
                        .execute(new String[] { name.getText().toString(),
                                surname.getText().toString(),
                                cell.getText().toString(),
                                dob.getText().toString(),
                                gender.getText().toString() });
            }
        });

        View l = v.findViewById(R.id.btnLogout);
        l.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences sp = PreferenceManager
                        .getDefaultSharedPreferences(getActivity()
                                .getApplicationContext());
                SharedPreferences.Editor e = sp.edit();
                // clear removes every key in the default preferences, not only the profile keys,
                // so uid goes too. commit writes synchronously before the host activity finishes.
                e.clear();
                e.commit();
                getActivity().finish();
            }
        });

        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(getActivity()
                        .getApplicationContext());
        String uid = sp.getString("uid", null);
        // Without a stored uid, the fields stay as laid out and the date fields keep their
        // initializers, so the picker opens at 1 January 1970.
        if (uid != null) {
            name.setText(sp.getString("name", ""));
            cell.setText(sp.getString("cell", ""));
            surname.setText(sp.getString("surname", ""));

            String d = sp.getString("dob", "");
            // An empty stored date leaves the button text unchanged but starts the picker at
            // today.
            if (d.trim().length() == 0) {
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
            } else {
                // Parses the yyyy/MM/dd form written by onDateSet and turns the one-based month
                // back into Calendar's zero-based month. For example, "1990/03/05" gives 1990, 2
                // and 5. A value without three numeric parts throws here.
                String[] splits = d.split("/");
                mYear = Integer.parseInt(splits[0]);
                mMonth = Integer.parseInt(splits[1]) - 1;
                mDay = Integer.parseInt(splits[2]);
                dob.setText(d);
            }

            // The stored value may be "M" or the full button text "Male"
            String g = sp.getString("gender", "M");
            if (g.equalsIgnoreCase("M") || g.equalsIgnoreCase("Male")) {
                gender.setText("Male");
            } else {
                gender.setText("Female");
            }
        }
        // Built at the end of view creation, before any click can reach showDialog's gender case,
        // which needs it. Picking an item only changes the button text.
        builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Pick a Gender");
        builder.setItems(genders, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                gender.setText(genders[item]);
            }
        });
        return v;
    }

    /**
     * Picker state with a zero-based month, as DatePickerDialog expects. These initializers hold
     * until onCreateView or onDateSet changes them.
     */
    private int mYear = 1970;
    private int mMonth = 0;
    private int mDay = 1;

    protected Dialog showDialog(int id) {
        Dialog dialog = null;
        // Any id other than the two constants returns null.
        switch (id) {

        case DATE_DIALOG_ID:
            dialog = new DatePickerDialog(getActivity(), mDateSetListener,
                    mYear, mMonth, mDay);
            break;
        case GENDER_DIALOG_ID:
            dialog = builder.create();
            break;
        }
        return dialog;
    }

    /**
     * The callback received when the user "sets" the date in the dialog
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;

            // Shifts the month to one-based and zero-pads month and day. Year 1990, monthOfYear 2
            // and day 5 become "1990/03/05", the form the loader splits on "/".
            dob.setText(String.format("%d/%02d/%02d", mYear, mMonth + 1, mDay));
        }
    };

    /**
     * Builds a dismissible alert whose only OK button cancels it; it shows the message of a failed
     * update.
     */
    AlertDialog createErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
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
     * Calls updateUser in the background and wraps either the uid or the thrown exception. That
     * way onPostExecute, on the main thread, branches on getError instead of catching.
     */
    private class UpdateUserTask
            extends
            AsyncTask<String, Void, AsyncTaskResult<String>> {

        @Override
        protected AsyncTaskResult<String> doInBackground(
                String... params) {
            AsyncTaskResult<String> result = null;

            try {
                SharedPreferences sp = PreferenceManager
                        .getDefaultSharedPreferences(getActivity()
                                .getApplicationContext());
                // The uid comes from preferences, not from params. It is returned as the result,
                // so onPostExecute writes it back unchanged.
                String uid = sp.getString("uid", null);

                IntegrationService svc = new IntegrationService(getActivity());
                svc.updateUser(uid, params[0], params[1], params[2], params[3],
                        params[4]);
                result = new AsyncTaskResult<String>(uid);
            } catch (Exception e) {
                result = new AsyncTaskResult<String>(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            // Dismissed before either branch, so the progress dialog closes on success and on
            // failure.
            pd.dismiss();
            if (result.getError() == null) {
                SharedPreferences sp = PreferenceManager
                        .getDefaultSharedPreferences(getActivity()
                                .getApplicationContext());
                SharedPreferences.Editor e = sp.edit();
                e.putString("uid", result.getResult());
                // Stores the widgets' text as it is at completion, not the params that were sent.
                e.putString("name", name.getText().toString());
                e.putString("surname", surname.getText().toString());
                e.putString("cell", cell.getText().toString());
                e.putString("dob", dob.getText().toString());
                e.putString("gender", gender.getText().toString());

                e.commit();

                Toast.makeText(getActivity().getApplicationContext(),
                        "Passport was updated", Toast.LENGTH_SHORT).show();
            } else {
                createErrorDialog(result.getError().getLocalizedMessage())
                        .show();
            }
        }
    }
}
