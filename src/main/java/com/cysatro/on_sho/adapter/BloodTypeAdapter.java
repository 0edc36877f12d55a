/*
 * Shows MedicalSpinerTo entries in a spinner as centered text of each entry's name. The closed
 * spinner and its dropdown rows share one layout and one ViewHolder type, and rows are recycled by
 * storing the holder in the view's tag.
 */
package com.cysatro.on_sho.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cysatro.on_sho.R;
import com.cysatro.on_sho.classes.MedicalSpinerTo;
import com.cysatro.on_sho.tools.TypeFaceSetter;

import java.util.ArrayList;

public class BloodTypeAdapter extends ArrayAdapter<MedicalSpinerTo>
{

	private Context context;

	public BloodTypeAdapter(Context context, ArrayList<MedicalSpinerTo> modelsArrayList)
	{
		super(context, R.layout.adapter_spinner_blood, modelsArrayList);
		this.context = context;

	}

	@Override public View getView(int position, View convertView, ViewGroup parent)
	{
		MedicalSpinerTo item = getItem(position);
		ViewHolder holder;
		// A row is inflated only when no recycled view is given, so the holder's font and gravity
		// setup runs once per row view rather than on every bind.
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_spinner_blood, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else holder = (ViewHolder) convertView.getTag();
		holder.fill(item, position);
		return convertView;
	}

	/**
	 * Mirrors getView, so the dropdown rows look the same as the selected item shown in the closed
	 * spinner.
	 */
	@Override public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		MedicalSpinerTo item = getItem(position);
		ViewHolder holder;
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_spinner_blood, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else holder = (ViewHolder) convertView.getTag();
		holder.fill(item, position);
		return convertView;
	}

	public class ViewHolder
	{
		TextView txtSpiner;

		public ViewHolder(View v)
		{
			txtSpiner = (TextView) v.findViewById(R.id.txt_spinner_adapter_blood);
			// Font and centering are applied here, once per inflated view; fill then only changes
			// the text.
			TypeFaceSetter.setTypeFace(context, txtSpiner);
			txtSpiner.setGravity(Gravity.CENTER);
		}

		public void fill(MedicalSpinerTo item, int position)
		{
			txtSpiner.setText(item.getName());
		}
	}
}
