/*
 * Renders the list of consultation threads, one row per thread with its title, a shortened
 * message, a Persian date, the count of doctor answers and an unread highlight. getView reuses
 * each row's ViewHolder through the view tag, and fill binds the item to it.
 */
package com.cysatro.on_sho.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysatro.on_sho.R;
import com.cysatro.on_sho.calender.MyPersianConvertor;
import com.cysatro.on_sho.classes.MoshavereTo;
import com.cysatro.on_sho.tools.TypeFaceSetter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MoshavereAdapter extends ArrayAdapter<MoshavereTo> {

    private Context context;
    private ArrayList<MoshavereTo> moshavereTos;

    public MoshavereAdapter(Context context, ArrayList<MoshavereTo> moshavereTos) {
        super(context, R.layout.adapter_moshavere, moshavereTos);
        this.context = context;
        this.moshavereTos = moshavereTos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MoshavereTo item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_moshavere, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        holder.fill(item, position);


        return convertView;
    }

    public class ViewHolder {
        TextView txtDate, txtTitle, txtMessage,txtMessageCount;
        LinearLayout llBackground;

        /**
         * Finds the row views once per inflated row and applies the app's typeface to all four
         * text views.
         */
        public ViewHolder(View view) {
            txtDate = (TextView) view.findViewById(R.id.moshavere_adapter_date);
            txtTitle = (TextView) view.findViewById(R.id.moshavere_adapter_title);
            txtMessage = (TextView) view.findViewById(R.id.moshavere_adapter_message);
            txtMessageCount = (TextView) view.findViewById(R.id.txtMessageCount);
            llBackground=(LinearLayout)view.findViewById(R.id.ll_moshavere_back);

            TypeFaceSetter.setTypeFace(context, txtDate);
            TypeFaceSetter.setTypeFace(context, txtTitle);
            TypeFaceSetter.setTypeFace(context, txtMessage);
            TypeFaceSetter.setTypeFace(context, txtMessageCount);

        }

        public void fill(MoshavereTo item, int position) {

            // The date is parsed and re-formatted with one pattern, which keeps only the leading
            // part that matches it. On a ParseException, null goes to the Persian converter.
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
            txtTitle.setText(item.getTitle());

            String message = item.getMessage();
            // Messages longer than 33 characters are cut to their first 33 characters followed by
            // " ... ". A 40-character message therefore shows 33 characters plus the ellipsis, and
            // a message of 33 or fewer shows in full.
            if (message.length() > 33) {
                txtMessage.setText(message.substring(0, 33) + " ... ");
            }else {
                txtMessage.setText(item.getMessage());
            }
            // Shows the doctor answer count followed by the localized pasokh string resource.
            txtMessageCount.setText(item.getDoctorMessageCount() + " " + context.getString(R.string.pasokh));
            // Only an unread flag of exactly "1" tints the row. Null or any other value sets
            // white, which also clears a tint left on a recycled view.
            if (item.getUnReaded() != null && item.getUnReaded().equals("1")) {
                llBackground.setBackgroundColor(Color.parseColor("#cff3f3"));
            }else {
                llBackground.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }
    }
}
