/*
 * Lists the signed-in user's documents from the local database and refreshes them from the server
 * when the list starts empty or on a pull-to-refresh. Server results are inserted or updated in
 * the database by id, and the list is then reloaded from the database. A tap on a row either hands
 * the document back to ActivityMadarek when the "add" argument is 1, or asks it to show the
 * download view with the document's fields. The swiped flag and the refresh spinner together keep
 * one pull from starting overlapping fetches, and stopRefreshing clears both. onStop marks a
 * running fetch as not visible, so its result is then discarded.
 */
package com.cysatro.on_sho.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysatro.on_sho.ActivityMadarek;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.adapter.DocumentAdapter;
import com.cysatro.on_sho.classes.Document;
import com.cysatro.on_sho.customDialog.DialogSelectImage1;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.tools.MyAlertDialog;
import com.cysatro.on_sho.tools.MySharePreference;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.RequestManager;
import com.cysatro.on_sho.webservice.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentMadarek extends Fragment {

	ActivityMadarek activityMadarek;
	TextView txtAddfile;

	Bundle bundle;
	int pageHeight, pageWidth;
	ListView lstFirstPageMadarek;
	DataBaseHandler db;
	// true when no document is stored locally yet
	private boolean noDocumentInDB = true;
	private LinearLayout llBlank, llList;
	ArrayList<Document> documentList;
	MySharePreference mySharepreferences;
	DocumentAdapter adapter;
	FragmentMadarek fragmentMadarek;
	public static final String TAG = "FragmentMadarek";

	String imagePath;
	int checkPage;
	private TextView txtMessageTop, txtMessageTop1;
	public String user_selected_file_path, user_selected_file_name;
	private DialogSelectImage1 dialogSelectImage1;

	public static final int TAKE_FILE_FROM_FILE_MANAGER = 3;
	public static final int REQUEST_CODE_GALLERY = 0x1;
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	public static final String CROP_PHOTO_FILE_NAME = "Crop_photo.jpg";
	public static File mFileTemp;
	public static File outCropedFile;
	public static final int REQUEST_CODE = 5000;

	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Set when a pull starts a fetch; while it is true, further pull callbacks are ignored.
	 */
	private boolean swiped = false;
	private GetDocumentInformationAsync mGetDocumentInformationAsync;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStop() {
		// The running fetch closes its dialog now and later skips the database and list work; only
		// the spinner reset still happens.
		if (mGetDocumentInformationAsync != null) {
			mGetDocumentInformationAsync.FragmentNotVisible(true);
		}
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_madarek_first,
				container, false);
		((ActivityMadarek) getActivity()).setFragment(this);
		mySharepreferences = new MySharePreference();
		llBlank = (LinearLayout) view.findViewById(R.id.first_page_madarek_blank);
		llList = (LinearLayout) view.findViewById(R.id.first_page_madarek_not_blank);
		txtMessageTop = (TextView) view.findViewById(R.id.txt_madarek_message);
		txtMessageTop1 = (TextView) view.findViewById(R.id.txt_madarek_message1);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_madarek_swipe_refresh_layout);
		swipeRefreshLayout.setColorScheme(R.color.header);
		bundle = getArguments();
		if (bundle != null) {
			// getInt returns 0 for a missing key, so only an explicit "add" of 1 turns on
			// selection mode.
			checkPage = bundle.getInt("add");
		}
		TypeFaceSetter.setTypeFaceMedium(getActivity(), txtMessageTop);
		TypeFaceSetter.setTypeFaceNormal(getActivity(), txtMessageTop1);
		db = DataBaseHandler.getInstance(getActivity());
		db.openDB();
		// Rows are read for the username held in MySharePreference, with the database opened just
		// for this read.
		documentList = db.getAllDocuments(mySharepreferences.username);
		db.closeDB();
		// Computed once from this first load; onPreExecute reads it to decide whether a fetch also
		// shows a blocking progress dialog.
		noDocumentInDB = documentList.size() == 0;
		activityMadarek = new ActivityMadarek();
		txtAddfile = (TextView) view.findViewById(R.id.txtAddFile);
		TypeFaceSetter.setTypeFace(getActivity(), txtAddfile);
		lstFirstPageMadarek = (ListView) view.findViewById(R.id.lst_first_page_madarek);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						if (!swiped) {
							swiped = true;
							callGetMadareksWebService();
						}
					}
				});
		// An empty result switches to the blank layout and fetches at once without a pull, so
		// swiped stays false while the spinner runs.
		if (documentList.size() > 0) {
			adapter = new DocumentAdapter(getActivity(), documentList);
			lstFirstPageMadarek.setAdapter(adapter);
		} else {
			llList.setVisibility(View.GONE);
			llBlank.setVisibility(View.VISIBLE);
			callGetMadareksWebService();
		}
		pageWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		pageHeight = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
		txtAddfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				((ActivityMadarek) getActivity()).showImageDialog();
			}
		});
		lstFirstPageMadarek.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In selection mode the tapped document goes back to the activity. Otherwise its
				// id, fileName, date, provider, fileExchange and "for" (also the provider) are
				// packed for the download view.
				if(checkPage==1){
					((ActivityMadarek)getActivity()).setIntentResponse(documentList.get(position));  
				} else{
					Fragment fragment = new FragmentDownloadMadarek();
					Bundle bundle = new Bundle();
					bundle.putInt("id", documentList.get(position).getId());
					bundle.putString("fileName", documentList.get(position)
							.getFileName());
					bundle.putString("date", documentList.get(position).getDate());
					bundle.putString("provider", documentList.get(position)
							.getProvider());
					bundle.putString("fileExchange", documentList.get(position)
							.getFileExchanged());
					bundle.putString("for", documentList.get(position).getProvider());
					fragment.setArguments(bundle);
					gotoFragmentDownload(fragment);
				}
				
			}
		});

		return view;
	}
	/**
	 * Puts a newly added document at the top of the list, first giving the list its adapter when
	 * it was loaded empty, and shows the list.
	 */
	public void refreshList(Document document){
		// Index 0 puts the newest document first; only the in-memory list changes, not the
		// database.
		documentList.add(0, document);
		if (adapter == null) {
			adapter = new DocumentAdapter(getActivity(), documentList);
			lstFirstPageMadarek.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
		setVisible();
	}

	/**
	 * Only the fragment's arguments reach displayView; the fragment object itself is not used
	 * further.
	 */
	public void gotoFragmentDownload(Fragment fragment) {
		((ActivityMadarek)getActivity()).displayView(10, false,
				fragment.getArguments());

	}

	/**
	 * Replaces documentList instead of mutating it, and the click listener reads the field at tap
	 * time, so positions match the new adapter's rows.
	 */
	private void updateList() {
		db = DataBaseHandler.getInstance(getActivity());
		db.openDB();
		documentList = db.getAllDocuments(mySharepreferences.username);
		db.closeDB();
		adapter = new DocumentAdapter(getActivity(), documentList);
		lstFirstPageMadarek.setAdapter(adapter);
		setVisible();
	}

	/**
	 * Changes visibility only while the blank layout is showing, so repeated calls have no further
	 * effect.
	 */
	public void setVisible() {
		if (llBlank.getVisibility() == View.VISIBLE) {
			llBlank.setVisibility(View.GONE);
			llList.setVisibility(View.VISIBLE);
		}
	}

	private void callGetMadareksWebService() {
		// The spinner is switched on before the task starts, so the stopRefreshing call in
		// onPostExecute always finds it on.
		if (InternetConnection.checkInternetConnection(getActivity())) {
			swipeRefreshLayout.setRefreshing(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mGetDocumentInformationAsync = new GetDocumentInformationAsync();
				mGetDocumentInformationAsync.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
			} else {
				mGetDocumentInformationAsync = new GetDocumentInformationAsync();
				mGetDocumentInformationAsync.execute();
			}
		} else {
			Toast.makeText(getActivity(), R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT)
					.show();
			stopRefreshing(); // a swipe's spinner and flag, so the next swipe tries again
		}
	}

	public class GetDocumentInformationAsync extends
			AsyncTask<Void, Void, Response> {
		ProgressDialog progressDialog;
		String Username, Password, LastUpdate;
		int Profile_id, Debug;
		/**
		 * Volatile because onCancelled writes it on the main thread and doInBackground reads it on
		 * the worker thread.
		 */
		private volatile boolean run = true;
		private boolean fragmentNotVisible;

		@Override
		protected void onCancelled() {
			run = false;
			super.onCancelled();
		}

		/**
		 * Called from onStop; once set, onPostExecute skips all UI and database work for this
		 * task.
		 */
		public void FragmentNotVisible(boolean notVisible) {
			this.fragmentNotVisible = notVisible;
			if (notVisible && progressDialog != null) {
				progressDialog.dismiss();

			}
		}

		@Override
		protected void onPreExecute() {
			// A blocking dialog appears only when the first load found no documents; otherwise the
			// spinner alone shows progress.
			if (noDocumentInDB) {
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage(getString(R.string.getInfoWait));
				progressDialog.show();
			}
		}

		@Override
		protected Response doInBackground(Void... arg0) {
			Response response = null;
			if (run) {
				response = RequestManager.getDocumentInformation();
			}
			return response;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			if (!fragmentNotVisible) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Only code "1" with a non-empty list changes anything. Each document is updated
				// if its id is already in the "document" table and added otherwise. For example,
				// with id 4 stored and ids 4 and 7 returned, 4 is updated and 7 is added, and then
				// the list is reloaded. Code "-1" shows the alert dialog, and a null result or any
				// other code is ignored.
				if (result != null && result.getResponseCode().equals("1")) {
					List<Document> documents = (List<Document>) result
							.getResponseDescription();
					if (documents != null && documents.size() > 0) {

						DataBaseHandler db = DataBaseHandler
								.getInstance(getActivity());
						db.openDB();
						for (int i = 0; i < documents.size(); i++) {
							if (db.selectId("document", documents.get(i)
									.getId())) {
								db.updateDocument(documents.get(i));
							} else {
								db.addDocument(documents.get(i));
							}
						}
						db.closeDB();

						updateList();
					}
				} else if (result != null && result.getResponseCode().equals("-1")) {
					MyAlertDialog.ShowDialogBox();
				}
			}
			// Runs even when the fragment is not visible, so a later pull can start a new fetch.
			stopRefreshing();
		}
	}
	private void stopRefreshing() {
		// A pull gesture turns the spinner on by itself, so this check holds after a pull as well
		// as after callGetMadareksWebService starts a fetch; swiped is cleared only together with
		// the spinner.
		if (swipeRefreshLayout.isRefreshing()) {
			this.swiped = false;
			swipeRefreshLayout.setRefreshing(false);
		}
	}

}
