/*
 * Binds each CustomHomeTo of the home feed to a row of R.layout.adapter_home, reusing a ViewHolder
 * kept in the row's tag so that fill can redraw a recycled row. fill writes the text, pictures,
 * counts and favorite and like icons, then replaces every click handler with one that captures the
 * current item. Row and comment taps swap the home container for a FullArticleFragment or
 * CommentsFragment on the back stack. Favorite and like taps need sign-in and go through the
 * owning HomeFragment. Sharing builds text from the full article in DataBaseHandler and first
 * downloads that article through DownloadFullDescriptionInBg when the database lacks it.
 */
package com.cysatro.on_sho.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.async.DownloadFullDescriptionInBg;
import com.cysatro.on_sho.calender.MyPersianConvertor;
import com.cysatro.on_sho.classes.CustomHomeTo;
import com.cysatro.on_sho.classes.FullArticleStruct;
import com.cysatro.on_sho.customDialog.DialogSignIn;
import com.cysatro.on_sho.customview.CircleImageView;
import com.cysatro.on_sho.fragments.CommentsFragment;
import com.cysatro.on_sho.fragments.FullArticleFragment;
import com.cysatro.on_sho.fragments.HomeFragment;
import com.cysatro.on_sho.fragments.SearchFragment;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.WebserviceUrl;

import java.util.ArrayList;

/**
 * The list passed to the constructor is the adapter's backing list, so getItem and getPosition
 * resolve against the same objects the fragment holds.
 */
public class HomeAdapter extends ArrayAdapter<CustomHomeTo> {

    private boolean      status = true;
    private Context      context;
    private DataBaseHandler dbHandler;
    private SearchFragment searchFragment;
    private PreferencesManager preferencesManager;
    private String strText;
    HomeFragment fragment;
    int widthPixels;
    private ArrayList<CustomHomeTo> arrayList;
    private DialogSignIn dialogSignIn;

