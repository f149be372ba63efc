/*
 * Shows team members as rows with a name, company, photo and call button, and wires each row to
 * open a member screen or dial the member's default number. Rows are recycled through a holder in
 * the view tag, and both click listeners are set again on every bind so they act on the row's
 * current position and item. The context passed in must be an Activity, since both click paths
 * cast it to one.
 */
package com.miviza.wounddesk.android.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.managers.AnalyticsManager;
import com.miviza.wounddesk.android.ui.TeamMemberActivity;
import com.miviza.wounddesk.android.utils.IntentUtils;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.miviza.wounddesk.android.vo.TeamVO;
import com.squareup.picasso.Picasso;

import java.util.List;

import static com.miviza.wounddesk.android.utils.LogUtils.LOGD;

@SuppressLint("CutPasteId")
public class TeamAdapter extends ArrayAdapter<Object> {
    private static final String logTag = LogUtils.makeLogTag(TeamAdapter.class);

    private final LayoutInflater inflater;
    private final Context context;

    public TeamAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        LOGD(logTag, "--- TeamAdapter ---");
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        TeamViewHolder holder;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.list_team_item, null);

            holder = new TeamViewHolder();
            holder.title = (TextView) rowView.findViewById(R.id.team_title);
            holder.description = (TextView) rowView.findViewById(R.id.team_description);
            holder.image = (ImageView) rowView.findViewById(R.id.team_image);
            holder.callButton = (LinearLayout) rowView.findViewById(R.id.call_button);
            holder.teamItem = (LinearLayout) rowView.findViewById(R.id.team_item);

            rowView.setTag(holder);
        }
        else {
            holder = (TeamViewHolder) rowView.getTag();
        }

        // A null item skips the bind, so a recycled row keeps its old text, image and listeners.
        TeamVO item = (TeamVO) getItem(position);
        if (item != null) {
            String title = TextUtils.isEmpty(item.getTitle()) ? "" : item.getTitle() + " ";
            // Unlike the share list, last name comes before first name: title "Dr", last "Lee",
            // first "Sam" gives "Dr Lee Sam".
            title += item.getLastname() + " " + item.getFirstname();
            String description = TextUtils.isEmpty(item.getCompany()) ? "" : item.getCompany();
            holder.title.setText(title);
            holder.description.setText(description);

            holder.image.setTag(item.getImage());
            // Keeping the call button unfocusable stops it from taking focus from the rest of the
            // row in the list.
            holder.callButton.setFocusable(false);
            holder.teamItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LOGD(logTag, "--- Provider clicked: " + position);
                    AnalyticsManager.sendEvent("Team", "Click", "TeamMember");
                    Intent intent = new Intent(context, TeamMemberActivity.class);
                    // The member screen receives only the adapter position under the "position"
                    // extra and is started for result with request code 0, so that index is its
                    // only link to the chosen member.
                    intent.putExtra("position", position);
                    ((Activity) context).startActivityForResult(intent, 0);
                }
            });
            // Captured on each bind so the call listener dials this item's number; a null number
            // makes the button do nothing.
            final String defaultPhone = item.getDefaultPhone();
            LOGD(logTag, "-   Default Phone Number: " + defaultPhone);
            holder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LOGD(logTag, "--- Btn Clicked, Phone Nr: " + defaultPhone);
                    if (defaultPhone != null) {
                        IntentUtils.onCallPhone((Activity) context, defaultPhone);
                    }
                }
            });

            // Without an image reference the placeholder is set directly; with one, Picasso shows
            // the placeholder until the photo loads.
            if (item.getImage() != null) {
                Picasso.with(context).load(item.getImage()).placeholder(R.drawable.ic_profile_item).into(holder.image);
            }
            else {
                LOGD(logTag, "-   image is empty, dont set...");
                holder.image.setImageResource(R.drawable.ic_profile_item);
            }
        }

        return rowView;
    }

    static class TeamViewHolder {
        public TextView title;
        public TextView description;
        public ImageView image;
        public LinearLayout callButton;
        public LinearLayout teamItem;
    }

}
