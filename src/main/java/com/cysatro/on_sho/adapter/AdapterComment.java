/*
 * Binds comment records into list rows for the comments fragment and reuses row views through a
 * holder kept in each view's tag. getView inflates a row or takes a recycled one, then hands the
 * item to the holder's fill, which sets the sender, the converted date, the text (shortened when
 * long, with a see-more toggle) and an action icon. The first row can offer a link that makes the
 * fragment fetch more comments, and the last row shows a helper layout. Delete and report actions
 * go to G.currentFragment cast to CommentsFragment, and deletion first asks for confirmation in a
 * dialog on G.currentActivity.
 */
package com.cysatro.on_sho.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.calender.ConvertDate;
import com.cysatro.on_sho.classes.StructComment;
import com.cysatro.on_sho.fragments.CommentsFragment;
import com.cysatro.on_sho.tools.TypeFaceSetter;

import java.util.ArrayList;

public class AdapterComment extends ArrayAdapter<StructComment> {
    /**
     * Same list handed to the superclass, so its size matches what the adapter shows and drives
     * the first-row and last-row checks in fill.
     */
    private ArrayList<StructComment> array;
    private CommentsFragment fragment;
    /**
     * When false, the earlier-comments link stays hidden on every row whatever the list size.
     */
    private boolean comCountHelper;

    public AdapterComment(ArrayList<StructComment> array,CommentsFragment fragment,boolean comCountHelper) {
        super(G.context, R.layout.adapter_comment, array);
        this.array = array;
        this.fragment = fragment;
        this.comCountHelper = comCountHelper;
    }

    /**
     * fill runs on every bind, new or recycled, so it must reset every visibility, text and
     * listener; otherwise a recycled row would keep the previous item's state.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final StructComment item = getItem(position);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = G.inflater.inflate(R.layout.adapter_comment, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.fill(item, position);
        return convertView;
    }

    public  class ViewHolder {
        private TextView txtSenderName ,txtCommentMore,
                txtDate , txtCommentText ,txtPrevCom;
        private ProgressBar prgPrevCom;
        private LinearLayout  layComHelper;
        private ImageView imgUserAction;
        public ViewHolder(View view) {
            txtSenderName = (TextView) view.findViewById(R.id.txtSenderName);
            txtDate = (TextView) view.findViewById(R.id.txtDate);
            txtPrevCom = (TextView) view.findViewById(R.id.txtPrevCom);
            prgPrevCom = (ProgressBar) view.findViewById(R.id.prgPrevCom);

            txtCommentText = (TextView) view.findViewById(R.id.txtCommentText);
            txtCommentMore = (TextView) view.findViewById(R.id.txtCommentMore);

            TypeFaceSetter.setTypeFace(G.context,txtSenderName);
            TypeFaceSetter.setTypeFace(G.context,txtDate);
            TypeFaceSetter.setTypeFace(G.context,txtCommentText);
            TypeFaceSetter.setTypeFace(G.context,txtCommentMore);

            layComHelper = (LinearLayout) view.findViewById(R.id.layComHelper);
            imgUserAction = (ImageView) view.findViewById(R.id.imgUserAction);



        }

        public void fill(final StructComment item, final int position) {
            // Hidden on each bind because a recycled row may still show the spinner from an
            // earlier click.
            prgPrevCom.setVisibility(View.GONE);
            // Only row 0 can show the link, and only when the list size is a multiple of 20 and
            // comCountHelper is set: 40 comments shows it, 37 hides it.
            if(position == 0 && array.size()%20 == 0
                    && comCountHelper){
                txtPrevCom.setVisibility(View.VISIBLE);
            }else {
                txtPrevCom.setVisibility(View.GONE);
            }
            txtPrevCom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The spinner replaces the link until the next bind of this row, which hides
                    // the spinner again.
                    prgPrevCom.setVisibility(View.VISIBLE);
                    txtPrevCom.setVisibility(View.GONE);

                    // The flag is set on the fragment before getCom is called.
                    fragment.swipe = true;
                    fragment.getCom();
                }
            });
            txtSenderName.setText(item.senderName);
            txtDate.setText(ConvertDate.setDate(item.date, G.context));

            String comment = item.text;
            // Texts longer than 200 characters are cut to their first 180 plus "..." and get the
            // see-more control; a 250-character text shows 180 characters, while 150 or exactly
            // 200 show in full.
            if (comment.length()>200){
                comment = comment.substring(0,180)+"...";
                txtCommentMore.setVisibility(View.VISIBLE);
            }else {
                txtCommentMore.setVisibility(View.GONE);
            }
            txtCommentText.setText(comment);
            // Captures the shortened text so the toggle can return to it after the full text has
            // been shown.
            final String finalComment = comment;

            txtCommentMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The expanded state lives on the item, so each click flips between the saved
                    // short text and item.text and swaps the label to match.
                    if(item.isExpanded){
                        txtCommentText.setText(finalComment);
                        txtCommentMore.setText(G.context.getResources().getString(R.string.see_more));
                        item.isExpanded = false;
                    }else {
                        txtCommentText.setText(item.text);
                        txtCommentMore.setText(G.context.getResources().getString(R.string.see_less));
                        item.isExpanded = true;
                    }
                }
            });

            // The helper layout appears only under the last row; every other row hides it.
            if(position == array.size()-1){
                layComHelper.setVisibility(View.VISIBLE);
            }else {
                layComHelper.setVisibility(View.GONE);
            }

            // Own comments take the delete icon; other comments take the flagged icon once
            // reported, else the report icon. The click handler below follows the same order of
            // checks.
            if(item.isMyComment){
                imgUserAction.setImageResource(R.drawable.com_delete);
            }else if(item.isReported){
                imgUserAction.setImageResource(R.drawable.flagged);
            }else {
                imgUserAction.setImageResource(R.drawable.com_report);
            }
            imgUserAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(item.isMyComment){
                        showDeleteCommentAlert(item);
                    }else if(item.isReported){
                        ((CommentsFragment)G.currentFragment).callReportCommentAsync(item.id,"-1");
                    }else {
                        ((CommentsFragment)G.currentFragment).callReportCommentAsync(item.id,"1");
                    }
                }
            });
        }
    }
    /**
     * Only the positive button calls callDeleteCommentAsync, after dismissing the dialog; the
     * negative button just dismisses it.
     */
    public void showDeleteCommentAlert(final StructComment item) {
        AlertDialog.Builder alertDialog =
                new AlertDialog.Builder(G.currentActivity);
        alertDialog.setTitle(G.context.getResources().getString(R.string.delete));
        alertDialog.setMessage(G.context.getResources().getString(R.string.wanna_del_com));
        alertDialog.setIcon(R.drawable.logo2);
        alertDialog.setPositiveButton(G.context.getResources().getString(R.string.yes_delete),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        ((CommentsFragment)G.currentFragment).callDeleteCommentAsync(item.id);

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
}
