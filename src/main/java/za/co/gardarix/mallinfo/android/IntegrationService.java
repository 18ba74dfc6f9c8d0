/*
 * Talks to the mall guide web service on behalf of the Android screens and turns its JSON replies
 * into model objects. Most public methods build a GET URL from the base address, send it through
 * executeRequest, and read the reply as a JSON object. If "code" is not "0", they throw an
 * Exception carrying the server's "message"; otherwise they map "result" or top-level fields into
 * models, using buildProduct and buildStore for product and store records. loadVersions records
 * the current store-list version in default shared preferences, and loadStores caches the store
 * list in a cache file named after that version. Image upload is the exception to this pattern: it
 * uses its own multipart POST.
 */
package za.co.gardarix.mallinfo.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import model.CompetitionModel;
import model.DealModel;
import model.EventModel;
import model.FriendModel;
import model.LoginModel;
import model.ProductModel;
import model.StoreModel;
import model.Top10ItemModel;
import model.Top10Model;
import model.WishModel;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class IntegrationService {
	/**
	 * Base address that every endpoint path is appended to; the paths start with "/" because the
	 * base has no trailing slash.
	 */
	final String uri = "http://www.shopguide.example/guide"; 

	/**
	 * Supplies the mall string resource, the default shared preferences, the cache directory and
	 * the dialog owner; it is set once by the constructor.
	 */
	Context context = null;
	
	/**
	 * The context is kept for the object's lifetime and is used by executeRequest, loadVersions,
	 * loadStores and createErrorDialog.
	 */
	public IntegrationService(Context ctx) {
		this.context = ctx;
	}
	
	/**
	 * Builds a fresh client on every request: connecting may take up to 10 000 ms and each socket
	 * read up to 60 000 ms. Only the plain "http" scheme on port 80 is registered with the
	 * connection manager.
	 */
	public DefaultHttpClient getClient(){
		HttpParams my_httpParams = new BasicHttpParams();
	        HttpConnectionParams.setConnectionTimeout(my_httpParams, 10000);
	        HttpConnectionParams.setSoTimeout(my_httpParams,  60000);
	    SchemeRegistry registry = new SchemeRegistry();
	        registry.register(
	            new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

	        ThreadSafeClientConnManager my_clientConnectionManager = new 
	            ThreadSafeClientConnManager(my_httpParams, registry);

	        DefaultHttpClient my_httpClient = 
	            new DefaultHttpClient(my_clientConnectionManager, my_httpParams); 

		return my_httpClient;
	}
	
	/**
	 * Sends a GET for the given URL after adding the mall parameter and two identifying headers,
	 * then returns the whole reply body as one string. Each endpoint method parses the JSON
	 * itself.
	 */
	final String executeRequest(String url) throws Exception {
		try {
			DefaultHttpClient client = getClient();
			
			// Every caller passes a URL that already contains "?". One that ends in "?" has no
			// parameters yet, so mall is joined without "&". For example,
			// "/event/findAllByMallName?" becomes "...?mall=M", while
			// "/friend/findAllByUser?uid=5" becomes "...?uid=5&mall=M".
			if(!url.endsWith("?")) {
				url += "&mall=" + context.getString(R.string.mall);
			}else{
				url += "mall=" + context.getString(R.string.mall);
			}
			
			HttpGet request = new HttpGet();
			// The user agent carries the app version name and code, and the custom header carries
			// the device id, sent as "N/A" when that id is null.
			request.setHeader("User-Agent",  "Android - " + MallinfoActivity.versionName + " - " + MallinfoActivity.versionCode);
			request.setHeader("X-MallInfo-ID",  MallinfoActivity.android_id == null ? "N/A" : MallinfoActivity.android_id);
			request.setURI(new URI(url));
			HttpResponse response = client.execute(request);
			
			// The body is read line by line and joined with no separators, so any line breaks in
			// the reply are lost before parsing.
			BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	        
			String line = "";
			
			StringBuffer sb = new StringBuffer("");
			while ((line = in.readLine()) != null) {
				sb.append(line);//No need for "\n" as json is not multi-line
			}
			in.close();
			
			// A reply containing "sufficient funds" becomes the recharge message. The catch below
			// passes it through unchanged because that message contains "enough funds".
			if(sb.indexOf("sufficient funds")!=-1) {
				throw new Exception("You do not have enough funds, please recharge your phone account");
			}
			
			String page = sb.toString();
			return page;
		}catch(Exception e) {
			if(e.getMessage() != null && e.getMessage().indexOf("enough funds")!=-1) {
				throw e;
			}else{
				throw new Exception("Failed to connect, please check you connection");
			}
		}
	}
	
	/**
	 * Returns the user's friends from the "result" array in reply order. Each record needs "name",
	 * "cell" and "id", and a missing key aborts the whole load with a JSONException.
	 */
	public ArrayList<FriendModel> loadWishFriends(String uid) throws Exception{
		ArrayList<FriendModel> retVal = new ArrayList<FriendModel>();
		String url = uri + "/friend/findAllByUser?uid="+uid;
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		// The status code is compared as text, ignoring case, and anything but "0" throws with the
		// server's "message". The endpoint methods below all check the reply the same way.
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}

		JSONArray result = o.getJSONArray("result");
		for(int i=0;i<result.length();i++) {
			JSONObject oo = result.getJSONObject(i);
			String name = oo.getString("name");
			String cell = oo.getString("cell");
			String id = oo.getString("id");
			
			FriendModel model = new FriendModel();
			model.setCell(cell);
			model.setName(name);
			model.setId(id);
			retVal.add(model);
		}

		return retVal;
	}
	
	/**
	 * Name and cell are URL-encoded as UTF-8, while uid is inserted as given. On success, the new
	 * friend record's id is returned from the top-level "id" field.
	 */
	public String addFriend(String uid, String name, String cell) throws Exception{
		String params = "uid="+uid+
						"&name="+URLEncoder.encode(name,"utf-8")+
						"&cell="+URLEncoder.encode(cell,"utf-8");
		
		String url = uri + "/friend/addFriend?"+params;
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}
		return o.getString("id");
	}
	
	public String deleteFriend(FriendModel friend) throws Exception{
		String params = "id="+friend.getId()+
						"&cell="+URLEncoder.encode(friend.getCell(),"utf-8");
		
		// The path ends in "?&", so executeRequest sees no trailing "?" and appends "&mall=". The
		// final query reads "?&id=..&cell=..&mall=..".
		String url = uri + "/friend/deleteFriend?&"+params;
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}
		// Success is signalled by returning normally with an empty string; failures arrive only as
		// exceptions.
		return "";
	}
	
	/**
	 * Deletes a wish by its id; the reply is checked only for its status code.
	 */
	public void deleteWish(WishModel wish) throws Exception{
		String params = "id="+wish.getId();
		
		String url = uri + "/wish/delete?"+params;
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}
	}
	
	public void addToWishList(String uid, ProductModel product, String quantity, String size, String color) throws Exception{
		// Product and store ids come from the product and its attached store, so the product must
		// carry a non-null store. Quantity, size and color are UTF-8 encoded.
		String url = uri + "/wish/addNewWish?uid="+uid+"&productId="+product.getId()+"&storeId="+product.getStore().getId()+"&quantity="+URLEncoder.encode(quantity,"utf-8")+"&size="+URLEncoder.encode(size,"utf-8")+"&color="+URLEncoder.encode(color,"utf-8");
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}
	}
	
	public void addToWishListFromBarCode(String uid, String barCode, String storeId, String quantity, String size, String color) throws Exception{
		// Barcode and store id go into the query unencoded, and only quantity, size and color are
		// UTF-8 encoded.
		String url = uri + "/wish/addFromBarCode?uid="+uid+"&barCode="+barCode+"&storeId="+storeId+"&quantity="+URLEncoder.encode(quantity,"utf-8")+"&size="+URLEncoder.encode(size,"utf-8")+"&color="+URLEncoder.encode(color,"utf-8");
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}
	}
	
	/**
	 * Adds a product to the user's top ten using the product id and the id of its attached store.
	 */
	public void addToTop10(String uid, ProductModel product) throws Exception{
		String url = uri + "/top10/add?uid="+uid+"&productId="+product.getId()+"&storeId="+product.getStore().getId();
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}
	}
	
	/**
	 * Asks the server to copy the user's top ten into their wish list; only the status code is
	 * checked.
	 */
	public void addTop10ToWishList(String uid) throws Exception{
		String url = uri + "/top10/addToWishList?uid="+uid;
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}
	}
	
	/**
	 * Enters the user's top ten in the competition; only the status code is checked.
	 */
	public void enterTop10(String uid) throws Exception{
		String url = uri + "/top10/enterCompetition?uid="+uid;
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}
	}
	
	/**
	 * Barcode and store id are sent unencoded; only the status code of the reply is checked.
	 */
	public void addToTop10FromBarCode(String uid, String barCode, String storeId) throws Exception{
		String url = uri + "/top10/addFromBarCode?uid="+uid+"&barCode="+barCode+"&storeId="+storeId;
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}
	}
	
	/**
	 * Marks a wish as granted by the given user, identified by uid and wish id.
	 */
	public void grantWish(String uid, String wishId) throws Exception{
		String url = uri + "/wish/grantWish?uid="+uid+"&id="+wishId;
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}
	}
	
	public void rateStore(StoreModel store, float rating) throws Exception{
		// The float rating is cast to int, which drops the fraction, so 3.5f is sent as 3 and 4.9f
		// as 4.
		String url = uri + "/store/rate?store="+store.getId()+"&rating="+(int)rating;
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}
	}
	
	
	
	/**
	 * The balance is read from result.balance and returned as text exactly as the server sent it.
	 */
	public String getCardBalance(String cardNumber) throws Exception{
		String url = uri + "/utils/getCardBalance?cardNumber="+cardNumber;
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}
		
		String balance = o.getJSONObject("result").getString("balance");
		return balance;
	}
	
	/**
	 * The cell number is UTF-8 encoded. A successful reply carries nothing that is used; only a
	 * failure code produces an exception.
	 */
	public void forgetPassword(String cell) throws Exception{
		String url = uri + "/user/forgetPassword?cell="+URLEncoder.encode(cell,"utf-8");
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}
	}
	
	
	/**
	 * Builds the session model from top-level reply fields, which must all be present. The mobile
	 * number stored is the one passed in, not a value from the reply.
	 */
	public LoginModel login(String msisdn, String password) throws Exception{
		String url = uri + "/user/login?cell="+URLEncoder.encode(msisdn,"utf-8")+"&password="+URLEncoder.encode(password,"utf-8");
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}
		
		String uid = o.getString("uid");
		String email = o.getString("email");
		String dob = o.getString("dob");
		String surname = o.getString("lastName");
		String name = o.getString("name");
		String gender = o.getString("gender");
		
		LoginModel l = new LoginModel();
		l.setMobileNumber(msisdn);
		l.setName(name);
		l.setEmail(email);
		l.setDob(dob);
		l.setUid(uid);
		l.setGender(gender);
		l.setSurname(surname);
		
		return l;
	}
	
	public String updateUser(String uid,
			String name, 
			String lastName, 
			String mobileNumber, 
			String dob,
			String gender) throws Exception{
		// The user id is sent twice, raw as "id" and UTF-8 encoded as "uid". Gender and lastName
		// use the one-argument encode, which applies the platform default charset.
		String url = uri + "/user/update?id="+uid+
							"&name="+URLEncoder.encode(name,"utf-8")+
							"&cell="+URLEncoder.encode(mobileNumber,"utf-8")+
							"&uid="+URLEncoder.encode(uid,"utf-8")+
							"&gender="+URLEncoder.encode(gender)+
							"&lastName="+URLEncoder.encode(lastName)+
							"&dob="+URLEncoder.encode(dob,"utf-8");
		
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}
		
		// Returns the "uid" field of the reply rather than the uid that was passed in.
		String u = o.getString("uid");
		return u;
	}
	
	public String registerUser(String name, 
			String surname, 
			String mobileNumber, 
			String dob,
			String gender,
			String password) throws Exception{
		
		// The date of birth is sent under the name "birthDate". Surname, gender and password use
		// the one-argument encode with the platform default charset.
		String url = uri + "/user/register?name="+URLEncoder.encode(name,"utf-8")+
							"&cell="+URLEncoder.encode(mobileNumber,"utf-8")+
							"&birthDate="+URLEncoder.encode(dob,"utf-8")+
							"&lastName="+URLEncoder.encode(surname)+
							"&gender="+URLEncoder.encode(gender)+
							"&password="+URLEncoder.encode(password);
		
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}
		
		// The new account's id is returned from the reply's "uid" field.
		String u = o.getString("uid");
		return u;
	}
	
	/**
	 * Loads the mall's events; the trailing "?" lets executeRequest add the mall as the only
	 * parameter.
	 */
	public ArrayList<EventModel> loadEvents() throws Exception{
		ArrayList<EventModel> retVal = new ArrayList<EventModel>();
		String url = uri + "/event/findAllByMallName?";
		String res = executeRequest(url);

		JSONObject o = (JSONObject)new JSONTokener(res).nextValue();
		String code = o.getString("code");

		if(!code.equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}
		
		JSONArray result = o.getJSONArray("result");
		for(int i=0;i<result.length();i++) {
			JSONObject oo = result.getJSONObject(i);
			String name = oo.getString("name");
			String description = oo.getString("description");
			String id = oo.getString("id");
			String from = oo.getString("startDate");
			String to = oo.getString("endDate");
			// The start and end texts must match "yyyy-MM-dd HH:mm". A value without the time part
			// makes parse throw a ParseException, which aborts the whole list. A new formatter is
			// made for each record.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			EventModel em = new EventModel();
			em.setName(name);
			em.setId(id);
			em.setDescription(description);
			em.setEventFrom(sdf.parse(from));
			em.setEventTo(sdf.parse(to));
			retVal.add(em);
		}
		
		
		return retVal;
	}
	
	/**
	 * Fetches the server's version settings, stores them in default shared preferences, and
	 * removes the store cache file of the previous version. This makes the next loadStores fetch
	 * the list again when the store version changes.
	 */
	public void loadVersions(Context context) throws Exception{
		String url = uri + "/utils/getVersions?";
		String res = executeRequest(url);
		
		JSONObject o = (JSONObject)new JSONTokener(res).nextValue();
		String code = o.getString("code");

		if(!code.equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}
		
		JSONObject result = o.getJSONObject("result");
		String storeVersion = result.getString("storeVersion");
		boolean enableTop10 = result.getBoolean("enableTop10");
		String appVersion = result.getString("appVersionANDROID");
		String specialCount = result.getString("specialCount");
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// The old version must be read before it is overwritten, or its cache file name could not
		// be rebuilt. It falls back to "-1" when the key is absent.
		String existingVersion = pref.getString("storesVersion", "-1");
		SharedPreferences.Editor e = pref.edit();
		e.putString("storesVersion", storeVersion);
		e.putBoolean("enableTop10", enableTop10);
		e.putString("appVersion", appVersion);
		e.putString("specialCount", specialCount);
		// commit writes synchronously, so a loadStores call made after this returns sees the new
		// storesVersion.
		e.commit();
		
		String fileName = "stores_" + storeVersion + "_.json";
		
		File sf = new File(context.getCacheDir(), fileName);
		// The old file is removed only when no file exists yet for the new version. With old
		// version 3 and new version 4, stores_3_.json is deleted when stores_4_.json is absent.
		// With equal versions and an existing file, nothing is touched.
		if(!sf.exists()) {
			String fileNameExisting = "stores_" + existingVersion + "_.json";
			File esf = new File(context.getCacheDir(), fileNameExisting);
			if(esf.exists()) {
				esf.delete();
			}
		}
	}
	
	/**
	 * Returns the mall's stores, from the cache file for the stored version when one is usable,
	 * otherwise from the server. The server reply is written to that file for later calls.
	 */
	public ArrayList<StoreModel> loadStores() throws Exception{
		ArrayList<StoreModel> retVal = new ArrayList<StoreModel>();
		String res = "";
		File f = context.getCacheDir();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// The default here is "0", unlike the "-1" in loadVersions. Until loadVersions has run
		// once, the cache file is named stores_0_.json.
		String v = pref.getString("storesVersion", "0");
		String fileName = "stores_" + v + "_.json";
		File sf = new File(f, fileName);
		// A file of 20 bytes or less is treated as unusable and fetched again. Cached lines are
		// joined without separators, as in executeRequest.
		if(sf.exists() && sf.length()>20) {
			 FileInputStream fis = new FileInputStream(sf);
			 InputStreamReader isr = new InputStreamReader(fis);
			 BufferedReader br = new BufferedReader(isr);
			 String aLine = br.readLine();
			 
			 while (aLine!=null) {
				 res += aLine;
				 aLine = br.readLine();
			 }
			 fis.close();
			 isr.close();
		}else{
			if(sf.exists()){
				sf.delete();
			}
			
			// The empty file is created before the request. If the request throws, the file stays
			// empty, and the length check above makes the next call fetch again.
			sf.createNewFile();
			
			String url = uri + "/store/findAllByMall?";
			res = executeRequest(url);
			
			FileOutputStream fos = new FileOutputStream(sf);
			// getBytes uses the platform default charset, and the reader above decodes with the
			// same default.
			fos.write(res.getBytes());
			fos.flush();
			fos.close();
		}
		
		// Cached text and fresh text are parsed the same way, so a cached error reply is caught
		// here too.
		JSONObject o = (JSONObject)new JSONTokener(res).nextValue();
		String code = o.getString("code");

		if(!code.equalsIgnoreCase("0")) {
			// An error reply is not kept, so the next load asks the server again.
			sf.delete();
			String message = o.getString("message");
			throw new Exception(message);
		}
		
		JSONArray result = o.getJSONArray("result");
		for(int i=0;i<result.length();i++) {
			JSONObject oo = result.getJSONObject(i);
			// Each store record goes through buildStore, so a record missing any of its required
			// keys aborts the load.
			StoreModel em = buildStore(oo);
			retVal.add(em);
		}
		
		
		return retVal;
	}
	
	/**
	 * Reads the user's top ten: "result" holds a "records" array plus the flags "entered", "fb"
	 * and "wishlist". Each record needs "product", "store" and "top10Id".
	 */
	public Top10Model loadTop10(String uid) throws Exception{
		ArrayList<Top10ItemModel> items = new ArrayList<Top10ItemModel>();
		String url = uri + "/top10/findAllByUser?uid="+uid;
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}
		
		JSONObject result = o.getJSONObject("result");
		Top10Model top10 = new Top10Model();
		JSONArray records = result.getJSONArray("records");
		for(int i=0;i<records.length();i++){
			JSONObject oo = records.getJSONObject(i);
			Top10ItemModel item = new Top10ItemModel();
			
			ProductModel em = buildProduct(oo.getJSONObject("product"));		
			StoreModel store = buildStore(oo.getJSONObject("store"));
			em.setStore(store);
			
			item.setProduct(em);
			item.setId(oo.getString("top10Id"));
			items.add(item);
		}
		
		top10.setEntered(result.getBoolean("entered"));
		top10.setFacebook(result.getBoolean("fb"));
		top10.setWishlist(result.getBoolean("wishlist"));
		top10.setItems(items);
		return top10;
	}
	
	/**
	 * Removes a top ten entry and returns the id that was passed in, not a value from the reply.
	 */
	public String deleteTop10(String id) throws Exception{
		String params = "id="+id;
		String url = uri + "/top10/remove?"+params;
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}
		
		return id;
	}
	
	/**
	 * The answer uses the one-argument encode with the platform default charset, while uid and
	 * competition id are sent raw. The method returns the competition id that was passed in.
	 */
	public String enterCompetition(String uid, String id,String answer) throws Exception{
		String params = "uid="+uid+"&competitionId="+id+"&answer="+URLEncoder.encode(answer);
		String url = uri + "/competition/enter?"+params;
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}
		
		return id;
	}
	
	/**
	 * Price comes from the special record itself, not from the nested product, and is narrowed
	 * from double to float.
	 */
	public ArrayList<ProductModel> loadSpecials() throws Exception{
		ArrayList<ProductModel> retVal = new ArrayList<ProductModel>();
		
		String url = uri + "/special/findAll?";
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}

		JSONArray result = o.getJSONArray("result");
		for(int i=0;i<result.length();i++) {
			JSONObject oo = result.getJSONObject(i);
			ProductModel em = buildProduct(oo.getJSONObject("product"));			
			StoreModel st = buildStore(oo.getJSONObject("store"));
			em.setStore(st);
			
			em.setPrice((float)oo.getDouble("price"));

			retVal.add(em);
		}
		
		
		return retVal;
	}
	
	/**
	 * Same record mapping as loadSpecials, limited to one store by its id, which is sent
	 * unencoded.
	 */
	public ArrayList<ProductModel> loadSpecialsForStore(String storeId) throws Exception{
		ArrayList<ProductModel> retVal = new ArrayList<ProductModel>();
		
		String url = uri + "/special/findByStore?storeId="+storeId;
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}

		JSONArray result = o.getJSONArray("result");
		for(int i=0;i<result.length();i++) {
			JSONObject oo = result.getJSONObject(i);
			ProductModel em = buildProduct(oo.getJSONObject("product"));			
			StoreModel st = buildStore(oo.getJSONObject("store"));
			em.setStore(st);
			
			em.setPrice((float)oo.getDouble("price"));

			retVal.add(em);
		}
		
		
		return retVal;
	}
	
	/**
	 * Gift ideas for one store, mapped like specials: product, store and record-level price.
	 */
	public ArrayList<ProductModel> loadGiftIdeasForStore(String storeId) throws Exception{
		ArrayList<ProductModel> retVal = new ArrayList<ProductModel>();
		
		String url = uri + "/giftIdea/findByStore?storeId="+storeId;
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}

		JSONArray result = o.getJSONArray("result");
		for(int i=0;i<result.length();i++) {
			JSONObject oo = result.getJSONObject(i);
			ProductModel em = buildProduct(oo.getJSONObject("product"));			
			StoreModel st = buildStore(oo.getJSONObject("store"));
			em.setStore(st);
			
			em.setPrice((float)oo.getDouble("price"));

			retVal.add(em);
		}
		
		
		return retVal;
	}
	
	/**
	 * Like the other per-store lists, with "votes" read as a long and cast to int. The key is
	 * required here, unlike in findTop10.
	 */
	public ArrayList<ProductModel> loadTop10ForStore(String storeId) throws Exception{
		ArrayList<ProductModel> retVal = new ArrayList<ProductModel>();
		
		String url = uri + "/top10/findByStore?storeId="+storeId;
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}

		JSONArray result = o.getJSONArray("result");
		for(int i=0;i<result.length();i++) {
			JSONObject oo = result.getJSONObject(i);
			ProductModel em = buildProduct(oo.getJSONObject("product"));			
			StoreModel st = buildStore(oo.getJSONObject("store"));
			em.setStore(st);
			
			em.setPrice((float)oo.getDouble("price"));
			em.setVotes((int)oo.getLong("votes"));

			retVal.add(em);
		}
		
		
		return retVal;
	}
	
	/**
	 * Every competition field is copied as text. Start and end dates stay unparsed, unlike
	 * loadEvents, and every key listed is required.
	 */
	public ArrayList<CompetitionModel> loadCompetitions() throws Exception{
		ArrayList<CompetitionModel> retVal = new ArrayList<CompetitionModel>();
		
		String url = uri + "/competition/findAll?";
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}

		JSONArray result = o.getJSONArray("result");
		for(int i=0;i<result.length();i++) {
			JSONObject oo = result.getJSONObject(i);
			CompetitionModel cm = new CompetitionModel();
			cm.setName(oo.getString("name"));
			cm.setDescription(oo.getString("description"));
			cm.setImage(oo.getString("image"));
			cm.setId(oo.getString("id"));
			cm.setType(oo.getString("type"));
			cm.setStartDate(oo.getString("startDate"));
			cm.setEndDate(oo.getString("endDate"));
			cm.setQuestion(oo.getString("question"));
			cm.setUrl(oo.getString("url"));
				
			retVal.add(cm);	
		}
		
		
		return retVal;
	}
	
	/**
	 * Calls the same endpoint and mapping as loadSpecialsForStore, taking the id from the given
	 * StoreModel.
	 */
	public ArrayList<ProductModel> specialsForStore(StoreModel store) throws Exception{
		ArrayList<ProductModel> retVal = new ArrayList<ProductModel>();
		
		String url = uri + "/special/findByStore?storeId=" + store.getId();
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}

		JSONArray result = o.getJSONArray("result");
		for(int i=0;i<result.length();i++) {
			JSONObject oo = result.getJSONObject(i);
			ProductModel em = buildProduct(oo.getJSONObject("product"));
			StoreModel st = buildStore(oo.getJSONObject("store"));
			em.setStore(st);
			
			em.setPrice((float)oo.getDouble("price"));
		
			retVal.add(em);
		}
		
		return retVal;
	}

	/**
	 * Converts a product record. "name", "id", "image" and "barCode" are required. The name is
	 * trimmed, and the same image value is used for both the small and the large image.
	 */
	ProductModel buildProduct(JSONObject oo) throws JSONException{
		String name = oo.getString("name").trim();
		String id = oo.getString("id");
		String image = oo.getString("image");
		String barCode = oo.getString("barCode");
		String description = "None";
		
		// When the description key is absent, the default "None" is kept. It is not blank, so the
		// placeholder below does not replace it.
		if(oo.has("description")){
			description = oo.getString("description");
		}
		
		// A present but blank description, such as "   ", becomes placeholder text followed by
		// line-break tags, which give it height when shown as HTML.
		if(description.trim().length()==0){
			description = "No description available<br><br><br><br><br><br>";
		}
		
		ProductModel em = new ProductModel();
		em.setName(name);
		em.setBarCode(barCode);
		em.setId(id);
		em.setImage(image);
		em.setDescription(description);
		em.setLargeImage(image);
		
		return em;
	}
	
	/**
	 * Converts a store record, requiring every key read here. The logo is taken from the "image"
	 * field, and the two action title and URL pairs are copied unchanged.
	 */
	StoreModel buildStore(JSONObject oo) throws JSONException{
		String name = oo.getString("name");		
		String email = oo.getString("email");
		String facebook = oo.getString("facebook");		
		// A facebook value equal to the text "null" in any letter case is shown as "N/A"; other
		// values are kept as they are.
		if(facebook.equalsIgnoreCase("null")){
			facebook="N/A";
		}
		String floor = oo.getString("floor");
		String id = oo.getString("id");
		String logo = oo.getString("image");
		String shopNumber = oo.getString("shopNumber");
		String telephone = oo.getString("telephone");
		String twitter = oo.getString("twitter");
		String website = oo.getString("website");
		String category = oo.getString("category");
		String type = oo.getString("type");
		String action1Title = oo.getString("action1Title");
		String action2Title = oo.getString("action2Title");
		String action1URL = oo.getString("action1URL");
		String action2URL = oo.getString("action2URL");

		StoreModel em = new StoreModel();
		em.setName(name);
		em.setId(id);
		em.setEmail(email);
		em.setFacebook(facebook);
		em.setFloor(floor);
		em.setLogo(logo);
		em.setShopNumber(shopNumber);
		em.setTelNumber(telephone);
		em.setTwitter(twitter);
		em.setWebSite(website);
		em.setCategory(category);
		em.setType(type);
		
		em.setAction1Title(action1Title);
		em.setAction1URL(action1URL);
		em.setAction2Title(action2Title);
		em.setAction2URL(action2URL);
		
		return em;
	}
	
	/**
	 * Returns the user's wishes. The reply's "result" array is expected to hold one entry, whose
	 * "wishes" array lists the items.
	 */
	public ArrayList<WishModel> loadWishList(String uid) throws Exception{
		ArrayList<WishModel> retVal = new ArrayList<WishModel>();
		String url = uri + "/wish/findAllByUser?uid="+uid;
		
		String res = executeRequest(url);
		
		JSONObject o = (JSONObject)new JSONTokener(res).nextValue();
		String code = o.getString("code");
		
		if(!code.equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}
		
		JSONArray result = o.getJSONArray("result");
		// An empty result array yields an empty list instead of failing on index 0.
		if(result.length()==0){
			//No records to read
		}else{
			// Only the first entry of "result" is read; any further entries are ignored.
			JSONArray arr = result.getJSONObject(0).getJSONArray("wishes");
			for(int i=0;i<arr.length();i++){
				JSONObject object = arr.getJSONObject(i);
				
				boolean granted = object.getBoolean("granted");
				String id = object.getString("id");
				String quantity = object.getString("quantity");
				String size = object.getString("size");
				String color = object.getString("color");
				JSONObject p = object.getJSONObject("product");
				JSONObject s = object.getJSONObject("store");

				ProductModel product = buildProduct(p);
				StoreModel store = buildStore(s);
				// The wish record's own price is put on the product, which also gets the store
				// from the same record.
				product.setPrice((float)object.getDouble("price"));
				product.setStore(store);

				WishModel wish = new WishModel();
				wish.setId(id);
				wish.setGranted(granted);
				wish.setProduct(product);
				wish.setQuantity(quantity);
				wish.setSize(size);
				wish.setColor(color);
				retVal.add(wish);
			}
		}
		return retVal;
	}
	
	/**
	 * Sends the nine filter flags as the literal strings "true" or "false", and returns each
	 * matching gift with its store and record-level price.
	 */
	public ArrayList<ProductModel> findGifts(boolean price1, boolean price2, boolean price3, boolean price4,
			boolean ageKids, boolean ageTeens, boolean ageAdults,
			boolean genderMale, boolean genderFemale) throws Exception{
		ArrayList<ProductModel> retVal = new ArrayList<ProductModel>();
		
		String url = uri + "/giftIdea/find?"+
				"price1="+new Boolean(price1).toString()+
				"&price2="+new Boolean(price2).toString()+
				"&price3="+new Boolean(price3).toString()+
				"&price4="+new Boolean(price4).toString()+
				"&ageKids="+Boolean.toString(ageKids) + 
				"&ageTeens="+Boolean.toString(ageTeens) +
				"&ageAdults="+Boolean.toString(ageAdults)+
				"&genderMale="+Boolean.toString(genderMale)+
				"&genderFemale="+Boolean.toString(genderFemale);
		
		String res = executeRequest(url);
		
		JSONTokener t =new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}

		JSONArray arr = o.getJSONArray("result");
		for(int i=0;i<arr.length();i++){
			JSONObject object = arr.getJSONObject(i);
			// isNull is true both for a missing "product" key and for a JSON null, so such records
			// are skipped instead of aborting the list.
			if(!object.isNull("product")){
				ProductModel product = buildProduct(object.getJSONObject("product"));
				StoreModel store = buildStore(object.getJSONObject("store"));
				product.setStore(store);
				product.setPrice((float)object.getDouble("price"));
		
				retVal.add(product);
			}
		}
		return retVal;
	}
	
	/**
	 * Sends five audience flags as "true" or "false" and maps the results like findGifts, adding a
	 * vote count.
	 */
	public ArrayList<ProductModel> findTop10(boolean ageKids, boolean ageTeens, boolean ageAdults,
			boolean genderMale, boolean genderFemale) throws Exception {
		ArrayList<ProductModel> retVal = new ArrayList<ProductModel>();
				
		String url = uri + "/top10/find?"+
				"ageKids="+Boolean.toString(ageKids) + 
				"&ageTeens="+Boolean.toString(ageTeens) +
				"&ageAdults="+Boolean.toString(ageAdults)+
				"&genderMale="+Boolean.toString(genderMale)+
				"&genderFemale="+Boolean.toString(genderFemale);
		
		String res = executeRequest(url);
		
		JSONTokener t =new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}

		JSONArray arr = o.getJSONArray("result");
		for(int i=0;i<arr.length();i++){
			JSONObject object = arr.getJSONObject(i);
			if(!object.isNull("product")){
				ProductModel product = buildProduct(object.getJSONObject("product"));
				StoreModel store = buildStore(object.getJSONObject("store"));
				product.setStore(store);
				product.setPrice((float)object.getDouble("price"));
				
				// A record without "votes" gets 0, so every returned product has a vote count set.
				if(object.has("votes")){
					product.setVotes(object.getInt("votes"));
				}else{
					product.setVotes(0);
				}
		
				retVal.add(product);
			}
		}
		return retVal;
	}
	
	/**
	 * Loads one product by id through the gift idea endpoint and attaches its store. The price is
	 * not set here.
	 */
	public ProductModel loadProduct(String id) throws Exception{
		String url = uri + "/giftIdea/get?id="+id;
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}
		
		JSONObject oo = o.getJSONObject("result");
		ProductModel em = buildProduct(oo.getJSONObject("product"));		
		StoreModel st = buildStore(oo.getJSONObject("store"));
		em.setStore(st);

		return em;
	}
	
	/**
	 * Returns each friend who has wishes as a LoginModel. "cell" and "id" are required, while
	 * name, email and date of birth are optional.
	 */
	public ArrayList<LoginModel> findMyFriendsWithWishes(String uid) throws Exception{
		ArrayList<LoginModel> retVal = new ArrayList<LoginModel>();
		
		String url = uri + "/friend/findMyFriendsWithWishes?uid="+uid;
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}
		
		JSONArray p = o.getJSONArray("result");
		for(int i=0;i<p.length();i++){
			JSONObject oo = p.getJSONObject(i);
			LoginModel l = new LoginModel();
			l.setMobileNumber(oo.getString("cell"));
			if(oo.has("name")){
				l.setName(oo.getString("name")); 	
			}
			if(oo.has("email")){
				l.setEmail(oo.getString("email"));
			}
			if(oo.has("dob")){
				// Keeps the first 10 characters and swaps hyphens for slashes, so a value shaped
				// "yyyy-MM-ddTHH:mm" becomes "yyyy/MM/dd". A value shorter than 10 characters
				// throws StringIndexOutOfBoundsException.
				String dt = oo.getString("dob").substring(0, 10).replace('-', '/'); 
				l.setDob(dt);
			}else{
				l.setDob("1970/01/01");
			}
			l.setUid(oo.getString("id"));
			retVal.add(l);
		}

		
		return retVal;
	}
	
	/**
	 * Looks up a barcode. The "result" object is the product record itself, so the returned
	 * product has no store attached. The barcode is sent unencoded.
	 */
	public ProductModel scan(String barCode) throws Exception{
		String url = uri + "/barCodeProduct/scan?barCode="+barCode;
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}
		
		JSONObject result = o.getJSONObject("result");
		ProductModel p = buildProduct(result);
		
		return p;
	}
	
	/**
	 * Tells the server the user's top ten was posted to Facebook; only the status code is checked.
	 */
	public void faceBookPosted(String uid) throws Exception{
		String url = uri + "/top10/faceBookPosted?uid="+uid;
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}
	}
	
	/**
	 * Submits a user-made barcode product with the fixed flags approved=false and
	 * userGenerated=true. Name and description use the platform default charset, while barcode and
	 * image are sent raw. The new record's id is returned.
	 */
	public String addBarCode(String barCode,
			String name,
			String description,
			String image) throws Exception{
		String url = uri + "/barCodeProduct/add?barCode=" + barCode + 
				"&name=" + URLEncoder.encode(name) + 
				"&description=" + URLEncoder.encode(description) + 
				"&image=" + image + "&approved=false&userGenerated=true";
		
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}
		
		String id = o.getString("id");
		return id;
	}
	
	/**
	 * Fills the special, gift idea and top ten counts on the given store, kept as text, and
	 * returns that same object.
	 */
	public StoreModel storeInfo(StoreModel store) throws Exception{
		String url = uri + "/store/info?store=" + store.getId();
		
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}
		
		JSONObject result = o.getJSONObject("result");

		store.setSpecials(result.getString("specialCount"));
		store.setGiftIdeas(result.getString("giftCount"));
		store.setTop10(result.getString("top10Count"));

		return store;
	}
	
	/**
	 * Builds a cancelable dialog with one OK button that cancels it. The dialog is only created
	 * and returned, so the caller must show it on the UI thread.
	 */
	AlertDialog createErrorDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setMessage(message)
	           .setCancelable(true)
	           .setNeutralButton("OK", new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	               }
	           });
	    AlertDialog alert = builder.create();
	    return alert;
	}
	
	/**
	 * Posts the image bytes as one multipart form part named "userfile" and returns the
	 * "imageName" from the JSON reply. This method does not use executeRequest, so no mall
	 * parameter or identifying headers are sent.
	 */
	String upLoadProductImage(byte[] data) throws Exception {
		String lineEnd = "\r\n";      
		String twoHyphens = "--";      
		String boundary =  "*****";  
		DataOutputStream outputStream; 
		String ret = "";   
		String urlServer = uri + "/utils/upload";
		int serverResponseCode=0;        
		try      
		{            
			URL url = new URL(urlServer);            
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();            
			connection.setDoInput(true);               
			connection.setDoOutput(true);               
			connection.setUseCaches(false);               
			connection.setRequestMethod("POST");             
			connection.setRequestProperty("Connection", "Keep-Alive");              
			connection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);              
			outputStream = new DataOutputStream( connection.getOutputStream() );            
			// Framing follows multipart/form-data: "--" plus boundary, the part header, a blank
			// line, the raw bytes, a line end, then the closing "--" plus boundary plus "--".
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);             
			outputStream.writeBytes("Content-Disposition: form-data; name=\"userfile\";filename=\""  + ".jpg\"" + lineEnd);            
			outputStream.writeBytes(lineEnd);            

			outputStream.write(data);

			outputStream.writeBytes(lineEnd);               
			outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);               

			// Responses from the server (code and message)                
			serverResponseCode = connection.getResponseCode();               
			// getResponseCode completes sending the request body before the status is read.
			String serverResponseMessage = connection.getResponseMessage();               

			if(serverResponseCode == HttpURLConnection.HTTP_OK) {
				DataInputStream ds = new DataInputStream(connection.getInputStream());               

				String line;
				// The reply lines are joined without separators before JSON parsing.
				while((line = ds.readLine()) != null){
					ret += line;
				}  

				outputStream.flush();               
				outputStream.close();         
				
				JSONObject o = (JSONObject)new JSONTokener(ret).nextValue();
				String code = o.getString("code");
				
				if(!code.equalsIgnoreCase("0")){
					String message = o.getString("message");
					throw new Exception(message);
				}
				
				return o.getString("imageName");
			}   
			else {  
				throw new Exception(serverResponseMessage);
			}     
		}            
		catch (Exception e)      
		{           
			// Every failure is rethrown as a plain Exception with only the original message, which
			// can be null, so the cause and type are not kept.
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Maps each deal to its store, caption and image URL; all three keys are required in every
	 * record.
	 */
	public ArrayList<DealModel> loadDeals() throws Exception{
		ArrayList<DealModel> retVal = new ArrayList<DealModel>();
		
		String url = uri + "/special/findAllDeals?";
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}

		JSONArray result = o.getJSONArray("result");
		for(int i=0;i<result.length();i++) {
			JSONObject oo = result.getJSONObject(i);
			DealModel deal = new DealModel();
			StoreModel st = buildStore(oo.getJSONObject("store"));
			deal.setStore(st);
			deal.setCaption(oo.getString("caption"));
			deal.setImageUrl(oo.getString("imageUrl"));

			retVal.add(deal);
		}
		
		
		return retVal;
	}
	
	/**
	 * The type is sent unencoded. Each record holds an integer "rating" and "ratingCount"
	 * alongside a "store" object, and both numbers are copied onto the built store.
	 */
	public ArrayList<StoreModel> findStoresWithRatings(String type) throws Exception{
		ArrayList<StoreModel> retVal = new ArrayList<StoreModel>();
		
		String url = uri + "/store/findWithRatings?type="+type;
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}

		JSONArray result = o.getJSONArray("result");
		for(int i=0;i<result.length();i++) {
			JSONObject object = result.getJSONObject(i);

			int rating = object.getInt("rating");
			int ratingCount = object.getInt("ratingCount");
			JSONObject s = object.getJSONObject("store");

			StoreModel store = buildStore(s);
			store.setRating(rating);
			store.setRatingCount(ratingCount);
			retVal.add(store);
		}
		
		return retVal;
	}
	
	/**
	 * Calls the same endpoint and record mapping as loadTop10, but returns only the item list,
	 * without the entered, fb and wishlist flags.
	 */
	public ArrayList<Top10ItemModel> findMyTop10(String uid) throws Exception{
		ArrayList<Top10ItemModel> items = new ArrayList<Top10ItemModel>();
		String url = uri + "/top10/findAllByUser?uid="+uid;
		String res = executeRequest(url);
		
		JSONTokener t = new JSONTokener(res);
		JSONObject o = (JSONObject)t.nextValue();
		
		if(!o.getString("code").equalsIgnoreCase("0")) {
			String message = o.getString("message");
			throw new Exception(message);
		}
		
		JSONArray records = o.getJSONObject("result").getJSONArray("records");
		for(int i=0;i<records.length();i++){
			JSONObject oo = records.getJSONObject(i);
			Top10ItemModel item = new Top10ItemModel();
			
			ProductModel em = buildProduct(oo.getJSONObject("product"));		
			StoreModel store = buildStore(oo.getJSONObject("store"));
			em.setStore(store);
			
			item.setProduct(em);
			item.setId(oo.getString("top10Id"));
			items.add(item);
		}
		
		return items;
	}
		
}
