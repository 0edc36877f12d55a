/*
 * Supplies a two-page pager for an author screen: page 0 is a pull-to-refresh list of the author's
 * posts, and page 1 shows the author's profile fields with tappable website and Instagram rows.
 * instantiateItem inflates a page on demand and hands it to a fill method, which binds the data
 * and adds the view to the container; destroyItem removes it again. Both refresh and reaching the
 * end of the list ask the fragment held in G.currentFragment for posts through
 * callGetAuthorPostsAsync. The list position is kept in G.firstVisibleItemOfAuthor so a rebuilt
 * page can scroll back to it.
 */
package com.cysatro.on_sho.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.classes.AuthorTo;
import com.cysatro.on_sho.classes.CustomHomeTo;
import com.cysatro.on_sho.customDialog.DialogSignIn;
import com.cysatro.on_sho.fragments.AuthorFragment;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.tools.TypeFaceSetter;

import java.util.ArrayList;

public class AuthorPostsPagerAdapter extends PagerAdapter
{
	private ListView lstAuthorPosts;
	private ArrayList<CustomHomeTo> customHomeTos;
	private SearchAdapter adapter;
	/**
	 * swiped gates the refresh listener, so only the first pull on this adapter sends a request
	 * while it stays true; scrollStatus gates end-of-list loading and starts true.
	 */
	private boolean swiped, scrollStatus = true;
	/**
	 * A value of 0 means the next fillPostsPage binds a new SearchAdapter; a refresh sets it back
	 * to 0.
	 */
	private int listCount = 0;
	private ArrayList<CustomHomeTo> customHomeTosAll = new ArrayList<>();
	private AuthorFragment authorFragment;
	private DialogSignIn dialogSignIn;
	private TextView txtDesc, txtExpertise, txtExpertiseTitle, txtWebsite, txtInsta;
	private LinearLayout layWeb, layInsta;
	private DataBaseHandler dbHandler;
	private AuthorTo authorTo;

	public AuthorPostsPagerAdapter(AuthorFragment authorFragment, DataBaseHandler db, AuthorTo authorTo, ArrayList<CustomHomeTo> customHomeTos, DialogSignIn dialogSignIn)
	{
		dbHandler = db;
		this.authorTo = authorTo;
		this.customHomeTos = customHomeTos;
		this.authorFragment = authorFragment;
		this.dialogSignIn = dialogSignIn;
	}

	/**
	 * Position 0 is the posts page and position 1 the profile page; getCount is 2, so no other
	 * position is requested. The fill methods add the view to the container themselves, and the
	 * returned view is also the key that isViewFromObject compares.
	 */
	@Override public Object instantiateItem(ViewGroup container, int position)
	{
		View view = null;
		if (position == 0)
		{
			view = G.inflater.inflate(R.layout.adapter_author_posts, container, false);
			fillPostsPage(container, view);
		}
		else if (position == 1)
		{
			view = G.inflater.inflate(R.layout.adapter_author_definition, container, false);
			fillDefinitionPage(container, view);
		}

		return view;
	}

	@Override public int getCount()
	{
		return 2;
	}

	@Override public boolean isViewFromObject(View view, Object object)
	{
		return view.equals(object);
	}

	@Override public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	private void fillPostsPage(ViewGroup container, View view)
	{
		// Each current post is appended once for every entry of customHomeTosAll with a different
		// id; while customHomeTosAll is empty, nothing is appended.
		for (int i = 0; i < customHomeTos.size(); i++)
		for (int j = 0; j < customHomeTosAll.size(); j++)
		if (customHomeTos.get(i).getId() != customHomeTosAll.get(j).getId()) customHomeTosAll.add(customHomeTos.get(i));

		final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_author_swipe_refresh_layout);
		lstAuthorPosts = (ListView) view.findViewById(R.id.lstAuthorPosts);
		// Only when listCount is 0 does the freshly inflated list get a new SearchAdapter over
		// customHomeTos, and it is then scrolled to the saved position.
		if (listCount == 0)
		{
			customHomeTosAll.clear();
			adapter = new SearchAdapter(authorFragment, customHomeTos, dialogSignIn);
			lstAuthorPosts.setAdapter(adapter);
			lstAuthorPosts.setSelection(G.firstVisibleItemOfAuthor);
		}

		// After the clear above, this is 0, so the next fill rebuilds the adapter again.
		listCount = customHomeTosAll.size();

