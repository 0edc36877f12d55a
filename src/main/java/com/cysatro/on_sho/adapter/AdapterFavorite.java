/*
 * Shows saved favorite articles as rows with an image, category tag and shortened title, and lets
 * each row be deleted or shared. Holders live in view tags, and a row whose delete animation has
 * ended is marked needInflate so getView inflates a fresh view instead of reusing the collapsed
 * one. Deletion runs through a confirm dialog, a 200 ms collapse animation and then
 * fragment.deleteItem with the row index and the CustomHomeTo read from DataBaseHandler. Sharing
 * builds plain text from the article's stored full description or, when none is stored, starts a
 * background download whose completion listener builds and sends it. Each database read here is
 * wrapped in openDB and closeDB.
 */
package com.cysatro.on_sho.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.async.DownloadFullDescriptionInBg;
import com.cysatro.on_sho.classes.CustomHomeTo;
import com.cysatro.on_sho.classes.FavoriteTo;
import com.cysatro.on_sho.classes.FullArticleStruct;
import com.cysatro.on_sho.customview.CircleImageView;
import com.cysatro.on_sho.fragments.FragmentFavoriteList;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.WebserviceUrl;

import java.util.ArrayList;

public class AdapterFavorite extends ArrayAdapter<FavoriteTo> {
    private Context context;
    private ArrayList<FavoriteTo> arrayList;
    private FragmentFavoriteList fragment;
    private DataBaseHandler dbHandler;
    /**
     * Shared by all rows: every fill overwrites it, so a row's delete click puts back its own
     * value before the dialog opens, and the dialog's yes handler reads it from here.
     */
    private CustomHomeTo homeItem;

    public AdapterFavorite(FragmentFavoriteList fragment, ArrayList<FavoriteTo> arrayList) {
        super(fragment.getActivity(), R.layout.adapter_favorite, arrayList);
        this.arrayList = arrayList;
        this.fragment = fragment;
        // The fragment's activity, used for Picasso, typefaces and starting the share intent.
        context = fragment.getActivity();
        dbHandler = new DataBaseHandler(context);
    }

