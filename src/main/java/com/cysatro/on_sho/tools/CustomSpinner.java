/*
 * Builds the option lists for profile spinners as MedicalSpinerTo items. Birth years come from a
 * Persian-calendar conversion of today's date, and gender, marital status and blood type come from
 * the current activity's string-array resources. Every resource-backed list uses the array index
 * as the item id, so stored ids depend on the order of the resource entries.
 */
package com.cysatro.on_sho.tools;

import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.calender.MyPersianConvertor;
import com.cysatro.on_sho.classes.MedicalSpinerTo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class CustomSpinner {

	/**
	 * Each holds the last array its getter loaded. Every call reloads it from resources.
	 */
	private String[] bloodTypeItems;
	private String[] marriedItems;
	private String[] genderItems;

	public static ArrayList<MedicalSpinerTo> getAgeItems() {
		// Persian birth years from 15 years before today back to 1290
		ArrayList<MedicalSpinerTo> ageTos = new ArrayList<MedicalSpinerTo>();
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		Calendar calendar = Calendar.getInstance();
		String mDate = dateFormat.format(calendar.getTime());
		String justPDate = MyPersianConvertor.justPersianDate(mDate);
		// If the conversion gives 1402, the list runs from 1387 down to 1290, which is 98 items.
		// parseInt throws if the converted string is not a plain number.
		int nowDate = Integer.parseInt(justPDate) - 15;
		for (int i = nowDate; i >= 1290; i--) {
			MedicalSpinerTo age = new MedicalSpinerTo();
			age.setId(i);
			age.setName(i + "");
			ageTos.add(age);
		}
		return ageTos;
	}

	public ArrayList<MedicalSpinerTo> getGenderItems() {
		genderItems = G.currentActivity.getResources().getStringArray(
				R.array.gender_types);
		ArrayList<MedicalSpinerTo> genderTos = new ArrayList<MedicalSpinerTo>();
		for (int i = 0; i < genderItems.length; i++) {
			MedicalSpinerTo genderType = new MedicalSpinerTo();
			// The id is the position in the array, so the second entry gets id 1.
			genderType.setId(i);
			genderType.setName(genderItems[i]);
			genderTos.add(genderType);
		}
		return genderTos;
	}

	public ArrayList<MedicalSpinerTo> getMarriedItems() {
		marriedItems = G.currentActivity.getResources().getStringArray(
				R.array.married);
		ArrayList<MedicalSpinerTo> marriedTos = new ArrayList<MedicalSpinerTo>();
		for (int i = 0; i < marriedItems.length; i++) {
			MedicalSpinerTo married = new MedicalSpinerTo();
			married.setId(i);
			married.setName(marriedItems[i]);
			marriedTos.add(married);
		}
		return marriedTos;
	}

	public ArrayList<MedicalSpinerTo> getBloodTypeItems() {
		bloodTypeItems = G.currentActivity.getResources().getStringArray(
				R.array.blood_types);
		ArrayList<MedicalSpinerTo> bloodTypeTos = new ArrayList<MedicalSpinerTo>();
		for (int i = 0; i < bloodTypeItems.length; i++) {
			MedicalSpinerTo bloodType = new MedicalSpinerTo();
			bloodType.setId(i);
			bloodType.setName(bloodTypeItems[i]);
			bloodTypeTos.add(bloodType);
		}
		return bloodTypeTos;
	}

}
