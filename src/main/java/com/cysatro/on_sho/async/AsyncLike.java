/*
 * Toggles an article's like optimistically, as AsyncFavorite does, but also adjusts like counts.
 * onPreExecute saves the icon background, the count text, and the like flag and count of the list
 * item and of the optional ArticleTo; setLikeEffect(false) then flips the flags and counts at
 * once. doInBackground sends the article id and like value for a signed-in user. A confirmed
 * result keeps the change and updates the matching entry in G.tagArticleTos, while cancel, a null
 * result, code "-1" or an unknown code restores every saved value.
 */
package com.cysatro.on_sho.async;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.TextView;

import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.adapter.AdapterFullArticle;
import com.cysatro.on_sho.classes.ArticleTo;
import com.cysatro.on_sho.classes.CustomHomeTo;
import com.cysatro.on_sho.fragments.FullArticleFragment;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.MyAlertDialog;
import com.cysatro.on_sho.webservice.RequestManager;
import com.cysatro.on_sho.webservice.Response;

public class AsyncLike extends AsyncTask<Integer, Void, Response> {
    volatile boolean run = true;
    RequestManager requestManager = new RequestManager();
    PreferencesManager mManager = new PreferencesManager(G.context);
    /**
     * Copied from the execute arguments in doInBackground and read in onPostExecute. They stay 0
     * when the user is signed out, but then the result is null and they are not read.
     */
    private int articleId;
    private int like;
    private String itemMyLike;
    private String itemLikeC;
    private String articleItemMyLike;
    private String articleItemLikeC;
    /**
     * Null when no count view was given; restoring then skips the count view.
     */
    private String likeCountText;
    private TextView txtLikeIcon;
    private TextView txtLikeCount;
    private CustomHomeTo item;
    private ArticleTo articleItem;
    private Drawable drwBg = null;
    /**
     * Static, so every AsyncLike shares one adapter and one listener. setLikeEffect notifies the
     * adapter after every toggle or restore.
     */
    private static AdapterFullArticle fullAdapter;
    private static BigLikeListener likeListener;

    public AsyncLike(ArticleTo article, CustomHomeTo item, TextView txtLikeIcon, TextView txtLikeCount) {
        this.txtLikeIcon = txtLikeIcon;
        this.txtLikeCount = txtLikeCount;
        this.item = item;
        articleItem = article;
    }

    public static void setLikeListener(BigLikeListener listener) {
        likeListener = listener;
    }

    public static void setFullAdapter(AdapterFullArticle adapter) {
        fullAdapter = adapter;
    }

    @Override
    protected void onCancelled() {
        run = false;
        setLikeEffect(true);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        drwBg = txtLikeIcon.getBackground();
        if (txtLikeCount != null) {
            likeCountText = txtLikeCount.getText().toString();
        }
        itemMyLike = item.getMyLike();
        itemLikeC = item.getLikeCount();
        if (articleItem != null) {
            articleItemMyLike = articleItem.getMyLike();
            articleItemLikeC = articleItem.getLikeCount();
        }
        setLikeEffect(false);
    }

    @Override
    protected Response doInBackground(Integer... params) {
        Response response = null;
        if (mManager.getSignIn() && run) {
            articleId = params[0];
            like = params[1];
            response = requestManager.setLikeArticle(G.context, params[0], params[1]);
        }
        return response;
    }

    @Override
    protected void onPostExecute(Response result) {
        super.onPostExecute(result);
        if (!isCancelled()) {
            if ((result != null) && (Boolean) result.getResponseDescription()) {
                run = false;
                // Only the first entry with this article id is updated. Its flag flips between "1"
                // and "-1", and any other value becomes "1".
                if (G.tagArticleTos != null && G.tagArticleTos.size() > 0) {
                    for (int i = 0; i < G.tagArticleTos.size(); i++) {
                        if (G.tagArticleTos.get(i).getId() == articleId) {
                            // Adds like to the matching tag article's count, e.g. "5" with like -1
                            // becomes "4"; a non-numeric count throws NumberFormatException.
                            G.tagArticleTos.get(i).setLikeCount((Integer.parseInt(G.tagArticleTos.get(i).getLikeCount()) + like) + "");
                            G.tagArticleTos.get(i).setMyLike((("1".equals(G.tagArticleTos.get(i).getMyLike())) ? "-1" : "1"));
                            break;
                        }
                    }
                }
            } else if ((result != null) && ("-2".equals(result.getResponseCode()))) {
                G.deletePostEffects();
            } else if ((result != null) && "-1".equals(result.getResponseCode())) {
                MyAlertDialog.ShowDialogBox();
                setLikeEffect(true);
            } else {
                setLikeEffect(true);
            }
        } else {
            setLikeEffect(true);
        }
    }

