/*
 * Copies the saved session into public string fields once, when constructed, so later changes to
 * the preferences do not show here. Values come from PreferencesManager.userDetails(), and a key
 * that was never stored leaves its field null.
 */
package com.cysatro.on_sho.tools;

import com.cysatro.on_sho.G;
import com.cysatro.on_sho.storage.PreferencesManager;

import java.util.HashMap;
import java.util.Map;

public class MySharePreference {

	public String mobile = null;
	public String username = null;
	public String password = null;
	public String profile_id = null;
	public String isLogedIn = null;
	public String email = null;

	public MySharePreference() {

		// get user data from session
		PreferencesManager pm = new PreferencesManager(G.context);
		HashMap<String, String> userProfile = pm.userDetails();

		for (Map.Entry<String, String> mapProfile : userProfile.entrySet()) {

			if (mapProfile.getKey().equals(PreferencesManager.KEY_MOBILE)) {
				this.mobile = mapProfile.getValue();

			} else if (mapProfile.getKey().equals(
					PreferencesManager.KEY_USERNAME)) {
				this.username = mapProfile.getValue();

			} else if (mapProfile.getKey().equals(
					PreferencesManager.KEY_PASS)) {
				this.password = mapProfile.getValue();

			} else if (mapProfile.getKey().equals(
					PreferencesManager.KEY_PROFILE_ID)) {
				this.profile_id = mapProfile.getValue();

			} else if (mapProfile.getKey().equals("Logedin")) {
				this.isLogedIn = mapProfile.getValue();

			} else if (mapProfile.getKey().equals(
					PreferencesManager.KEY_EMAIL)) {
				this.email = mapProfile.getValue();
			}

		}

	}
}
