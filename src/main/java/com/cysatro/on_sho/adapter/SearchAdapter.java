/*
 * Lists content items, either as search results or as an author's items, and opens the full item
 * when a row is tapped. Each constructor keeps the fragment it is given, so only one of
 * searchFragment and authorFragment is set, and that choice decides where the article links back
 * to and whether author details appear. fill binds the title, text, Persian date, counts, video
 * marker, like state and images. Tapping a row saves its position in shared G fields, which the
 * pager reads to restore the list's scroll position.
 */
package com.cysatro.on_sho.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.cysatro.on_sho.ActivityAuthor;
import com.cysatro.on_sho.ActivitySearch;
import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.calender.MyPersianConvertor;
import com.cysatro.on_sho.classes.CustomHomeTo;
import com.cysatro.on_sho.customDialog.DialogSignIn;
import com.cysatro.on_sho.customview.CircleImageView;
import com.cysatro.on_sho.fragments.AuthorFragment;
import com.cysatro.on_sho.fragments.FullArticleFragment;
import com.cysatro.on_sho.fragments.SearchFragment;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.WebserviceUrl;

import java.util.ArrayList;

public class SearchAdapter extends ArrayAdapter<CustomHomeTo> {

    private ArrayList<CustomHomeTo> arrayList;
    private DialogSignIn dialogSignIn;
    private PreferencesManager preferencesManager;
    private SearchFragment searchFragment;
    private AuthorFragment authorFragment;
    private Context context;
    int widthPixels;


    /**
     * Built for a search page. authorFragment stays null here, so rows always show the author's
     * name and picture.
     */
    public SearchAdapter(SearchFragment fragment, ArrayList<CustomHomeTo> arrayList, DialogSignIn dialogSignIn) {
        super(fragment.getActivity(), R.layout.adapter_search, arrayList);
        this.arrayList = arrayList;
        this.context = fragment.getActivity();
        searchFragment = fragment;
        preferencesManager = new PreferencesManager(this.context);
        this.dialogSignIn = dialogSignIn;
    }

    /**
     * Built for an author page. Rows hide the author details only while the current activity is
     * ActivityAuthor.
     */
    public SearchAdapter(AuthorFragment fragment, ArrayList<CustomHomeTo> arrayList, DialogSignIn dialogSignIn) {
        super(fragment.getActivity(), R.layout.adapter_search, arrayList);
        this.arrayList = arrayList;
        this.context = fragment.getActivity();
        authorFragment = fragment;
        preferencesManager = new PreferencesManager(this.context);
        this.dialogSignIn = dialogSignIn;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomHomeTo item = getItem(position);
        ViewHolder holder;

        // Rows are inflated through the shared G.inflater only when no recycled view is given;
        // otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            convertView = G.inflater.inflate(R.layout.adapter_search, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.fill(item);

        return convertView;
    }

    private class ViewHolder {

        LinearLayout mainLayout, laySearchCounter;
        LinearLayout layAuthorCounter;
        ImageView imgImage, imgHasVideo;
        TextView txtTitle, txtText, txtDate, txtType;
        TextView txtAuthorNameAndFamily;
        CircleImageView imgProfile;
        TextView txtCommentsCount2, txtLikeIcon2, txtLikeCount2;

        /**
         * Finds the row views once per inflated row, applies typefaces, and stores the screen
         * width in the adapter's widthPixels field.
         */
        public ViewHolder(View view) {

            mainLayout = (LinearLayout) view.findViewById(R.id.mainSearchLayout);
            laySearchCounter = (LinearLayout) view.findViewById(R.id.laySearchCounter);
            imgImage = (ImageView) view.findViewById(R.id.imgSearch);
            imgHasVideo = (ImageView) view.findViewById(R.id.imageHasVideo);
            txtTitle = (TextView) view.findViewById(R.id.sTitle);
            imgProfile = (CircleImageView) view.findViewById(R.id.imgAuthor);
            txtAuthorNameAndFamily = (TextView) view.findViewById(R.id.txtAuthorName);
            txtText = (TextView) view.findViewById(R.id.txtContentSearch);
            txtDate = (TextView) view.findViewById(R.id.searchDate);
            layAuthorCounter = (LinearLayout) view.findViewById(R.id.layAuthorCounter);
            txtCommentsCount2 = (TextView) view.findViewById(R.id.txt_commentsCount2);
            txtLikeIcon2 = (TextView) view.findViewById(R.id.txt_LikeIcon2);
            txtLikeCount2 = (TextView) view.findViewById(R.id.txt_LikeCount2);

            TypeFaceSetter.setTypeFace(context, txtTitle);
            TypeFaceSetter.setTypeFaceMedium(context, txtAuthorNameAndFamily);
            TypeFaceSetter.setTypeFace(context, txtText);
            TypeFaceSetter.setTypeFaceMedium(context, txtType);
            TypeFaceSetter.setTypeFace(context, txtDate);
            TypeFaceSetter.setTypeFaceByekan(context, txtCommentsCount2);
            TypeFaceSetter.setTypeFaceByekan(context, txtLikeCount2);

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            widthPixels = metrics.widthPixels;
        }

