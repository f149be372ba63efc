/*
 * Stand-in for cwac-merge's MergeAdapter: one ListAdapter over the added views and adapters, in
 * the order they were added. A view added with addView is one row that is not enabled (no item
 * click) and is never recycled; adapter rows keep their own views, types, ids and enabled state.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

    /** Views and ListAdapters, in display order. */
    private final List<Object> pieces = new ArrayList<Object>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addView(View view) {
        pieces.add(view);
        notifyDataSetChanged();
    }

    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Object piece : pieces) count += rows(piece);
        return count;
    }

    /** The piece holding the row, with position made relative to it in offset[0]. */
    private Object pieceAt(int position, int[] offset) {
        for (Object piece : pieces) {
            int rows = rows(piece);
            if (position < rows) {
                offset[0] = position;
                return piece;
            }
            position -= rows;
        }
        throw new IndexOutOfBoundsException("no row " + position);
    }

    private static int rows(Object piece) {
        return piece instanceof ListAdapter ? ((ListAdapter) piece).getCount() : 1;
    }

    @Override
    public Object getItem(int position) {
        int[] offset = new int[1];
        Object piece = pieceAt(position, offset);
        return piece instanceof ListAdapter ? ((ListAdapter) piece).getItem(offset[0]) : piece;
    }

    @Override
    public long getItemId(int position) {
        int[] offset = new int[1];
        Object piece = pieceAt(position, offset);
        return piece instanceof ListAdapter ? ((ListAdapter) piece).getItemId(offset[0]) : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] offset = new int[1];
        Object piece = pieceAt(position, offset);
        return piece instanceof ListAdapter ? ((ListAdapter) piece).getView(offset[0], convertView, parent) : (View) piece;
    }

    /** One type per type of each adapter, numbered in adding order; added views have none. */
    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (Object piece : pieces) {
            if (piece instanceof ListAdapter) count += ((ListAdapter) piece).getViewTypeCount();
        }
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int base = 0;
        for (Object piece : pieces) {
            int rows = rows(piece);
            if (position < rows) {
                if (!(piece instanceof ListAdapter)) return IGNORE_ITEM_VIEW_TYPE;
                int type = ((ListAdapter) piece).getItemViewType(position);
                return type < 0 ? type : base + type;
            }
            position -= rows;
            if (piece instanceof ListAdapter) base += ((ListAdapter) piece).getViewTypeCount();
        }
        throw new IndexOutOfBoundsException("no row " + position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] offset = new int[1];
        Object piece = pieceAt(position, offset);
        return piece instanceof ListAdapter && ((ListAdapter) piece).isEnabled(offset[0]);
    }
}
