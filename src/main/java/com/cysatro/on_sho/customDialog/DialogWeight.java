/*
 * Shows a dialog where the user views and edits one profile's weight. Building the view loads the
 * stored weight and its last update date from DataBaseHandler into the inner DialogUi. DialogUi's
 * buttons step the value by one or save it to the database. The outer field currentWeight is
 * shared with DialogUi and holds the last value read from the field or produced by a step, and
 * getWeight returns it.
 */
package com.cysatro.on_sho.customDialog;

import android.annotation.SuppressLint;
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
import com.cysatro.on_sho.tools.TypeFaceSetter;

public class DialogWeight extends Dialog {

	String password, username;
	ProgressDialog progressDialog;
	Profile profile;
	String profileId, currentWeight;
	DataBaseHandler db;
	FragmentHomePage homepage;
	/**
	 * Width in pixels that the dialog is sized against; the content root takes six sevenths of it.
	 */
	int width;
	private CustomProgressDialog mProgressDialog;

	int weightUp;

	public DialogWeight(Context context, Profile profile, FragmentHomePage fragment, int width) {
		super(context);
		this.profile = profile;
		this.homepage = fragment;
		this.width = width;
		mProgressDialog = new CustomProgressDialog(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) G.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_weight_update, null);
		// Window features must be requested before setContentView adds content, so this call stays
		// ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Integer division rounds down: a width of 1080 gives 6480 / 7 = 925 pixels, and the
		// height follows the content.
		LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(width * 6 / 7, LinearLayout.LayoutParams.WRAP_CONTENT);
		v.findViewById(R.id.root).setLayoutParams(linParams);
		setContentView(v);
		// Built only for its side effects: its constructor binds the views, fills them and
		// attaches every click listener.
		new DialogUi(v);
	}	

	public class DialogUi extends UiController {
		// Fields are bound by name through parseUi
		public TextView txtUpdateWeightDialog;
		public TextView txtCurrentWeightDialog;
		public EditText edtCurrentWeight;
		public ImageView imgUpdateDialog1;
		public ImageView imgUp, imgDown;
		public TextView txtLastUpdateDialog;
		public LinearLayout linRoot;

		public DialogUi(View view) {
			super();
			// Must come first, because every view field below stays null until parseUi has bound
			// it.
			parseUi(view);

			db = DataBaseHandler.getInstance(getContext());
			TypeFaceSetter.setTypeFace(getContext(), txtUpdateWeightDialog);
			TypeFaceSetter.setTypeFace(getContext(), txtCurrentWeightDialog);
			TypeFaceSetter.setTypeFaceByekan(getContext(), edtCurrentWeight);
			TypeFaceSetter.setTypeFace(getContext(), txtLastUpdateDialog);
			db.openDB();
			// the field starts with the profile's stored weight, or empty when none is stored
			currentWeight = db.getHealthValues(profile.getId())[1];
			edtCurrentWeight.setText(currentWeight.equals("?") ? "" : currentWeight);
			// A null date from getLastUpdate means no update is recorded, and the label then ends
			// in a question mark instead of a converted Persian date.
			String date = db.getLastUpdate("weight");
			db.closeDB();
			if (date != null)
				txtLastUpdateDialog.setText(getContext().getString(R.string.lastUpdateDialog) + MyPersianConvertor.persianDate(date));
			else
				txtLastUpdateDialog.setText(getContext().getString(R.string.lastUpdateDialog) + "?");
			// Re-reads the field, so the placeholder "?" becomes "" here: with no stored weight,
			// getWeight returns an empty string rather than the placeholder.
			currentWeight = currentWeight();
			imgUpdateDialog1.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// keeps the typed weight, stores it on the profile, which the dashboard shows,
					// and adds it to the weight chart's entries; an empty field stores nothing
					if (currentWeight().equals("")) {
						Toast.makeText(G.context, R.string.fill_edt, Toast.LENGTH_SHORT).show();
						return;
					}
					currentWeight = currentWeight();
					// Both writes use the trimmed text inside one open/close pair, and the dialog
					// stays open afterwards.
					db.openDB();
					db.updateWeight(profile.getId(), currentWeight);
					db.addWeight(profile.getId(), currentWeight);
					db.closeDB();
				}
			});

			imgUp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the field again instead of using currentWeight, so hand-typed edits
					// are respected; an empty field is left as it is.
					if (currentWeight().equals("")) return;
					// Example: "70" gives "71.0", because the sum is a float formatted by
					// String.valueOf. The text must be a number that Float.parseFloat accepts.
					currentWeight = weightUp(currentWeight());
					edtCurrentWeight.setText(currentWeight);
				}
			});

			imgDown.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (currentWeight().equals("")) return;
					currentWeight = weightDown(currentWeight());					

					// This button never lowers the field below 1: "1.5" yields 0.5, which is not
					// shown, and the field keeps "1.5".
					if (Float.parseFloat(currentWeight) >= 1) {
						edtCurrentWeight.setText(currentWeight);						
					}

				}
			});
		}

		/**
		 * Trimmed text of the weight field. Every listener reads it fresh, so an empty or blank
		 * field gives "".
		 */
		public String currentWeight() {
			return edtCurrentWeight.getText().toString().trim();
		}

		public String weightUp(String currentWeight) {

				return String.valueOf(Float.parseFloat(currentWeight) + 1);
		}

		public String weightDown(String currentweight) {

			return String.valueOf(Float.parseFloat(currentweight) - 1);
		}
	}

	/**
	 * Returns whatever currentWeight last held, which can differ from the field if the user typed
	 * without pressing a button.
	 */
	public String getWeight(){
		
		return currentWeight;
	}
	
}
