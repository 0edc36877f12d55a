/*
 * Shows one stored document's details from the fragment arguments and offers to open it locally or
 * download it. The local copy is expected at Downloads/abresalamat/ plus the file's last name
 * segment. If that copy exists, the button reads openFile and a tap opens it through FileOpen.
 * Otherwise a tap asks ActivityMadarek to download the file from url plus the document id and
 * name, and then to show its download progress. The fragment also registers itself with the host
 * activity.
 */
package com.cysatro.on_sho.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysatro.on_sho.ActivityMadarek;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.calender.MyPersianConvertor;
import com.cysatro.on_sho.tools.FileOpen;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.InternetConnection;

import java.io.File;
import java.io.IOException;

@SuppressLint("DefaultLocale")
public class FragmentDownloadMadarek extends Fragment {
    public String url = "https://docs-server.example/files/files/";


    String fileName, date, provider, For;
    TextView txtFileName, txtName2, txtDate2, txtProvider2, txtFor1, txtDate, txtProvider, txtFor, txtDownload;

    ImageView imgViewFile;
    File file;
    String downloadUrl, pureFile;
    File mFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_madarek_third, container, false);


        ((ActivityMadarek) getActivity()).setFragment(FragmentDownloadMadarek.this);
        // Expected keys are fileName, id, date, provider, for and fileExchange.
        Bundle bundle = getArguments();

        txtFileName = (TextView) view.findViewById(R.id.txtFileName);
        txtName2 = (TextView) view.findViewById(R.id.txtName2);
        txtDate2 = (TextView) view.findViewById(R.id.txtDate2);

        txtFor1 = (TextView) view.findViewById(R.id.txtFor1);
        imgViewFile = (ImageView) view.findViewById(R.id.imgViewFile);

        txtProvider2 = (TextView) view.findViewById(R.id.txtProvider2);


        TypeFaceSetter.setTypeFace(getActivity(), txtFileName);
        TypeFaceSetter.setTypeFace(getActivity(), txtName2);
        TypeFaceSetter.setTypeFace(getActivity(), txtDate2);
        TypeFaceSetter.setTypeFace(getActivity(), txtProvider2);
        TypeFaceSetter.setTypeFace(getActivity(), txtFor1);

        txtDate = (TextView) view.findViewById(R.id.txtDate);
        TypeFaceSetter.setTypeFace(getActivity(), txtDate);

        txtProvider = (TextView) view.findViewById(R.id.txtProvider1);
        TypeFaceSetter.setTypeFace(getActivity(), txtProvider);

        txtFor = (TextView) view.findViewById(R.id.txtFor);
        TypeFaceSetter.setTypeFace(getActivity(), txtFor);

        txtDownload = (TextView) view.findViewById(R.id.txtDownload);
        TypeFaceSetter.setTypeFace(getActivity(), txtDownload);

        // Without arguments, none of the fields or labels below are filled and the labels keep
        // their layout text.
        if (bundle != null) {
            fileName = bundle.getString("fileName");
            // The File is used only for getName, the last path segment of the stored name.
            file = new File(fileName);
            // Takes the text after the last dot in lower case; a name with no dot gives
            // lastIndexOf -1, so the whole name is used.
            String format = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();

            // Checked when the view is built, so the label shows openFile only for a copy already
            // on disk at that moment.
            mFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "abresalamat/" + file.getName());
            if (mFile.exists()) {
                txtDownload.setText(R.string.openFile);
            } else {
                txtDownload = (TextView) view.findViewById(R.id.txtDownload);
            }
            TypeFaceSetter.setTypeFace(getActivity(), txtDownload);
            // For id 42 and a stored name "/x/scan.jpg", the result is url followed by
            // "42/scan.jpg".
            downloadUrl = url + String.valueOf(bundle.getInt("id")).trim() + "/" + file.getName().trim();
            if (format.equals("pdf") || format.equals("png") || format.equals("jpg") || !format.equals("jpeg")) {
            }
            date = bundle.getString("date");
            provider = bundle.getString("provider");
            For = bundle.getString("for");
            txtFileName.setText(getArguments().getString("fileExchange"));
            // The stored date string is converted for display by MyPersianConvertor.persianDate.
            txtDate.setText(MyPersianConvertor.persianDate(date));
            // A missing provider or "for" argument shows as the text "null".
            txtProvider.setText("" + provider);
            txtFor.setText("" + For);
        }
        txtDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Existence is checked again at tap time, since a download may have finished after
                // the view was built.
                File mFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "abresalamat/" + file.getName());
                // Only a download needs the connection; an existing local copy opens without one.
                if (mFile.exists() || InternetConnection.checkInternetConnection(getActivity())) {
                    if (mFile.exists()) {
                        try {
                            FileOpen.openFile(getActivity(), mFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ((ActivityMadarek) getActivity()).DownloadFile(downloadUrl, file.getName());
                        ((ActivityMadarek) getActivity()).progressDownload();
                    }
                } else {
                    // Reached only when there is neither a local copy nor a connection.
                    Toast.makeText(getActivity(), R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT).show();
                }

            }
        });
        return view;
    }
}
