/*
 * Keeps the login session, profile fields, sync dates and app flags in one private
 * SharedPreferences file, each behind a setter that commits at once and a getter with its own
 * default. Most setters use the single editor made in the constructor, so a commit from any of
 * them also writes whatever else is pending on it; a few open a fresh editor instead. The
 * needRefresh flag links to the database: a caller sets it, and the next
 * checkForLogInOutRefreshData empties the tables and clears it. Several keys are written by one
 * method and read by another as literal strings, so the spellings must match.
 */
package com.cysatro.on_sho.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cysatro.on_sho.ActivityLogin;
import com.cysatro.on_sho.G;
import com.cysatro.on_sho.tools.LoginService;

import java.util.HashMap;

public class PreferencesManager {

	// Sharedpref file name
	private static final String PREF_NAME = "AbreSalamat";
	private String smsNumber;
	// All Shared Preferences Keys
	private static final String IS_LOGIN = "Logedin";

	/**
	 * Public so MySharePreference can match them against the keys of the map from userDetails().
	 */
	public static final String KEY_MOBILE = "mobile";
	public static final String KEY_PASS = "password";
	public static final String KEY_USER_ID = "userId";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_PROFILE_ID = "profileId";
	public static final String KEY_EMAIL = "email";

	// Shared Preferences
	SharedPreferences pref;

	// Editor for Shared preferences
	SharedPreferences.Editor editor;

	// Context
	Context _context;

	// Shared pref mode
	int PRIVATE_MODE = Context.MODE_PRIVATE;

	// Constructor
	@SuppressLint("CommitPrefEdits")
	public PreferencesManager(Context context) {
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		// The editor lives as long as this object, so edits staged on it by one method are
		// committed by the next method that commits it.
		editor = pref.edit();

	}

	public void setNeedRefresh(boolean value) {
		editor.putBoolean("needRefresh", value).commit();
	}

	public boolean getNeedRefresh() {
		return pref.getBoolean("needRefresh", false);
	}

	public void checkForLogInOutRefreshData() {
		// Nothing happens unless the flag is set. The tables are emptied before the flag is
		// cleared, so an exception in between leaves it set for the next call.
		if (getNeedRefresh()) {
			DataBaseHandler dbForRefresh = DataBaseHandler
					.getInstance(G.currentActivity);
			dbForRefresh.openDB();
			dbForRefresh.deleteAllTables();
			dbForRefresh.closeDB();
			setNeedRefresh(false);
			// the profile, sections and categories a login stored are fetched again, as at a start
			if (getSignIn())
				_context.startService(new Intent(_context, LoginService.class));
		}
	}

	/**
	 * isLogin is the value isLogedIn() and checkLogin() test for null. A null passed to putString
	 * removes the key, so a session created with null counts as logged out.
	 */
	public void createLoginSession(String isLogin, String mobile, String pass,
			int profileId, String username, String email) {

		editor.putString(IS_LOGIN, isLogin);
		editor.putString(KEY_USERNAME, username);
		editor.putString(KEY_MOBILE, mobile);
		// The id is stored as text, for example 42 becomes "42", and getProfileId parses it back.
		editor.putString(KEY_PROFILE_ID, String.valueOf(profileId));
		editor.putString(KEY_PASS, pass);
		editor.putString(KEY_EMAIL, email);

		editor.commit();
	}

	/**
	 * Returns a new map of the six session strings, each null when never stored. userId is left
	 * out because it is kept as an int.
	 */
	public HashMap<String, String> userDetails() {
		HashMap<String, String> user = new HashMap<String, String>();
		user.put(KEY_MOBILE, pref.getString(KEY_MOBILE, null));
		user.put(KEY_USERNAME, pref.getString(KEY_USERNAME, null));
		user.put(KEY_PASS, pref.getString(KEY_PASS, null));
		user.put(KEY_PROFILE_ID, pref.getString(KEY_PROFILE_ID, null));
		user.put(IS_LOGIN, pref.getString(IS_LOGIN, null));
		user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
		return user;
	}

	/**
	 * A stored login string of any kind, even an empty one, passes. Only a missing one opens
	 * ActivityLogin in a new, cleared task and returns false.
	 */
	public boolean checkLogin() {
		// check login status
		boolean checkLogin = true;
		if (this.isLogedIn() == null) {
			Intent i = new Intent(_context, ActivityLogin.class);
			// Closing all the Activities
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Add new Flag to start new Activity
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Starting Login Activity
			_context.startActivity(i);
			checkLogin = false;
		}

		return checkLogin;
	}

	public void setProfileId(String value) {
		// Uses the same key as KEY_PROFILE_ID, so userDetails and getProfileId both see this
		// value.
		editor.putString("profileId", value).commit();
	}

	/**
	 * clear removes every key in the file, including the flags, dates and needRefresh, not only
	 * the session.
	 */
	public void logoutUser() {
		// Clearing all data from Shared Preferences
		editor.clear();
		editor.commit();
	}

