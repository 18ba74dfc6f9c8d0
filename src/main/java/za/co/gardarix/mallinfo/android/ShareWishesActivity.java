/*
 * Shows the user's friends list, fetched through IntegrationService for the uid kept in default
 * shared preferences. It lets the user add a friend by picking a phone contact, and remove or dial
 * a friend from a row's context menu. Each remote call runs in an AsyncTask whose background step
 * wraps either its result or the caught exception in an AsyncTaskResult. onPostExecute then
 * dismisses the shared progress dialog pd and either rebuilds the list adapter from data or shows
 * an error dialog. The field data backs the adapter, and context-menu row positions index into it,
 * so every task that changes data also resets the adapter.
 */
package za.co.gardarix.mallinfo.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import model.FriendModel;

import za.co.gardarix.mallinfo.android.adapter.ShareWishAdapter;

public class ShareWishesActivity extends SherlockActivity {

    ListView lv;
    ProgressDialog pd;
    /**
     * Request code passed to startActivityForResult for the contact picker and matched again in
     * onActivityResult.
     */
    private static final int CONTACT_PICKER_RESULT = 1001;
    /**
     * Backing list of the ListView: a load replaces it, an add appends to it and a delete removes
     * from it.
     */
    ArrayList<FriendModel> data = new ArrayList<FriendModel>();

    private View.OnClickListener myClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Clicks on any other view that might share this listener are ignored.
            if (v.getId() == R.id.btnAddFriend) {
                doLaunchContactPicker();
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sharewishes);


        findViewById(R.id.btnAddFriend).setOnClickListener(myClickListener);

        lv = (ListView) findViewById(R.id.listView);
        lv.setTextFilterEnabled(true);
        // Registering lets a long press on a row open the context menu, whose menuInfo carries the
        // row position used in onContextItemSelected.
        registerForContextMenu(lv);

        // pd is dismissed in LoadFriendsTask.onPostExecute on both success and failure, so it must
        // be shown before the task starts.
        pd = ProgressDialog.show(this, "", "Loading Friends. Please wait...",
                false);

