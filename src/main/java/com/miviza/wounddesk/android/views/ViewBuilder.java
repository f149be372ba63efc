/*
 * Static helpers that each inflate one list-row layout, fill in a label, notes text, hint, value
 * or button text where the layout has one, and return the view. Each inflates with the list as
 * parent but attachToRoot false. The layout's root parameters are thus created for the ListView,
 * while the returned view is not yet attached to anything.
 */
package com.miviza.wounddesk.android.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.utils.LogUtils;

public class ViewBuilder {

    private static final String logTag = LogUtils.makeLogTag(ViewBuilder.class);


    /////////////////////////////////////////////////////////////
    // ViewBuilder - private constructor disallows instantiation
    /////////////////////////////////////////////////////////////

    private ViewBuilder() {
        // Throwing here also blocks creation through reflection, so the class offers only its
        // static methods.
        throw new AssertionError("Instantiating utility class...");
    }


    /////////////////////////////////////////////////////////////
    // buildFragmentSectionHeader
    /////////////////////////////////////////////////////////////

    public static View buildFragmentSectionHeader(Activity activity, ListView list, String label) {

        LogUtils.LOGD(logTag, "--- buildSectionHeader() ---");

        // inflate layout
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // section_header must contain a TextView with id header_text, which receives the label as
        // given.
        View view = inflater.inflate(R.layout.section_header, list, false);

        // set text
        TextView text = (TextView) view.findViewById(R.id.header_text);
        text.setText(label);

        return view;
    }


    /////////////////////////////////////////////////////////////
    // buildFragmentListNotes
    /////////////////////////////////////////////////////////////

    public static View buildFragmentListNotes(Activity activity, ListView list, String text) {

        LogUtils.LOGD(logTag, "--- buildListNotes() ---");

        // get layout
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // list_notes_item must hold a TextView with id notes_text for the cast and lookup below.
        View item = inflater.inflate(R.layout.list_notes_item, list, false);

        // set notes text
        TextView notes = (TextView) item.findViewById(R.id.notes_text);
        notes.setText(text);

        return item;
    }


    /////////////////////////////////////////////////////////////
    // buildFragmentSpinner
    /////////////////////////////////////////////////////////////

    public static View buildFragmentSpinner(Activity activity, ListView list) {

        LogUtils.LOGD(logTag, "--- buildFragmentSpinner() ---");

        // inflate layout
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No fields are set; the spinner row is returned exactly as the layout defines it.
        View view = inflater.inflate(R.layout.list_spinner, list, false);

        return view;
    }


    /////////////////////////////////////////////////////////////
    // buildFragmentEditText
    /////////////////////////////////////////////////////////////

    public static View buildFragmentEditText(Activity activity, ListView list, String hint) {

        LogUtils.LOGD(logTag, "--- buildFragmentEditText() ---");

        // inflate layout
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.list_input, list, false);

        // set hint text
        EditText text = (EditText) view.findViewById(R.id.input_text);
        // Only the hint is set, and any text in the field stays as the layout defines it.
        text.setHint(hint);

        return view;
    }


    /////////////////////////////////////////////////////////////
    // buildFragmentTextView
    /////////////////////////////////////////////////////////////

    public static View buildFragmentTextView(Activity activity, ListView list, String text) {

        LogUtils.LOGD(logTag, "--- buildFragmentTextView() ---");

        // inflate layout
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // list_text_item must provide a TextView with id value.
        View view = inflater.inflate(R.layout.list_text_item, list, false);

        // set values
        TextView value = (TextView) view.findViewById(R.id.value);
        value.setText(text);

        return view;
    }


    /////////////////////////////////////////////////////////////
    // buildFragmentButton
    /////////////////////////////////////////////////////////////

    public static View buildFragmentButton(Activity activity, ListView list, String text) {

        LogUtils.LOGD(logTag, "--- buildFragmentButton() ---");

        // inflate layout
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.list_button, list, false);

        // set button text
        Button button = (Button) view.findViewById(R.id.list_button);
        // The cast requires list_button to be a Button in the layout. No click handler is attached
        // here.
        button.setText(text);

        return view;
    }


    /////////////////////////////////////////////////////////////
    // buildSpacerView
    /////////////////////////////////////////////////////////////

    public static View buildSpacerView(Activity activity, ListView list, int height) {

        LogUtils.LOGD(logTag, "--- buildSpacerView() ---");

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.spacer, list, false);
        // The inflated params are replaced by AbsListView params of full width and the given
        // height in pixels. A height of 20 gives a 20 px spacer whatever the screen density.
        AbsListView.LayoutParams listParams =
                new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        height
                );
        view.setLayoutParams(listParams);

        return view;
    }

}
