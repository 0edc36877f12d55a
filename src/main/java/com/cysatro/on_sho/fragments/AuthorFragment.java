/*
 * Shows one author's page: a cover image over a two-page ViewPager, with the posts and definition
 * labels as its tabs. The first onCreateView of an instance starts AsyncAuthorDescription.
 * taskDoing builds an AuthorTo from its result, loads the cover and then starts AsyncAuthorPosts,
 * whose list goes into the static customHomeTos and a new AuthorPostsPagerAdapter. Later view
 * creations rebuild the pager from the kept authorTo and customHomeTos without a request, and
 * onResume rebinds it after a FullArticleFragment was current.
 */
package com.cysatro.on_sho.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.cysatro.on_sho.ActivityAuthor;
import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.adapter.AuthorPostsPagerAdapter;
import com.cysatro.on_sho.async.AsyncAuthorDescription;
import com.cysatro.on_sho.async.AsyncAuthorPosts;
import com.cysatro.on_sho.async.AsyncFavorite;
import com.cysatro.on_sho.async.AsyncLike;
import com.cysatro.on_sho.classes.AuthorTo;
import com.cysatro.on_sho.classes.CustomHomeTo;
import com.cysatro.on_sho.customDialog.DialogSignIn;
import com.cysatro.on_sho.interfaces.IAsyncTask;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.RequestManager;
import com.cysatro.on_sho.webservice.Response;
import com.cysatro.on_sho.webservice.WebserviceUrl;

import java.util.ArrayList;

public class AuthorFragment extends Fragment implements IAsyncTask{

	/**
	 * Static, so the loaded post list outlives this instance and is shared by every
	 * AuthorFragment; each posts response replaces it.
	 */
	public static ArrayList<CustomHomeTo> customHomeTos;
	private ImageView imgAuthor;
	private TextView txtPosts;
	private TextView txtDefinition;
	private TextView txtLinePosts;
	private TextView txtLineDefinition;
	private ViewPager authorpager;
	private AuthorTo authorTo;
	private Activity activity;
	private ActivityAuthor parentActivity;
	private DataBaseHandler dbHandler;
	private PreferencesManager mManager;
	private boolean scrollStatus = true;
	private String lastArticleDate;
	private String lastArticleTagDate;
	private RequestManager requestManager;
	private int lastVisible; 
	private String maxDate;
	private boolean isRefresh;
	private int articleSizeForTest;
	/**
	 * True only until the first onCreateView, so the network load runs once per instance.
	 */
	private boolean isFirst = true;
	private ArrayList<CustomHomeTo> searchHomeTos;
	private AuthorPostsPagerAdapter adapter;
	private DialogSignIn dialogSignIn;
	private AsyncLike mLikeAsync;
	private AsyncFavorite mFavAsync;
	/**
	 * Zero means no author was given, and onAttach then fills it in.
	 */
	private int authorId;
	
	/**
	 * Leaves dialogSignIn null and authorId zero, so the id comes from the intent in onAttach.
	 */
	public AuthorFragment() {
	}

	public AuthorFragment(DialogSignIn dialogSignIn, int authorId) {
		this.dialogSignIn = dialogSignIn;
		this.authorId = authorId;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// The cast requires the host to be an ActivityAuthor, and both load methods hand that
		// activity to their tasks.
		parentActivity = (ActivityAuthor) activity;
		// A fragment the system re-created has no author of its own: it is the one the screen was
		// opened for.
		if (authorId == 0)
			authorId = activity.getIntent().getIntExtra("AUTHOR_ID", 0);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		setAdapter();
	}
	
