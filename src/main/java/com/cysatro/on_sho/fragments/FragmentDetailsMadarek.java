/*
 * Uploads one picked image as a document and shows it before sending. onAttach keeps the host
 * activity, onCreate reads the saved credentials and decodes the image at the "imagePath"
 * argument, and onCreateView shows that bitmap next to fields for a name and a provider and a date
 * label. Tapping the date label opens a Persian calendar dialog whose choice is kept in date as a
 * Gregorian string. Confirming builds a Document and runs UploadDocumentsAsync, which maps the
 * server's integer reply to navigation, a toast or an alert. setDb writes a document record to the
 * local database for a positive id.
 */
package com.cysatro.on_sho.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysatro.on_sho.ActivityMadarek;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.calender.CivilDate;
import com.cysatro.on_sho.calender.DateConverter;
import com.cysatro.on_sho.calender.PersianDate;
import com.cysatro.on_sho.classes.Document;
import com.cysatro.on_sho.classes.Profile;
import com.cysatro.on_sho.customDialog.DialogCalender;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.MyAlertDialog;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.DocumentUploader;
import com.cysatro.on_sho.webservice.InternetConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class FragmentDetailsMadarek extends Fragment {

    /**
     * Assigned in onAttach, which the framework calls before onCreate, so it is set before any
     * view exists.
     */
    public ActivityMadarek activityMadarek;
    public PersianDate persianDate;
    PreferencesManager pm;
    Bitmap bitmap;
    FragmentMadarek fragmentMadarek;
    /**
     * date is shared state: showCalendarDialog writes it, the confirm click reads it or fills it
     * from the label, and setDb stores it.
     */
    String imagePath, fileName, date, For, provider;
    String username,profileId, password;
    HashMap<String, String> userProfile;
    TextView txtDate, txt1, txtConfirmUpload;
    EditText edtFileName, edtFor;
    ImageView imgMadarek1;
    Profile profile;
    DataBaseHandler db;
    Document document;
    DialogCalender dialogCalender;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        pm = new PreferencesManager(getActivity());
        userProfile = pm.userDetails();

        ((ActivityMadarek) getActivity()).setFragment(this);
        // Only the three keys below are picked out of the preference map; a missing key leaves its
        // field null, and a null profileId makes Integer.parseInt throw when the user confirms.
        for (Map.Entry<String, String> entry : userProfile.entrySet()) {
            if (entry.getKey().equals("username")) {
                username = entry.getValue();
            } else if (entry.getKey().equals("password")) {
                password = entry.getValue();
            } else if (entry.getKey().equals("profileId")) {
                profileId = entry.getValue();
            }
        }

        // setDb opens this shared handler before each write and closes it after.
        db = DataBaseHandler.getInstance(getActivity());
        document = new Document();


        // The fragment must be created with arguments holding "imagePath"; the same path later
        // becomes the uploaded document's file name.
        imagePath = (String) getArguments().get("imagePath");

        // Decoding once here lets a recreated view reuse the bitmap; a missing file or undecodable
        // data leaves bitmap null, and the image view then shows nothing.
        try {
            bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(imagePath)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_madarek_second, container, false);

        imgMadarek1 = (ImageView) view.findViewById(R.id.imgMadarek1);

        edtFileName = (EditText) view.findViewById(R.id.edtFileName);
        TypeFaceSetter.setTypeFace(getActivity(), edtFileName);

        txtDate = (TextView) view.findViewById(R.id.txtDate1);
        TypeFaceSetter.setTypeFace(getActivity(), txtDate);

        edtFor = (EditText) view.findViewById(R.id.edtFor);
        TypeFaceSetter.setTypeFace(getActivity(), edtFor);

        txtConfirmUpload = (TextView) view.findViewById(R.id.txtConfirmUpload);
        TypeFaceSetter.setTypeFace(getActivity(), txtConfirmUpload);

        txt1 = (TextView) view.findViewById(R.id.txt1);
        TypeFaceSetter.setTypeFace(getActivity(), txt1);

        txtDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showCalendarDialog();
            }
        });
        txtConfirmUpload.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                Log.i("TAG", "item Clicked");
                // A blank or whitespace-only name stops the upload with a toast, while the
                // provider may be empty.
                if (!edtFileName.getText().toString().trim().equals("")) {
                    fileName = edtFileName.getText().toString().trim();
                    // the Gregorian date picked in the calendar; with none picked, the label's text
                    if (date == null) date = txtDate.getText().toString().trim();
                    provider = edtFor.getText().toString().trim();
                    // A fresh Document per click gives each upload its own values, since the task
                    // keeps its own reference to it.
                    document = new Document();
                    document.setFileName(imagePath);
                    document.setDate(date);
                    document.setFileExchanged(fileName);
                    document.setProvider(provider);
                    document.setFkProfileId(Integer.parseInt(profileId));

                    if (InternetConnection.checkInternetConnection(getActivity())) {
                        // From Honeycomb on, plain execute runs tasks one at a time, so the thread
                        // pool lets this upload run without waiting behind other AsyncTasks.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new UploadDocumentsAsync(getActivity(), document).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                        } else {
                            new UploadDocumentsAsync(getActivity(), document).execute();
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getActivity(), R.string.enterFileName, Toast.LENGTH_LONG).show();
                }
            }
        });
        imgMadarek1.setImageBitmap(bitmap);
        return view;
    }

    /**
     * Stores a local record only when result is 1 or more, the same threshold the upload uses for
     * success; smaller values write nothing. Here the file name is the typed name, while the
     * uploaded document carried the image path as file name and the typed name as its exchanged
     * name. Concatenating with "" turns a null field into the text "null".
     */
    public void setDb(int result) {

        if (result >= 1) {
            if (document == null) {
                document = new Document();
            }
            document.setId(result);
            document.setDate("" + date);
            document.setFileName("" + fileName);
            document.setProvider("" + provider);
            // The handler is opened just before the insert and closed right after, so no
            // connection stays open between calls.
            db.openDB();
            db.addDocument(document);
            db.closeDB();

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is any other activity.
        activityMadarek = (ActivityMadarek) activity;
    }

    /**
     * Shows a cancelable progress dialog, uploads on a background thread and then reacts on the UI
     * thread to the integer the uploader returns.
     */
    public class UploadDocumentsAsync extends AsyncTask<Void, Void, Integer> {
        ProgressDialog pd;
        DocumentUploader documentUploader;
        int profileId;
        String fileType;
        Document document;

        public UploadDocumentsAsync(Context context, Document document) {
            documentUploader = new DocumentUploader(context);
            // Keeps the document built at click time, so later changes to the fragment's document
            // field do not affect this upload.
            this.document = document;
        }

        @Override
        protected void onPreExecute() {
            // The final true makes the dialog indeterminate, a spinner with no progress value.
            pd = ProgressDialog.show(getActivity(), getActivity().getString(R.string.please_wait), getActivity().getString(R.string.upload_to_server), true);
            pd.setCancelable(true);
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    // cancel(true) may interrupt the background call, and a cancelled task gets
                    // onCancelled instead of onPostExecute, so no navigation or message follows.
                    UploadDocumentsAsync.this.cancel(true);
                }
            });
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs off the UI thread, and its return value is passed to onPostExecute.
            return documentUploader.uploadUserDocuments(document);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // 1 or more means success and switches the activity to view 8, -1 means no connection
            // and 0 shows the alert; any value below -1 ends with no feedback.
            if (result >= 1) {
                ((ActivityMadarek) getActivity()).displayView(8, false, null);
            } else if (result == -1) {
                Toast.makeText(getActivity(), R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT).show();
            } else if (result == 0) {
                MyAlertDialog.ShowDialogBox();
            }

        }
    }

    private void showCalendarDialog() {
        // The dialog starts from a new CivilDate converted to the Persian calendar.
        persianDate = DateConverter.civilToPersian(new CivilDate());
        final DialogCalender calenderDialog = new DialogCalender(getActivity(), -600, persianDate, 0);
        calenderDialog.show();
        calenderDialog.setOnSelectedDateChange(new DialogCalender.onSelectedDateChange() {

            @Override
            public void change() {

                // Closing without a selection still dismisses the dialog and leaves date and the
                // label as they were.
                if (calenderDialog.getSelectedDate() != null) {
                    persianDate = calenderDialog.getSelectedDate();
                    // The stored date is Gregorian while the label shows the Persian parts
                    // unpadded; for example year 1399, month 7, day 5 shows as "1399/7/5".
                    date = DateConverter.persianToCivil(persianDate).toString();
                    txtDate.setText(persianDate.getYear() + "/" + persianDate.getMonth() + "/" + persianDate.getDayOfMonth());
                }
                calenderDialog.dismiss();
            }
        });
    }


}
