/*
 * Renders one consultation thread as a list of questions and answers. The constructor reads the
 * local user's profile from the database once, using the profile id held in preferences, and every
 * question row shows that profile's name. getView inflates a row only when no recycled view is
 * given, and otherwise reuses the ViewHolder kept in the view's tag; then fill binds the item.
 * fill chooses the row's look from the is_question flag, "1" for a question and "0" for an answer,
 * and then converts the item's date to a Persian date.
 */
package com.cysatro.on_sho.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.calender.MyPersianConvertor;
import com.cysatro.on_sho.classes.MoshavereDialogTo;
import com.cysatro.on_sho.classes.Profile;
import com.cysatro.on_sho.customview.CircleImageView;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.tools.MySharePreference;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.WebserviceUrl;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MoshavareDialogAdapter extends ArrayAdapter<MoshavereDialogTo> {

    private Context context;
    private ArrayList<MoshavereDialogTo> arrayList;
    private int widthPixels;
    private DataBaseHandler dbHandler;
    private MySharePreference preference;
    private Profile profile;

    public MoshavareDialogAdapter(Context context, ArrayList<MoshavereDialogTo> arrayList) {
        super(context, R.layout.adapter_moshavere_dialog, arrayList);
        this.context = context;
        this.arrayList = arrayList;
        dbHandler = DataBaseHandler.getInstance(getContext());
        preference = new MySharePreference();
        profile = new Profile();
        // The database is opened only for the single profile read and closed right after it.
        // preference.profile_id must be an integer string, because Integer.parseInt throws
        // NumberFormatException otherwise.
        dbHandler.openDB();
        profile = dbHandler. getProfile(Integer.parseInt(preference.profile_id));
        dbHandler.closeDB();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MoshavereDialogTo item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_moshavere_dialog, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        holder.fill(item, position);
        return convertView;
    }

    public class ViewHolder {
        LinearLayout llBackground;
        LinearLayout llImageBackground;
        TextView txtMessage, txtName,txtExpertise, txtDate;
        ImageView imgDoc;
        CircleImageView imgProfile;

        /**
         * Looks up the row's views once per inflated row, so recycled rows skip findViewById. It
         * also sizes the document image as a square half the screen width: on a 1080-pixel-wide
         * screen that is 540 by 540 pixels. The width is stored in the adapter's widthPixels field
         * too.
         */
        public ViewHolder(View view) {
            llBackground = (LinearLayout) view.findViewById(R.id.dialog_background);
            llImageBackground = (LinearLayout) view.findViewById(R.id.moshavere_ll_image);
            txtMessage = (TextView) view.findViewById(R.id.dialog_adapter_message);
            txtName = (TextView) view.findViewById(R.id.dialog_adapter_profile);
            txtExpertise = (TextView) view.findViewById(R.id.dialog_adapter_profile_expertise);
            txtDate = (TextView) view.findViewById(R.id.dialog_adapter_date);
            imgDoc = (ImageView) view.findViewById(R.id.dialog_adapter_image);
            imgProfile = (CircleImageView) view.findViewById(R.id.dialog_adapter_profile_image);

            TypeFaceSetter.setTypeFace(context, txtMessage);
            TypeFaceSetter.setTypeFace(context, txtName);
            TypeFaceSetter.setTypeFace(context, txtDate);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            widthPixels = metrics.widthPixels;

            imgDoc.getLayoutParams().width = widthPixels / 2;
            imgDoc.getLayoutParams().height = widthPixels / 2;

        }

        /**
         * Views set for one kind of row are reset for the other kind, because a recycled view may
         * last have shown either kind. An is_question value other than "1" or "0" leaves the name,
         * background and image views as the previous row left them.
         */
        public void fill(MoshavereDialogTo item, int position) {
            txtMessage.setText(item.getMessage());
            String fileType;
            if (item.getIs_question().equals("1")) {
                if (item.getDocument() != null) {
                    llImageBackground.setVisibility(View.VISIBLE);
                    // The file name is the text after the last slash, so "docs/2/scan.pdf" gives
                    // "scan.pdf".
                    String pathParts[] = item.getDocument().getFileName().split("/");
                    String fileName = pathParts[pathParts.length - 1];
                    String nameParts[] = fileName.split("\\.");
                    // Uses the last dot part as the type, so "scan.pdf" and "a.b.pdf" give "pdf";
                    // a name with no dot gives the whole name.
                    fileType = nameParts[nameParts.length - 1];
                    if (fileType.equals("pdf")) {
                    } else if (fileType.equals("png")) {
                    } else if (fileType.equals("jpg")) {
                    } else if (fileType.equals("jpeg")) {
                    }
                }else if (item.getDocument() == null){
                    // Hiding the document area here keeps a recycled row from showing the previous
                    // question's attachment.
                    llImageBackground.setVisibility(View.GONE);
                }
                txtName.setText(profile.getName());
                llBackground.setBackgroundColor(Color.parseColor("#ffffff"));
                Picasso.with(getContext()).load(R.drawable.dontprofile).into(imgProfile);

                // Cleared because a recycled answer row may still hold an author's expertise.
                txtExpertise.setText("");

            } else if (item.getIs_question().equals("0")) {
                // An answer without an author shows no name or expertise.
                txtName.setText(item.getAuthor() != null ? item.getAuthor().getAuthorName() + " " + item.getAuthor().getAuthorFamily() : "");
                txtExpertise.setText(item.getAuthor() != null ? item.getAuthor().getExpertise() : "");
                llBackground.setBackgroundColor(Color.parseColor("#cff3f3"));
                llImageBackground.setVisibility(View.GONE);

                // The avatar URL is the web service image address followed by the author's image
                // path. The default picture stays as the placeholder while it loads, and it is
                // used outright when there is no author or no path.
                if (item.getAuthor() != null && item.getAuthor().getImageUrl() != null) {
                    Picasso.with(getContext())
                            .load(WebserviceUrl.WebServiceImageAddress +item.getAuthor().getImageUrl())
                            .placeholder(R.drawable.dontprofile)
                            .into(imgProfile);
                } else
                    Picasso.with(getContext()).load(R.drawable.dontprofile).into(imgProfile);
            }

            // Parsing and re-formatting with the same pattern keeps only the leading text the
            // pattern matches, so a value with a trailing time part comes back without it. If
            // parsing fails, the stack trace is printed and null is passed to the Persian
            // converter.
            String startDateString = item.getDate();
            String newDateString = null;
            DateFormat df = new SimpleDateFormat("yyyy-mm-dd");
            try {
                Date startDate = df.parse(startDateString);
                newDateString = df.format(startDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            txtDate.setText(MyPersianConvertor.persianDate(newDateString));


        }
    }
}
