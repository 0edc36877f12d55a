/*
 * Shows a dialog for entering a blood pressure reading as two whole numbers, an upper and a lower
 * value. DialogUi shows the date of the last stored pressure. It then wires an update image that
 * saves both trimmed field values for the profile, and four arrows, a pair per field, that step a
 * value by one. The listeners write currentBpUp and currentBpDown, which getBp joins for the
 * caller.
 */
package com.cysatro.on_sho.customDialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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

public class DialogBp extends Dialog {
	/**
	 * Upper value, paired with currentBpDown; both stay null until a listener sets them.
	 */
	String currentBpUp;
	String currentBpDown;
	DataBaseHandler db;
	Profile profile;
	FragmentHomePage homepage;
	int width;
	ProgressDialog progressDialog;
	private CustomProgressDialog mProgressDialog;

	public DialogBp(Context context, Profile profile,
			FragmentHomePage homePage, int width) {
		super(context);
		this.width = width;
		this.profile = profile;
		this.homepage = homePage;
		mProgressDialog = new CustomProgressDialog(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) G.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_bp_update, null);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Six sevenths of the passed width; for example, 700 gives 600.
		LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(
				6 * width / 7, LinearLayout.LayoutParams.WRAP_CONTENT);
		v.findViewById(R.id.root).setLayoutParams(linParams);
		setContentView(v);
		// Building DialogUi binds the views and attaches every listener, as in the sibling dialogs.
		new DialogUi(v);
	}

	/**
	 * Joins the two values with " / ", for example "120 / 80". Before anything is set, string
	 * concatenation gives "null / null".
	 */
	public String getBp() {
		return currentBpUp + " / " + currentBpDown;
	}

	public class DialogUi extends UiController {
		public TextView txtUpdateBgpDialog;
		public TextView txtLastUpdateDialog;
		public ImageView imgUpBpPayin;
		public ImageView imgDownBpPayin;
		public ImageView imgUpBpBala;
		public ImageView imgDownBpBala;
		public EditText edtCurrentBpUp;
		public EditText edtCurrentBpDown;

		public TextView txtUpdateWeightDialog;
		public TextView txtCurrentWeightDialog;
		public ImageView imgUpdateBpDialog;

		public DialogUi(View view) {
			// Must run first, because the view fields below are read right after it and are not
			// assigned anywhere else in this class.
			parseUi(view);
			db = DataBaseHandler.getInstance(getContext());
			db.openDB();
			// The date is read once into a local, so a single open and close is enough. The label
			// then shows the converted date, or a question mark if there is none.
			String date = db.getLastUpdate("blood_pressure");
			db.closeDB();
			txtLastUpdateDialog.setText(getContext().getString(R.string.lastUpdateDialog)
					+ (date != null ? MyPersianConvertor.persianDate(date) : "?"));
			// The update image copies both fields and stores them as a dated reading; the arrows
			// step one value and show it. An empty field stores nothing.
			imgUpdateBpDialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both fields must be filled; if either is empty, neither value is copied and
					// nothing is stored.
					if (currentBpUp().equals("") || currentBpDown().equals("")) {
						Toast.makeText(G.context, R.string.fill_edt, Toast.LENGTH_SHORT).show();
						return;
					}
					currentBpUp = currentBpUp();
					currentBpDown = currentBpDown();
					db.openDB();
					db.addBloodPressure(profile.getId(), currentBpUp, currentBpDown);
					db.closeDB();
				}
			});
			// imgUpBpBala and imgDownBpBala step edtCurrentBpUp, and the Payin pair steps
			// edtCurrentBpDown.
			imgUpBpBala.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (currentBpUp().equals("")) return; // nothing to step from yet
					currentBpUp = bpUpBala(currentBpUp());
					edtCurrentBpUp.setText(currentBpUp);
				}
			});
			imgDownBpBala.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (currentBpUp().equals("")) return;
					// Unlike the sugar dialog, there is no lower bound here: stepping down from 0
					// shows -1.
					currentBpUp = bpDownBala(currentBpUp());
					edtCurrentBpUp.setText(currentBpUp);
				}
			});
			imgUpBpPayin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (currentBpDown().equals("")) return;
					currentBpDown = bpUpPayin(currentBpDown());
					edtCurrentBpDown.setText(currentBpDown);
				}
			});
			imgDownBpPayin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (currentBpDown().equals("")) return;
					currentBpDown = bpDownPayin(currentBpDown());
					edtCurrentBpDown.setText(currentBpDown);
				}
			});
		}

		public String currentBpUp() {
			return edtCurrentBpUp.getText().toString().trim();
		}

		public String currentBpDown() {
			return edtCurrentBpDown.getText().toString().trim();
		}

		/**
		 * Each step helper parses decimal text and returns it plus or minus one. The upper and
		 * lower pairs compute the same way, so "80" stepped down gives "79".
		 */
		public String bpUpBala(String currentBp) {
			int bpUp = Integer.parseInt(currentBp);
			return String.valueOf(bpUp + 1);
		}

		public String bpDownBala(String currentBp) {
			int bpDown = Integer.parseInt(currentBp);
			return String.valueOf(bpDown - 1);
		}

		public String bpUpPayin(String currentBp) {
			int bpUp = Integer.parseInt(currentBp);
			return String.valueOf(bpUp + 1);
		}

		public String bpDownPayin(String currentBp) {
			int bpDown = Integer.parseInt(currentBp);
			return String.valueOf(bpDown - 1);
		}
	}
}
