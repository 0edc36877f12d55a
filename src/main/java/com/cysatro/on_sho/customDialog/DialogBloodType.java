/*
 * Shows a dialog for choosing a blood type from a spinner and sending it to the server. DialogUi
 * fills the spinner from the blood_types string array and shows the last update date kept in
 * preferences. When a connection is present, tapping the update image starts UpdateBloodTypeAsync
 * with the chosen entry. The task shows a progress dialog and calls RequestManager.BloodTypeUpdate
 * off the main thread. On response code "1" it writes the type to the local database for the
 * profile, stores it in currentBlood and closes the dialog. The task uses the db field set in
 * DialogUi, so it relies on the dialog having been created.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.adapter.BloodTypeAdapter;
import com.cysatro.on_sho.calender.MyPersianConvertor;
import com.cysatro.on_sho.classes.MedicalSpinerTo;
import com.cysatro.on_sho.classes.Profile;
import com.cysatro.on_sho.fragments.FragmentHomePage;
import com.cysatro.on_sho.reflection.UiController;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.RequestManager;
import com.cysatro.on_sho.webservice.Response;

import java.util.ArrayList;

public class DialogBloodType extends Dialog {
    DataBaseHandler db;
    Profile profile;
    FragmentHomePage homepage;
    int width;
    String username;
    String password;
    String currentBlood;
    String profileId;
    ProgressDialog progressDialog;
    private RequestManager requestManager;
    private PreferencesManager preferencesManager;
    /**
     * Holds the latest task; each tap replaces it with a new instance, because an AsyncTask
     * instance can run only once.
     */
    private UpdateBloodTypeAsync mUpdateBloodTypeAsync;
    private CustomProgressDialog mProgressDialog;

    public DialogBloodType(Context context, Profile profile, FragmentHomePage homePage, int width) {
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
        View v = inflater.inflate(R.layout.dialog_blood_type, null);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Six sevenths of the passed width, rounded down by integer division, as in the sibling
        // dialogs.
        LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(6 * width / 7, LinearLayout.LayoutParams.WRAP_CONTENT);
        v.findViewById(R.id.rootBlood).setLayoutParams(linParams);
        setContentView(v);
        new DialogUi(v);
    }

    /**
     * Null until an upload succeeds; it is set only in the task's success branch.
     */
    public String getBlood() {
        return currentBlood;
    }

    public class DialogUi extends UiController {
        public ImageView imgBloodUpdate;
        public TextView txtUpdateBloodDialog;
        public TextView txtLastUpdateDialogBlood;
        public TextView txtCurrentBloodtDialog;
        public Spinner spinner;
        public String[] items;

        public DialogUi(View view) {
            parseUi(view);
            items = getContext().getResources().getStringArray(R.array.blood_types);
            preferencesManager = new PreferencesManager(getContext());
            db = DataBaseHandler.getInstance(getContext());
            TypeFaceSetter.setTypeFace(getContext(), txtUpdateBloodDialog);
            TypeFaceSetter.setTypeFace(getContext(), txtLastUpdateDialogBlood);
            TypeFaceSetter.setTypeFace(getContext(), txtCurrentBloodtDialog);
            // Unlike the sugar and pressure dialogs, the date comes from preferences rather than
            // DataBaseHandler.getLastUpdate, and the success branch does not change it.
            String date = preferencesManager.getBloodTypeDate();
            if (date != null) {
                txtLastUpdateDialogBlood.setText(getContext().getString(R.string.lastUpdateDialog) + MyPersianConvertor.persianDate(date));
            } else {
                txtLastUpdateDialogBlood.setText(getContext().getString(R.string.lastUpdateDialog) + "?");
            }
            spinner = (Spinner) view.findViewById(R.id.spiner);
            final ArrayList<MedicalSpinerTo> medicalSpinerTos = new ArrayList<MedicalSpinerTo>();
            // Each item gets its array index as its id, so list position, spinner position and id
            // all agree: index 2 of blood_types is position 2 in the spinner.
            for (int i = 0; i < items.length; i++) {
                MedicalSpinerTo to = new MedicalSpinerTo();
                to.setId(i);
                to.setName(items[i]);
                medicalSpinerTos.add(to);
            }
            BloodTypeAdapter adapter = new BloodTypeAdapter(getContext(), medicalSpinerTos);
            spinner.setAdapter(adapter);
            imgBloodUpdate.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    if (InternetConnection.checkInternetConnection(getContext())) {
                        // The selected position indexes the same list the adapter was built from,
                        // so it maps straight back to the chosen entry.
                        MedicalSpinerTo to = medicalSpinerTos.get(spinner.getSelectedItemPosition());
                        // From Honeycomb on, plain execute() runs tasks one at a time on a shared
                        // serial executor. The thread pool lets this upload start without waiting
                        // behind other tasks.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            mUpdateBloodTypeAsync = new UpdateBloodTypeAsync(to);
                            mUpdateBloodTypeAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                        } else {
                            mUpdateBloodTypeAsync = new UpdateBloodTypeAsync(to);
                            mUpdateBloodTypeAsync.execute();
                        }
                    } else {
                        Toast.makeText(getContext(), R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    public class UpdateBloodTypeAsync extends AsyncTask<Void, Void, Response> {
        MedicalSpinerTo to;

        public UpdateBloodTypeAsync(MedicalSpinerTo to) {
            this.to = to;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request; the dialog is dismissed first in
            // onPostExecute, whatever the response code.
            mProgressDialog.show();
        }

        @Override
        protected Response doInBackground(Void... params) {
            requestManager = new RequestManager();
            // Runs off the main thread and sends only the type name, not its id.
            return requestManager.BloodTypeUpdate(getContext(), to.getName());
        }

        @Override
        protected void onPostExecute(Response result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            // Response codes: "1" saves and closes; "-3", "-2" and "-1" each show a toast and
            // leave the dialog open; any other code shows nothing.
            if (result.getResponseCode().equals("1")) {
                db.openDB();
                db.updateBloodGroup(profile.getId(), to.getName());
                db.closeDB();
                // Set only after the local write, so getBlood reports a type that has also been
                // stored in the database.
                currentBlood = to.getName();
                dismiss();
            } else if (result.getResponseCode().equals("-3")) {
                Toast.makeText(getContext(), "Login False", Toast.LENGTH_SHORT).show();
            } else if (result.getResponseCode().equals("-2")) {
                Toast.makeText(getContext(), "Result Null", Toast.LENGTH_SHORT).show();
            } else if (result.getResponseCode().equals("-1")) {
                Toast.makeText(getContext(), "Exception", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
