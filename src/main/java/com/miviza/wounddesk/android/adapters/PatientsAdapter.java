/*
 * Shows patients as list rows with a name, a gender-and-birth line and a photo loaded through
 * Picasso. Rows are recycled through a holder kept in the view tag, and each bind of a non-null
 * item rewrites the text and the image so nothing from the row's earlier patient stays visible.
 */
package com.miviza.wounddesk.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.miviza.wounddesk.android.vo.PatientVO;
import com.squareup.picasso.Picasso;

import java.util.List;

import static com.miviza.wounddesk.android.utils.LogUtils.LOGD;

@SuppressLint("CutPasteId")
public class PatientsAdapter extends ArrayAdapter<Object> {
    private static final String logTag = LogUtils.makeLogTag(PatientsAdapter.class);

    private final LayoutInflater inflater;
    private final Context context;

    public PatientsAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        PatientsViewHolder holder;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.list_patients_item, null);

            holder = new PatientsViewHolder();
            holder.title = (TextView) rowView.findViewById(R.id.patient_title);
            holder.description = (TextView) rowView.findViewById(R.id.patient_description);
            holder.image = (ImageView) rowView.findViewById(R.id.patient_image);

            rowView.setTag(holder);
        }
        else {
            holder = (PatientsViewHolder) rowView.getTag();
        }

        // A null item skips the whole bind, leaving a recycled row with the text and image it
        // showed before.
        final PatientVO item = (PatientVO) getItem(position);
        if (item != null) {
            // Last name comes first: lastname "Lee" and firstname "Sam" give "Lee Sam"; a null
            // part is concatenated as the word "null".
            String title = item.getLastname() + " " + item.getFirstname();
            holder.title.setText(title);

            // Gives "<gender>, <birth>" from whatever strings the item returns.
            String description = item.getGender() + ", " + item.getBirth();
            holder.description.setText(description);

            // The tag holds the current patient's image reference, so the ImageView records which
            // photo it belongs to.
            holder.image.setTag(item.getImage());
            if (item.getImage() != null) {
                // The placeholder shows while Picasso fetches the image, and into() replaces any
                // request still pending on this ImageView.
                Picasso.with(context).load(item.getImage()).placeholder(R.drawable.ic_profile_item).into(holder.image);
            }
            else {
                LOGD(logTag, "-   image is empty, show placeholder...");
                // Reset explicitly, or a recycled row would keep or still get the previous
                // patient's photo.
                Picasso.with(context).cancelRequest(holder.image);
                holder.image.setImageResource(R.drawable.ic_profile_item);
            }
        }

        return rowView;
    }

    static class PatientsViewHolder {
        public TextView title;
        public TextView description;
        public ImageView image;
    }

}
