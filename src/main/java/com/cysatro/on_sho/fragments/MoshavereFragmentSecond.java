/*
 * Lets the user pick a medical section, type a question, optionally mark it private and attach a
 * document, then sends it as a new consultation. onCreateView loads the section list from the
 * local database and wires two click handlers. The attach handler opens ActivityMadarek for a
 * result, and onActivityResult keeps the returned document id and shows its file name. The send
 * handler checks the input, fills a CustomConsultationTo and, when online, starts
 * requestNewConsultation, which reads the _private and customTo fields set on the UI thread just
 * before it starts. The server's response code decides between switching the parent activity's
 * view, an alert dialog and a failure toast.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cysatro.on_sho.ActivityMadarek;
import com.cysatro.on_sho.ActivityMoshavere;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.adapter.MedicalSpinerAdapter;
import com.cysatro.on_sho.adapter.ProfileSpinerAdapter;
import com.cysatro.on_sho.classes.CustomConsultationTo;
import com.cysatro.on_sho.classes.MedicalSpinerTo;
import com.cysatro.on_sho.classes.ProfileSpinerTo;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.tools.MyAlertDialog;
import com.cysatro.on_sho.tools.MySharePreference;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.tools.makeLayoutParams;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.RequestManager;
import com.cysatro.on_sho.webservice.Response;

import java.util.ArrayList;

public class MoshavereFragmentSecond extends Fragment {
	/**
	 * docId stays 0 until a document comes back through onActivityResult; sectionId is overwritten
	 * on each send with the chosen section's id.
	 */
	private int sectionId, maxConsulatationId, docId;
	private String question, docName;
	private Spinner spinnerFirst;

	private EditText edtQuestion;
	private CheckBox chkPrivate;
	private TextView txtAccept, addDoc, txtAddDoc, txtPrivateMessage,
			txtFileName, MessageToast;
	private DataBaseHandler dbHandler;
	private ArrayList<MedicalSpinerTo> medicalTos;
	private ArrayList<ProfileSpinerTo> profileTos;
	private ProfileSpinerAdapter adapterProfile;
	private MedicalSpinerAdapter adapterMedical;
	private CustomConsultationTo customTo;
	private MySharePreference preferences;
	private boolean _private;
	private RequestManager requestManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		medicalTos = new ArrayList<MedicalSpinerTo>();
		profileTos = new ArrayList<ProfileSpinerTo>();

		final View view = inflater.inflate(R.layout.fragment_moshavere_second,
				container, false);

		preferences = new MySharePreference();

		spinnerFirst = (Spinner) view.findViewById(R.id.spiner_first);
		edtQuestion = (EditText) view.findViewById(R.id.question_consultion);
		chkPrivate = (CheckBox) view.findViewById(R.id.check_private);
		txtAccept = (TextView) view.findViewById(R.id.txt_accept);
		addDoc = (TextView) view.findViewById(R.id.moshavere_add_doc);
		txtAddDoc = (TextView) view.findViewById(R.id.txt_add_file_text);
		txtPrivateMessage = (TextView) view.findViewById(R.id.txt_private);
		txtFileName = (TextView) view.findViewById(R.id.txt_file_name);
		MessageToast = (TextView) view.findViewById(R.id.message_Toast);

		TypeFaceSetter.setTypeFace(getActivity(), txtAddDoc);
		TypeFaceSetter.setTypeFace(getActivity(), edtQuestion);
		TypeFaceSetter.setTypeFace(getActivity(), txtPrivateMessage);
		TypeFaceSetter.setTypeFace(getActivity(), txtFileName);
		TypeFaceSetter.setTypeFaceMedium(getActivity(), MessageToast);
		MessageToast.setLineSpacing(1.3f, 1.3f);
		MessageToast.setText(getString(R.string.moshavereMessage));

		makeLayoutParams mkl = new makeLayoutParams(getActivity());
		mkl.makeItemRahkarMoshavere(view, MessageToast);

		dbHandler = DataBaseHandler.getInstance(getActivity());
		dbHandler.openDB();
		medicalTos = dbHandler.getMedicals();
		// The value read from the database is raised by one here.
		maxConsulatationId = dbHandler.getMaxConsultationId();
		maxConsulatationId++;

		// The database is closed before the adapter is built; medicalTos already holds the rows
		// that were read.
		dbHandler.closeDB();
		adapterMedical = new MedicalSpinerAdapter(getActivity(), medicalTos);
		spinnerFirst.setAdapter(adapterMedical);
		// This initial value is replaced in the send handler by the id of the MedicalSpinerTo at
		// the selected position.
		sectionId = (int) spinnerFirst.getSelectedItemId();
		// The profile id is parsed once, when the view is created. A non-numeric preference value
		// throws NumberFormatException here.
		int profileId = Integer.parseInt(preferences.profile_id);

		txtAccept.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				customTo = new CustomConsultationTo();
				// The selected position indexes straight into medicalTos. If the medicals table is
				// empty, nothing is selected (position -1) and the question cannot be sent.
				if (spinnerFirst.getSelectedItemPosition() < 0) {
					Toast.makeText(getActivity(), R.string.cant_send, Toast.LENGTH_SHORT).show();
					return;
				}
				MedicalSpinerTo spinnerTo = medicalTos.get(spinnerFirst
						.getSelectedItemPosition());

				sectionId = spinnerTo.getId();
				question = edtQuestion.getText().toString();
				// Text shorter than three characters, such as "ab", only shows a toast and nothing
				// is sent.
				if (question.length() < 3) {
					Toast.makeText(getActivity(),
							R.string.questionCharacterCountMustBeMoreThanthree,
							Toast.LENGTH_LONG).show();
				} else {
					// The checkbox state is kept in a field because doInBackground reads it on the
					// worker thread and turns it into "1" or "0".
					_private = chkPrivate.isChecked();

					customTo.setProfileId(profileId);
					customTo.setMedicalId(sectionId);
					customTo.setMessage(question);
					customTo.setDocId(docId);

					if (InternetConnection
							.checkInternetConnection(MoshavereFragmentSecond.this
									.getActivity())) {
						// Honeycomb and later run the task on the shared thread pool; older
						// platforms have no executeOnExecutor, so they fall back to execute().
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							new requestNewConsultation()
									.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											(Void[]) null);
						} else {
							new requestNewConsultation().execute();
						}
					} else {
						Toast.makeText(
								MoshavereFragmentSecond.this.getActivity(),
								R.string.INTERNET_CONNECTION_FAIL,
								Toast.LENGTH_SHORT).show();
					}

				}
			}
		});

		addDoc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sendIntent();
			}
		});

		return view;
	}

	/**
	 * Starts the document screen with request code 0 and an "add" extra of 1; the chosen document
	 * returns through onActivityResult.
	 */
	public void sendIntent() {
		Intent in = new Intent(getActivity(), ActivityMadarek.class);
		in.putExtra("add", 1);
		startActivityForResult(in, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// getInt returns 0 when the key is absent, so a result without "docId" clears any
				// earlier attachment id.
				docId = bundle.getInt("docId");
				docName = bundle.getString("filename");

				// A non-null name shows the file-name view, with the noName text when the name is
				// empty. A null name hides the view.
				if (docName != null && !docName.equals(null)) {

					if (txtFileName.getVisibility() == View.GONE) {
						txtFileName.setVisibility(View.VISIBLE);
					}

					if (!docName.equals("")) {
						txtFileName.setText(docName);
					} else {
						txtFileName.setText(R.string.noName);
					}

				} else {
					if (txtFileName.getVisibility() == View.VISIBLE) {
						txtFileName.setVisibility(View.GONE);
					}
				}

			}
		}
	}

	/**
	 * The progress dialog is built in the constructor, so the task must be created while the
	 * fragment is attached to an activity.
	 */
	public class requestNewConsultation extends AsyncTask<Void, Void, Response> {

		ProgressDialog progressDialog;

		public requestNewConsultation() {
			progressDialog = new ProgressDialog(
					MoshavereFragmentSecond.this.getActivity());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("در حال ارسال درخواست");
			progressDialog.show();
		}

		@Override
		protected Response doInBackground(Void... arg0) {
			String value;
			Response response = null;

			if (_private)
				value = "1";
			else
				value = "0";

			// If customTo is null the task returns null, and onPostExecute treats that as a
			// failure.
			if (customTo != null) {
				requestManager = new RequestManager();
				response = requestManager.sendConsultation(
						MoshavereFragmentSecond.this.getActivity(), value,
						customTo.getProfileId(), customTo.getMedicalId(),
						customTo.getMessage(), customTo.getDocId());
			}

			return response;
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			if (progressDialog.isShowing()) {
				progressDialog.hide();
			}
			// Code "1" switches the parent ActivityMoshavere to view 8. Code "-1" shows the shared
			// alert dialog. Any other code, or a null result, shows the cant_send toast.
			if (result != null && result.getResponseCode().equals("1")) {
				((ActivityMoshavere) getActivity()).displayView(8, false, null);
			} else if (result != null && result.getResponseCode().equals("-1")) {
				MyAlertDialog.ShowDialogBox();
			} else {
				Toast.makeText(getActivity(), getString(R.string.cant_send),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
