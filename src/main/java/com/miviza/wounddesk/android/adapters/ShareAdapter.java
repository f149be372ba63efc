/*
 * Lists team members as selectable contacts, each row with a name, a company line and a checkbox.
 * The checkbox state lives in each TeamVO's selected field, so selections survive scrolling and
 * row recycling and can be read from the items afterwards.
 */
package com.miviza.wounddesk.android.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.miviza.wounddesk.android.vo.TeamVO;

import java.util.List;

import static com.miviza.wounddesk.android.utils.LogUtils.LOGD;

public class ShareAdapter extends ArrayAdapter<Object> {
    private static final String logTag = LogUtils.makeLogTag(ShareAdapter.class);

    private final LayoutInflater inflater;

    public ShareAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        LOGD(logTag, "--- ShareAdapter ---");
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        ViewHolder holder;

        // Fields are read without a null check, so every item must be a non-null TeamVO.
        final TeamVO item = (TeamVO) getItem(position);

        if (rowView == null) {
            rowView = inflater.inflate(R.layout.dialog_contact_item, null);
            holder = new ViewHolder();

            holder.title = (TextView) rowView.findViewById(R.id.contact_name);
            holder.description = (TextView) rowView.findViewById(R.id.contact_phone);
            holder.cb = (CheckBox) rowView.findViewById(R.id.cb);
            rowView.setTag(holder);
        }
        else {
            holder = (ViewHolder) rowView.getTag();
        }

        // An empty or null title adds nothing; otherwise it leads with a trailing space: title
        // "Dr", first "Sam", last "Lee" gives "Dr Sam Lee", and no title gives "Sam Lee".
        String title = TextUtils.isEmpty(item.getTitle()) ? "" : item.getTitle() + " ";
        title += item.getFirstname() + " " + item.getLastname();

        String description = TextUtils.isEmpty(item.getCompany()) ? "" : item.getCompany();
        holder.title.setText(title);
        holder.description.setText(description);
        // The checkbox shows and keeps the item's own selection, not the recycled view's.
        holder.cb.setOnCheckedChangeListener(null);
        holder.cb.setChecked(item.selected);
        // A fresh listener on each bind writes changes back to this row's current item only.
        holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.selected = isChecked;
            }
        });

        return rowView;
    }

    public static class ViewHolder {
        public TextView title;
        public TextView description;
        public CheckBox cb;
    }

}