    /**
     * The context is taken from the fragment's activity, so the adapter must be built while the
     * fragment is attached; the database handler is fetched through getInstance with the
     * application-wide G.context.
     */
    public HomeAdapter(HomeFragment homeFragment,
                       ArrayList<CustomHomeTo> list,
                       DialogSignIn dialogSignIn) {
        super(homeFragment.getActivity(), R.layout.adapter_home, list);
        arrayList = list;
        fragment = homeFragment;
        context = homeFragment.getActivity();
        preferencesManager = new PreferencesManager(context);
        this.dialogSignIn = dialogSignIn;
        dbHandler = DataBaseHandler.getInstance(G.context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item is read before the view is chosen, because a recycled row still shows the data
        // of an earlier position until fill rewrites it.
        CustomHomeTo customHomeTo = getItem(position);
        ViewHolder viewHolder;
        // New rows are inflated without attaching to parent, and the ViewHolder is stored as the
        // tag so later recycling only needs getTag.
        if (convertView == null) {
            convertView = G.inflater.inflate(R.layout.adapter_home, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.fill(customHomeTo);
        return convertView;
    }


    /**
     * Inner, not static, class: it reads the adapter's context, preferences, fragment, dialog and
     * database handler directly, and finds each child view once per inflated row.
     */
    private class ViewHolder {
        TextView    txtTitle,
                txtAuthorNameAndFamily,
                txtText,
                txtType,
                txtDate,
                txtShare,
                txtFavorite;
        ImageView   imgImage,imgCat,hasVideo;
        CircleImageView imgProfile;
        RelativeLayout  imageLayout,rlyComment;
        LinearLayout    mainLayout;
        TextView txtCommentsCount,txtLikeCount,txtLikeIcon;

        public ViewHolder(View view) {
            mainLayout = (LinearLayout) view.findViewById(R.id.home_main_ll);
            imageLayout =   (RelativeLayout) view.findViewById(R.id.home_ll);
            imgImage =      (ImageView) view.findViewById(R.id.home_img_image);
            txtTitle =      (TextView) view.findViewById(R.id.home_title);
            imgProfile =    (CircleImageView) view.findViewById(R.id.home_img_profile);
            txtAuthorNameAndFamily =     (TextView)  view.findViewById(R.id.home_doctor_name);
            txtText =       (TextView)  view.findViewById(R.id.home_txt_text);
            txtType =       (TextView)  view.findViewById(R.id.home_content_type);
            txtDate =       (TextView)  view.findViewById(R.id.home_date);
            txtShare =      (TextView)  view.findViewById(R.id.img_share);
            txtFavorite =   (TextView)  view.findViewById(R.id.img_favorite);

            txtCommentsCount=(TextView)view.findViewById(R.id.txtCommentsCount);
            rlyComment=(RelativeLayout)view.findViewById(R.id.rlyComment);

            txtLikeCount=(TextView)view.findViewById(R.id.txtLikeCount);
            txtLikeIcon=(TextView)view.findViewById(R.id.txtLikeIcon);
            hasVideo=(ImageView)view.findViewById(R.id.imgHasVideo);
            imgCat=(ImageView)view.findViewById(R.id.imgCat);
            TypeFaceSetter.setTypeFace(context, txtTitle);
            TypeFaceSetter.setTypeFaceMedium(context, txtAuthorNameAndFamily);
            TypeFaceSetter.setTypeFace(context, txtText);
            TypeFaceSetter.setTypeFaceMedium(context,txtType);
            TypeFaceSetter.setTypeFace(context,txtDate);
            TypeFaceSetter.setTypeFaceByekan(context, txtCommentsCount);
            TypeFaceSetter.setTypeFaceByekan(context, txtLikeCount);
            // The image is sized from the screen width with a fixed ratio, e.g. 1080 px wide gives
            // a height of (int)(1080 / 1.4) = 771 px; widthPixels is stored on the adapter and
            // rewritten for each new holder.
            DisplayMetrics metrics=context.getResources().getDisplayMetrics();
            widthPixels=metrics.widthPixels;
            imgImage.getLayoutParams().width=widthPixels;
            imgImage.getLayoutParams().height=(int) (widthPixels/1.4);
        }

        public void fill(final CustomHomeTo item) {
            // fill runs on every getView call, fresh or recycled, so every view state and listener
            // below is set again for the current item.
            status=true;
            // A title left GONE is made visible again; its text is set for every item further
            // down.
            if(txtTitle.getVisibility()==View.GONE){
                txtTitle.setVisibility(View.VISIBLE);
                txtTitle.setText(item.getTitle());
            }

            // The picture is loaded only when the item has one.
            if(item.getImage() != null){
                if(imageLayout.getVisibility()==View.GONE){
                    imageLayout.setVisibility(View.VISIBLE);
                }
                Picasso.with(getContext())
                        .load(WebserviceUrl.WebServiceImageAddressAbresalamat + item.getImage())
                        .placeholder(R.drawable.pics_placeholder)
                        .into(imgImage);
            }

            // Without an icon the default profile picture shows.
            if(item.getIcon() != null){
                Picasso.with(getContext())
                        .load(WebserviceUrl.WebServiceImageAddressAbresalamat + item.getIcon())
                        .placeholder(R.drawable.dontprofile)
                        .into(imgProfile);
            }
            else if(item.getIcon() == null){
                Picasso.with(getContext()).load(R.drawable.dontprofile).into(imgProfile);
            }

            String nameFamily=item.getProfileName() + " " + item.getProfileFamily();
            txtAuthorNameAndFamily.setText(nameFamily);

            txtTitle.setText("" + item.getTitle());
            txtText.setText(item.getContent());
            txtText.setText(item.getContent());
            txtType.setText(item.getBottomTitle());
            txtDate.setText(MyPersianConvertor.persianDate(item.getDate()));


            // The category icon is requested for every item; the hint_category placeholder shows
            // while it loads.
            Picasso.with(getContext())
                    .load(WebserviceUrl.WebServiceImageAddressAbresalamat + item.getCategoryIcon())
                    .placeholder(R.drawable.hint_category)
                    .into(imgCat);

            // The favorite icon is off when the value is null, empty or "0", or when nobody is
            // signed in, and on only for "1" with a signed-in user; any other value keeps the
            // background the recycled row already had.
            if( item.getFavorite() == null ||
                    ( "".equals(item.getFavorite())) ||
                    ( "0".equals(item.getFavorite())) ||
                    !preferencesManager.getSignIn() ){
                txtFavorite.setBackgroundResource(R.drawable.favorite_off);
            } else if(( "1".equals(item.getFavorite()))){
                txtFavorite.setBackgroundResource(R.drawable.favorite_on);
            }



            if(item.hasVideo()){
                hasVideo.setVisibility(View.VISIBLE);
            }else{
                hasVideo.setVisibility(View.GONE);
            }
            txtType.setText(item.getBottomTitle());
            txtDate.setText(MyPersianConvertor.persianDate(item.getDate()));

            // Counts are parsed as integers so zero shows as an empty label, e.g. "0" gives "" and
            // "5" gives "5"; a null or non-numeric count throws NumberFormatException here.
            txtLikeCount.setText(Integer.parseInt(item.getLikeCount())>0?item.getLikeCount():"");

            txtCommentsCount.setText(Integer.parseInt(item.getCommentCount())>0?item.getCommentCount():"");


            // My-like state: null, "-1" or empty shows like_off, "1" shows like_on, and other
            // values leave the previous background.
            if( item.getMyLike() == null ||
                    ( "-1".equals(item.getMyLike())) ||
                    ( "".equals(item.getMyLike())) ){
                txtLikeIcon.setBackgroundResource(R.drawable.like_off);
            }else if(( "1".equals(item.getMyLike()))){
                txtLikeIcon.setBackgroundResource(R.drawable.like_on);
            }

            // Tapping the row opens the full article in place of the home container and pushes the
            // change onto the back stack, so Back returns to this list.
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the item's index in this adapter in shared G state before leaving the
                    // list; ArrayAdapter.getPosition gives -1 when the item is no longer in the
                    // backing list.
                    G.firstVisibleItemOfHome = getPosition(item);
                    FullArticleFragment fullFragment = new FullArticleFragment(item.getId(), dialogSignIn);
                    fullFragment.setHomeFragment(fragment);
                    FragmentManager fragmentManager = ((FragmentActivity) G.currentActivity).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // The four animations are, in order, enter, exit, pop enter and pop exit, so
                    // going back plays the slide-down pair.
                    fragmentTransaction.setCustomAnimations(
                            R.anim.slide_up_fade_in   ,
                            R.anim.slide_up_fade_out  ,
                            R.anim.slide_down_fade_in ,
                            R.anim.slide_down_fade_out);
                    fragmentTransaction.replace(R.id.frame_container_home, fullFragment);
                    fragmentTransaction.addToBackStack(fullFragment.getTag());
                    fragmentTransaction.commit();
                }
            });

            // Runs after a background download of the full article; on success it rereads the
            // article from the database and shares it the same way the share click does for an
            // article already stored.
            DownloadFullDescriptionInBg.OnFullDownloadCompleteListener doneListener=
                    new DownloadFullDescriptionInBg.OnFullDownloadCompleteListener(){
                        @Override
                        public void onDone(boolean isDone) {
                            if (isDone) {
                                dbHandler.openDB();
                                ArrayList<FullArticleStruct> fullArticle = dbHandler.getFullArticleOf(item.getId());
                                dbHandler.closeDB();

                                StringBuilder stringBuilder = new StringBuilder();
                                // Index 0 of the stored article is skipped, and any part whose
                                // text has a known MIME type by extension (e.g. a name ending in
                                // .jpg) is left out, so only plain text parts are joined with
                                // blank lines.
                                for (int i = 1; i < fullArticle.size(); i++) {
                                    if (getMimeType(fullArticle.get(i).string) == null)
                                        stringBuilder.append((fullArticle.get(i).string) + "\r\n\r\n");
                                }
                                shareFull(
                                        item.getTitle() + "\r\n\r\n" +
                                                stringBuilder.toString() + "\r\n\r\n" +
                                                context.getString(R.string.share_text_bottom) + "\r" + "\n" +
                                                G.context.getString(R.string.download_link)
                                );
                            }
                        }
                    };

            // Sharing uses the stored full article when the database has one; otherwise it
            // downloads it and shares from doneListener once the download reports success.
            txtShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    G.firstVisibleItemOfHome = getPosition(item);
                    dbHandler.openDB();
                    boolean haveFull=dbHandler.haveFullDescription(item.getId());
                    dbHandler.closeDB();
                if (haveFull){
                    dbHandler.openDB();
                    ArrayList<FullArticleStruct> fullArticle = dbHandler.getFullArticleOf(item.getId());
                    dbHandler.closeDB();

                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 1; i < fullArticle.size(); i++) {
                        if (getMimeType(fullArticle.get(i).string) == null)
                            stringBuilder.append((fullArticle.get(i).string) + "\r\n\r\n");
                    }
                    shareFull(
                            item.getTitle() + "\r\n\r\n" +
                                    stringBuilder.toString() + "\r\n\r\n" +
                                    context.getString(R.string.share_text_bottom) + "\r" + "\n" +
                                    G.context.getString(R.string.download_link)
                    );

                }else{

                    // The done listener is set on DownloadFullDescriptionInBg before the download
                    // starts, so the completion callback reaches this row's item; it is set even
                    // when there is no connection and no download starts.
                    DownloadFullDescriptionInBg.setDoneListener(doneListener);
                    if (InternetConnection.checkInternetConnection(G.context)) {
                        downloadFullDescription(item.getId());
                    } else {
                        Toast.makeText(G.currentActivity , G.context.getResources().getString(R.string.INTERNET_CONNECTION_FAIL), Toast.LENGTH_SHORT).show();
                    }
                }

                }
            });

            // Called by the download task with the outcome of a favorite change; on false it calls
            // addFavorite on the fragment again and posts the icon toggle through G.handler, so
            // the view is changed on the handler's thread rather than the callback's.
            DownloadFullDescriptionInBg.OnFavoriteChangeFailedListener favListener =
                    new DownloadFullDescriptionInBg.OnFavoriteChangeFailedListener() {
                        @Override
                        public void onChange(boolean isFav) {
                            Log.i("LOG", "-------------------- favListener : isFav : " + isFav);
                            if (!isFav) {
                                fragment.addFavorite(item);
                                G.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setBackgroundToFavoriteReverse(item, txtFavorite);
                                    }
                                });
                            }
                        }
                    };

            // Signed-out users get the sign-in dialog; signed-in users with a connection trigger
            // addFavorite and see the icon and item flag toggled at once, before any server reply.
            txtFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!preferencesManager.getSignIn()) {
                        dialogSignIn.show();
                    } else {
                        if (InternetConnection.checkInternetConnection(G.context)) {
                            fragment.addFavorite(item);
                            setBackgroundToFavoriteReverse(item, txtFavorite);
                        } else {
                            Toast.makeText(G.currentActivity , G.context.getResources().getString(R.string.INTERNET_CONNECTION_FAIL), Toast.LENGTH_SHORT).show();
                        }
                        // The failure listener is registered on every signed-in tap, with or
                        // without a connection, and after addFavorite has been called.
                        DownloadFullDescriptionInBg.setFavListener(favListener);
                    }
                }
            });

            // The like request sends 1 when the item is not liked (null, empty or "-1") and -1
            // when it is "1"; the icon and count views go to the fragment so it can update them.
            txtLikeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!preferencesManager.getSignIn()) {
                        dialogSignIn.show();
                    } else if (InternetConnection.checkInternetConnection(G.context)){
                        if( item.getMyLike() == null ||
                                ( "".equals(item.getMyLike())) ||
                                ( "-1".equals(item.getMyLike()))){
                            fragment.callLikeAsync(item, 1,txtLikeIcon,txtLikeCount);
                        }
                        else if(( "1".equals(item.getMyLike()))){
                            fragment.callLikeAsync(item,-1,txtLikeIcon,txtLikeCount);
                        }
                    }else {
                        Toast.makeText(G.context , G.context.getResources().getString(R.string.INTERNET_CONNECTION_FAIL), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The comments screen needs sign-in and a connection; the article id is passed both to
            // the constructor (through the item) and as the "articleId" argument in the Bundle.
            rlyComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!preferencesManager.getSignIn()) {
                        dialogSignIn.show();
                    } else if (InternetConnection.checkInternetConnection(G.context)){
                        G.firstVisibleItemOfHome = getPosition(item);
                        CommentsFragment commentsFragment=new CommentsFragment(item);
                        Bundle bundle=new Bundle();
                        bundle.putInt("articleId", item.getId());
                        commentsFragment.setArguments(bundle);

                        FragmentManager fragmentManager= ((FragmentActivity) G.currentActivity).getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.frame_container_home, commentsFragment);
                        fragmentTransaction.addToBackStack(commentsFragment.getTag());
                        fragmentTransaction.commit();
                        Log.i("LOG","go to Comments page");
                    }else {
                        Toast.makeText(G.context , G.context.getResources().getString(R.string.INTERNET_CONNECTION_FAIL), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Author id is parsed as an int, so a null or non-numeric id throws
            // NumberFormatException; the display name is built the same way as the label.
            txtAuthorNameAndFamily.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    G.firstVisibleItemOfHome = getPosition(item);
                    G.goToAuthorActivity(Integer.parseInt(item.getAuthorId()), item.getProfileName() + " " + item.getProfileFamily());
                }
            });

            // The profile picture opens the same author screen as the name label.
            imgProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    G.firstVisibleItemOfHome = getPosition(item);
                    G.goToAuthorActivity(Integer.parseInt(item.getAuthorId()), item.getProfileName() + " " + item.getProfileFamily());
                }
            });

        }

        /**
         * Sends the text with ACTION_SEND as text/plain, started from the adapter's context, which
         * is the fragment's activity.
         */
        private void shareFull(String fullTextToShare) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, fullTextToShare);
            context.startActivity(sharingIntent);
        }
    }


    /**
     * Maps a string's extension to a MIME type, or null when there is none, e.g. "pic.jpg" gives
     * "image/jpeg" while text with no extension gives an empty extension and so null.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Spins the view around its centre over 200 ms, from 180 to 0 degrees when boolShowText is
     * true and from 0 to 180 when false; setFillAfter keeps the final angle after the animation
     * ends.
     */
    public void rotationImage(TextView txtView , boolean boolShowText) {

        if(boolShowText) {
                RotateAnimation startAnimation = new RotateAnimation(180, 0,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
                        0.5f);
                startAnimation.setDuration(200);
                startAnimation.setFillAfter(true);
                txtView.startAnimation(startAnimation);

            }
        else {

                RotateAnimation startAnimation = new RotateAnimation(0, 180,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
                        0.5f);
                startAnimation.setDuration(200);
                startAnimation.setFillAfter(true);
                txtView.startAnimation(startAnimation);


        }
    }

    /**
     * A zero-length rotation from 180 to 0 degrees, so the view snaps back to its unrotated angle
     * with no visible motion.
     */
    public void rotateReverse(TextView txtView ){
        RotateAnimation startAnimation = new RotateAnimation(180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
                0.5f);
        startAnimation.setDuration(0);
        startAnimation.setFillAfter(true);
        txtView.startAnimation(startAnimation);

    }

    /**
     * Toggles both the icon and the item's favorite flag: null, empty or "0" become on with "1",
     * "1" becomes off with "0", and any other value leaves both unchanged.
     */
    private void setBackgroundToFavoriteReverse(CustomHomeTo item, TextView txtFavorite) {
        Log.i("LOG" , "-------------------- setBackgroundToFavoriteReverse : item.getId() : " + item.getId());
        Log.i("LOG" , "-------------------- setBackgroundToFavoriteReverse : item.getFavorite() : " + item.getFavorite());
        if(item.getFavorite() == null ||
                ( "".equals(item.getFavorite())) ||
                ( "0".equals(item.getFavorite()))){
            txtFavorite.setBackgroundResource(R.drawable.favorite_on);
            item.setFavorite("1");
        }else if(( "1".equals(item.getFavorite()))){
            txtFavorite.setBackgroundResource(R.drawable.favorite_off);
            item.setFavorite("0");
        }
    }

    /**
     * Starts DownloadFullDescriptionInBg with the article id as a string; above Honeycomb it uses
     * THREAD_POOL_EXECUTOR so it runs alongside other AsyncTasks instead of waiting on the default
     * serial executor.
     */
    public void downloadFullDescription(int articleId){
        if(InternetConnection.checkInternetConnection(G.context)) {
            DownloadFullDescriptionInBg getFull = new DownloadFullDescriptionInBg(false);
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
                getFull.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(articleId));
            } else {
                getFull.execute(String.valueOf(articleId));
            }
        }else {
            Toast.makeText(G.context,G.context.getString(R.string.INTERNET_CONNECTION_FAIL),Toast.LENGTH_SHORT).show();
        }
    }

}