    /**
     * homeItem is read when yes is pressed, not when the dialog is built; the row's delete click
     * sets it just before calling this.
     */
    public void showDeleteAlert(final View mView, final int position) {
        AlertDialog.Builder alertDialog =
                new AlertDialog.Builder(G.currentActivity);
        alertDialog.setTitle(G.context.getResources().getString(R.string.delete_favorite));
        alertDialog.setMessage(G.context.getResources().getString(R.string.want_you_delete_from_fav));
        alertDialog.setIcon(R.drawable.logo2);
        alertDialog.setPositiveButton(G.context.getResources().getString(R.string.yes_delete),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        deleteCell(mView, position, AdapterFavorite.this.homeItem);

                    }
                });

        alertDialog.setNegativeButton(G.context.getResources().getString(R.string.no_delete),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.show();
    }

    /**
     * A row collapsed by deleteCell is left GONE with a shrunken height, so a recycled view
     * flagged needInflate is thrown away and a fresh one inflated in its place.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final FavoriteTo item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = G.inflater.inflate(R.layout.adapter_favorite, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            if (holder.needInflate) {
                convertView = G.inflater.inflate(R.layout.adapter_favorite, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
        }
        holder.fill(item, position, convertView);
        return convertView;
    }

    private class ViewHolder {
        CircleImageView imgProfile;
        TextView txtTag, txtTitle,
                txtDelete, txtShare;

        boolean needInflate;

        public ViewHolder(View view) {
            imgProfile = (CircleImageView) view.findViewById(R.id.favorite_adapter_image);
            txtTag = (TextView) view.findViewById(R.id.favorite_adapter_tag);
            txtTitle = (TextView) view.findViewById(R.id.favorite_adapter_text);
            txtDelete = (TextView) view.findViewById(R.id.favorite_adapter_delete);
            txtShare = (TextView) view.findViewById(R.id.txt_fav_share_icon);
            needInflate = false;

            TypeFaceSetter.setTypeFace(context, txtTag);
            TypeFaceSetter.setTypeFace(context, txtTitle);


        }

        public void fill(final FavoriteTo item, final int position, final View mView) {

            Picasso.with(context).load(WebserviceUrl.WebServiceImageAddressAbresalamat + item.getImageUrl()).
                    placeholder(R.drawable.dontprofile).into(imgProfile);
            txtTag.setText(item.getCategory());

            // Titles of 30 or more characters show their first 30 followed by " ...": a
            // 45-character title is cut at 30, and a title of exactly 30 also takes this branch.
            // Shorter titles show in full.
            if (item.getTitle().length() >= 30) {
                txtTitle.setText(item.getTitle().substring(0, 30) + " ...");
            } else if (item.getTitle().length() <= 30) {
                txtTitle.setText(item.getTitle());
            }
            // Looks up this favorite's home item on every bind.
            dbHandler.openDB();
            homeItem = dbHandler.getCustomHomeToOf(item.getId());
            dbHandler.closeDB();
            // keep this row's home item; the shared field is overwritten by later rows
            final CustomHomeTo rowHomeItem = homeItem;

            txtDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    homeItem = rowHomeItem;
                    showDeleteAlert(mView, position);
                }
            });

            // Runs when the background download reports back; only on success does it read the
            // now-stored article and build the same text as the direct path, without the
            // download_link line.
            final DownloadFullDescriptionInBg.OnFullDownloadCompleteListener doneListener = new DownloadFullDescriptionInBg.OnFullDownloadCompleteListener() {
                @Override
                public void onDone(boolean isDone) {
                    if (isDone) {
                        dbHandler.openDB();
                        ArrayList<FullArticleStruct> full = dbHandler.getFullArticleOf(item.getId());
                        dbHandler.closeDB();

                        StringBuilder sb = new StringBuilder();
                        // Starts at index 1, so the first entry of the stored article is never
                        // shared; entries whose string maps to a MIME type by extension (for
                        // example one ending in ".jpg") are skipped, and the rest are joined with
                        // blank lines.
                        for (int i = 1; i < full.size(); i++) {
                            if (getMimeType(full.get(i).string) == null) {
                                sb.append(full.get(i).string + "\r\n\r\n");
                            }
                        }
                        shareFull(item.getTitle() + "\r\n\r\n" + sb.toString() + "\r\n\r\n" + context.getString(R.string.share_text_bottom));
                    }
                }
            };

            txtShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks storage first so an already stored article is shared at once without
                    // the network.
                    dbHandler.openDB();
                    boolean haveFull = dbHandler.haveFullDescription(item.getId());
                    dbHandler.closeDB();

                    if (haveFull) {
                        dbHandler.openDB();
                        ArrayList<FullArticleStruct> full = dbHandler.getFullArticleOf(item.getId());
                        dbHandler.closeDB();

                        StringBuilder sb = new StringBuilder();
                        for (int i = 1; i < full.size(); i++) {
                            if (getMimeType(full.get(i).string) == null) {
                                sb.append(full.get(i).string + "\r\n\r\n");
                            }
                        }
                        shareFull(item.getTitle() + "\r\n\r\n" + sb.toString() + "\r\n\r\n" + context.getString(R.string.share_text_bottom) + "\r\n" + G.context.getString(R.string.download_link));
                    } else {
                        // The listener is registered before the download starts, so completion can
                        // build the share text for this row's item.
                        DownloadFullDescriptionInBg.setDoneListener(doneListener);
                        // Without a connection a toast shows here; downloadFullDescription also
                        // checks again and shows its own toast.
                        if (InternetConnection.checkInternetConnection(G.context)) {
                            downloadFullDescription(item.getId());
                        } else {
                            Toast.makeText(G.currentActivity, G.context.getResources().getString(R.string.INTERNET_CONNECTION_FAIL), Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });
        }

        /**
         * Starts an ACTION_SEND intent of type text/plain directly from the activity context.
         */
        private void shareFull(String text) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            context.startActivity(intent);
        }
    }

    /**
     * When the collapse ends, the fragment removes the item at index, and the view's holder is
     * flagged so getView will not reuse this collapsed view.
     */
    private void deleteCell(final View v, final int index, final CustomHomeTo to) {
        Animation.AnimationListener al = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                fragment.deleteItem(index, to);
                ((ViewHolder) v.getTag()).needInflate = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        };

        collapse(v, al);
    }

    private void collapse(final View v, Animation.AnimationListener al) {
        // The measured height is captured once before the animation so each frame scales from the
        // same starting value.
        final int initialHeight = v.getMeasuredHeight();

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame hides the view instead of setting height 0; earlier frames
                // shrink it linearly, for example 120 px at time 0.25 becomes 120 - 30 = 90 px.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        if (al != null) {
            anim.setAnimationListener(al);
        }
        anim.setDuration(200);
        v.startAnimation(anim);
    }

    /**
     * Returns the MIME type guessed from the string's file extension, or null when none is known;
     * the share code treats a null result as text to include.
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
     * Takes the article id and starts the download task with it as a string. Above Honeycomb it
     * runs on THREAD_POOL_EXECUTOR so it can run in parallel instead of queuing on the default
     * serial executor.
     */
    public void downloadFullDescription(int articleId) {
        if (InternetConnection.checkInternetConnection(G.context)) {


            DownloadFullDescriptionInBg getFull = new DownloadFullDescriptionInBg(false);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                getFull.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(articleId));
            } else {
                getFull.execute(String.valueOf(articleId));
            }
        } else {
            Toast.makeText(G.context, G.context.getString(R.string.INTERNET_CONNECTION_FAIL), Toast.LENGTH_SHORT).show();
        }
    }
}
