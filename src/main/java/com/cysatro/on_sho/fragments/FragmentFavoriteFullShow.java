/*
 * Shows one saved favorite in full, read from the local database by the "favorite_id" argument.
 * onCreateView looks up the views, sizes the main image to the screen and sets fonts. It then
 * reads the row through DataBaseHandler and fills the texts, with the date converted by
 * MyPersianConvertor. Picasso loads the main image and the author icon from
 * WebserviceUrl.WebServiceImageAddressAbresalamat plus each relative path, showing a placeholder
 * until each image arrives. The views must be found before setTypeFace and setData run, and
 * dbHandler must be set before readFromDB.
 */
package com.cysatro.on_sho.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.calender.MyPersianConvertor;
import com.cysatro.on_sho.classes.FavoriteTo;
import com.cysatro.on_sho.customview.CircleImageView;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.WebserviceUrl;

public class FragmentFavoriteFullShow extends Fragment {
    private DataBaseHandler dbHandler;
    private TextView txtTagName, txtTitle, txtShare, txtLike, txtDoctorName, txtDoctorExpertise, txtDateTime, txtMain;
    private ImageView imgMain;
    private CircleImageView imgProfile;
    /**
     * Static, so every instance shares it, and it holds whichever favorite was shown last.
     */
    private static FavoriteTo to;

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favorite_full_show, container, false);

        // Bundle.getInt returns 0 when the key is missing.
        int favoriteId = getArguments().getInt("favorite_id");

        findViewById(v);
        setTypeFace();
        // Records this fragment in the shared G.currentFragment field.
        G.currentFragment = this;
        dbHandler = DataBaseHandler.getInstance(getActivity());
        to = readFromDB(favoriteId);

        setData(to);

        return v;
    }

    private void findViewById(View v) {
        txtTagName = (TextView) v.findViewById(R.id.favorite_full_txt_tag);
        txtTitle = (TextView) v.findViewById(R.id.favorite_full_txt_title);
        txtShare = (TextView) v.findViewById(R.id.favorite_full_txt_share);
        txtLike = (TextView) v.findViewById(R.id.favorite_full_txt_like);
        txtDoctorName = (TextView) v.findViewById(R.id.favorite_full_txt_name);
        txtDoctorExpertise = (TextView) v.findViewById(R.id.favorite_full_txt_expertise);
        txtDateTime = (TextView) v.findViewById(R.id.favorite_full_txt_date);
        txtMain = (TextView) v.findViewById(R.id.favorite_full_txt_main);

        imgMain = (ImageView) v.findViewById(R.id.favorite_full_img_main);
        imgProfile = (CircleImageView) v.findViewById(R.id.favorite_full_img_icon);

        // The main image spans the screen width at a 1.35 ratio; for example a 1080 px wide screen
        // gives a height of (int)(1080 / 1.35) = 800.
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        imgMain.getLayoutParams().width = width;
        imgMain.getLayoutParams().height = (int) (width / 1.35);
    }

    private void setTypeFace() {
        TypeFaceSetter.setTypeFace(getActivity(), txtTagName);
        TypeFaceSetter.setTypeFaceMedium(getActivity(), txtDoctorName);
        TypeFaceSetter.setTypeFace(getActivity(), txtDoctorExpertise);
        TypeFaceSetter.setTypeFace(getActivity(), txtDateTime);
        TypeFaceSetter.setTypeFace(getActivity(), txtMain);
        TypeFaceSetter.setTypeFaceMedium(getActivity(), txtTitle);
    }

    /**
     * Opens the database only for this one read and closes it right after.
     */
    private FavoriteTo readFromDB(int id) {
        dbHandler.openDB();
        FavoriteTo to = dbHandler.readFavoriteById(id);
        dbHandler.closeDB();

        return to;
    }

    private void setData(FavoriteTo to) {
        // Writes the shared static field again, so it always matches what is on screen.
        FragmentFavoriteFullShow.to = to;
        txtTagName.setText(to.getCategory());
        txtTitle.setText(to.getTitle());
        txtDoctorName.setText(to.getAuthorName() + " " + to.getAuthorFamily());
        txtDoctorExpertise.setText(to.getAuthorExpertise());

        String date = getPersianDate(to.getDate());
        txtDateTime.setText(date);
        txtMain.setText(to.getContent());
        // Image paths from the database are relative and are appended to the shared base address.
        Picasso.with(getActivity()).load(WebserviceUrl.WebServiceImageAddressAbresalamat + to.getImageUrl())
                .placeholder(R.drawable.pics_placeholder).into(imgMain);
        Picasso.with(getActivity()).load(WebserviceUrl.WebServiceImageAddressAbresalamat + to.getAuthorIcon())
                .placeholder(R.drawable.pics_placeholder).into(imgProfile);
    }

    private String getPersianDate(String date) {
        return MyPersianConvertor.persianDate(date);
    }

    /**
     * Same sizing as in findViewById but with a 1.4 ratio; 1080 px wide gives (int)(1080 / 1.4) =
     * 771.
     */
    private void setImageSize(ImageView image) {
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        image.getLayoutParams().width = width;
        image.getLayoutParams().height = (int) (width / 1.4);
    }
}