        new LoadFriendsTask().execute();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            // This context menu was not created by an AdapterView, so we
            // leave here...
            return;
        }

        // We want the context menu to be the same regardless of the view
        // selected in the list.
        getMenuInflater().inflate(R.menu.sharefriendcontext, menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.friendswishes, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = false;
        // Refresh repeats the load from onCreate, replacing data with a fresh list from the
        // service.
        if (item.getItemId() == R.id.mnuRefresh) {
            pd = ProgressDialog.show(this, "", "Loading Friends. Please wait...",
                    false);

            new LoadFriendsTask().execute();

            retVal = true;
        } else {
            retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        if (item.getItemId() == R.id.mnuDeleteFriend) {

            pd = ProgressDialog.show(this, "", "Delete Friend. Please wait...",
                    false);

            // info.position is the pressed row, and it indexes data because the adapter is built
            // over that same list.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            FriendModel friend = data.get(info.position);

            // data is left as it is until the service call finishes; the row is removed only in
            // onPostExecute after a successful delete.
            new DeleteFriendTask().execute(friend);

        }  else if (item.getItemId() == R.id.mnuFriendPhone) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            FriendModel friend = data.get(info.position);

            // A tel: URI with ACTION_DIAL opens the dialer with the number filled in; it does not
            // place the call.
            Uri number = Uri.parse("tel:" + friend.getCell());
            Intent intent = new Intent(Intent.ACTION_DIAL, number);
            startActivity(intent);


        }
        // Returns true for every item, so unmatched items are also reported as handled.
        return true;
    }

    public void doLaunchContactPicker() {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CONTACT_PICKER_RESULT:
                    Cursor phones =  null;
                    try {
                        Uri result = data.getData();
                        // The picked contact's URI ends in its contact id, which is used to select
                        // that contact's phone rows.
                        String lastPathSegment = result.getLastPathSegment();
                        phones = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=?",
                                new String[] { lastPathSegment }, null);
                        int phoneNumberIdx = phones.getColumnIndex(Phone.NUMBER);
                        // Only the first phone row is used, and dashes are stripped from it, so
                        // "082-555-1234" is sent as "0825551234".
                        if(phones.moveToFirst()){
                            final String cn = phones.getString(phoneNumberIdx).replaceAll("-", "");
                            int nameIdx = phones.getColumnIndexOrThrow(Phone.DISPLAY_NAME);
                            final String name = phones.getString(nameIdx);
                            pd = ProgressDialog.show(this, "", "Add new Friend. Please wait...",
                                    false);

                            new AddFriendTask().execute(name, cn);
                        }else{
                            // Reached when the chosen contact has no phone number rows.
                            createErrorDialog("No phone details found, select contact with phone number").show();
                        }
                    }  catch (Exception e) {
                        // Any exception during the lookup, such as a null result URI, is shown to
                        // the user by its message.
                        createErrorDialog(e.getMessage()).show();
                    } finally {
                        // The cursor is closed on every path, including after an exception.
                        if (phones != null) {
                            phones.close();
                        }
                    }
                    break;
            }
        } else {
            // Reached when the picker is cancelled; nothing else happens.
            Log.w("DEBUG", "Warning: activity result not ok");
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        Dialog dialog;

        switch(id) {
            // Dialog id 1 builds an error dialog from the bundle's "message" entry; any other id
            // yields null.
            case 1:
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

    private class AddFriendTask extends AsyncTask<Object, Void, AsyncTaskResult<FriendModel>> {

        @Override
        protected AsyncTaskResult<FriendModel> doInBackground(Object... strings) {
            AsyncTaskResult<FriendModel> atr = null;

            try {

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ShareWishesActivity.this.getApplicationContext());
                // Yields null when no uid is stored, and that null is passed on to the service
                // unchanged.
                String uid = sp.getString("uid", null);

                String name = (String)strings[0];
                String phone = (String)strings[1];

                IntegrationService svc = new IntegrationService(ShareWishesActivity.this);

                String id = svc.addFriend(uid, name, phone);

                FriendModel f = new FriendModel();
                f.setCell(phone);
                f.setName(name);
                f.setId(id);

                atr = new AsyncTaskResult<FriendModel>(f);

            } catch(Exception e) {
                atr = new AsyncTaskResult<FriendModel>(e);
            }
            return atr;
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<FriendModel> atr) {
            pd.dismiss();

            if(atr.getError() == null) {
                data.add(atr.getResult());

                // A new adapter over data makes the appended friend visible.
                lv.setAdapter(new ShareWishAdapter(ShareWishesActivity.this, data));

            } else {
                createErrorDialog(atr.getError().getMessage()).show();
            }
        }
    }

    //Delete Friend
    private class DeleteFriendTask extends AsyncTask<FriendModel, Void, AsyncTaskResult<FriendModel>> {

        @Override
        protected AsyncTaskResult<FriendModel> doInBackground(FriendModel... fs) {
            AsyncTaskResult<FriendModel> atr = null;

            try {

                // Only the first argument is used.
                FriendModel f = fs[0];

                IntegrationService svc = new IntegrationService(ShareWishesActivity.this);

                svc.deleteFriend(f);

                atr = new AsyncTaskResult<FriendModel>(f);

            } catch(Exception e) {
                atr = new AsyncTaskResult<FriendModel>(e);
            }
            return atr;
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<FriendModel> atr) {
            pd.dismiss();

            if(atr.getError() == null) {
                // ArrayList.remove(Object) drops the first element that equals the result under
                // FriendModel.equals; if none matches, the list is unchanged.
                data.remove(atr.getResult());

                lv.setAdapter(new ShareWishAdapter(ShareWishesActivity.this, data));

            } else {
                createErrorDialog(atr.getError().getMessage()).show();
            }
        }
    }

    private class LoadFriendsTask extends AsyncTask<Void, Void, AsyncTaskResult<List<FriendModel>>> {

        @Override
        protected AsyncTaskResult<List<FriendModel>> doInBackground(Void... voids) {
            AsyncTaskResult<List<FriendModel>> atr = null;

            try {

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ShareWishesActivity.this.getApplicationContext());
                String uid = sp.getString("uid", null);
                IntegrationService svc = new IntegrationService(ShareWishesActivity.this);

                // data is replaced here by the service's list, and onPostExecute reads the field
                // rather than atr's result.
                data = svc.loadWishFriends(uid);

                atr = new AsyncTaskResult<List<FriendModel>>(data);

            } catch(Exception e) {
                atr = new AsyncTaskResult<List<FriendModel>>(e);
            }
            return atr;
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<List<FriendModel>> atr) {
            pd.dismiss();

            if(atr.getError() == null) {

                // A new adapter is built over data on every successful load, including refreshes.
                lv.setAdapter(new ShareWishAdapter(ShareWishesActivity.this, data));

            } else {
                createErrorDialog(atr.getError().getMessage()).show();
            }

        }
    }
}
