/*
 * Shows one user's health profile (height, weight, blood type, age, gender, ideal weight range,
 * BMI, and the latest glucose and pressure readings) and charts of their recorded readings.
 * onCreate loads the profile for the "id" argument before onCreateView builds Ui, whose
 * constructor sets fonts, reads the stored login details, wires the click listeners and then fills
 * the views through updateUi. Each edit dialog gets the profile and this fragment. Its dismiss
 * listener writes the dialog's value into one view and then calls updateUi, which rereads the
 * database and overwrites every result view. Chart clicks also call updateUi first, so the lists
 * that readChartValues fills are current when the chart helpers draw them.
 */
package com.cysatro.on_sho.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.cysatro.on_sho.ActivityMain;
import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.charts.BarChartActivity;
import com.cysatro.on_sho.charts.LineChartActivity;
import com.cysatro.on_sho.classes.BloodPressure;
import com.cysatro.on_sho.classes.BloodSuger;
import com.cysatro.on_sho.classes.Profile;
import com.cysatro.on_sho.classes.Weight;
import com.cysatro.on_sho.customDialog.DialogBgp;
import com.cysatro.on_sho.customDialog.DialogBloodType;
import com.cysatro.on_sho.customDialog.DialogBp;
import com.cysatro.on_sho.customDialog.DialogHeight;
import com.cysatro.on_sho.customDialog.DialogWeight;
import com.cysatro.on_sho.reflection.UiController;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.MyAlertDialog;
import com.cysatro.on_sho.tools.MySharePreference;
import com.cysatro.on_sho.tools.TypeFaceSetter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentHomePage extends Fragment {

	/**
	 * Profile id taken from the fragment arguments; onCreate and updateUi both use it to read the
	 * profile and its health values.
	 */
	int id = 0;

	int weightCount;
	public DataBaseHandler db;
	public Profile profile;
	/**
	 * Static, so it holds the root view of the most recently built Ui; the chart helpers receive
	 * it to draw into that layout.
	 */
	public static View helpView;
	Bundle bundle;
	/**
	 * These are parallel lists: index i of weights matches index i of weightDates, and
	 * bloodPressureUp, bloodPressureDown and bloodPressureDates share indexes in the same way.
	 * readChartValues replaces them all on each call.
	 */
	List<Float> weights;
	List<Integer> bloodSugers, bloodPressureUp, bloodPressureDown;
	List<String> weightDates, bloodSugerDates, bloodPressureDates;
	private ScrollView scrollView;
	public Ui ui;
	MySharePreference mySharePreference;
	/**
	 * Set in the Ui constructor from PreferencesManager.userDetails().
	 */
	String user, pass, profileId;
	HashMap<String, String> userProfile;
    PreferencesManager pm;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_homepage, container, false);

		G.currentFragment = this;
		// updateUi runs inside this call and needs the db and id that onCreate has already set,
		// since a fragment's onCreate runs before onCreateView.
		ui = new Ui(rootView);
		Log.i("TAG", "ui ejra shod");
		ui.updateUi();
		// This is assigned after Ui is built, but the chart listeners only read scrollView when
		// clicked, and by then it is set.
		scrollView = (ScrollView) rootView.findViewById(R.id.scrolHealth);
		return rootView;
	}

    @Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mySharePreference = new MySharePreference();
        // One shared handler instance; every read in this class wraps its queries in openDB and
        // closeDB.
        db = DataBaseHandler.getInstance(getActivity());
		// With no arguments getArguments() is null and getInt throws NullPointerException. A
		// missing "id" key yields 0.
		bundle = getArguments();
		id = bundle.getInt("id");

		db.openDB();
		// This profile object is what the dialogs receive; updateUi replaces it with a fresh read
		// each time.
		profile = db.getProfile(id);
		db.closeDB();
	}

	/**
	 * Reads the recorded weights, blood sugar and pressure readings into the lists the charts draw;
	 * updateUi calls it, so a chart shows what was just recorded.
	 */
	void readChartValues() {
		weights = new ArrayList<Float>();
		weightDates = new ArrayList<String>();
		bloodSugerDates = new ArrayList<String>();
		bloodPressureDates = new ArrayList<String>();
		bloodSugers = new ArrayList<Integer>();
		bloodPressureDown = new ArrayList<Integer>();
		bloodPressureUp = new ArrayList<Integer>();
		db.openDB();
		// All three reading lists are looked up by mySharePreference.username, not by the profile
		// id.
		List<Weight> weightChartYvals = db.getAllweights(mySharePreference.username);
		List<BloodSuger> bloodChartYvals = db.getAllBloodSugers(mySharePreference.username);
		List<BloodPressure> bloodPressures = db.getAllBloodPressures(mySharePreference.username);
		db.closeDB();

		// weights and weightDates are filled from the same list, so their entries line up one to
		// one.
		for (Weight weight : weightChartYvals) {
			weights.add(weight.getWeight());
		}

		for (Weight weight : weightChartYvals) {
			weightDates.add(weight.getDate());
		}
		for (BloodSuger bloodSuger : bloodChartYvals) {
			bloodSugerDates.add(bloodSuger.getDate());
		}
		for (BloodPressure bloodPressure : bloodPressures) {
			bloodPressureDates.add(bloodPressure.getDate());
		}
		for (BloodSuger suger : bloodChartYvals) {
			// Readings are stored as strings. A value that is not an integer makes parseInt throw,
			// and updateUi then stops before any view changes.
			bloodSugers.add(Integer.parseInt(suger.getSugerValue()));
		}
		for (BloodPressure pressure : bloodPressures) {
			// The upper value, the lower value and the date of one reading land at the same index
			// in their three lists.
			bloodPressureUp.add(Integer.parseInt(pressure.getPressureValueUp()));
		}
		for (BloodPressure pressure : bloodPressures) {
			bloodPressureDown.add(Integer.parseInt(pressure.getPressureValueDown()));
		}
	}

	/**
	 * Holds the layout's views as public fields. The constructor calls parseUi(view) before any
	 * field is used, because every font and listener call below dereferences them.
	 */
	public class Ui extends UiController {
		public LinearLayout linCharts;

		public TextView txtAge;
		public TextView txtAgeResult;
		public TextView txtWeight;
		public ImageView imgBMI;
		public TextView txtBGP;
		public ImageView imgBloodGlocuse;
		public TextView txtBloodPressure;
		public ImageView imgBloodPressure;
		public TextView txtBloodType;
		public TextView txtBloodTypeResult;
		public TextView txtWeightRetio;
		public TextView txtWeightRetioResult;
		public TextView txtWeightIdeal;
		public TextView txtWeightIdealResult;
		public TextView txtWeightChart;
		public TextView txtBgpChart;
		public TextView txtBpChart;

		public ImageView imgHeight;
		public ImageView imgWeightUpdate;
		public ImageView imgBGPUpdate;
		public ImageView imgBloodPressureUpdate;

		public TextView txtGenderResult;
		public TextView txtHeight;
		public TextView txtHeightResultNum;
		public TextView txtHeightResult;
		public TextView txtWeightResult;
		public TextView txtWeight1;
		public TextView txtWeightResultNum;
		public TextView txtWeight2;
		public TextView txtBGPResultNum;
		public TextView txtBGPResult;
		public TextView txtBloodPressureResult;
		public TextView txtBloodPressureResultNum;

		public TextView txtEtelatePezeshki;
		
		public LineChart lineChart;
		public LineChart lineChart2;
		public BarChart barChart;
		
		DialogBgp dialogBgp;
		DialogBp dialogBp;
		public Ui(View view) {
			parseUi(view);
			helpView = view;
			userProfile = new HashMap<String, String>();
			TypeFaceSetter.setTypeFace(getActivity(),txtAge);
			TypeFaceSetter.setTypeFace(getActivity(),txtWeight);
			TypeFaceSetter.setTypeFace(getActivity(),txtWeightRetio);
			TypeFaceSetter.setTypeFace(getActivity(),txtWeightIdeal);
			TypeFaceSetter.setTypeFace(getActivity(),txtEtelatePezeshki);
			TypeFaceSetter.setTypeFace(getActivity(),txtBloodType);
			TypeFaceSetter.setTypeFace(getActivity(),txtHeightResult);
			TypeFaceSetter.setTypeFace(getActivity(),txtHeight);
			TypeFaceSetter.setTypeFace(getActivity(),txtWeight2);
			TypeFaceSetter.setTypeFace(getActivity(), txtWeightResult);
			TypeFaceSetter.setTypeFace(getActivity(), txtBloodPressure);
			TypeFaceSetter.setTypeFace(getActivity(), txtBloodPressureResult);
			TypeFaceSetter.setTypeFace(getActivity(), txtBGP);
			TypeFaceSetter.setTypeFace(getActivity(), txtBGPResult);
			TypeFaceSetter.setTypeFace(getActivity(), txtBgpChart);
			TypeFaceSetter.setTypeFace(getActivity(), txtWeightChart);
			TypeFaceSetter.setTypeFace(getActivity(), txtBpChart);
			// Result views get the Byekan face, and label views get the face from setTypeFace.
			TypeFaceSetter.setTypeFaceByekan(getActivity(),txtAgeResult);
			TypeFaceSetter.setTypeFaceByekan(getActivity(),txtBloodTypeResult);
			TypeFaceSetter.setTypeFaceByekan(getActivity(),txtWeightRetioResult);
			TypeFaceSetter.setTypeFaceByekan(getActivity(),txtGenderResult);
			TypeFaceSetter.setTypeFaceByekan(getActivity(),txtWeightIdealResult);
			TypeFaceSetter.setTypeFaceByekan(getActivity(),txtHeightResultNum);
			TypeFaceSetter.setTypeFaceByekan(getActivity(), txtWeightResultNum);
			TypeFaceSetter.setTypeFaceByekan(getActivity(), txtBloodPressureResultNum);
			TypeFaceSetter.setTypeFaceByekan(getActivity(), txtBGPResultNum);

            pm = new PreferencesManager(getActivity());
            userProfile = pm.userDetails();
            // "username" and "password" go to user and pass. The value of any other key goes to
            // profileId, so if there are several other keys, the last one that HashMap iteration
            // reaches wins.
            for (Map.Entry<String, String> mapProfile : userProfile.entrySet()) {
                if (mapProfile.getKey().equals("username")) {
                    user = mapProfile.getValue();
                }else if (mapProfile.getKey().equals("password")){
                    pass = mapProfile.getValue();
                }else
                    profileId = mapProfile.getValue();

            }
			// Each reading has two entry points: the update icon and the result icon open the same
			// dialog (weight through imgWeightUpdate and imgBMI, pressure and glucose likewise).
			imgBGPUpdate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					setDialogBPG();
				}
			});
			imgBloodPressureUpdate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					setDialogBp();
				}
			});
			imgWeightUpdate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					setDialogWeight();
				}
			});
			txtBloodTypeResult.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setDialogBlood();
				}
			});
			imgHeight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setDialogHeight();
				}
			});
			imgBMI.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setDialogWeight();
				}
			});
			imgBloodPressure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setDialogBp();
				}
			});
			imgBloodGlocuse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setDialogBPG();
				}
			});
			txtWeightChart.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Refreshes the chart lists from the database before they are passed to the
					// chart.
					ui.updateUi();
					linCharts.setVisibility(View.VISIBLE);
					barChart.setVisibility(View.GONE);
					lineChart.setVisibility(View.VISIBLE);
						// The two line-chart listeners pass the same lists and differ in the final
						// flag (false here, true for glucose) and in how they scroll.
						LineChartActivity.setLineView(helpView, weightCount, 0, weights, bloodSugers, weightDates, bloodSugerDates, false);
					Log.i("TAG", "updateUi work");
					// Scrolls so the chart block, which follows the health rows, comes into view.
					scrollView.scrollTo(0, scrollView.getBottom());
				}
			});
			txtBgpChart.setOnClickListener(new View.OnClickListener() {
				
				@Override
				@SuppressLint("NewApi")
				public void onClick(View arg0) {
					ui.updateUi();
					linCharts.setVisibility(View.VISIBLE);
					barChart.setVisibility(View.GONE);
					lineChart.setVisibility(View.VISIBLE);
					LineChartActivity.setLineView(helpView, weightCount, 0, weights, bloodSugers, weightDates, bloodSugerDates, true);
					// Unlike the weight listener, this one checks scrollView for null before
					// scrolling.
					if (scrollView != null){
						scrollView.fullScroll(View.FOCUS_DOWN);
					}

				}
			});
			txtBpChart.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					ui.updateUi();
					linCharts.setVisibility(View.VISIBLE);
					lineChart.setVisibility(View.GONE);
					barChart.setVisibility(View.VISIBLE);
					// The bar chart draws the upper and lower pressure values against
					// bloodPressureDates, index by index.
					BarChartActivity.setBarView(helpView, bloodPressureUp, bloodPressureDown, bloodPressureDates);
					if (scrollView != null){
						scrollView.fullScroll(View.FOCUS_DOWN);
					}

				}
			});
		}


        /**
         * The profile is reloaded from the database on every call, so each dialog's saved change
         * is seen by later dialogs; the result views show its stored values.
         */
        public void updateUi() {
				// Fetches the shared handler again, so this method does not depend on the field's
				// earlier value.
				db=DataBaseHandler.getInstance(getActivity());
				// readChartValues opens and closes the database itself, so it runs before this
				// method's own openDB block rather than inside it.
				readChartValues();
				db.openDB();
				profile = db.getProfile(id);
				String[] values = db.getHealthValues(id); // height, weight, bloodType, age, sex
				db.closeDB();
			// The mobile number is shown as the user name in the host activity. The cast requires
			// the host to be ActivityMain.
			String username = profile.getMobile();

			((ActivityMain)getActivity()).setUserName(username);

			// "?" marks a missing value and is shown as is; any other value is rounded to one
			// decimal place.
			txtHeightResultNum.setText(returnRoundedValue(values[0]));
			txtWeightResultNum.setText(returnRoundedValue(values[1]));
			txtBloodTypeResult.setText(values[2]);
			// the newest glucose and pressure readings, as their dialogs give them
			int last = bloodSugers.size() - 1;
			// With no readings, last is -1 and "?" is shown instead of calling get.
			txtBGPResultNum.setText(last < 0 ? "?" : String.valueOf(bloodSugers.get(last)));
			last = bloodPressureUp.size() - 1;
			txtBloodPressureResultNum.setText(last < 0 ? "?" : bloodPressureUp.get(last) + " / " + bloodPressureDown.get(last));
			txtAgeResult.setText(values[3]);
			// "m" takes gender name 0 from the resource array; any other value except "?" takes
			// name 1.
			txtGenderResult.setText(values[4].equals("?") ? "?" : getResources().getStringArray(R.array.gender_types)[values[4].equals("m") ? 0 : 1]);
			String[] ideal = getIdealWeight(values[0]);
			// ideal[0] is null only when the height is "?", so the BMI below also needs a height.
			// Example: a weight of 70 and a height of 175 give 70 / 1.75² = 22.857…, which is
			// shown as "22.9".
			txtWeightIdealResult.setText(ideal[0] == null ? "?" : ideal[0] + " - " + ideal[1]);
			// BMI: weight in kg over the square of the height in metres
			txtWeightRetioResult.setText(ideal[0] == null || values[1].equals("?") ? "?"
					: roundValue(Double.parseDouble(values[1]) / Math.pow(Double.parseDouble(values[0]) / 100, 2)));

		}




		/**
		 * The display width is passed to the dialog for its own sizing. The value set on dismiss
		 * is then overwritten by updateUi with the stored blood type.
		 */
		public void setDialogBlood() {//===blood type result

			@SuppressWarnings("deprecation")
			int pageWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
			final DialogBloodType dialogBlood = new DialogBloodType(getActivity(), profile, FragmentHomePage.this, pageWidth);
			// With a transparent window background, only the dialog's own layout is visible.
			dialogBlood.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialogBlood.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface arg0) {
					// A null or empty blood type shows "?" until updateUi replaces it.
					if (dialogBlood.getBlood() != null && !dialogBlood.getBlood().equals("")) {
						txtBloodTypeResult.setText(dialogBlood.getBlood());
					} else {
						txtBloodTypeResult.setText("?");
					}
					ui.updateUi();
				}
			});
			dialogBlood.show();
		}

		public void setDialogHeight() {//===Height result
			@SuppressWarnings("deprecation")
			int pageWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
			final DialogHeight dialogHeight = new DialogHeight(getActivity(), profile, FragmentHomePage.this, pageWidth);
			dialogHeight.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialogHeight.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface arg0) {
					// updateUi immediately replaces this text with the rounded stored height, so
					// the database value is what stays on screen.
					txtHeightResultNum.setText(dialogHeight.getHeight().toString().trim());
					ui.updateUi();
				}
			});
			dialogHeight.show();
		}

		public void setDialogBPG() {//===blood glucose result
			@SuppressWarnings("deprecation")
			int pageWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
			// Kept in a field rather than a final local so the dismiss listener can read it; each
			// call replaces the previous dialog.
			dialogBgp = new DialogBgp(getActivity(), profile, FragmentHomePage.this, pageWidth);
			dialogBgp.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialogBgp.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface arg0) {
					txtBGPResultNum.setText(dialogBgp.getBgp());
					ui.updateUi();
				}
			});
			dialogBgp.show();
		}

		public void setDialogBp() {//===BP result
			@SuppressWarnings("deprecation")
			int pageWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
			dialogBp = new DialogBp(getActivity(), profile, FragmentHomePage.this, pageWidth);
			dialogBp.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialogBp.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface arg0) {
					// As with the other dialogs, updateUi then rewrites this view from the newest
					// stored reading.
					txtBloodPressureResultNum.setText(dialogBp.getBp());
					ui.updateUi();
				}
			});
			dialogBp.show();
		}

		public void setDialogWeight() {//===weight result
			@SuppressWarnings("deprecation")
			int pageWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
			final DialogWeight dialogWeight = new DialogWeight(getActivity(), profile, FragmentHomePage.this, pageWidth);
			dialogWeight.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialogWeight.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface arg0) {
					txtWeightResultNum.setText(dialogWeight.getWeight().toString().trim());
					ui.updateUi();
				}
			});
			dialogWeight.show();
		}
	}

	/**
	 * Delegates to MyAlertDialog.ShowDialogBox without using any fragment state.
	 */
	public void showUserInvalidDialog() {
		MyAlertDialog.ShowDialogBox();
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	// Weight range for a BMI of 18.5 to 24.9 at the given height in cm
	private String[] getIdealWeight(String height) {
		// Both entries stay null when the height is "?", and updateUi checks for that.
		String[] ranges = new String[2];
		if (!height.equals("?")) {
			// The height is cut to whole centimetres before squaring. Example: 175.6 becomes 175,
			// and 175·175 = 30625, so the range is 30625·18.5/10000 = 56.656 ("56.7") to
			// 30625·24.9/10000 = 76.256 ("76.3").
			int mHeight = (int) Float.parseFloat(height);
			ranges[0] = String.valueOf(roundValue(mHeight * mHeight * 18.5d / 10000d));
			ranges[1] = String.valueOf(roundValue(mHeight * mHeight * 24.9d / 10000d));

		}

		return ranges;
	}

	/**
	 * "?" passes through unchanged. "72.46" becomes "72.5", and "70.0" becomes "70".
	 */
	private String returnRoundedValue(String s) {
		if (!s.equals("?")) {
			double value = Double.parseDouble(s);
			s = roundValue(value);
		}
		return s;
	}

	private String roundValue(Double value) {
		// The pattern "#.#" keeps at most one decimal and drops a trailing zero. DecimalFormat
		// built this way uses the default locale's symbols, so the decimal separator follows the
		// device locale.
		return new DecimalFormat("#.#").format(value);
	}

	/**
	 * Rounds up to the next half: "3.2" gives "3.5", "3.7" gives "4", and "3.5" stays "3.5". A
	 * whole number such as "3.0" has a fraction of 0, which is below 0.5, so it also becomes
	 * "3.5".
	 */
	private String rounding(String s) {
		float mValue = Float.parseFloat(s);
		int mInt = (int) mValue;
		float ashar = mValue - mInt;
		if (ashar < 0.5f) {
			ashar = 0.5f;
		} else if (ashar > 0.5f) {
			ashar = 1f;
		}
		// After the adjustment above, ashar is always 0.5 or 1, so exactly one of these branches
		// runs. The 1 case casts to int so that no ".0" is printed.
		if (ashar == 0.5f) {
			s = String.valueOf(mInt + ashar);
		} else if (ashar == 1f) {
			s = String.valueOf((int) (mInt + ashar));
		}
		return s;

	}

}
