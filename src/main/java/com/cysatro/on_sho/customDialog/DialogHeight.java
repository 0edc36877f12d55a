/*
 * Lets the user enter a height, checks it and sends it to the server in the background, then
 * stores it locally and closes on success. DialogUi binds the views, shows the last update date
 * and validates input on click. UpdateHeightAsync performs the request and handles the response
 * code. The currentHeight field is shared: the click handler writes the normalized value, and the
 * task's success branch reads it back to update the database. getHeight returns that same field.
 */
package com.cysatro.on_sho.customDialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.calender.MyPersianConvertor;
import com.cysatro.on_sho.classes.Profile;
import com.cysatro.on_sho.fragments.FragmentHomePage;
import com.cysatro.on_sho.reflection.UiController;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.RequestManager;
import com.cysatro.on_sho.webservice.Response;

public class DialogHeight extends Dialog {

	Profile profile;
	FragmentHomePage homepage;
	int width;
	private PreferencesManager preferencesManager;
	/**
	 * The custom progress dialog is created in the constructor so that the task's onPreExecute can
	 * show it right away.
	 */
	private CustomProgressDialog mProgressDialog;
	private RequestManager requestManager;
	private UpdateHeightAsync mUpdateHeightAsync;
	String currentHeight;
	String username, password, profileId;
	ProgressDialog progressDialog;
	DataBaseHandler db;

	public DialogHeight(Context context, Profile profile,
			FragmentHomePage homePage, int screenwidth) {
		super(context);
		this.profile = profile;
		this.homepage = homePage;
		this.width = screenwidth;
		mProgressDialog = new CustomProgressDialog(context);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) G.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_height, null);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The root panel is six sevenths of the screen width; for example, 700 gives 600.
		LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(
				(width * 6 / 7), LinearLayout.LayoutParams.WRAP_CONTENT);
		v.findViewById(R.id.rootHeight).setLayoutParams(linParams);

		setContentView(v);
		// The DialogUi is built only after setContentView, from the same inflated view.
		new DialogUi(v);
	}

	public String getHeight() {
		return currentHeight;
	}

	public class DialogUi extends UiController {
		public TextView txtUpdateHeightDialog, txtCurrentHeightDialog,
				txtLastUpdateDialogHeight;
		public EditText edtCurrentHeight;
		public ImageView imgHeightUpdate;

		public DialogUi(View view) {
			// parseUi must fill the public view fields, because the lines below use them right
			// away.
			parseUi(view);

			preferencesManager = new PreferencesManager(getContext());

			db = DataBaseHandler.getInstance(getContext());

			TypeFaceSetter.setTypeFace(getContext(), txtUpdateHeightDialog);

			TypeFaceSetter.setTypeFace(getContext(), txtCurrentHeightDialog);

			TypeFaceSetter.setTypeFaceByekan(getContext(), edtCurrentHeight);

			TypeFaceSetter.setTypeFace(getContext(),
					txtLastUpdateDialogHeight);

			edtCurrentHeight.setText(currentHeight);
			// The field now holds the trimmed text of the edit box.
			currentHeight = currentHeight();

			String date = preferencesManager.getHeightDate();
			// A missing saved date shows "?" after the label instead of a converted Persian date.
			if (date != null) {
				txtLastUpdateDialogHeight.setText(getContext().getString(
						R.string.lastUpdateDialog)
						+ MyPersianConvertor.persianDate(date));
			} else {
				txtLastUpdateDialogHeight.setText(getContext().getString(
						R.string.lastUpdateDialog)
						+ "?");
			}

			imgHeightUpdate.setOnClickListener(new View.OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// Without a connection, only a toast appears and nothing is sent.
					if (InternetConnection.checkInternetConnection(getContext())) {
						// The text is trimmed first, so input made only of spaces counts as empty
						// and gives the fill-in toast.
						if (currentHeight() != null
								&& !currentHeight().equals("")) {
							// Going through Float normalizes the value; for example, "0175"
							// becomes "175.0", and that string is what gets sent and stored.
							currentHeight = String
									.valueOf(Float
											.parseFloat(currentHeight())); // to
																			// remove
																			// leading
																			// zeros
																			// from
																			// the
																			// height
																			// value
						} else {
							Toast.makeText(G.context, R.string.fill_edt,
									Toast.LENGTH_SHORT).show();
							return;
						}
						// Accepts the range 100 to 230 inclusive: "230" passes, while "99" or
						// "231" only gives the range toast.
						if (!(Float.parseFloat(currentHeight) <= 230
								&& Float.parseFloat(currentHeight) >= 100))
							Toast.makeText(G.context, R.string.height_range,
									Toast.LENGTH_SHORT).show();
						else {
							// From Honeycomb onward, the task runs on the thread pool executor
							// rather than the default serial one.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								mUpdateHeightAsync = new UpdateHeightAsync(
										currentHeight);
								mUpdateHeightAsync.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										(Void[]) null);
							} else {
								mUpdateHeightAsync = new UpdateHeightAsync(
										currentHeight);
								mUpdateHeightAsync.execute();
							}
						}
					} else
						Toast.makeText(getContext(),
								R.string.INTERNET_CONNECTION_FAIL,
								Toast.LENGTH_SHORT).show();
				}
			});

		}

		public String currentHeight() {
			return edtCurrentHeight.getText().toString().trim();
		}
	}

	public class UpdateHeightAsync extends AsyncTask<Void, Void, Response> {

		String value;

		public UpdateHeightAsync(String value) {
			this.value = value;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog.show();
		}

		@Override
		protected Response doInBackground(Void... arg0) {
			requestManager = new RequestManager();
			// Runs on a worker thread and returns the server's Response for onPostExecute.
			return requestManager.HeightUpdate(getContext(), value);
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);

			// The progress dialog is dismissed before the result is inspected, so it closes
			// whatever the code is.
			mProgressDialog.dismiss();

			// Only "1" stores the height and closes the dialog. "-3", "-2" and "-1" each show a
			// toast. Any other code does nothing and leaves the dialog open for another try.
			if (result.getResponseCode().equals("1")) {
				// The database is opened just for this update and closed right after.
				db.openDB();
				db.updateHeight(profile.getId(), currentHeight);
				db.closeDB();

				dismiss();

			} else if (result.getResponseCode().equals("-3")) {
				Toast.makeText(getContext(), "Login False", Toast.LENGTH_SHORT)
						.show();
			} else if (result.getResponseCode().equals("-2")) {
				Toast.makeText(getContext(), "Result Null", Toast.LENGTH_SHORT)
						.show();
			} else if (result.getResponseCode().equals("-1")) {
				Toast.makeText(getContext(), "Exception", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

}
