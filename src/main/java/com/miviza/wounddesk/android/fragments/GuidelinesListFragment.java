/*
 * Shows the entries of the guidelines_index string array as a list and forwards the position of
 * each tapped row to the SlideBaseActivity given through setFragmentActivity. onCreateView
 * inflates the menu layout and reports a screen view each time the view is built.
 * onActivityCreated then fills the adapter, because by that point the resources and the host
 * activity are reachable.
 */
package com.miviza.wounddesk.android.fragments;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.managers.AnalyticsManager;
import com.miviza.wounddesk.android.ui.SlideBaseActivity;
import com.miviza.wounddesk.android.utils.LogUtils;

public class GuidelinesListFragment extends ListFragment {

    private static final String logTag = LogUtils.makeLogTag(GuidelinesListFragment.class);
    private SlideBaseActivity activity;

    public GuidelinesListFragment() {
    }

    /**
     * Must be called before the first tap, because onListItemClick dereferences this field and
     * nothing else in this class assigns it.
     */
    public void setFragmentActivity(SlideBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // send view info to analytics
        AnalyticsManager.sendScreenView("GuidelinesListFragment");

        return inflater.inflate(R.layout.list_sliding_menu, null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        LogUtils.LOGD(logTag, "--- onListItemClick(): " + position);
        // The list has no header rows, so the row position equals the guideline index; tapping the
        // third row shows info 2.
        activity.showInfo(position);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // new list adapter
        TypedArray guidelines = getResources().obtainTypedArray(R.array.guidelines_index);
        GuideAdapter adapter = new GuideAdapter(getActivity());
        // Each item keeps its array index, so row i always maps back to entry i of
        // guidelines_index.
        for (int i=0; i < guidelines.length(); i++) {
            adapter.add(new GuideItem(i, guidelines.getString(i)));
        }
        setListAdapter(adapter);
        // Released only after every string has been copied out, since a TypedArray must not be
        // read after recycle.
        guidelines.recycle();
    }


    public class GuideAdapter extends ArrayAdapter<GuideItem> {

        public GuideAdapter(Context context) {
            // Resource 0 is never inflated here, because getView supplies its own row layout
            // instead of ArrayAdapter's default view.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is and only a fresh row is inflated; the title is
            // rebound in both cases.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_sliding_item, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.row_title);
            title.setText(getItem(position).title);

            return convertView;
        }
    }

    /**
     * Within this class, index is used only by toString; the row shows the title alone.
     */
    private class GuideItem {

        public int index;
        public String title;

        public GuideItem(int index, String title) {
            super();
            this.index = index;
            this.title = title;
        }

        @Override
        public String toString() {
            return String.valueOf(index)+ ": " + title;
        }
    }
}