		swipeRefreshLayout.setColorScheme(R.color.header);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override public void onRefresh()
			{
				// Resetting listCount makes the next fillPostsPage bind a fresh adapter, and the
				// empty date requests the newest posts.
				if (!swiped)
				{
					swiped = true;
					listCount = 0;
					((AuthorFragment) G.currentFragment).callGetAuthorPostsAsync("", true);
				}
			}
		});

		lstAuthorPosts.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override public void onScrollStateChanged(AbsListView absListView, int scrollState)
			{
				G.firstVisibleItemOfAuthor = scrollState;

				// load older posts once the last item is visible
				if (scrollStatus && lstAuthorPosts.getLastVisiblePosition() == customHomeTos.size() - 1)
				{
					// The oldest shown post's date becomes the lower bound for the next page. For
					// example, with 20 posts the request fires when row 19 is the last visible row
					// and sends item 19's date.
					String minDate = customHomeTos.get(customHomeTos.size() - 1).getDate();
					((AuthorFragment) G.currentFragment).callGetAuthorPostsAsync(minDate, true);
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Overwrites the shared value only while it is 0, so a nonzero value stored by
				// onScrollStateChanged is kept.
				if (G.firstVisibleItemOfAuthor == 0) G.firstVisibleItemOfAuthor = firstVisibleItem;
			}
		});

		container.addView(view);
	}

	private void fillDefinitionPage(ViewGroup container, View view)
	{
		layWeb = (LinearLayout) view.findViewById(R.id.layWeb);
		layInsta = (LinearLayout) view.findViewById(R.id.layInsta);
		txtExpertise = (TextView) view.findViewById(R.id.txtAuthorPageExpertise);
		txtExpertiseTitle = (TextView) view.findViewById(R.id.txtAuthorPageExpertiseTitle);
		txtWebsite = (TextView) view.findViewById(R.id.txtAuthorWebsite);
		txtInsta = (TextView) view.findViewById(R.id.txtAuthorInsta);
		txtDesc = (TextView) view.findViewById(R.id.txtAuthorDescription);

		TypeFaceSetter.setTypeFaceByekan(G.context, txtExpertiseTitle);
		TypeFaceSetter.setTypeFaceByekan(G.context, txtExpertise);
		TypeFaceSetter.setTypeFaceByekan(G.context, txtDesc);
		TypeFaceSetter.setTypeFaceByekan(G.context, txtInsta);
		TypeFaceSetter.setTypeFaceByekan(G.context, txtWebsite);

		txtDesc.setText(authorTo.getDescription());
		// A null or empty website or Instagram name shows the "unknown" string instead; an
		// Instagram name is shown with a leading "@".
		if (authorTo.getWebsite() != null && !"".equals(authorTo.getWebsite())) txtWebsite.setText(authorTo.getWebsite());
		else txtWebsite.setText(G.context.getResources().getString(R.string.unknown));

		if (authorTo.getInstagram() != null && !"".equals(authorTo.getInstagram())) txtInsta.setText("@" + authorTo.getInstagram());
		else txtInsta.setText(G.context.getResources().getString(R.string.unknown));

		txtExpertise.setText(authorTo.getExpertise());

		layWeb.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (authorTo.getWebsite() != null && !"".equals(authorTo.getWebsite()))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String web = authorTo.getWebsite();
					if (web.indexOf("http://") != 0 && web.indexOf("https://") != 0)
						web = "http://" + web;
					intent.setData(Uri.parse(web));
					G.currentActivity.startActivity(Intent.createChooser(intent, "Open with"));
				}
			}
		});

		layInsta.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (authorTo.getInstagram() != null && !"".equals(authorTo.getInstagram()))
				{
					Uri uri = Uri.parse("http://instagram.com/_u/" + authorTo.getInstagram());
					Intent instagram_intent = new Intent(Intent.ACTION_VIEW, uri);

					// Restricting the intent to the Instagram package makes startActivity throw
					// ActivityNotFoundException when that app is absent, which the catch below
					// relies on.
					instagram_intent.setPackage("com.instagram.android");

					try
					{
						G.currentActivity.startActivity(instagram_intent);
					} catch (ActivityNotFoundException e)
					{
						// Instagram app not installed, fall back to a browser
						G.currentActivity.startActivity(Intent.createChooser(
                                new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + authorTo.getInstagram()))
                                , "Open with"));
					}
				}
			}
		});

		container.addView(view);
	}
}