        public void fill(CustomHomeTo item) {

            txtTitle.setText(item.getTitle());
            txtText.setText(item.getContent());
            txtDate.setText(MyPersianConvertor.persianDate(item.getDate()));
            // Counts arrive as strings and must parse as integers. A count of zero or less shows
            // nothing, so "0" gives an empty label and "12" gives "12".
            txtLikeCount2.setText(Integer.parseInt(item.getLikeCount()) > 0 ? item.getLikeCount() : "");
            txtCommentsCount2.setText(Integer.parseInt(item.getCommentCount()) > 0 ? item.getCommentCount() : "");

            if (item.hasVideo())
                imgHasVideo.setVisibility(View.VISIBLE);
            else
                imgHasVideo.setVisibility(View.GONE);


            // show whether the signed-in user liked this content
            if (null == item.getMyLike() || "-1".equals(item.getMyLike()) || "".equals(item.getMyLike())
                    || !preferencesManager.getSignIn())
                txtLikeIcon2.setBackgroundResource(R.drawable.like_off);
            else if ("1".equals(item.getMyLike()))
                txtLikeIcon2.setBackgroundResource(R.drawable.like_on);


            // The listener is replaced on each fill, so a recycled row opens the item it currently
            // shows.
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both saved positions get this item's index in the adapter, found with
                    // getPosition, so the list can scroll back to it when it is shown again.
                    G.firstVisibleItemOfSearch = SearchAdapter.this.getPosition(item);
                    G.firstVisibleItemOfAuthor = SearchAdapter.this.getPosition(item);
                    FullArticleFragment fragment = new FullArticleFragment(item, dialogSignIn);
                    // The transaction runs on G.currentActivity, which must be a FragmentActivity
                    // for the cast to succeed.
                    FragmentTransaction tr = ((FragmentActivity) G.currentActivity).getSupportFragmentManager().beginTransaction();
                    tr.setCustomAnimations(R.anim.slide_up_fade_in, R.anim.slide_up_fade_out, R.anim.slide_down_fade_in, R.anim.slide_down_fade_out);
                    // The container, and the fragment the article links back to, depend on the
                    // current activity: the author fragment in ActivityAuthor, the search fragment
                    // in ActivitySearch.
                    if (G.currentActivity instanceof ActivityAuthor) {
                        fragment.setAuthorFragment(authorFragment);
                        tr.replace(R.id.frame_container_article, fragment);
                    } else if (G.currentActivity instanceof ActivitySearch) {
                        fragment.setSearchFragment(searchFragment);
                        tr.replace(R.id.frame_container_search, fragment);
                    }
                    // Adding the transaction to the back stack lets Back pop the article and
                    // return to the list.
                    tr.addToBackStack(fragment.getTag());
                    tr.commit();


                }
            });


            // skipMemoryCache makes Picasso bypass its memory cache for the content image, and the
            // placeholder shows until the image loads.
            Picasso.with(getContext()).load(WebserviceUrl.WebServiceImageAddressAbresalamat + item.getImage())
                    .placeholder(R.drawable.pics_placeholder).skipMemoryCache().into(imgImage);


            // Author name and picture are hidden only for an author-page adapter shown in
            // ActivityAuthor. Otherwise they are shown and filled, with the picture URL built from
            // the image base address plus the item's icon path.
            if (authorFragment != null && G.currentActivity instanceof ActivityAuthor) {
                laySearchCounter.setVisibility(View.GONE);
            } else {
                laySearchCounter.setVisibility(View.VISIBLE);
                txtAuthorNameAndFamily.setText(item.getProfileName() + " " + item.getProfileFamily());
                Picasso.with(getContext()).load(WebserviceUrl.WebServiceImageAddressAbresalamat + item.getIcon())
                        .placeholder(R.drawable.dontprofile)
                        .into(imgProfile);
            }
        }

    }

}
