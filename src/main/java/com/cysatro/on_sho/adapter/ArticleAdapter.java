/*
 * Binds each article row of a list to its views and wires the row's actions: open the full
 * article, share, favorite, like, comments and the author page. getView() reuses or builds a
 * ViewHolder and calls fill(), which draws the item and looks up a cached CustomHomeTo row for it
 * in DataBaseHandler, creating that row if none exists. The click handlers route through the
 * owning ArticleFragment, swap fragments with the activity held in G, or start
 * DownloadFullDescriptionInBg. That task reports back through static listeners that each click
 * sets just before it may run. Several handlers first store the row's position in
 * G.firstVisibleItemOfArticle.
 */
package com.cysatro.on_sho.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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
import com.cysatro.on_sho.classes.ArticleTo;
import com.cysatro.on_sho.classes.CustomHomeTo;
import com.cysatro.on_sho.classes.FullArticleStruct;
import com.cysatro.on_sho.customDialog.DialogSignIn;
import com.cysatro.on_sho.customview.CircleImageView;
import com.cysatro.on_sho.fragments.ArticleFragment;
import com.cysatro.on_sho.fragments.CommentsFragment;
import com.cysatro.on_sho.fragments.FullArticleFragment;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.WebserviceUrl;

import java.util.ArrayList;

/**
 * Adapter for the article items of the article listView.
 */
public class ArticleAdapter extends ArrayAdapter<ArticleTo> {
    /**
     * The owning fragment's activity. It is used to load images, to read strings and screen
     * metrics, and to start the share intent.
     */
    private Context context;

    /**
     * Screen width in pixels. Each ViewHolder constructor writes it, and the same constructor
     * sizes the article image from it.
     */
    int widthPixels;
    private PreferencesManager preferencesManager;
    /**
     * Shared DataBaseHandler instance. Each query in this adapter is wrapped in its own
     * openDB()/closeDB() pair.
     */
    private DataBaseHandler dbHandler;
    private boolean isInTagFetching = false; // for check fetch article in tag

    private ArrayList<ArticleTo> arrayList; // all arrayList of our article in listView
    private ArticleFragment articleFragment; // instance of ArticleFragment to access some valuable function.
    private DialogSignIn dialogSignIn;

