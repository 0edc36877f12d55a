/*
 * Builds a navigation drawer list in which row 0 is a header showing the signed-in username or a
 * guest label, and every later row shows a DrawerSliderTo title and icon. Two view types keep
 * header and item rows from being recycled into each other. The last item switches to a
 * divider-and-about-image look. The header reads sign-in state from PreferencesManager each time
 * it is bound.
 */
package com.cysatro.on_sho.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.classes.DrawerSliderTo;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.TypeFaceSetter;

import java.util.ArrayList;

public class DrawerAdapter extends ArrayAdapter<DrawerSliderTo>
{
	private Context context;
	private ArrayList<DrawerSliderTo> arrayList;
	private PreferencesManager preferencesManager;

	public DrawerAdapter(Context context, ArrayList<DrawerSliderTo> arrayList)
	{
		super(context, R.layout.adapter_slide_menu, arrayList);
		this.context = context;
		this.arrayList = arrayList;
		preferencesManager = new PreferencesManager(context);
	}

	@Override public View getView(int position, View convertView, ViewGroup parent)
	{
		// Position 0 always renders the header, and the item stored at index 0 is never read.
		if (position == 0)
		{
			ViewHolderHeader viewHolderHeader;
			if (convertView == null)
			{
				convertView = G.inflater.inflate(R.layout.adapter_slide_menu_header, parent, false);
				viewHolderHeader = new ViewHolderHeader(convertView);
				convertView.setTag(viewHolderHeader);
			}
			else viewHolderHeader = (ViewHolderHeader) convertView.getTag();

			viewHolderHeader.fill();
		}
		else
		{
			DrawerSliderTo item = getItem(position);
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = G.inflater.inflate(R.layout.adapter_slide_menu, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();

			holder.fill(item, position);
		}

		return convertView;
	}

	@Override public int getViewTypeCount()
	{
		return 2;
	}

	/**
	 * The header is type 0 and items are type 1, so the ListView only passes back a convertView of
	 * the matching type, which keeps the tag casts in getView valid.
	 */
	@Override public int getItemViewType(int position)
	{
		return position == 0 ? 0 : 1;
	}

	public class ViewHolder
	{
		TextView txtTitle;
		ImageView imgSlidingMenu;
		ImageView imgSlidingMenuAbout;
		TextView txtAboutDivider;
		LinearLayout parentLay;

		public ViewHolder(View v)
		{
			txtTitle = (TextView) v.findViewById(R.id.slider);
			txtAboutDivider = (TextView) v.findViewById(R.id.txtAboutDivider);
			imgSlidingMenu = (ImageView) v.findViewById(R.id.imgSlidingMenu);
			imgSlidingMenuAbout = (ImageView) v.findViewById(R.id.imgSlidingMenuAbout);
			parentLay = (LinearLayout) v.findViewById(R.id.parentLay);
		}

		public void fill(DrawerSliderTo item, int position)
		{
			txtTitle.setText(item.getTitle());
			imgSlidingMenu.setImageResource(item.getDrw());
			TypeFaceSetter.setTypeFace(context, txtTitle);

			// Only the last row, position size-1 (for example position 5 of 6 entries), shows the
			// divider and the about image in place of the normal icon. Each branch sets all three
			// visibilities, so a recycled row does not carry the about look into another position.
			if (position == arrayList.size() - 1)
			{
				txtAboutDivider.setVisibility(View.VISIBLE);
				imgSlidingMenuAbout.setVisibility(View.VISIBLE);
				imgSlidingMenu.setVisibility(View.GONE);
			}
			else
			{
				txtAboutDivider.setVisibility(View.GONE);
				imgSlidingMenuAbout.setVisibility(View.GONE);
				imgSlidingMenu.setVisibility(View.VISIBLE);
			}
		}
	}

	public class ViewHolderHeader
	{
		TextView txtUsername;

		public ViewHolderHeader(View v)
		{
			txtUsername = (TextView) v.findViewById(R.id.txtUsername);
		}

		/**
		 * The name is chosen on each bind: the guest string when getSignIn is false, otherwise the
		 * stored username, so a change in sign-in state appears whenever the header row is
		 * redrawn.
		 */
		public void fill()
		{
			TypeFaceSetter.setTypeFaceByekan(context, txtUsername);

			String name;
			if (!preferencesManager.getSignIn()) name = G.context.getResources().getString(R.string.guest);
			else name = preferencesManager.getUsername();

			txtUsername.setText(name);
		}
	}
}
