/*
 * Shows a message page in one of two modes chosen by arguments. In site-page mode it shows a
 * message and a button that opens the url argument. In about-us mode it shows logos, the version
 * name and the combined about-us text. onAttach reads the arguments before the view exists;
 * onCreateView builds the view, wires each clickable image to an email, profile or web-site
 * intent, and then hides the rows the chosen mode does not use. Web links open through a chooser
 * titled "Open with".
 */
package com.cysatro.on_sho.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysatro.on_sho.R;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.tools.makeLayoutParams;

public class FragmentShowPageSite extends Fragment {
    TextView txtMessage;
    TextView txtVersionName;
    Activity activity;
    private ImageView imgEmail;
    private ImageView imgVaslab, imgMCI;
    private ImageView imgInsta;
    private TextView txtContactUs, txtTeam;
    private ImageView imgDeveloperTeam;
    boolean thisIsAboutUsFragment;
    int messageResourceId;
    String url;
    Button btnGoToSitePage;
    /**
     * Codes passed to openWebSite to pick the address, with values 0 to 3.
     */
    private final int MCI = 0, VASLAB = 1, HEALTH = 2, CYSATRO = 3;
    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        // getArguments must not be null here; a missing messageResourceId reads as 0 and a missing
        // url reads as null.
        messageResourceId = getArguments().getInt("messageResourceId");
        url = getArguments().getString("url");

        try {
            // A missing key, or any exception while reading it, leaves the fragment in site-page
            // mode.
            thisIsAboutUsFragment = getArguments().getBoolean("thisIsAboutUsFragment");

        } catch (Exception e) {
            thisIsAboutUsFragment = false;
        }


        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_show_page_site, null);
        txtMessage = (TextView) v.findViewById(R.id.textView_message);
        txtVersionName = (TextView) v.findViewById(R.id.textView_versionCode);
        imgEmail = (ImageView) v.findViewById(R.id.aboutUsEmail);
        imgVaslab = (ImageView) v.findViewById(R.id.vaslabImage);
        imgMCI = (ImageView) v.findViewById(R.id.mciImage);
        imgInsta = (ImageView) v.findViewById(R.id.aboutUsInstagram);
        txtContactUs = (TextView) v.findViewById(R.id.aboutUsContactUs);
        txtTeam = (TextView) v.findViewById(R.id.aboutUsTeam);
        imgDeveloperTeam = (ImageView) v.findViewById(R.id.aboutUsDeveloperTeam);

        // Needs a valid string resource id; in about-us mode this text is replaced further down.
        txtMessage.setText(messageResourceId);
        txtMessage.setLineSpacing(2, 2);
        TypeFaceSetter.setTypeFace(getActivity(), txtMessage);
        TypeFaceSetter.setTypeFace(getActivity(), txtContactUs);
        TypeFaceSetter.setTypeFace(getActivity(), txtTeam);

        TypeFaceSetter.setTypeFace(getActivity(), (TextView) v.findViewById(R.id.textView_click));
        TypeFaceSetter.setTypeFace(getActivity(), (TextView) v.findViewById(R.id.textView_here));
        TypeFaceSetter.setTypeFaceByekan(getActivity(), (TextView) v.findViewById(R.id.textView_versionCode));


        imgEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                sendEmail();

            }
        });
        imgInsta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openInstagram();
            }
        });

        imgMCI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openWebSite(MCI);


            }
        });


        imgVaslab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openWebSite(VASLAB);

            }
        });
        imgDeveloperTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openWebSite(CYSATRO);

            }
        });

        try {
            // Reads this app's own package info; if the lookup fails, the trace is printed and the
            // label keeps its layout text.
            txtVersionName.setText(getString(R.string.version) + " " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName + " ");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        btnGoToSitePage = (Button) v.findViewById(R.id.button_goToSitePage);
        btnGoToSitePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Reachable only in site-page mode, because the row holding this button is hidden
                // in about-us mode, so url must be set in that mode.
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });


        if (thisIsAboutUsFragment) {
            v.findViewById(R.id.linLogo).setVisibility(View.VISIBLE);
            v.findViewById(R.id.linGoTositePage).setVisibility(View.GONE);
            txtVersionName.setVisibility(View.VISIBLE);
            // The two about-us strings are joined by the platform line separator, so "A" and "B"
            // become "A\nB" on Android.
            txtMessage.setText(getString(R.string.aboutUsPart1) + System.getProperty("line.separator") + getString(R.string.aboutUsPart2));

        } else {
            v.findViewById(R.id.linLogo).setVisibility(View.GONE);
            v.findViewById(R.id.linGoTositePage).setVisibility(View.VISIBLE);
            txtVersionName.setVisibility(View.GONE);
        }
        new makeLayoutParams(getActivity()).makeItemRahkar(v, txtMessage);
        return v;
    }

    private void sendEmail() {
        // The recipient goes in EXTRA_EMAIL as a one-element array. The intent is started without
        // a chooser, so startActivity throws if no app handles it.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        emailIntent.setData(Uri.parse("support@mail.example"));
        emailIntent.setType("plain/text");
        startActivity(emailIntent);
    }

    private void openInstagram() {
        Uri uri = Uri.parse("http://instagram.com/_u/sample_account");
        Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);

        // Restricting the intent to that app package makes startActivity throw
        // ActivityNotFoundException when the app is not installed, which leads to the fallback
        // below.
        instagramIntent.setPackage("com.instagram.android");

        try {
            startActivity(instagramIntent);
        } catch (ActivityNotFoundException e) {
            // The fallback opens the plain profile address with whichever handler the user picks.
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/sample_account")), "Open with"));
        }
    }

    private void openWebSite(int value) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A value outside the four constants leaves the intent without data, but the chooser still
        // opens.
        switch (value) {
            case MCI:
                intent.setData(Uri.parse("http://www.operator.example/"));
                break;
            case VASLAB:
                intent.setData(Uri.parse("http://partner.example/"));
                break;
            case HEALTH:
                intent.setData(Uri.parse("http://health.service.example/"));
                break;
            case CYSATRO:
                intent.setData(Uri.parse("http://developer.example/"));
                break;
        }
        // createChooser shows the picker even when a default app is set for the address.
        startActivity(Intent.createChooser(intent, "Open with"));
    }


}
