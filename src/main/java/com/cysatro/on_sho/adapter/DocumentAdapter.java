/*
 * Lists Document records as rows showing a Persian-formatted date, the exchanged file name and the
 * provider. getView recycles rows through a ViewHolder stored in the view's tag. Missing file
 * names and providers are replaced with string resources.
 */
package com.cysatro.on_sho.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cysatro.on_sho.R;
import com.cysatro.on_sho.calender.MyPersianConvertor;
import com.cysatro.on_sho.classes.Document;
import com.cysatro.on_sho.tools.TypeFaceSetter;

import java.util.ArrayList;

public class DocumentAdapter extends ArrayAdapter<Document>
{

	private Context context;
	private ArrayList<Document> document;

	public DocumentAdapter(Context context, ArrayList<Document> document)
	{
		super(context, R.layout.adapter_madarek, document);

		this.context = context;
		this.document = document;

	}

	@Override public View getView(int position, View convertView, ViewGroup parent)
	{
		Document item = getItem(position);
		ViewHolder holder;
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_madarek, parent, false);

			holder = new ViewHolder(convertView);

			convertView.setTag(holder);
		}
		else holder = (ViewHolder) convertView.getTag();
		holder.fill(item, position);
		return convertView;
	}

	public class ViewHolder
	{
		TextView txtProvider;
		TextView txtFileName;
		TextView txtDate;

		/**
		 * Looks up the three text views and applies the font once per inflated row, so rebinding a
		 * recycled row only sets text.
		 */
		public ViewHolder(View itemView)
		{
			txtDate = (TextView) itemView.findViewById(R.id.txtDate);
			TypeFaceSetter.setTypeFace(getContext(), txtDate);
			txtFileName = (TextView) itemView.findViewById(R.id.txtFileName);
			TypeFaceSetter.setTypeFace(getContext(), txtFileName);
			txtProvider = (TextView) itemView.findViewById(R.id.txtProvider);
			TypeFaceSetter.setTypeFace(getContext(), txtProvider);
		}

		public void fill(Document item, int position)
		{
			// The stored date is passed through MyPersianConvertor.persianDate before it is
			// displayed.
			txtDate.setText(MyPersianConvertor.persianDate(item.getDate()));
			String fileName = item.getFileExchanged();
			// A null or empty file name shows the nist string, and a null or empty provider shows
			// dataNist. Both branches always set text, so a recycled row never keeps the previous
			// document's values.
			if (fileName != null && !fileName.equals(""))
			{
				txtFileName.setText(fileName);
			}
			else txtFileName.setText(R.string.nist);
			String provider = item.getProvider();
			if (provider != null && !provider.equals(""))
			{
				txtProvider.setText(provider);
			}
			else txtProvider.setText(R.string.dataNist);
		}
	}
}
