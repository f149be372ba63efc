/*
 * Binds ListVO items to rows of the list_base_item layout, filling a title and a description text.
 * getView reuses recycled rows: a new row is inflated once, its two TextViews are looked up and
 * kept in a holder stored as the row's tag, and later binds read the holder back instead of
 * searching the view tree.
 */
package com.miviza.wounddesk.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.miviza.wounddesk.android.vo.ListVO;

import java.util.List;

import static com.miviza.wounddesk.android.utils.LogUtils.LOGD;

public class ListAdapter extends ArrayAdapter {
    private static final String logTag = LogUtils.makeLogTag(ListAdapter.class);

    private final LayoutInflater inflater;
    final int resource;
    final Context context;

    public ListAdapter(Context context, int resource, List list) {
        super(context, resource, list);
        this.context = context;

        LOGD(logTag, "--- ListAdapter ---");

        this.resource = resource;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        ListViewHolder holder;

        // The raw list may hold any object, but each item must be a ListVO, since any other type
        // fails this cast.
        ListVO data = (ListVO) getItem(position);

        if (rowView == null) {
            rowView = inflater.inflate(R.layout.list_base_item, null);
            holder = new ListViewHolder();

            holder.title = (TextView) rowView.findViewById(R.id.text_title);
            holder.description = (TextView) rowView.findViewById(R.id.text_description);

            rowView.setTag(holder);
        } else {
            holder = (ListViewHolder) rowView.getTag();
        }

        holder.title.setText(data.getTitle());
        holder.description.setText(data.getDescription());

        return rowView;
    }

    /**
     * Caches one row's views so findViewById runs only when a row is first inflated.
     */
    static class ListViewHolder {
        public TextView title;
        public TextView description;
    }
}
