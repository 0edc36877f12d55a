/*
 * Shows a dialog for entering a blood sugar reading as a whole number. onCreate inflates the
 * layout at six sevenths of the given width and hands the view to DialogUi. DialogUi's constructor
 * shows the date of the last stored reading, then wires an update image that saves the trimmed
 * field text for the profile, and two arrows that step the value by one. The outer field
 * currentBgp is shared: the listeners write it and getBgp returns it, so it stays null until an
 * arrow or the update image sets it.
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

public class DialogBgp extends Dialog {

    DataBaseHandler db;
    /**
     * Null until a listener sets it, so the edit field filled from it in DialogUi starts with no
     * preset value.
     */
    String currentBgp;
    int weightUp;
    Profile profile;
    FragmentHomePage homepage;
    int width;
    ProgressDialog progressDialog;
    private CustomProgressDialog mProgressDialog;

    public DialogBgp(Context context, Profile profile, FragmentHomePage homePage, int width) {
        super(context);
        this.profile = profile;
        this.homepage = homePage;
        this.width = width;
        mProgressDialog = new CustomProgressDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) G.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_bgp_update, null);
        // Must come before setContentView, because the window rejects feature requests once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The width is six sevenths of the passed width, using integer division: a width of 700
        // gives 600, and 100 gives 85.
        LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(6 * width / 7, LinearLayout.LayoutParams.WRAP_CONTENT);
        v.findViewById(R.id.root).setLayoutParams(linParams);
        setContentView(v);
        // Constructing DialogUi is enough, since its constructor binds the views and attaches the
        // listeners.
        new DialogUi(v);
    }

    /**
     * Returns the last value saved or stepped, or null if there is none; the field text is not
     * read again here.
     */
    public String getBgp() {
        return currentBgp;
    }

    public class DialogUi extends UiController {
        public ImageView imgUpdateBgpDialog;
        public TextView txtUpdateBgpDialog;
        public TextView txtLastUpdateDialog;
        public ImageView imgUpBgp;
        public ImageView imgDownBgp;
        public TextView txtCurrentBgpDialog;
        public EditText edtCurrentBgp;

        public DialogUi(View view) {
            parseUi(view);
            // The shared handler is opened and closed around each use, here and in the listeners,
            // rather than being kept open.
            db = DataBaseHandler.getInstance(getContext());
            TypeFaceSetter.setTypeFaceByekan(getContext(), edtCurrentBgp);
            TypeFaceSetter.setTypeFace(getContext(), txtUpdateBgpDialog);
            TypeFaceSetter.setTypeFace(getContext(), txtCurrentBgpDialog);
            TypeFaceSetter.setTypeFace(getContext(), txtLastUpdateDialog);
            db.openDB();
            // With no stored date, a question mark is appended to the label's text from the
            // layout. Otherwise the label is rebuilt from the string resource plus the date
            // converted by MyPersianConvertor.
            if (db.getLastUpdate("blood_suger") != null) {
                txtLastUpdateDialog.setText(getContext().getString(R.string.lastUpdateDialog) + MyPersianConvertor.persianDate(db.getLastUpdate("blood_suger")));
            } else {
                txtLastUpdateDialog.setText(txtLastUpdateDialog.getText() + "?");
            }
            db.closeDB();
            edtCurrentBgp.setText(currentBgp);

            imgUpdateBgpDialog.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    // Tapping the update image keeps the trimmed text in currentBgp and stores it
                    // as a dated reading; an empty field stores nothing.
                    if (currentBgp().equals("")) {
                        Toast.makeText(G.context, R.string.fill_edt, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    currentBgp = currentBgp();
                    db.openDB();
                    db.addBloodSuger(profile.getId(), currentBgp);
                    db.closeDB();
                }
            });

            imgUpBgp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentBgp().equals("")) return; // nothing to step from yet
                	currentBgp =bgpUp(currentBgp());
                	edtCurrentBgp.setText(currentBgp);
                }
            });

            imgDownBgp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentBgp().equals("")) return;
                    // currentBgp takes the decremented value even when it is not shown: from a
                    // field holding 1 it becomes "0", while the field keeps showing 1.
                    currentBgp = bgpDown(currentBgp());
                    // values below 1 are not shown
                    if (Integer.parseInt(currentBgp) >= 1) {
                        edtCurrentBgp.setText(currentBgp);
                    }

                }
            });
        }
        public String currentBgp() {
            return edtCurrentBgp.getText().toString().trim();
        }
        /**
         * Parses the text as a decimal int and adds one, so "99" gives "100"; bgpDown subtracts
         * one in the same way.
         */
        public String bgpUp(String currentBgp){
        	int bgp = Integer.parseInt(currentBgp);
        	return String.valueOf(bgp + 1);
        }
        public String bgpDown(String currentBgp){
        	int bgp = Integer.parseInt(currentBgp);
        	return String.valueOf(bgp - 1);
        }


    }
}
