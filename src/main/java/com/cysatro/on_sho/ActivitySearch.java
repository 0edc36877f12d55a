/*
 * Hosts the search screen: a header with back, menu and search controls, a side drawer, and a
 * SearchFragment in frame_container_search. A search from the button or the keyboard's search
 * action needs a connection and more than one character; it then records the pager page and runs
 * AsyncGetSearchResult. Both async tasks report to taskDoing, which branches on the task type. A
 * successful search reloads contentResults from DataBaseHandler and then starts AsyncGetTags with
 * the same key. The tag callback swaps in a new SearchFragment built from the contents, the tags
 * and the saved page. finish clears the stored search rows and the scroll positions.
 */
package com.cysatro.on_sho;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.cysatro.on_sho.async.AsyncGetSearchResult;
import com.cysatro.on_sho.async.AsyncGetTags;
import com.cysatro.on_sho.classes.CustomHomeTo;
import com.cysatro.on_sho.classes.TagOfCat;
import com.cysatro.on_sho.customDialog.DialogSignIn;
import com.cysatro.on_sho.fragments.FullArticleFragment;
import com.cysatro.on_sho.fragments.SearchFragment;
import com.cysatro.on_sho.interfaces.IAsyncTask;
import com.cysatro.on_sho.interfaces.IDismissDialog;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.CustomToast;
import com.cysatro.on_sho.tools.MyAlertDialog;
import com.cysatro.on_sho.tools.SlidingMenuManager;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.Response;

import java.util.ArrayList;

public class ActivitySearch extends FragmentActivity implements IDismissDialog,IAsyncTask {

	private String[] titles;
	private String headerTitle;
	Fragment fragment = null;
	/**
	 * Last query text, set in performSearch and sent as the only parameter to both tasks, so the
	 * tag lookup always uses the key of the search before it.
	 */
	private String sKey="";
	private DrawerLayout drawerLayout;
	private ListView lstSlidingMenu;
	private ImageView imgMenu,imgBack,imgSearch;
	private SlidingMenuManager slidingMenuManager;
	public static boolean isCalled = true;
	private DialogSignIn dialogSignIn;
	private PreferencesManager preferencesManager;
	private EditText edtSearch;
	/**
	 * Public; the back handlers and onResume switch the header back to this search box by hiding
	 * txtFullTitleSearch.
	 */
	public LinearLayout laySearch;
	public TextView txtFullTitleSearch;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Other activities also assign G.currentActivity, so it is reset here; taskDoing takes its
		// fragment manager from it.
		G.currentActivity=this;
		
		// Coming back to this screen always shows the search box rather than a full title.
		if(txtFullTitleSearch != null && laySearch != null){
			txtFullTitleSearch.setVisibility(View.GONE);
			laySearch.setVisibility(View.VISIBLE);
		}
		
		if (slidingMenuManager != null) {
			slidingMenuManager.updateAdapter();
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.header_search);
		G.currentActivity=this;
		// The shared handler is kept for taskDoing, which reads the saved search rows through it.
		dbHandler = DataBaseHandler.getInstance(G.currentActivity);
		preferencesManager = new PreferencesManager(getApplicationContext());
       
