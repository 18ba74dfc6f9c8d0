/*
 * Robolectric tests that drive the login, register, passport and share-wishes screens through
 * their views. They check the messages each screen shows, the profile kept in the default
 * SharedPreferences and what IntegrationService.login returns afterwards. Each test builds an
 * activity with buildActivity().setup(), types into fields, clicks buttons and waits on background
 * work with waitFor and waitForMessage from MallTestBase. The expected values assume accounts that
 * already exist, such as u1 with cell 0821234567 and password secret1. The expected values also
 * assume that 0837654321 belongs to another user.
 */
package za.co.gardarix.mallinfo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import model.LoginModel;

public class AccountTest extends MallTestBase {

	/**
	 * The application's default SharedPreferences, where the tests expect the logged-in profile
	 * under the keys uid, name, surname, cell, dob and gender.
	 */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Works for any TextView subclass, EditText and Button included. An id with no view in the
	 * layout throws NullPointerException.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * The click handler runs at once, and the string returned is whatever waitForMessage yields.
	 * The tests compare it to the screen's error or server message.
	 */
	static String click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		return waitForMessage();
	}

	/**
	 * The tests treat finishing as the sign that a login or registration succeeded, since success
	 * shows no message to wait for.
	 */
	static void waitForFinish(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	@Test
	public void loginStoresProfileAndWrongPasswordShowsServerMessage() throws Exception {
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// for findViewById.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnRegister).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		type(login, R.id.txtMobilePhone, "0821234567");
		type(login, R.id.txtPassword, "wrong");
		// A wrong password is answered with the server's own message.
		assertEquals("Incorrect password", click(login, R.id.btnLogin));
		type(login, R.id.txtPassword, "secret1");
		// Not sent through click(), since a successful login shows no message; the test waits for
		// the activity to finish instead.
		login.findViewById(R.id.btnLogin).performClick();
		waitForFinish(login);
		assertEquals("u1", prefs().getString("uid", null));
		assertEquals("Thandi Mokoena 0821234567 1985/03/07 Female", prefs().getString("name", "") + " " + prefs().getString("surname", "") + " "
				+ prefs().getString("cell", "") + " " + prefs().getString("dob", "") + " " + prefs().getString("gender", ""));
	}

	@Test
	public void forgotPasswordChecksLengthThenAsksServer() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Nine digits are refused before the server is asked. The spaced ten-digit number passes
		// that check and reaches the server, which answers differently for a registered number and
		// an unregistered one.
		type(login, R.id.txtMobilePhone, "082123456");
		assertEquals("A valid mobile number must be specified", click(login, R.id.btnForgetPassword));
		type(login, R.id.txtMobilePhone, "082 123 4567");
		assertEquals("An SMS was sent to you phone with your password", click(login, R.id.btnForgetPassword));
		type(login, R.id.txtMobilePhone, "0820000000");
		assertEquals("This mobile number is not registered", click(login, R.id.btnForgetPassword));
	}

	static RegisterActivity fillRegister(String cell) {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.editName, "Lerato");
		type(reg, R.id.editSurname, "Khumalo");
		type(reg, R.id.editPassword, "pass3");
		type(reg, R.id.editCell, cell);
		return reg;
	}

	@Test
	public void registerPicksGenderAndDateThenServerAnswers() throws Exception {
		RegisterActivity reg = fillRegister("0821234567");
		reg.findViewById(R.id.btnGender).performClick();
		// Item 1 of the gender list is the one read back later as Female.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		reg.findViewById(R.id.btnDob).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 5 is June and the stored dob reads 1992/06/09.
		picker.updateDate(1992, 5, 9);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// 0821234567 already belongs to u1, so the server refuses it. The other fields stay filled
		// for the retry with a new cell.
		assertEquals("This mobile number is already registered", click(reg, R.id.btnRegister));
		type(reg, R.id.editCell, "0845556666");
		reg.findViewById(R.id.btnRegister).performClick();
		waitForFinish(reg);
		// Logging in with the new cell and password shows the account was created with the chosen
		// names, date and gender.
		LoginModel l = new IntegrationService(reg).login("0845556666", "pass3");
		assertEquals("Lerato Khumalo 1992/06/09 Female", l.getName() + " " + l.getSurname() + " " + l.getDob() + " " + l.getGender());
	}

	@Test
	public void registerChecksFieldsInOrder() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The name is blank yet the first error is about gender, so gender is checked first and a
		// name of a single space counts as missing. Each later step fills one field and exposes
		// the next error in order.
		type(reg, R.id.editName, " ");
		assertEquals("Please select a gender", click(reg, R.id.btnRegister));
		reg.findViewById(R.id.btnGender).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals("First Name not optional", click(reg, R.id.btnRegister));
		type(reg, R.id.editName, "Lerato");
		assertEquals("Last Name not optional", click(reg, R.id.btnRegister));
		type(reg, R.id.editSurname, "Khumalo");
		assertEquals("Mobile Number not optional", click(reg, R.id.btnRegister));
		type(reg, R.id.editCell, "0845556666");
		assertEquals("Password not optional", click(reg, R.id.btnRegister));
	}

	static MeTab passport() {
		logIn("u1", "0821234567");
		return Robolectric.buildActivity(MeTab.class).setup().get();
	}

	@Test
	public void passportShowsProfileUpdatesAndLogsOut() throws Exception {
		MeTab me = passport();
		assertEquals("Test User 0821234567 1970/01/01 Male", ((TextView) me.findViewById(R.id.editName)).getText() + " "
				+ ((TextView) me.findViewById(R.id.editSurname)).getText() + " " + ((TextView) me.findViewById(R.id.editCell)).getText()
				+ " " + ((TextView) me.findViewById(R.id.btnDob)).getText() + " " + ((TextView) me.findViewById(R.id.btnGender)).getText());
		type(me, R.id.editName, "Thandeka");
		me.findViewById(R.id.btnUpdate).performClick();
		// The update ends in the background, so the test polls for its toast text instead of using
		// click().
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Passport was updated".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("Thandeka", prefs().getString("name", null));
		// The server now has the new first name, while the surname, date and gender stay as they
		// were.
		LoginModel l = new IntegrationService(me).login("0821234567", "secret1");
		assertEquals("Thandeka User 1970/01/01 Male", l.getName() + " " + l.getSurname() + " " + l.getDob() + " " + l.getGender());
		me.findViewById(R.id.btnLogout).performClick();
		// Logout finishes the activity and clears uid at once, with no background wait.
		assertTrue(me.isFinishing());
		assertNull(prefs().getString("uid", null));
	}

	@Test
	public void refusedUpdateShowsServerMessageAndKeepsProfile() throws Exception {
		MeTab me = passport();
		type(me, R.id.editCell, "0837654321");
		assertEquals("This mobile number belongs to another user", click(me, R.id.btnUpdate));
		// A refused update leaves the stored cell unchanged.
		assertEquals("0821234567", prefs().getString("cell", null));
	}

	/** The contacts app's data: contact 1 has no phone, contact 2 is Sipho, contact 7 is Lerato. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Only a phone query by contact id returns rows: id 2 gives Sipho, id 7 gives Lerato. Any
		 * other id or query returns an empty cursor with the same two columns, which is why
		 * contact 1 has no phone.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(new String[] { Phone.NUMBER, Phone.DISPLAY_NAME });
			if (uri.equals(Phone.CONTENT_URI) && selection.equals(Phone.CONTACT_ID + "=?")) {
				if (args[0].equals("2")) {
					c.addRow(new Object[] { "083-765-4321", "Sipho" });
				} else if (args[0].equals("7")) {
					c.addRow(new Object[] { "082-555-1234", "Lerato" });
				}
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Insert, delete and update change nothing and report that nothing changed.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Taps Add Friend and answers the contact picker with the contact of that id. */
	static void addContact(ShareWishesActivity share, String id) {
		share.findViewById(R.id.btnAddFriend).performClick();
		// The result's data URI ends in the contact id. The expected messages match what Contacts
		// returns for that id.
		shadowOf(share).receiveResult(shadowOf(share).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id)));
	}

	static String pickContact(ShareWishesActivity share, String id) throws Exception {
		addContact(share, id);
		return waitForMessage();
	}

	@Test
	public void secondDifferentErrorShowsItsOwnMessage() throws Exception {
		// Registered under ContactsContract.AUTHORITY, so phone queries made under that authority
		// are answered by the Contacts class above.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		logIn("u1", "0821234567");
		ShareWishesActivity share = Robolectric.buildActivity(ShareWishesActivity.class).setup().get();
		// Sipho is expected on u1's list already, so he is refused. Contact 1, picked right after,
		// must then show its own different message rather than repeat the first.
		assertEquals("Sipho is already on your list", pickContact(share, "2"));
		assertEquals("No phone details found, select contact with phone number", pickContact(share, "1"));
	}
}
