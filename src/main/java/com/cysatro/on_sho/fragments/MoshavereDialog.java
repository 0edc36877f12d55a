/*
 * Shows the message thread of one consultation from the local database and lets the user send a
 * new message, optionally with a document picked in another activity. The arguments bundle
 * supplies the consultation, profile and section values; the thread is read through
 * DataBaseHandler and shown by setAdapter. Tapping send checks the text and the connection, starts
 * a sendConsultationToNet task, then redraws the list and clears the inputs. The task reads the
 * shared message and docId fields and reloads the thread on success. onActivityResult fills docId
 * and the filename label, and onStop cancels a pending send.
 */
package com.cysatro.on_sho.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysatro.on_sho.ActivityMadarek;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.adapter.MoshavareDialogAdapter;
import com.cysatro.on_sho.classes.MoshavereDialogTo;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.tools.MyAlertDialog;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.RequestManager;
import com.cysatro.on_sho.webservice.Response;

import java.util.ArrayList;

public class MoshavereDialog extends Fragment {

	private TextView txtFilename, txtSectionName, txtProfileName, txtFor;
	private EditText edtMessage;
	private ImageView imgAddDoc, imgSend;
	private ListView lstMessages;
	/**
	 * adapter shows moshavereDialogTos through setAdapter; adapter1 is built from a fresh database
	 * read right after a send tap.
	 */
	private MoshavareDialogAdapter adapter, adapter1;
	/**
	 * message is written by the send click and read later by doInBackground, so the task sends the
	 * text captured at the last tap.
	 */
	private String medicalSectionName, profileName, message;
	/**
	 * docId stays 0 until onActivityResult stores a picked document's id, and the send click sets
	 * it back to 0.
	 */
	private int docId, consultationId, profileId , medicalId;
	/**
	 * Holds the latest send task; onStop cancels it and onPostExecute checks its cancelled flag.
	 */
	private sendConsultationToNet mSendConsultionToNet;
	private RequestManager manager;
	private ArrayList<MoshavereDialogTo> moshavereDialogTos;
	/**
	 * Obtained through getInstance; every read here is wrapped in openDB and closeDB.
	 */
	private DataBaseHandler dbHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_moshavere_dialog, container,
				false);

		moshavereDialogTos = new ArrayList<MoshavereDialogTo>();

		Bundle bundle = this.getArguments();
		// The "consultationId" argument keys both the database reads and the message sent to the
		// server.
		consultationId = bundle.getInt("consultationId");
		medicalSectionName = bundle.getString("medicalSectionName");
		profileName = bundle.getString("profile");
		profileId = bundle.getInt("profileId");
		medicalId = bundle.getInt("medicalSectionId");

		txtFilename = (TextView) view.findViewById(R.id.dialog_filename);
		txtSectionName = (TextView) view.findViewById(R.id.dialog_section);
		txtProfileName = (TextView) view.findViewById(R.id.dialog_profile);
		txtFor = (TextView) view.findViewById(R.id.dialog_for);
		lstMessages = (ListView) view.findViewById(R.id.dialog_list);
		imgAddDoc = (ImageView) view.findViewById(R.id.dialog_add);
		imgSend = (ImageView) view.findViewById(R.id.dialog_send);
		edtMessage = (EditText) view.findViewById(R.id.dialog_message);

		TypeFaceSetter.setTypeFace(getActivity(), txtProfileName);
		TypeFaceSetter.setTypeFace(getActivity(), txtSectionName);
		TypeFaceSetter.setTypeFace(getActivity(), txtFor);
		TypeFaceSetter.setTypeFace(getActivity(), txtFilename);
		TypeFaceSetter.setTypeFace(getActivity(), edtMessage);

		txtSectionName.setText(medicalSectionName);
		txtProfileName.setText(profileName);

		// load the stored dialog of this consultation
		dbHandler = DataBaseHandler.getInstance(getActivity());
		dbHandler.openDB();
		moshavereDialogTos = dbHandler.getConsultationDialog(consultationId);
		dbHandler.closeDB();

		// With an empty thread no adapter is set, so the list stays blank until a send reloads it.
		if (moshavereDialogTos.size() > 0) {
			setAdapter();
		}

		imgSend.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				message = edtMessage.getText().toString();
				// Three characters or fewer, for example "abc", only show a toast; "abcd" goes on
				// to the send path.
				if (message.length() <= 3) {
					Toast.makeText(getActivity(),
							R.string.questionCharacterCountMustBeMoreThanthree,
							Toast.LENGTH_LONG).show();
				} else if (message != null) {

					dbHandler.openDB();
					dbHandler.getConsultationDialog(consultationId);
					dbHandler.closeDB();

					if (InternetConnection.checkInternetConnection(getActivity())){
						
						// From API 11, executeOnExecutor with THREAD_POOL_EXECUTOR lets this task
						// run alongside other AsyncTasks; older versions use plain execute.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
							mSendConsultionToNet = new sendConsultationToNet();
							mSendConsultionToNet.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
						}else{
						mSendConsultionToNet = new sendConsultationToNet();
							mSendConsultionToNet.execute();
							}
					}
					else {
						Toast.makeText(getActivity(),
								R.string.INTERNET_CONNECTION_FAIL,
								Toast.LENGTH_SHORT).show();
					}
					
					
					// This read runs right after the task starts, not after it ends, so it shows
					// what the database holds at tap time; a successful send reloads the list
					// again in onPostExecute.
					dbHandler.openDB();
					ArrayList<MoshavereDialogTo> tos = dbHandler.getConsultationDialog(consultationId);
					dbHandler.closeDB();
					adapter1 = new MoshavareDialogAdapter(getActivity(),
							tos);
					lstMessages.setAdapter(adapter1);
					lstMessages.setSelection(tos.size() - 1);
					edtMessage.setText("");
					txtFilename.setText("");
					// Resetting docId after a send means the next message carries no attachment
					// unless a document is picked again; the started send keeps its own copy.
					docId = 0;

				} else {
					Toast.makeText(getActivity(),
							getString(R.string.null_message), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		imgAddDoc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendIntent();
			}
		});

		return view;
	}

	/**
	 * Sends the current message, docId and consultationId; on response code "1" the thread is reloaded
	 * from the database, on "-1" an alert is shown, and any other code shows a failure toast.
	 */
	public class sendConsultationToNet extends AsyncTask<Void, Void, Response> {
		/**
		 * Built with the fragment's activity when the task object is created, so the task must be
		 * created while the fragment is attached.
		 */
		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		// the attachment picked when the send was tapped; the click then clears the fragment's docId
		private final int docId = MoshavereDialog.this.docId;
		/**
		 * Cleared in onCancelled; doInBackground tests it once before the request and returns null
		 * when it is false.
		 */
		private volatile boolean run = true;

		@Override
		protected void onCancelled() {

			run = false;
			progressDialog.dismiss();
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(getString(R.string.send_request));
			// Not cancellable, so the user cannot close it while the request runs; onPostExecute
			// or onCancelled closes it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Response doInBackground(Void... arg0) {
			Response response = null;
			if (run) {
				// The manager field is replaced with a new RequestManager on each send.
				manager = new RequestManager();
				response = manager.sendMessage(getActivity(), message, docId,
						consultationId);
			}
			return response;
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			// When onStop has cancelled the fragment's current task, the result is dropped and no
			// view is touched.
			if (!mSendConsultionToNet.isCancelled()) {
				if (progressDialog.isShowing())
					progressDialog.hide();
				// Response codes are compared as strings, so "1" and "-1" must match exactly.
				if (result.getResponseCode().equals("1")) {

					// get data from db for show in our array
					dbHandler.openDB();
					moshavereDialogTos = dbHandler.getConsultationDialog(consultationId);
					dbHandler.closeDB();
					setAdapter();
					Toast.makeText(getActivity(),
							getString(R.string.success_message),
							Toast.LENGTH_SHORT).show();
				} else if (result.getResponseCode().equals("-1")) {
					MyAlertDialog.ShowDialogBox();
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.cant_send_request),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onStop() {
		// Null when no send has been tapped yet; cancel(true) also asks AsyncTask to interrupt the
		// background thread.
		if(mSendConsultionToNet != null){
			mSendConsultionToNet.cancel(true);
		}
		super.onStop();
	}

	/**
	 * Rebuilds the adapter from moshavereDialogTos and scrolls to its last entry, so callers fill
	 * that list first.
	 */
	public void setAdapter() {

		adapter = new MoshavareDialogAdapter(getActivity(), moshavereDialogTos);

		lstMessages.setAdapter(adapter);
		lstMessages.setSelection(moshavereDialogTos.size() - 1);
	}

	/**
	 * Opens ActivityMadarek with extra "add" set to 1 and request code 0; the picked document
	 * comes back through onActivityResult.
	 */
	public void sendIntent() {
		final Intent in = new Intent(getActivity(), ActivityMadarek.class);
		in.putExtra("add", 1);
		startActivityForResult(in, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the presence of a returned intent decides whether docId and the label change; each
		// extra is applied on its own if present.
		if (data != null) {
			Bundle bundle = data.getExtras();
			if (data.hasExtra("docId")) {
				docId = bundle.getInt("docId");
			}
			if (data.hasExtra("filename")) {
				// An empty filename shows the noName string rather than a blank label, while any
				// docId returned with it is still kept.
				if (!bundle.getString("filename").equals("")) {
					txtFilename.setText(bundle.getString("filename"));
				} else {
					txtFilename.setText(R.string.noName);
				}
			}
		}
	}
}
