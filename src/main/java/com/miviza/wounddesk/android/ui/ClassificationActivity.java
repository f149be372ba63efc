/*
 * Lets the user pick one wound classification, made of a main category and one entry within it,
 * from an expandable list of radio buttons, and stores that pick in the classification objects
 * taken from App. onCreate loads parallel name and key arrays, one for the main groups and three
 * for the entries, then setupAdapter builds the list from setStandardGroups. The radio listener
 * writes the chosen indices, names and keys and keeps a single check across all groups.
 * onGroupExpanded keeps one group open and records it in activeGroupPosition, and the listener
 * only accepts a check in that group. onNextScreen moves on once both ids differ from -1.
 */
package com.miviza.wounddesk.android.ui;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.converters.DigitsConverter;
import com.miviza.wounddesk.android.converters.DisplayConverter;
import com.miviza.wounddesk.android.events.LogoutEvent;
import com.miviza.wounddesk.android.managers.AnalyticsManager;
import com.miviza.wounddesk.android.utils.DeviceUtils;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.miviza.wounddesk.android.views.ViewBuilder;
import com.miviza.wounddesk.android.vo.ClassificationVO;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class ClassificationActivity extends BaseActivity
{
    private static final String TAG = LogUtils.makeLogTag(ClassificationActivity.class);

    /**
     * Assigned from App.getClassificationVO() in onCreate; the radio listener writes id, name and
     * key into both, and setStandardGroups and onNextScreen read their ids.
     */
    public  ClassificationVO.MainClassification mainClassification;
    public  ClassificationVO.SubClassification subClassification;

    /**
     * Parallel arrays: mainNames[j] and mainKeys[j] describe group j, and subNames[j][i] with
     * subKeys[j][i] describe child i of that group, so the list's group and child positions index
     * them directly.
     */
    private String[] mainNames;
    private String[] mainKeys;
    private String[][] subNames;
    private String[][] subKeys;
    private ExpandableListView expandableList;

    /**
     * Written by onGroupExpanded and starting at 0, so before any expansion group 0 counts as
     * active, and a check in another group changes nothing until that group has been expanded.
     */
    private int activeGroupPosition;


    public void onCreate(Bundle savedInstanceState)
    {
        LogUtils.LOGD(TAG, "--- onCreate() ---");
        super.onCreate(savedInstanceState);
        App.activeActivity = this;
        App.auth.checkLogin();
        setContentView(R.layout.activity_classification);
        setTitleFromActivityLabel(R.id.title_text, getString(R.string.title_activity_classification));

        // Read before setupAdapter runs, because setStandardGroups compares their ids to pre-check
        // the stored choice.
        mainClassification = App.getClassificationVO().getMainClass();
        subClassification = App.getClassificationVO().getSubClass();

        mainNames = getResources().getStringArray(R.array.classification_main);
        mainKeys = getResources().getStringArray(R.array.classification_main_keys);
        // Sized for three main groups: setStandardGroups reads subNames[j] for every j in
        // mainNames, so the main array must not hold more than three entries.
        subNames = new String[3][];
        subNames[0] = getResources().getStringArray(R.array.classification_pressure_ulcer);
        subNames[1] = getResources().getStringArray(R.array.classification_diabetic);
        subNames[2] = getResources().getStringArray(R.array.classification_leg_ulcer);
        subKeys = new String[3][];
        subKeys[0] = getResources().getStringArray(R.array.classification_pressure_ulcer_keys);
        subKeys[1] = getResources().getStringArray(R.array.classification_diabetic_keys);
        subKeys[2] = getResources().getStringArray(R.array.classification_leg_ulcer_keys);

        AnalyticsManager.sendScreenView("ClassificationActivity");
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("ClassificationActivity"));

        setupAdapter();
    }

    /**
     * Closes the screen; whatever the listener already wrote into the classification objects is
     * left as it is.
     */
    public void onClickHome(View v)
    {
        finish();
    }

    @Subscribe
    public void onLogoutEvent(LogoutEvent event)
    {
        finish();
    }


    /**
     * Our ExpandableListAdapter extends BaseExpandableListAdapter to provide the
     * data for the activity_classification wound list.
     */
    public class ExpandableListAdapter extends BaseExpandableListAdapter
    {

        private final Context context;

        private final ArrayList<ClassificationGroup> groups;

        public ExpandableListAdapter(Context context, ArrayList<ClassificationGroup> groups)
        {
            this.context = context;
            this.groups  = groups;
        }

        /**
         * Adds the group if the list lacks it, then appends the item to that group's children;
         * contains and indexOf use equals, which ClassificationGroup does not override, so only
         * the same group object matches. The group's children list must be non-null.
         */
        public void addItem(ClassificationItem item, ClassificationGroup group)
        {
            if (!groups.contains(group))
            {
                groups.add(group);
            }

            int index = groups.indexOf(group);

            ArrayList<ClassificationItem> ch = groups.get(index).getChildren();
            ch.add(item);

            groups.get(index).setChildren(ch);
        }



        public Object getChild(int groupPosition, int childPosition)
        {
            return groups.get(groupPosition).getChildren().get(childPosition);
        }

        /**
         * Child ids are their positions within the group, and group ids are group positions, so
         * with hasStableIds true an id stays tied to a row only while the lists keep their order.
         */
        public long getChildId(int groupPosition, int childPosition)
        {
            return childPosition;
        }

        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent)
        {
            ClassificationItem item  = (ClassificationItem) getChild(groupPosition, childPosition);
            ArrayList<ClassificationItem> children = groups.get(groupPosition).getChildren();

            if (convertView == null)
            {
                LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.expandlist_child_item, null);
            }

            final RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.rbChild);
            radioButton.setText(item.getName());
            radioButton.setTag(item.getTag());
            // The checked state comes from the model, not the recycled view, so a reused row does
            // not keep another row's check. The reused row's old listener is removed first, so the
            // check does not reach it with that row's positions.
            radioButton.setOnCheckedChangeListener(null);
            radioButton.setChecked(children.get(childPosition).getChecked());
            // Stores the bound button in the model so the listener can reach every bound row's
            // button when it resets the checks; a recycled view is stored here against the item it
            // now shows.
            children.get(childPosition).setButton(radioButton);

            // The listener captures this row's positions as final values, so each rebinding
            // installs a fresh listener for the positions the view now shows.
            radioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if (buttonView.isChecked())
                    {
                        LogUtils.LOGD(TAG, "--- onCheckedChanged() ---");
                        LogUtils.LOGD(TAG, "-   activeGroupPosition: " + activeGroupPosition);
                        LogUtils.LOGD(TAG, "-   groupPosition: " + groupPosition);
                        LogUtils.LOGD(TAG, "-   childPosition: " + childPosition);
                        LogUtils.LOGD(TAG, "-   checked: " + buttonView.isChecked());
                    }

                    // Returns when this row already holds the stored selection, whether it is
                    // being checked or unchecked; this also stops the re-check after the loop
                    // below from repeating the update, since by then the stored ids equal these
                    // positions.
                    if (mainClassification.id == groupPosition && subClassification.id == childPosition)
                    {
                        return;
                    }

                    // Only a check inside the group last expanded is stored. Example: with group 1
                    // expanded, checking child 2 sets main id 1 with mainNames[1] and mainKeys[1],
                    // and sub id 2 with subNames[1][2] and subKeys[1][2].
                    if (buttonView.isChecked() && activeGroupPosition == groupPosition)
                    {
                        LogUtils.LOGD(TAG, "-   active = " + mainNames[groupPosition] + " / " + subNames[groupPosition][childPosition]);
                        mainClassification.id = groupPosition;
                        mainClassification.name = mainNames[groupPosition];
                        mainClassification.key = mainKeys[groupPosition];
                        subClassification.id = childPosition;
                        subClassification.name = subNames[groupPosition][childPosition];
                        subClassification.key = subKeys[groupPosition][childPosition];

                        // Called once for each new choice that is stored.
                        App.getClassificationVO().setCompleteTimestamp();

                        // Unchecks every known button across all groups, then re-checks the chosen
                        // one, so only one stays checked; the model's flags follow. The unchecks
                        // call this listener, but they report false and so make no change.
                        RadioButton activeRadioButton = null;
                        for (int i=0; i<getGroupCount(); i++)
                        {
                            ArrayList<ClassificationItem> ch = groups.get(i).getChildren();

                            for (int j=0; j<ch.size(); j++)
                            {
                                // The model flag is set for every item, including rows not on
                                // screen, so getChildView shows the right check when those rows
                                // are bound later.
                                ch.get(j).setChecked(i==groupPosition && j==childPosition);
                                RadioButton r = ch.get(j).getButton();
                                if (r != null)
                                {
                                    r.setChecked(false);
                                }

                                if (i==groupPosition && j==childPosition)
                                {
                                    activeRadioButton = r;
                                }
                            }
                        }

                        // The loop cleared every stored button, the chosen one included, so its
                        // check is set again here; the null test covers an item that has no stored
                        // button.
                        if (activeRadioButton != null)
                        {
                            activeRadioButton.setChecked(true);
                        }
                    }

                    LogUtils.LOGD(TAG, "--- Result ---");
                    LogUtils.LOGD(TAG, "-   mainClassification: " + mainClassification.id + " " + mainClassification.name + " " + mainClassification.key);
                    LogUtils.LOGD(TAG, "-   mainClassification: " + subClassification .id + " " + subClassification. name + " " + subClassification. key);


                }
            });

            return convertView;
        }

        public int getChildrenCount(int groupPosition)
        {
            return groups.get(groupPosition).getChildren().size();
        }

        public Object getGroup(int groupPosition)
        {
            return groups.get(groupPosition);
        }

        public int getGroupCount()
        {
            return groups.size();
        }

        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }

        /**
         * Group rows only show the group name; the expand indicator drawable and its bounds are
         * set on the list in setupAdapter.
         */
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            ClassificationGroup groupItem = (ClassificationGroup) getGroup(groupPosition);

            if (convertView == null)
            {
                LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.expandlist_group_item, null);
            }

            TextView tv = (TextView)convertView.findViewById(R.id.tvGroup);
            tv.setText(groupItem.getName());

            return convertView;
        }

        public boolean hasStableIds()
        {
            return true;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return true;
        }

        @Override
        public void onGroupExpanded(int groupPosition)
        {
            LogUtils.LOGD(TAG, "--- onGroupExpanded: " + groupPosition + " != " + activeGroupPosition);
            // Expanding a group other than the recorded one collapses the recorded one first, so
            // the open group and activeGroupPosition stay in step.
            if (groupPosition != activeGroupPosition)
            {
                expandableList.collapseGroup(activeGroupPosition);
            }

            super.onGroupExpanded(groupPosition);
            activeGroupPosition = groupPosition;
        }
    }

    /**
     * Builds the screen's ListView from a MergeAdapter whose rows are, in order, a spacer of
     * dpToPx(16) height, the wound section header and a view wrapping the ExpandableListView. It
     * must run after the name and key arrays and both classification objects are set, since
     * setStandardGroups reads them.
     */
    private void setupAdapter()
    {
        LogUtils.LOGD(TAG, "--- setAdapter() ---");

        /**
         * MERGE CARDS AND LISTS
         */
        MergeAdapter adapter = new MergeAdapter();
        ListView listView    = (ListView) (this.findViewById(R.id.lv));


        /**
         * SPACER
         */
        int height = DisplayConverter.dpToPx(this, 16);
        adapter.addView(ViewBuilder.buildSpacerView(this, listView, height));


        ExpandableListAdapter adapterClassification;
        ArrayList<ClassificationGroup> groups = setStandardGroups();
        adapterClassification = new ExpandableListAdapter(this, groups);


        /**
         * WOUND LIST
         */
        adapter.addView(ViewBuilder.buildFragmentSectionHeader(this, listView, getString(R.string.class_wound_title)));

        /**
         * EXPANDABLE LIST
         */
        View v = View.inflate(this, R.layout.list_classification_item, null);
        // Kept in a field because onGroupExpanded collapses groups through it.
        expandableList = (ExpandableListView) v.findViewById(R.id.ExpList);
        expandableList.setAdapter(adapterClassification);

        expandableList.setChildDivider(ContextCompat.getDrawable(this, R.color.background_app));

        expandableList.setDivider(ContextCompat.getDrawable(this, R.drawable.divider_horizontal_full));
        expandableList.setDividerHeight(1);

        expandableList.setGroupIndicator(ContextCompat.getDrawable(this, R.drawable.expander_group));


        Point screenSize = DeviceUtils.getScreenPointSize(this);

        // Both bounds are measured back from the screen width using the converter's results for 80
        // and 32, so the indicator sits near the right end of each group row.
        int indicatorGroupLeft  = (screenSize.x-DigitsConverter.pixelToDps(this,  80));
        int indicatorGroupRight = (screenSize.x-DigitsConverter.pixelToDps(this,  32));

        // setIndicatorBoundsRelative exists only from API level 18, so older devices get the same
        // values as absolute left and right bounds.
        if (Build.VERSION.SDK_INT < 18)
        {
            expandableList.setIndicatorBounds(indicatorGroupLeft, indicatorGroupRight);
        }
        else
        {
            expandableList.setIndicatorBoundsRelative(indicatorGroupLeft, indicatorGroupRight);
        }

        adapter.addView(v);

        /**
         * SETTING THE ADAPTER
         */
        listView.setAdapter(adapter);
    }

    /**
     * Builds the classification groups from the resource arrays and marks the stored selection.
     */
    public ArrayList<ClassificationGroup> setStandardGroups()
    {
        ArrayList<ClassificationGroup> groups = new ArrayList<>();

        for (int j=0; j<mainNames.length; j++)
        {
            ClassificationGroup group = new ClassificationGroup();
            group.setName(mainNames[j]);
            group.setKey(mainKeys[j]);

            ArrayList<ClassificationItem> subGroups = new ArrayList<>();

            // Group j's children come from subNames[j] and subKeys[j], so the j-th main entry and
            // the j-th sub arrays must describe the same category.
            for (int i=0; i<subNames[j].length; i++)
            {
                ClassificationItem item = new ClassificationItem();
                item.setName(subNames[j][i]);
                item.setKey(subKeys[j][i]);
                item.setTag(null);
                item.setChecked(false);

                // The null test lets the list build with nothing checked; with stored ids 0 and 2,
                // only the third child of the first group starts checked.
                if (mainClassification!=null && subClassification != null)
                {
                    if (j == mainClassification.id && i == subClassification.id)
                    {
                        item.setChecked(true);
                    }
                }

                subGroups.add(item);
            }

            group.setChildren(subGroups);
            groups.add(group);
        }

        return groups;
    }

    /**
     * Group row model: a display name, a key and the child items, whose order gives the child
     * positions the adapter and listener use.
     */
    private static class ClassificationGroup
    {


        private String name;
        private String key;

        private ArrayList<ClassificationItem> children;

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public void setKey(String key)
        {
            this.key = key;
        }

        public ArrayList<ClassificationItem> getChildren()
        {
            return children;
        }

        public void setChildren(ArrayList<ClassificationItem> children)
        {
            this.children = children;
        }

    }

    /**
     * Row model for one radio choice: checked is the lasting state that getChildView copies onto
     * whatever view shows the row, and button is the view last bound to it. checked must be
     * non-null before the row is shown, since getChildView unboxes it; setStandardGroups always
     * sets it.
     */
    private static class ClassificationItem
    {

        private Boolean checked;
        private RadioButton button;
        private String name;
        private String key;
        private String tag;

        public Boolean getChecked()
        {
            return checked;
        }

        public void setChecked(Boolean checked)
        {
            this.checked = checked;
        }

        public RadioButton getButton()
        {
            return button;
        }

        public void setButton(RadioButton button)
        {
            this.button = button;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getTag()
        {
            return tag;
        }

        public void setTag(String sName)
        {
            this.tag = sName;
        }

    }


    /**
     * Opens the assessment screen only once both a main and a sub id are stored; -1 in either
     * shows the alert instead.
     */
    public void onNextScreen(View v)
    {
        if (mainClassification.id != -1 && subClassification.id != -1)
        {
            App.showActivityAssessment(this);
        }
        else
        {
            App.showMessage(getString(R.string.class_wound_alert), this);
        }


    }

    /**
     * Returns true without inflating any menu resource, so no items are added from here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }
}
