/*
 * Builds a sectioned help menu in which one MergeAdapter stacks a header view and a HelpAdapter
 * for each of seven topic groups. All groups are cut from the single help_index string array by
 * fixed index ranges. A tap looks up the HelpItem under the tapped row and passes its array index
 * to the SlideBaseActivity given through setFragmentActivity, so that call must come before any
 * tap. The adapter is assembled in onActivityCreated because buildSectionHeader needs both
 * getActivity() and getListView().
 */
package com.miviza.wounddesk.android.fragments;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.managers.AnalyticsManager;
import com.miviza.wounddesk.android.ui.SlideBaseActivity;
import com.miviza.wounddesk.android.utils.LogUtils;

public class HelpListFragment extends ListFragment {

    private static final String logTag = LogUtils.makeLogTag(HelpListFragment.class);
    private SlideBaseActivity activity;

    public HelpListFragment() {
    }

    /**
     * Stores the activity that receives showInfo; nothing else in this class assigns it.
     */
    public void setFragmentActivity(SlideBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // send view info to analytics
        AnalyticsManager.sendScreenView("HelpListFragment");

        return inflater.inflate(R.layout.list_sliding_menu, null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int pos, long id) {
        // The basics header sits at position 0 and its single topic at 1, and the admin header
        // follows at 2, so a tap at position 3 resolves to topic index 1.
        LogUtils.LOGD(logTag, "--- onListItemClick(): " + pos);
        // The position counts the section headers, so the tapped HelpItem gives the topic index.
        activity.showInfo(((HelpItem) l.getItemAtPosition(pos)).index);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getListView().setFastScrollEnabled(true);
        TypedArray topics = getResources().obtainTypedArray(R.array.help_index);
        MergeAdapter adapter = new MergeAdapter();

        // basics
        adapter.addView(buildSectionHeader(getString(R.string.help_title_basics)));
        // Each group gets its own adapter, but the items keep their global help_index positions
        // rather than positions within the group.
        HelpAdapter adapterBa = new HelpAdapter(getActivity());
        // Basics holds only topic 0.
        for (int i = 0; i < 1; i++) {
            adapterBa.add(new HelpItem(i, topics.getString(i)));
        }
        adapter.addAdapter(adapterBa);

        // admin
        adapter.addView(buildSectionHeader(getString(R.string.help_title_admin)));
        HelpAdapter adapterAd = new HelpAdapter(getActivity());
       // The ranges are contiguous: admin covers 1-4, app 5-9, report 10-12, requirements 13-17
       // and trouble 18-20, so moving a bound moves topics from one section into the next.
       for (int i = 1; i < 5; i++) {
            adapterAd.add(new HelpItem(i, topics.getString(i)));
        }
        adapter.addAdapter(adapterAd);

        // app
        adapter.addView(buildSectionHeader(getString(R.string.help_title_app)));
        HelpAdapter adapterAp = new HelpAdapter(getActivity());
        for (int i = 5; i < 10; i++) {
            adapterAp.add(new HelpItem(i, topics.getString(i)));
        }
        adapter.addAdapter(adapterAp);

        // report
        adapter.addView(buildSectionHeader(getString(R.string.help_title_report)));
        HelpAdapter adapterRe = new HelpAdapter(getActivity());
        for (int i = 10; i < 13; i++) {
            adapterRe.add(new HelpItem(i, topics.getString(i)));
        }
        adapter.addAdapter(adapterRe);

        // requirements
        adapter.addView(buildSectionHeader(getString(R.string.help_title_requirements)));
        HelpAdapter adapterRq = new HelpAdapter(getActivity());
        for (int i = 13; i < 18; i++) {
            adapterRq.add(new HelpItem(i, topics.getString(i)));
        }
        adapter.addAdapter(adapterRq);

        // trouble
        adapter.addView(buildSectionHeader(getString(R.string.help_title_trouble)));
        HelpAdapter adapterTr = new HelpAdapter(getActivity());
        for (int i = 18; i < 21; i++) {
            adapterTr.add(new HelpItem(i, topics.getString(i)));
        }
        adapter.addAdapter(adapterTr);

        // faq
        adapter.addView(buildSectionHeader(getString(R.string.help_title_faq)));
        HelpAdapter adapterFa = new HelpAdapter(getActivity());
        // FAQ takes everything from 21 to the end, so help_index needs at least 21 entries for the
        // fixed ranges above, and any entries added later land in this section.
        for (int i = 21; i < topics.length(); i++) {
            adapterFa.add(new HelpItem(i, topics.getString(i)));
        }
        adapter.addAdapter(adapterFa);

        setListAdapter(adapter);
        // Recycled only after every topic string has been copied into a HelpItem.
        topics.recycle();
    }

    private View buildSectionHeader(String title) {
        // Builds a new header view on each call, inflated with the list view as parent so it gets
        // list layout params, but not attached to it, because the MergeAdapter hands the view out
        // as a row.
        LogUtils.LOGD(logTag, "--- buildSectionHeader() ---");

        // inflater for views
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // build section headers
        View viewSH2 = inflater.inflate(R.layout.section_header, getListView(), false);
        final TextView headerText = (TextView) viewSH2.findViewById(R.id.header_text);
        headerText.setText(title);

        return viewSH2;
    }


    public class HelpAdapter extends ArrayAdapter<HelpItem> {

        public HelpAdapter(Context context) {
            // Resource 0 is never used, because getView inflates its own row layout.
            super(context, 0);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // A recycled row is reused as it is and only a fresh one is inflated; the title is
            // rebound for both.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_sliding_item, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.row_title);
            title.setText(getItem(position).title);

            return convertView;
        }
    }

    /**
     * onListItemClick reads index to choose which info to show, while the row displays only title.
     */
    private class HelpItem {

        public int index;
        public String title;

        public HelpItem(int index, String title) {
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
