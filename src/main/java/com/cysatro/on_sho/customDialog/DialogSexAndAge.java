/*
 * Collects gender, a Persian-calendar birth year, height and weight in a dialog. The first tap on
 * the confirm image only reveals the form; later taps validate the input and start an AsyncTask
 * that sends the values to the server. When the server returns code "1" with a nonzero id in its
 * description, the values are stored through DataBaseHandler and the IDismissUpdateDialog callback
 * closes the dialog. Other codes show a toast or an alert, and the dialog stays open.
 */
package com.cysatro.on_sho.customDialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.adapter.MedicalSpinerAdapter;
import com.cysatro.on_sho.calender.MyPersianConvertor;
import com.cysatro.on_sho.classes.MedicalSpinerTo;
import com.cysatro.on_sho.classes.SexAndAgeTo;
import com.cysatro.on_sho.interfaces.IDismissUpdateDialog;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.tools.MyAlertDialog;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.RequestManager;
import com.cysatro.on_sho.webservice.Response;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DialogSexAndAge extends Dialog {

	private Context context;
	private ImageView imgTaeed;
	private TextView txtTitle, txtHeightDialog, txtWeightDialog, txtAgeDialog,
			txtSexDialog;
	private Spinner spnSex, spnAge;
	private EditText edtHeight, edtWeight;
	private MedicalSpinerAdapter ageAdapter, genderAdapter;
	private ArrayList<MedicalSpinerTo> ageTos, genderTos;
	private String[] genderItems, values;
	private DataBaseHandler dbHandler;
	/**
	 * Called only after a successful save in onPostExecute.
	 */
	private IDismissUpdateDialog dialog;
	private sendAgeAndSexValues mSendAgeAndSexValues;
	private boolean formShown = false;
	private LinearLayout llMain;

	public DialogSexAndAge(Context context, IDismissUpdateDialog dialog) {
		super(context);
		this.context = context;
		this.dialog = dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater li = (LayoutInflater) G.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = li.inflate(R.layout.dialog_check_age_sex, null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		dbHandler = new DataBaseHandler(context);

		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(
				metric.widthPixels * 7 / 9,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The content is 7/9 of the screen width, for example 1080 * 7 / 9 = 840 pixels.
		setContentView(view, linParams);

		llMain = (LinearLayout) view.findViewById(R.id.ll_check_sex_age);
		txtTitle = (TextView) view.findViewById(R.id.txt_check_sex_age);
		imgTaeed = (ImageView) view.findViewById(R.id.img_check_sex_age);
		txtSexDialog = (TextView) view.findViewById(R.id.txt_sex_dialog);
		txtHeightDialog = (TextView) view.findViewById(R.id.txt_height_dialog);
		txtWeightDialog = (TextView) view.findViewById(R.id.txt_weight_dialog);
		txtAgeDialog = (TextView) view.findViewById(R.id.txt_age_dialog);

		spnSex = (Spinner) view.findViewById(R.id.spn_sex_check_sex_age);
		spnAge = (Spinner) view.findViewById(R.id.spn_Age_check_sex_age);

		edtHeight = (EditText) view.findViewById(R.id.edt_height_check_sex_age);
		edtWeight = (EditText) view.findViewById(R.id.edt_weight_check_sex_age);

		TypeFaceSetter.setTypeFace(context, txtTitle);
		TypeFaceSetter.setTypeFace(context, edtHeight);
		TypeFaceSetter.setTypeFace(context, edtWeight);
		TypeFaceSetter.setTypeFace(context, txtSexDialog);
		TypeFaceSetter.setTypeFace(context, txtHeightDialog);
		TypeFaceSetter.setTypeFace(context, txtWeightDialog);
		TypeFaceSetter.setTypeFace(context, txtAgeDialog);

		genderTos = new ArrayList<MedicalSpinerTo>();
		ageTos = new ArrayList<MedicalSpinerTo>();
		genderItems = view.getResources().getStringArray(R.array.gender_types);
		// Fills genderTos and ageTos before the adapters below are built over them.
		setValues();

		genderAdapter = new MedicalSpinerAdapter(context, genderTos);
		spnSex.setAdapter(genderAdapter);
		ageAdapter = new MedicalSpinerAdapter(context, ageTos);
		spnAge.setAdapter(ageAdapter);

		// Slot order is 0 birth year, 1 gender, 2 height, 3 weight, which is the order
		// onPostExecute reads back.
		values = new String[4];

		imgTaeed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String stheight, stweight, stgender;
				int age;
				// formShown makes the first tap only run the slide-down and fade-in of llMain. Every
				// tap after that submits.
				if (!formShown) {
					formShown = true;
					// Moves llMain down by its own height while fading alpha to 1.
					// onAnimationStart first sets alpha 0 and makes it visible, so it fades in
					// from hidden.
					llMain.animate().translationY(llMain.getHeight())
							.alpha(1.0f).setDuration(500)
							.setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationStart(Animator animation) {
									super.onAnimationStart(animation);
									llMain.setAlpha(0.0f);
									llMain.setVisibility(View.VISIBLE);
								}
							});
				} else {
					// Connectivity is checked here and again in runSexAndAgeAsync and
					// doInBackground. If it fails here, only the toast is shown.
					if (InternetConnection.checkInternetConnection(context)) {
						stheight = edtHeight.getText().toString();
						stweight = edtWeight.getText().toString();
						// Age spinner ids are years (see setValues), so age holds the selected
						// birth year, not an age.
						age = ageTos.get(spnAge.getSelectedItemPosition())
								.getId();
						// Gender ids are indices into gender_types: index 0 sends "m" and any
						// other index sends "f".
						if (genderTos.get(spnSex.getSelectedItemPosition())
								.getId() == 0) {
							stgender = "m";
						} else {
							stgender = "f";
						}
						if (stheight == null || stheight.equals("")) {
							Toast.makeText(context,
									"لطفا قد را وارد کنید", Toast.LENGTH_SHORT)
							.show();
							return;
						}
						if (stweight == null || stweight.equals("")) {
							Toast.makeText(context,
									"لطفا وزن را وارد کنید",
									Toast.LENGTH_SHORT).show();
							return;
						}
						int height = Integer.parseInt(stheight);
						int weight = Integer.parseInt(stweight);

						// Bounds are inclusive: 100 to 230 for height and 20 to 500 for weight.
						// The raw strings, not the parsed ints, are what gets sent.
						if (height < 100 || height > 230) {
							Toast.makeText(context,
									R.string.height_range, Toast.LENGTH_SHORT)
							.show();
							return;
						}
						if (weight < 20 || weight > 500) {
							Toast.makeText(context,
									R.string.weight_range, Toast.LENGTH_SHORT)
							.show();
							return;
						}
						values[1] = stgender;
						values[0] = String.valueOf(age);
						values[2] = stheight;
						values[3] = stweight;

						runSexAndAgeAsync(values);
					} else {
						Toast.makeText(getContext(),
								R.string.INTERNET_CONNECTION_FAIL,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * Gender ids run from 0 up to the array length. The converted current date is parsed as one
	 * integer and used as the year. The year list runs from that year minus 15 down to 1290,
	 * newest first. For example, 1400 gives 1385, 1384, …, 1290, which is 96 entries.
	 */
	public void setValues() {
		for (int i = 0; i < genderItems.length; i++) {
			MedicalSpinerTo to = new MedicalSpinerTo();
			to.setId(i);
			to.setName(genderItems[i]);
			genderTos.add(to);
		}
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		Calendar calendar = Calendar.getInstance();
		String mDate = MyPersianConvertor.justPersianDate(dateFormat
				.format(calendar.getTime()));
		int nowDate = Integer.parseInt(mDate);
		nowDate = nowDate - 15;
		for (int i = nowDate; i >= 1290; i--) {
			MedicalSpinerTo to = new MedicalSpinerTo();
			to.setId(i);
			to.setName(i + "");
			ageTos.add(to);
		}
	}

	/**
	 * Shows a progress dialog before the request and dismisses it after any result, including
	 * null. The request runs off the main thread and the result is handled on it.
	 */
	public class sendAgeAndSexValues extends AsyncTask<String, Void, Response> {

		private ProgressDialog progressDialog;
		private volatile boolean run = true;
		private RequestManager requestManager;
		private String[] values = new String[4];
		private SexAndAgeTo to;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context
					.getString(R.string.send_request_server));
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Response doInBackground(String... params) {
			requestManager = new RequestManager();
			to = new SexAndAgeTo();
			// Replaces the field with the same array passed from runSexAndAgeAsync, so
			// onPostExecute reads the submitted values.
			values = params;
			if (run && InternetConnection.checkInternetConnection(context)) {
				return requestManager.sendSexAndAge(context, values);
			} else {
				// A null result skips every response branch, so only the progress dialog is
				// closed.
				return null;
			}

		}

		@Override
		protected void onPostExecute(Response result) {
			if (result != null) {
				// On "1" the description carries the weight id. A value of 0 saves nothing and
				// leaves the dialog open.
				if (result.getResponseCode().equals("1")) {
					int weightId = Integer.parseInt(result
							.getResponseDescription().toString());
					if (weightId != 0) {
						// Converts the stored birth year into an age before saving.
						to.setAge(mohasebeDate(values[0]));
						to.setGender(values[1]);
						to.setHeight(values[2]);
						to.setWeight(values[3]);
						to.setWeightId(weightId);
						// The database is opened and closed around this single write.
						dbHandler.openDB();
						dbHandler.setSexAndAge(to);
						dbHandler.closeDB();
						dialog.dismissDialog();
					}

				} else if (result.getResponseCode().equals("-1")) {
					Toast.makeText(context, "Success False",
							Toast.LENGTH_SHORT).show();
				} else if (result.getResponseCode().equals("-2")) {
					MyAlertDialog.ShowDialogBox();
				} else if (result.getResponseCode().equals("-3")) {
					Toast.makeText(context, context.getString(R.string.exception),
							Toast.LENGTH_SHORT).show();
				}
			}
			if (progressDialog.isShowing())
				progressDialog.dismiss();

			super.onPostExecute(result);
		}

	}

	/**
	 * Returns the current Persian year minus the given year as text: 1400 and "1370" give "30".
	 */
	public String mohasebeDate(String value) {
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		Calendar calendar = Calendar.getInstance();
		String mDate = MyPersianConvertor.justPersianDate(dateFormat
				.format(calendar.getTime()));
		return String.valueOf(Integer.parseInt(mDate) - Integer.parseInt(value));

	}

	/**
	 * Above HONEYCOMB, the thread-pool executor lets this task run without waiting behind other
	 * serial AsyncTasks. If offline, nothing starts and nothing is shown.
	 */
	public void runSexAndAgeAsync(String[] values) {
		mSendAgeAndSexValues = new sendAgeAndSexValues();
		if (InternetConnection.checkInternetConnection(context)) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
				mSendAgeAndSexValues.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, values);
			else
				mSendAgeAndSexValues.execute(values);
		}
	}
}