	public String isLogedIn() {
		return pref.getString("Logedin", null);
	}

	public void setUserId(int id) {
		// Uses a fresh editor, so edits still pending on the shared editor are not committed here.
		pref.edit().putInt("userId", id).commit();
	}

	public int getUserId() {
		return pref.getInt("userId", 0);
	}

	public void setMobile(String mobile) {
		pref.edit().putString("mobile", mobile).commit();
	}

	public String getMobile() {
		// Defaults to "0" when nothing is stored, as does getPassword, while username and email
		// default to "".
		return pref.getString("mobile", "0");
	}

	public void setPassword(String pass) {
		pref.edit().putString("password", pass).commit();
	}

	public String getPassword() {
		return pref.getString("password", "0");
	}

	public String getUsername() {
		return pref.getString("username", "");
	}

	public void setUsername(String username) {
		pref.edit().putString("username", username).commit();
	}

	public String getEmail() {
		return pref.getString("email", "");
	}

	public void setUserImage(String url) {
		pref.edit().putString("userImage", url).commit();

	}

	public String getImageUrl() {
		return pref.getString("userImage", "");
	}

	public int getProfileId() {
		// profileId is stored as a string
		String profileId = pref.getString("profileId", null);
		try {
			// For example "42" gives 42, while a missing value or text such as "abc" gives 0.
			return profileId == null ? 0 : Integer.parseInt(profileId);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setMaxDate(String date) {
		pref.edit().putString("date", date).commit();

	}

	public String getMaxDate() {
		return pref.getString("date", "");
	}

	public void appInstallRequestSent(boolean appInstall) {
		editor.putBoolean("appInstall", appInstall).commit();
	}

	public boolean installRequestSend() {
		return pref.getBoolean("appInstall", false);
	}

	public void setAppActive(boolean isActive) {
		editor.putBoolean("appActive", isActive).commit();

	}

	public boolean isActive() {
		// Defaults to true, so the app counts as active until setAppActive(false) is called.
		return pref.getBoolean("appActive", true);
	}

	public void setLastPopup(String popUpItemInJsonFormat) {
		editor.putString("popUp", popUpItemInJsonFormat).commit();
	}

	public String getLastPopUp() {
		return pref.getString("popUp", "");
	}

	public void setAdsShow(String id) {
		// Each ad id gets its own key, for example "7" becomes "adIsShow7". It stays true until
		// logoutUser clears the file.
		editor.putBoolean("adIsShow" + id, true).commit();
	}

	public boolean addIsShow(String id) {
		return pref.getBoolean("adIsShow" + id, false);
	}

	public void setLastVersion(int lastVersion) {
		editor.putInt("lastVersion", lastVersion).commit();

	}

	public int getLastVersion() {
		return pref.getInt("lastVersion", 0);
	}

	public void setBloodTypeDate(String date) {
		editor.putString("bloodTypeDate", date).commit();
	}

	public String getBloodTypeDate() {
		return pref.getString("bloodTypeDate", null);
	}

	public void setHeightDate(String date) {
		editor.putString("heightDate", date).commit();
	}

	public String getHeightDate() {
		return pref.getString("heightDate", null);
	}

	public String getMinDate() {
		return pref.getString("mDate", null);
	}

	public void setMinDate(String date) {
		editor.putString("mDate", date).commit();
	}

	public void setCheckAge(boolean status) {
		editor.putBoolean("AgeAndSex", status).commit();
	}

	public boolean getCheckAge() {
		return pref.getBoolean("AgeAndSex", false);
	}

	public void setSignIn(boolean status) {
		editor.putBoolean("signIn", status).commit();
	}

	public boolean getSignIn() {
		return pref.getBoolean("signIn", false);
	}

	public void setAddedToGCM(boolean status) {
		editor.putBoolean("GCM", status).commit();
	}

	public boolean getMustClearRegId() {
		// Defaults to true, so a clear is requested until setMustClearRegId(false) is stored.
		return pref.getBoolean("mustClearRegId", true);
	}

	public void setMustClearRegId(boolean status) {
		editor.putBoolean("mustClearRegId", status).commit();
	}

	public boolean getAddedToGCM() {
		return pref.getBoolean("GCM", false);
	}

	public void setMarried(int value) {
		editor.putInt("married", value).commit();
	}

	public int getMarried() {
		return pref.getInt("married", 0);
	}

	public void setProfileGeted(boolean status) {
		editor.putBoolean("profileGeted", status).commit();
	}

	public boolean getProfileGeted() {
		return pref.getBoolean("profileGeted", false);
	}

	public void setSignUpPhoneNumber(String signUpPhoneNumber) {
		editor.putString("SignUpPhoneNumber", signUpPhoneNumber).commit();

	}

	public String getSignUpPhoneNumber() {
		return pref.getString("SignUpPhoneNumber", "");
	}

	public void setSmsNumber(String smsNumber) {
		editor.putString("smsNumber", smsNumber).commit();
	}

	public String getSmsNumber() {
		return pref.getString("smsNumber", "");
	}

}
