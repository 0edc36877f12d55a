package com.cysatro.on_sho.adapter;

import android.content.Context;

import com.cysatro.on_sho.classes.MedicalSpinerTo;

import java.util.ArrayList;

/**
 * Spinner adapter for any list of MedicalSpinerTo (sections, genders, birth years). It is the same
 * adapter as BloodTypeAdapter, which already shows each item's name in the app font in both the
 * closed view and the dropdown; only the name differs.
 */
public class MedicalSpinerAdapter extends BloodTypeAdapter
{

	public MedicalSpinerAdapter(Context context, ArrayList<MedicalSpinerTo> modelsArrayList)
	{
		// This class adds no fields or overrides; all behaviour comes from BloodTypeAdapter.
		super(context, modelsArrayList);
	}
}