    /**
     * We only check the isInTagFetching, depending on that we get Like and comment count
     * from saved or online object. for more detail see ViewHolder.fill()
     *
     * @param _articleFragment the ArticleFragment object created us
     * @param _arrayList       our array list to display in listView
     * @param _dialogSignIn    we use it in many location, so getting that interface here instead of in
     *                         all function we realized that.
     * @param _isInTagFetching is our adapter used in fetch like/all article by a tag instance.
     *                         call true then
     */
    public ArticleAdapter(ArticleFragment _articleFragment, ArrayList<ArticleTo> _arrayList, DialogSignIn _dialogSignIn, boolean _isInTagFetching) {
        // The same list is handed to ArrayAdapter and kept in arrayList, so getItem() and
        // getPosition() read the list the fragment passed in.
        super(_articleFragment.getActivity(), R.layout.adapter_article, _arrayList);
        this.arrayList = _arrayList;
        this.context = _articleFragment.getActivity();
        this.articleFragment = _articleFragment;
        this.isInTagFetching = _isInTagFetching;
        dbHandler = DataBaseHandler.getInstance(context);
        preferencesManager = new PreferencesManager(context);
        dialogSignIn = _dialogSignIn;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a new view is inflated only when convertView is null. Otherwise the
        // ViewHolder stored in the view's tag is reused.
        final ArticleTo item = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = G.inflater.inflate(R.layout.adapter_article, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // fill() runs on every bind, not only on inflation. It must therefore set every view state
        // both ways and rebind all listeners, or a recycled row would keep the previous article's
        // image, icons and click targets.
        viewHolder.fill(item);

        return convertView;
    }

    /**
     * Returns the MIME type guessed from the extension at the end of url, or null when the
     * extension is unknown. For example "x/a.jpg" gives "image/jpeg", while plain text with no
     * recognised extension gives null. The share builders rely on this to tell text parts from
     * media links.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }


    // rotate animation, from 180 to 0 degrees when status is true, else from 0 to 180
    public void rotationImage(TextView txtView, boolean status) {
        if (status) {
            // The pivot is the view's own centre (0.5, 0.5). setFillAfter keeps the final angle
            // after the 200 ms animation ends, so the view stays turned.
            RotateAnimation rotate = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(200);
            rotate.setFillAfter(true);
            txtView.startAnimation(rotate);
        } else {
            RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(200);
            rotate.setFillAfter(true);
            txtView.startAnimation(rotate);
        }

    }

    // instantly rotate the view back from 180 to 0 degrees
    public void rotateReverse(TextView txtView) {
        RotateAnimation rotate = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // A duration of 0 with fillAfter snaps the view straight to 0 degrees with no visible
        // motion.
        rotate.setDuration(0);
        rotate.setFillAfter(true);
        txtView.startAnimation(rotate);
    }

    /**
     * Holds one row's child views so findViewById runs once per inflated view. Being an inner
     * class, it reaches the adapter's context, dbHandler, preferencesManager, dialogSignIn and
     * articleFragment directly.
     */
    public class ViewHolder {
        LinearLayout mainLinearLayout; // main layout of item

        ImageView img;
        CircleImageView imgProfile;

        TextView txtTitle;
        TextView txtText;
        TextView txtAuthorNameAndFamilyArticle;
        TextView txtDate;
        TextView txtShare;
        TextView txtFavorite;
        TextView txtCommentsCount;
        RelativeLayout rlyCommentArticle;
        TextView txtLikeCount;
        TextView txtLikeIcon;
        ImageView hasVideo;

        RelativeLayout layImageArticle;

        public ViewHolder(View view) {
            mainLinearLayout = (LinearLayout) view.findViewById(R.id.article_main);
            layImageArticle = (RelativeLayout) view.findViewById(R.id.article_ll);
            imgProfile = (CircleImageView) view.findViewById(R.id.article_img_profile);
            img = (ImageView) view.findViewById(R.id.article_img_image);
            txtTitle = (TextView) view.findViewById(R.id.article_txt_title);
            txtText = (TextView) view.findViewById(R.id.article_txt_text);
            txtAuthorNameAndFamilyArticle = (TextView) view.findViewById(R.id.article_doctor_name);
            txtDate = (TextView) view.findViewById(R.id.article_txt_date);
            txtShare = (TextView) view.findViewById(R.id.txtShareArticle);
            txtFavorite = (TextView) view.findViewById(R.id.txtFavoriteArticle);
            txtCommentsCount = (TextView) view.findViewById(R.id.txtCommentsCountArticle);
            rlyCommentArticle = (RelativeLayout) view.findViewById(R.id.rlyCommentArticle);
            txtLikeCount = (TextView) view.findViewById(R.id.txtLikeCountArticle);
            txtLikeIcon = (TextView) view.findViewById(R.id.txtLikeIconArticle);
            hasVideo = (ImageView) view.findViewById(R.id.imgHasVideoArticle);

            // Fonts are applied here only, once per inflated view, because the holder is reused
            // with its views for later items.
            TypeFaceSetter.setTypeFace(getContext(), txtTitle);
            TypeFaceSetter.setTypeFace(getContext(), txtText);
            TypeFaceSetter.setTypeFaceMedium(getContext(), txtAuthorNameAndFamilyArticle);
            TypeFaceSetter.setTypeFace(getContext(), txtDate);
            TypeFaceSetter.setTypeFaceByekan(getContext(), txtCommentsCount);
            TypeFaceSetter.setTypeFaceByekan(getContext(), txtLikeCount);

            // Gives the article image the full screen width and a height of width / 1.4, truncated
            // to an int. For example, a width of 1080 gives a height of 771.
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            widthPixels = displayMetrics.widthPixels;
            img.getLayoutParams().width = widthPixels;
            img.getLayoutParams().height = (int) (widthPixels / 1.4);
        }

        /**
         * fill the view holder of image/title/date/text and all of useful instance
         *
         * @param item article item from listView
         */
        public void fill(final ArticleTo item) {
            // The image block is shown when the item has an image URL and hidden otherwise. Both
            // branches are needed because a recycled row may carry the other state.
            if (item.getImageUrl() != null) {
                if (layImageArticle.getVisibility() == View.GONE)
                    layImageArticle.setVisibility(View.VISIBLE);
                Picasso.with(context)
                        .load(WebserviceUrl.WebServiceImageAddressAbresalamat + item.getImageUrl())
                        .placeholder(R.drawable.pics_placeholder)
                        .into(img);
            } else if (layImageArticle.getVisibility() == View.VISIBLE)
                layImageArticle.setVisibility(View.GONE);
            // Without a picture URL the default picture shows, and without an author an empty name.
            if (item.getAuthorTo() != null && item.getAuthorTo().getImageUrl() != null) {
                txtAuthorNameAndFamilyArticle.setText(item.getAuthorTo().getAuthorName() + " " + item.getAuthorTo().getAuthorFamily());
                Picasso.
                        with(context).
                        load(WebserviceUrl.WebServiceImageAddressAbresalamat + item.getAuthorTo().getImageUrl())
                        .placeholder(R.drawable.dontprofile).
                        into(imgProfile);
            } else {
                txtAuthorNameAndFamilyArticle.setText(item.getAuthorTo() != null ? item.getAuthorTo().getAuthorName() + " " + item.getAuthorTo().getAuthorFamily() : "");
                Picasso.with(getContext()).load(R.drawable.dontprofile).into(imgProfile);
            }

            txtTitle.setText("" + item.getTitle());
            txtText.setText(item.getArticleText());
            txtDate.setText(MyPersianConvertor.persianDate(item.getDate()));
            // Looks up the cached per-article row by id. On the first display of an article none
            // exists, so saveHomeToOf builds one from the item and returns it. Each shown article
            // therefore ends up with a row, and rowHomeItem below is never null from this path.
            dbHandler.openDB();
            CustomHomeTo homeItem = dbHandler.getCustomHomeToOf(item.getId());
            if (homeItem == null) {
                homeItem = dbHandler.saveHomeToOf(item);
            }

            dbHandler.closeDB();

            // Final copy so the anonymous listeners below can capture the cached row. The like
            // handler reads and passes this same object.
            final CustomHomeTo rowHomeItem = homeItem;
            mainLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the item's index in the adapter (-1 if it is no longer in the list)
                    // before replacing the list fragment. The open, share, favorite, like and
                    // author handlers do the same.
                    G.firstVisibleItemOfArticle = getPosition(item);
                    FullArticleFragment fullArticleFragment = new FullArticleFragment(rowHomeItem, dialogSignIn);
                    fullArticleFragment.setArticleFragment(articleFragment);
                    // Replaces the content of frame_container_article with the full article and
                    // adds it to the back stack, so Back returns to the list. The four animations
                    // are enter, exit, pop-enter and pop-exit, in that order.
                    FragmentTransaction ft = ((FragmentActivity) G.currentActivity).getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_up_fade_in, R.anim.slide_up_fade_out, R.anim.slide_down_fade_in, R.anim.slide_down_fade_out);
                    ft.replace(R.id.frame_container_article, fullArticleFragment);
                    ft.addToBackStack(fullArticleFragment.getTag());
                    ft.commit();
                }
            });

            // Counts are hidden when zero: "0" shows as empty text, while "5" shows "5". In a tag
            // listing the counts come from the fetched item; otherwise they come from the cached
            // database row.
            if (!isInTagFetching) {
                txtLikeCount.setText(Integer.parseInt(rowHomeItem.getLikeCount()) > 0 ? rowHomeItem.getLikeCount() : "");
                txtCommentsCount.setText(Integer.parseInt(rowHomeItem.getCommentCount()) > 0 ? rowHomeItem.getCommentCount() : "");
            } else {
                txtLikeCount.setText(Integer.parseInt(item.getLikeCount()) > 0 ? item.getLikeCount() : "");
                txtCommentsCount.setText(Integer.parseInt(item.getCommentsCount()) > 0 ? item.getCommentsCount() : "");
            }

            // The favorite icon always follows the cached row, even in tag listings. Only "1"
            // turns it on, and null, empty or "0" turns it off.
            if (rowHomeItem.getFavorite() != null && !"".equals(rowHomeItem.getFavorite()) && !"0".equals(rowHomeItem.getFavorite())) {
                if ("1".equals(rowHomeItem.getFavorite())) {
                    txtFavorite.setBackgroundResource(R.drawable.favorite_on);
                }
            } else {
                txtFavorite.setBackgroundResource(R.drawable.favorite_off);
            }

            if (item.hasVideo()) {
                hasVideo.setVisibility(View.VISIBLE);
            } else {
                hasVideo.setVisibility(View.GONE);
            }

            // Like state follows the same source split as the counts. Null, empty or "-1" shows
            // like_off, and "1" shows like_on.
            if (!isInTagFetching) {
                if (rowHomeItem.getMyLike() == null || "".equals(rowHomeItem.getMyLike()) || "-1".equals(rowHomeItem.getMyLike())) {
                    txtLikeIcon.setBackgroundResource(R.drawable.like_off);
                } else if ("1".equals(rowHomeItem.getMyLike())) {
                    txtLikeIcon.setBackgroundResource(R.drawable.like_on);
                }
            } else {
                if (item.getMyLike() == null || "".equals(item.getMyLike()) || "-1".equals(item.getMyLike())) {
                    txtLikeIcon.setBackgroundResource(R.drawable.like_off);
                } else if ("1".equals(item.getMyLike())) {
                    txtLikeIcon.setBackgroundResource(R.drawable.like_on);
                }
            }

            // Runs after a background download of the full article. On success it reads the stored
            // parts back and shares them with the same text layout as the share click below. On
            // failure (status false) nothing is shared.
            DownloadFullDescriptionInBg.OnFullDownloadCompleteListener onFullDownloadCompleteListener = new DownloadFullDescriptionInBg.OnFullDownloadCompleteListener() {
                @Override
                public void onDone(boolean status) {
                    if (status) {
                        dbHandler.openDB();
                        ArrayList<FullArticleStruct> fullArticle = dbHandler.getFullArticleOf(item.getId());
                        dbHandler.closeDB();

                        StringBuilder detail = new StringBuilder();
                        // Index 0 is skipped, and any part whose text maps to a MIME type (an
                        // image or video link, for example) is left out. Each kept part is
                        // followed by a blank line.
                        for (int i = 1; i < fullArticle.size(); i++) {
                            String mime = ArticleAdapter.getMimeType(fullArticle.get(i).string);
                            if (mime == null) {
                                detail.append(fullArticle.get(i).string + "\r\n\r\n");
                            }
                        }
                        // Layout of the shared text: the title, a blank line, the text parts,
                        // another blank line, then the share footer string and the download link
                        // string.
                        String shareText = item.getTitle() + "\r\n\r\n" +
                                detail.toString() + "\r\n\r\n" +
                                context.getString(R.string.share_text_bottom) + "\r\n" +
                                G.context.getString(R.string.download_link);
                        shareFull(shareText);
                    }
                }
            };

            txtShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    G.firstVisibleItemOfArticle = getPosition(item);
                    dbHandler.openDB();
                    // When the full article is already stored, it is shared at once. Otherwise a
                    // download is started and the share happens in onDone.
                    boolean isExist = dbHandler.haveFullDescription(item.getId());
                    dbHandler.closeDB();
                    if (isExist) {

                        //Share
                        dbHandler.openDB();
                        ArrayList<FullArticleStruct> fullArticle = dbHandler.getFullArticleOf(item.getId());
                        dbHandler.closeDB();

                        StringBuilder detail = new StringBuilder();
                        for (int i = 1; i < fullArticle.size(); i++) {
                            String mime = ArticleAdapter.getMimeType(fullArticle.get(i).string);
                            if (mime == null) {
                                detail.append(fullArticle.get(i).string + "\r\n\r\n");
                            }
                        }
                        String shareText = item.getTitle() + "\r\n\r\n" +
                                detail.toString() + "\r\n\r\n" +
                                context.getString(R.string.share_text_bottom) + "\r\n" +
                                G.context.getString(R.string.download_link);
                        shareFull(shareText);

                    } else {
                        // The completion listener is a static slot on DownloadFullDescriptionInBg.
                        // It is set before the download starts, so the download that follows
                        // reports to this row's item; a later share click on another row replaces
                        // it.
                        DownloadFullDescriptionInBg.setDoneListener(onFullDownloadCompleteListener);
                        if (InternetConnection.checkInternetConnection(G.context)) {
                            downloadFullDescription(item.getId());
                        } else {
                            Toast.makeText(G.currentActivity, G.context.getResources().getString(R.string.INTERNET_CONNECTION_FAIL), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            // Called when a favorite change reports its result. On failure (status false) it calls
            // addFavorite again with the same item and flips the icon back, undoing the change the
            // click made.
            DownloadFullDescriptionInBg.OnFavoriteChangeFailedListener onFavoriteChangeFailedListener = new DownloadFullDescriptionInBg.OnFavoriteChangeFailedListener() {
                @Override
                public void onChange(boolean status) {
                    if (!status) {
                        articleFragment.addFavorite(item);
                        // The icon flip is posted through G.handler rather than run directly in
                        // the callback.
                        G.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setBackgroundToFavoriteReverse(item, txtFavorite);
                            }
                        });
                    }
                }
            };
            txtFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    G.firstVisibleItemOfArticle = getPosition(item);
                    // Favorite, like and comments all ask an unsigned user to sign in through the
                    // shared dialog instead of acting.
                    if (!preferencesManager.getSignIn()) {
                        dialogSignIn.show();
                    } else {
                        if (InternetConnection.checkInternetConnection(G.context)) {
                            // The icon is flipped at once after the request is made. If the change
                            // later fails, the listener registered below reverses it.
                            articleFragment.addFavorite(item);
                            setBackgroundToFavoriteReverse(item, txtFavorite);
                        } else {
                            Toast.makeText(G.context, G.context.getResources().getString(R.string.INTERNET_CONNECTION_FAIL), Toast.LENGTH_SHORT).show();
                        }
                        // Registered on every signed-in click, including the offline case where no
                        // request was made.
                        DownloadFullDescriptionInBg.setFavListener(onFavoriteChangeFailedListener);
                    }
                }
            });

            txtLikeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    G.firstVisibleItemOfArticle = getPosition(item);
                    if (!preferencesManager.getSignIn()) {
                        dialogSignIn.show();
                    } else {
                        if (InternetConnection.checkInternetConnection(G.context)) {
                            // The like state is read from the cached row, which AsyncLike flips.
                            // When it is neither unset nor "1", the click sends nothing.
                            if (rowHomeItem.getMyLike() == null || "".equals(rowHomeItem.getMyLike()) || "-1".equals(rowHomeItem.getMyLike())) {
                                //Set Like
                                articleFragment.callLikeAsync(item, rowHomeItem, 1, txtLikeIcon, txtLikeCount);
                            } else if ("1".equals(rowHomeItem.getMyLike())) {
                                //Set Dislike
                                articleFragment.callLikeAsync(item, rowHomeItem, -1, txtLikeIcon, txtLikeCount);
                            }
                        } else {
                            Toast.makeText(G.context, G.context.getResources().getString(R.string.INTERNET_CONNECTION_FAIL), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            rlyCommentArticle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the other handlers, this one checks sign-in and connection before it
                    // stores the list position.
                    if (!preferencesManager.getSignIn()) {
                        dialogSignIn.show();
                    } else {
                        if (InternetConnection.checkInternetConnection(G.context)) {
                            G.firstVisibleItemOfArticle = getPosition(item);
                            CommentsFragment commentsFragment = new CommentsFragment(rowHomeItem);
                            Bundle bundle = new Bundle();
                            // The cached row's id is passed both as the "articleId" argument and
                            // inside the row given to the constructor.
                            bundle.putInt("articleId", rowHomeItem.getId());
                            commentsFragment.setArguments(bundle);

                            //replace fragment
                            FragmentTransaction ft = ((FragmentActivity) G.currentActivity).getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.frame_container_article, commentsFragment);
                            ft.addToBackStack(commentsFragment.getTag());
                            ft.commit();
                            Log.i("LOG", "go to Comments page");
                        } else {
                            Toast.makeText(G.context, G.context.getResources().getString(R.string.INTERNET_CONNECTION_FAIL), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            txtAuthorNameAndFamilyArticle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    G.firstVisibleItemOfArticle = getPosition(item);
                    // An article without an author has no author page to open.
                    if (item.getAuthorTo() != null)
                        G.goToAuthorActivity(item.getAuthorTo().getId(), item.getAuthorTo().getAuthorName() + " " + item.getAuthorTo().getAuthorFamily());
                }
            });

            imgProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    G.firstVisibleItemOfArticle = getPosition(item);
                    if (item.getAuthorTo() != null)
                        G.goToAuthorActivity(item.getAuthorTo().getId(), item.getAuthorTo().getAuthorName() + " " + item.getAuthorTo().getAuthorFamily());
                }
            });

        }

        /**
         * Offers the text to any app that handles a plain-text ACTION_SEND. It is started directly
         * with the activity context, with no chooser.
         */
        private void shareFull(String text) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            context.startActivity(intent);
        }
    }

    /**
     * Toggles the favorite state kept on the ArticleTo item, not on the cached row that fill()
     * reads. Null, empty or "0" becomes "1" with favorite_on, and "1" becomes "0" with
     * favorite_off. Any other value leaves both the item and the icon unchanged.
     */
    private void setBackgroundToFavoriteReverse(ArticleTo item, TextView txtFavorite) {
        if (item.getFavorite() == null || "".equals(item.getFavorite()) || "0".equals(item.getFavorite())) {
            txtFavorite.setBackgroundResource(R.drawable.favorite_on);
            item.setFavorite("1");
        } else if ("1".equals(item.getFavorite())) {
            txtFavorite.setBackgroundResource(R.drawable.favorite_off);
            item.setFavorite("0");
        }
    }


    /**
     * Starts DownloadFullDescriptionInBg for the article id, passed as a string. It shows a toast
     * instead when there is no connection.
     */
    public void downloadFullDescription(int id) {
        if (InternetConnection.checkInternetConnection(G.context)) {
            DownloadFullDescriptionInBg getFull = new DownloadFullDescriptionInBg(false);
            // Above HONEYCOMB the task runs on THREAD_POOL_EXECUTOR, so it can run alongside other
            // AsyncTasks instead of waiting in the default serial queue.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                getFull.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(id));
            } else {
                getFull.execute(String.valueOf(id));
            }
        } else {
            Toast.makeText(G.context, G.context.getString(R.string.INTERNET_CONNECTION_FAIL), Toast.LENGTH_SHORT).show();
        }
    }
}