    @TargetApi(16)
    private void setLikeEffect(boolean error) {
        // Reads the count currently shown, treating empty text as 0: "" gives 0 and "12" gives 12.
        // A non-numeric text throws NumberFormatException.
        int currentLikeCount = 0;
        if (txtLikeCount != null) {
            String count = txtLikeCount.getText().toString();
            if (count == null || "".equals(count)) {
                count = "0";
            }
            currentLikeCount = Integer.parseInt(count);
        }
        // Restore path: puts back every value saved in onPreExecute. The count text is set
        // directly, which works because onCancelled and onPostExecute run on the UI thread.
        if (error) {
            item.setMyLike(itemMyLike);
            item.setLikeCount(itemLikeC);
            if (articleItem != null) {
                articleItem.setMyLike(articleItemMyLike);
                articleItem.setLikeCount(articleItemLikeC);
            }
            G.handler.post(new Runnable() {
                @Override
                public void run() {
                    txtLikeIcon.setBackground(drwBg);
                }
            });
            if (txtLikeCount != null) {
                txtLikeCount.setText(likeCountText);
            }
        } else {
            // Unlike: "1" becomes "-1" and the counts drop by one from the saved values, so a
            // saved "7" becomes "6"; a null count is left null. A flag other than "1" or "-1"
            // changes nothing except the adapter notice.
            if ("1".equals(item.getMyLike())) {
                item.setMyLike("-1");
                if (item.getLikeCount() != null) {
                    item.setLikeCount((Integer.parseInt(itemLikeC) - 1) + "");
                }
                if (articleItem != null) {
                    articleItem.setMyLike("-1");
                    if (articleItem.getLikeCount() != null) {
                        articleItem.setLikeCount((Integer.parseInt(articleItemLikeC) - 1) + "");
                    }
                }
                if (txtLikeCount != null) {
                    final int finalLikeCount = currentLikeCount;
                    G.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A count that would drop to 0 or below shows empty text, so a shown
                            // "1" becomes "" rather than "0", matching how empty text is read back
                            // as 0.
                            txtLikeCount.setText(finalLikeCount - 1 <= 0 ? "" : (finalLikeCount - 1) + "");
                            txtLikeIcon.setBackgroundResource(R.drawable.like_off);
                        }
                    });
                    if (FullArticleFragment.txtLike != null) {
                        FullArticleFragment.settingBigLikeIcon(false);
                    }
                } else {
                    G.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            txtLikeIcon.setBackgroundResource(R.drawable.like_off_full);
                        }
                    });
                    if (likeListener != null) {
                        likeListener.onLiked(false);
                    }
                }
            } else if ("-1".equals(item.getMyLike())) {
                item.setMyLike("1");
                if (item.getLikeCount() != null) {
                    item.setLikeCount((Integer.parseInt(itemLikeC) + 1) + "");
                }
                if (articleItem != null) {
                    articleItem.setMyLike("1");
                    if (articleItem.getLikeCount() != null) {
                        articleItem.setLikeCount((Integer.parseInt(articleItemLikeC) + 1) + "");
                    }
                }
                if (txtLikeCount != null) {
                    final int finalLikeCount = currentLikeCount;
                    G.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            txtLikeCount.setText((finalLikeCount + 1) + "");
                            txtLikeIcon.setBackgroundResource(R.drawable.like_on);
                        }
                    });
                    if (FullArticleFragment.txtLike != null) {
                        FullArticleFragment.settingBigLikeIcon(true);
                    }
                } else {
                    G.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            txtLikeIcon.setBackgroundResource(R.drawable.like_on_full);
                        }
                    });
                    if (likeListener != null) {
                        likeListener.onLiked(true);
                    }
                }
            }
        }

        // Runs after both toggle and restore, so the full-article list redraws with the changed
        // item.
        if (fullAdapter != null) {
            fullAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Told the new like state when a like is toggled without a count view; registered statically
     * through setLikeListener.
     */
    public interface BigLikeListener {
        public void onLiked(boolean isLiked);
    }
}