	@SuppressLint("NewApi") 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_author, container, false);
		// Claims G.currentFragment; setAdapter checks that slot later to tell whether a full
		// article became current meanwhile.
		G.currentFragment = this;
		mManager = new PreferencesManager(getActivity());
		
		dbHandler = DataBaseHandler.getInstance(getActivity());
		imgAuthor = (ImageView) view.findViewById(R.id.imgAuthor);
		txtPosts = (TextView) view.findViewById(R.id.txtPosts);
		txtDefinition = (TextView) view.findViewById(R.id.txtDefinition);
		txtLinePosts = (TextView) view.findViewById(R.id.txtLinePosts);
		txtLineDefinition = (TextView) view.findViewById(R.id.txtLineDefinition);
		TypeFaceSetter.setTypeFace(getActivity(), txtPosts);
		TypeFaceSetter.setTypeFace(getActivity(), txtDefinition);

		DisplayMetrics metrics = G.context.getResources().getDisplayMetrics();
		int widthPixels = metrics.widthPixels;
		imgAuthor.getLayoutParams().width = widthPixels;
		// Keeps the cover at 2:1: on a 1080-pixel-wide screen the image is 1080 by 540.
		imgAuthor.getLayoutParams().height = widthPixels/2;

		((ActivityAuthor) G.currentActivity).setHeaderTitle(null);
		
		authorpager = (ViewPager) view.findViewById(R.id.authorPager);
		
		authorpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Moves the underline to the tab of the selected page: page 0 marks posts and page
				// 1 marks the definition.
				if (position == 0) {
					txtLinePosts.setVisibility(View.VISIBLE);
					txtLineDefinition.setVisibility(View.INVISIBLE);
				}else if (position == 1) {
					txtLineDefinition.setVisibility(View.VISIBLE);
					txtLinePosts.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		if(isFirst){
			callGetAuthorAsync();
			isFirst = false;
		}else if(authorTo != null && customHomeTos != null) {
			// skipMemoryCache makes Picasso fetch the cover again instead of using the copy held
			// in memory.
			Picasso.with(G.context).load(WebserviceUrl.WebServiceImageAddressAbresalamat + authorTo.getCover()).placeholder(R.drawable.pics_placeholder).skipMemoryCache().into(imgAuthor);
			adapter = new AuthorPostsPagerAdapter(this,dbHandler,authorTo,customHomeTos, dialogSignIn);
			authorpager.setAdapter(adapter);
			authorpager.setCurrentItem(0); 
			txtLinePosts.setVisibility(View.VISIBLE);
			txtLineDefinition.setVisibility(View.INVISIBLE);
		}
		
		txtPosts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				authorpager.setCurrentItem(0);
			}
		});
		
		txtDefinition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				authorpager.setCurrentItem(1);
			}
		});
		
		return view;
	}

	@SuppressLint("NewApi")
	public void callGetAuthorAsync() {
		if (InternetConnection.checkInternetConnection(parentActivity)) {
			
			AsyncAuthorDescription asyncAuthorDescription = new AsyncAuthorDescription(parentActivity, this);
			// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool lets
			// this request run alongside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				asyncAuthorDescription.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(authorId));
			else
				asyncAuthorDescription.execute(String.valueOf(authorId));
		} else {
			Toast.makeText(G.currentActivity, G.context.getResources().getString(R.string.INTERNET_CONNECTION_FAIL), Toast.LENGTH_SHORT).show();
			// With no connection the screen gives up: it shows the toast and pops the activity's
			// fragment back stack.
			G.currentActivity.getFragmentManager().popBackStack();
			return;
		}
	}
	
	@SuppressLint("NewApi")
	public void callGetAuthorPostsAsync(String date,boolean isRefresh) {

		// Stored for taskDoing, which opens page 0 after a refresh and page 1 otherwise.
		this.isRefresh = isRefresh;
		if (InternetConnection.checkInternetConnection(parentActivity)) {
			AsyncAuthorPosts asyncAuthorPosts = new AsyncAuthorPosts(parentActivity, this);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				asyncAuthorPosts.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(authorId),date);
			} else {
				asyncAuthorPosts.execute(String.valueOf(authorId),date);
			}
		} else {
			Toast.makeText(G.currentActivity, G.context.getResources().getString(R.string.INTERNET_CONNECTION_FAIL), Toast.LENGTH_SHORT).show();
			G.currentActivity.getFragmentManager().popBackStack();
			return;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void taskDoing(AsyncTask<String, Void, Response> task, Response result) {
		if (task instanceof AsyncAuthorDescription) {
			if (result != null && result.getResponseDescription() != null) {
				// Expects ten strings in a fixed order: name, family, email, mobile, image URL,
				// cover, description, website, Instagram and expertise.
				ArrayList<Object> authorDesc = (ArrayList<Object>) result.getResponseDescription();
				
				if (authorDesc.size() > 0) {
					authorTo = new AuthorTo();
					authorTo.setAuthorName((String) authorDesc.get(0));
					authorTo.setAuthorFamily((String) authorDesc.get(1));
					authorTo.setEmail((String) authorDesc.get(2));
					authorTo.setMobile((String) authorDesc.get(3));
					authorTo.setImageUrl((String) authorDesc.get(4));
					authorTo.setCover((String) authorDesc.get(5));
					authorTo.setDescription((String) authorDesc.get(6));
					authorTo.setWebsite((String) authorDesc.get(7));
					authorTo.setInstagram((String) authorDesc.get(8));
					authorTo.setExpertise((String) authorDesc.get(9));

					Picasso.with(G.context).load(WebserviceUrl.WebServiceImageAddressAbresalamat + authorTo.getCover()).placeholder(R.drawable.pics_placeholder).into(imgAuthor);
					// Posts are requested only after a description arrives, and the false flag
					// makes the pager open on page 1 once they come.
					callGetAuthorPostsAsync("",false);
				}

			} else if (result != null && result.getResponseCode().equals("-1")) {
				Toast.makeText(G.currentActivity, G.context.getResources().getString(R.string.exception), Toast.LENGTH_LONG).show();
				G.currentActivity.finish();
			} else if (result != null && result.getResponseCode().equals("0")) {
				Toast.makeText(G.currentActivity, G.context.getResources().getString(R.string.error_json_ex), Toast.LENGTH_LONG).show();
				G.currentActivity.finish();
			}
		} else if (task instanceof AsyncAuthorPosts) {
			if (result != null && result.getResponseDescription() != null) {
				customHomeTos = (ArrayList<CustomHomeTo>) result.getResponseDescription();
				adapter = new AuthorPostsPagerAdapter(this,dbHandler,authorTo,customHomeTos, dialogSignIn);
				authorpager.setAdapter(adapter);
				if(isRefresh){
					authorpager.setCurrentItem(0);
				}else{
					authorpager.setCurrentItem(1);
				}
			}else if (result != null && result.getResponseCode().equals("-1")) {
				Toast.makeText(G.currentActivity, G.context.getResources().getString(R.string.exception), Toast.LENGTH_LONG).show();
				G.currentActivity.finish();
			} else if (result != null && result.getResponseCode().equals("0")) {
				Toast.makeText(G.currentActivity, G.context.getResources().getString(R.string.error_json_ex), Toast.LENGTH_LONG).show();
				G.currentActivity.finish();
			}
		}
	}
	
	@Override
	public void onStop() {
		// Cancelling keeps pending like or favourite tasks from delivering to views after the
		// fragment stops, since a cancelled AsyncTask calls onCancelled instead of onPostExecute.
		if(mLikeAsync != null){
			mLikeAsync.cancel(true);
		}
		if(mFavAsync != null){
			mFavAsync.cancel(true);
		}
		super.onStop();
	}
	
	public void setAdapter() {

		// Runs only when posts are loaded and a FullArticleFragment holds G.currentFragment.
		// Because onCreateView sets that slot to this fragment, a freshly built view normally
		// skips the rebuild.
		if (customHomeTos != null && G.currentFragment instanceof FullArticleFragment) {

			adapter = new AuthorPostsPagerAdapter(this, dbHandler,authorTo,customHomeTos, dialogSignIn);
			authorpager.setAdapter(adapter);
			// Returns to page 1 and takes G.currentFragment back, so a later resume does not
			// rebuild again.
			authorpager.setCurrentItem(1);
			adapter.notifyDataSetChanged();
			G.currentFragment = this;
		}
	}
	
	public void callLikeAsync(CustomHomeTo item, int like, TextView txtLikeIcon, TextView txtLikeCount) {

		if (InternetConnection.checkInternetConnection(activity)) {
			// Only the latest like task is kept, and it is the one onStop cancels; the two text
			// views are handed to it to update.
			mLikeAsync = new AsyncLike(null, item, txtLikeIcon, txtLikeCount);
			// Uses the thread pool only above Honeycomb; on Honeycomb itself the task goes through
			// execute.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				mLikeAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.getId(), like);
			} else {
				mLikeAsync.execute(item.getId(), like);
			}
		} else {
			// Unlike the author loads, a failed connection here only shows a toast and keeps the
			// screen open.
			Toast.makeText(activity, R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT).show();
		}
	}
}