        titles = getResources().getStringArray(R.array.drawer_item);
		drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout_search);
		lstSlidingMenu = (ListView)findViewById(R.id.right_drawer_search);
		imgMenu = (ImageView)findViewById(R.id.menu_search);
		imgBack = (ImageView)findViewById(R.id.imgBack);
		edtSearch = (EditText)findViewById(R.id.edtSearch);
		imgSearch = (ImageView)findViewById(R.id.imgSearch);
		txtFullTitleSearch = (TextView)findViewById(R.id.txtFullTitleSearch);
		laySearch = (LinearLayout)findViewById(R.id.laySearch);
		TypeFaceSetter.setTypeFace(getApplicationContext(), edtSearch);
		TypeFaceSetter.setTypeFace(getApplicationContext(), txtFullTitleSearch);
		
		// This activity is the dialog's IDismissDialog, so dismissDialog below closes it; the
		// transparent background leaves only the dialog's own layout visible.
		dialogSignIn = new DialogSignIn(this,this);
		dialogSignIn.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		
		slidingMenuManager = new SlidingMenuManager(this,-1,dialogSignIn,drawerLayout, lstSlidingMenu, titles,
				true,preferencesManager);
		imgMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				slidingMenuManager.openDrawer();
				
			}
		});
		imgBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				
				// On the search list, back closes the activity. On any other fragment it pops one
				// back-stack entry, and a FullArticleFragment also gets the search box restored
				// first.
				if (G.currentFragment instanceof SearchFragment) {
					finish();
				}else{
					if (G.currentFragment instanceof FullArticleFragment) {
						txtFullTitleSearch.setVisibility(View.GONE);
						laySearch.setVisibility(View.VISIBLE);
					}
					getSupportFragmentManager().popBackStack();
				}	
				
			}
		});
		imgSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				performSearch();
				
			}
		});
		
		edtSearch.setOnEditorActionListener(new OnEditorActionListener() {

	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	               performSearch();
	                handled = true;
	            }
	            return handled;
	        }
	    });
		
		// The first fragment has no contents or tags and starts on page 0.
		fragment = new SearchFragment(dialogSignIn,null,null,0);
		FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction mTransaction = fm.beginTransaction();
		mTransaction.replace(R.id.frame_container_search, fragment);
		mTransaction.commit();
		G.showKeyboard();
	}
	
	/**
	 * Offline, only a toast is shown. For example "a" is refused with limit_char_length, while
	 * "ab" starts a search.
	 */
	private void performSearch(){
		if (!InternetConnection.checkInternetConnection(G.context)) {
			Toast.makeText(G.context, G.context.getResources().getString(R.string.INTERNET_CONNECTION_FAIL),
					Toast.LENGTH_SHORT).show();
		}else {
			sKey = edtSearch.getText().toString();
			if (sKey.length() > 1) {
				G.hideKeyboard();
				// The cast requires the search list to be the current fragment; its pager index is
				// kept so the rebuilt fragment reopens on the same page.
				SearchFragment f = (SearchFragment) G.currentFragment;
				   currentPage = f.searchPager.getCurrentItem();
				runSearchResultAsync();
			}else{
				CustomToast.setToast(G.context, G.context.getResources().getString(R.string.limit_char_length));
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		backPressed();
	}
	
	/**
	 * An open drawer takes the back press first, and the activity is only left when the drawer is
	 * closed.
	 */
	public void backPressed(){
		if (G.currentFragment instanceof FullArticleFragment) {
			txtFullTitleSearch.setVisibility(View.GONE);
			laySearch.setVisibility(View.VISIBLE);
		}
		if (slidingMenuManager.isShown()) {
			slidingMenuManager.close();
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	public void finish() {
		// Both the header back button and system back pass through here, so the next search screen
		// starts with no stored rows and a scroll position of 0.
		DataBaseHandler.deleteSearchContent();
		G.firstVisibleItemOfSearch=0;
		G.firstVisibleItemOfTag=0;
		super.finish();
	}

	
	@Override
	public void dismissDialog() {
		if (dialogSignIn != null && dialogSignIn.isShowing()) {
			dialogSignIn.dismiss();
		}

	}
	private DataBaseHandler dbHandler;
	
	/**
	 * These lists are static, so they outlive the activity and are passed as they stand into each
	 * new SearchFragment.
	 */
	public static ArrayList<CustomHomeTo> contentResults = new ArrayList<CustomHomeTo>();
	public static ArrayList<TagOfCat> tagResults = new ArrayList<TagOfCat>();
	
	@SuppressLint("NewApi")
	public void callGetSearchTagsAsync() {
		// Offline, this returns without any message. On Honeycomb and later the thread pool
		// executor is named so the task does not queue behind others on the default serial
		// executor.
		if (InternetConnection.checkInternetConnection(this)) {
			AsyncGetTags asyncGetTags = new AsyncGetTags(this, this);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				asyncGetTags.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { sKey });
			} else {
				asyncGetTags.execute(new String[] { sKey });
			}
		}
	}
	
	@Override
	public void taskDoing(AsyncTask<String, Void, Response> task, Response result) {
		isCalled = true;
		if (task instanceof AsyncGetTags) {
				
			((SearchFragment)G.currentFragment).whichPage = currentPage;
			// A result with a non-null description is read as the tag list. Otherwise the response
			// code chooses the message: "-2" and "0" show error_json_ex, and "-1" opens
			// MyAlertDialog. A null result shows nothing.
			if (result != null && result.getResponseDescription() != null) {
				
					
					ArrayList<TagOfCat> tagOfCats = (ArrayList<TagOfCat>) result.getResponseDescription();
					tagResults = tagOfCats;
					
					
					// With or without tags, the fragment is replaced by one built from
					// contentResults, tagResults and currentPage.
					if (tagResults.size() >0) {// if return result for tags
						
					
							fragment = new  SearchFragment(dialogSignIn,contentResults,tagResults,currentPage);
							FragmentManager fm = ((FragmentActivity)G.currentActivity).getSupportFragmentManager();
							FragmentTransaction mTransaction = fm.beginTransaction();
							mTransaction.replace(R.id.frame_container_search, fragment);
							mTransaction.commit();
						
						
					}else{
						
						fragment = new  SearchFragment(dialogSignIn,contentResults,tagResults,currentPage);
						FragmentManager fm = ((FragmentActivity)G.currentActivity).getSupportFragmentManager();
						FragmentTransaction mTransaction = fm.beginTransaction();
						mTransaction.replace(R.id.frame_container_search, fragment);
						mTransaction.commit();
					}
				
			}else if (result != null && result.getResponseCode().equals("-2")) {
				Toast.makeText(G.currentActivity, G.context.getResources().getString(R.string.error_json_ex), Toast.LENGTH_LONG)
				.show();
				
			}else if (result != null && result.getResponseCode().equals("-1")) {
				MyAlertDialog.ShowDialogBox();
			}else if (result != null && result.getResponseCode().equals("0")) {
				Toast.makeText(G.currentActivity, G.context.getResources().getString(R.string.error_json_ex), Toast.LENGTH_LONG)
				.show();
				
			}
			
		}
		
		 else if (task instanceof AsyncGetSearchResult) {
			// Success is a Boolean carried in the response description, and only that case moves
			// on to the tag request.
			if (result != null && ((Boolean)result.getResponseDescription())) {
				
				
				// The database is opened around the reads and closed after them. Because
				// contentResults starts as a non-null list, the first branch normally applies, and
				// the rows are read even when they are empty.
				dbHandler.openDB();
				if (contentResults != null) {
					contentResults=dbHandler.getSearchResult();
										
				}else if ( dbHandler.getSearchResult().size()>0) {
					contentResults = dbHandler.getSearchResult();
				}
				dbHandler.closeDB();
				
				// Tags are fetched only after the search has succeeded, which makes search then
				// tags the fixed order.
				callGetSearchTagsAsync();
				
			}
			
			else if (result != null && ("0".equals(result.getResponseCode())
					|| "-4".equals(result.getResponseCode()))) {
				Toast.makeText(G.currentActivity, G.context.getResources().getString(R.string.error_json_ex), Toast.LENGTH_LONG)
				.show();
				if (AsyncGetSearchResult.dialog != null) {
					AsyncGetSearchResult.dialog.dismiss();
				}

			} else if (result != null && result.getResponseCode().equals("-1")) {
				MyAlertDialog.ShowDialogBox();
			}
			
		}
	}

	/**
	 * Pager index saved in performSearch and handed to the fragment that the tag callback creates.
	 */
	private int currentPage=0;
	@SuppressLint("NewApi")
	public void runSearchResultAsync() {

		if (InternetConnection.checkInternetConnection(this)) {
			AsyncGetSearchResult asyncGetSearchCount = new AsyncGetSearchResult(this, this);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				asyncGetSearchCount.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { sKey });
			} else {
				asyncGetSearchCount.execute(new String[] { sKey });
			}
		} else {
			Toast.makeText(G.currentActivity, G.context.getResources().getString(R.string.INTERNET_CONNECTION_FAIL),
					Toast.LENGTH_SHORT).show();
			fragment = new SearchFragment(dialogSignIn, contentResults,
					tagResults,0);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction mTransaction = fm.beginTransaction();
			mTransaction.replace(R.id.frame_container_search, fragment);
			mTransaction.commit();
		}

	}
	
	public boolean isFirstTime = true;
	public void setHeaderTitle(String title){
		
		// Titles longer than 20 characters are set at 12sp and the rest at 18sp: a 25-character
		// title gets 12sp, and one of exactly 20 characters gets 18sp.
		if (title.length() > 20) {
			txtFullTitleSearch.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		}else {
			txtFullTitleSearch.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		}
		txtFullTitleSearch.setText(title);
	}

}
