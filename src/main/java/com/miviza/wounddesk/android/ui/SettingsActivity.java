/*
 * Builds the settings screen as one ListView whose rows come from a MergeAdapter that chains
 * spacer and section-header views with one-row SimpleAdapters. A single item-click listener works
 * out which row was tapped by comparing its title text with string resources. It then opens a
 * dialog (language, reset, support, or a local HTML page) or writes a preference. The dialog field
 * holds the most recently shown dialog so onPause can dismiss it. selectedIndex is shared by the
 * radio listener and the language Save handler, and saving a language changes the locale and
 * recreates the activity.
 */
package com.miviza.wounddesk.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.Config;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.converters.DisplayConverter;
import com.miviza.wounddesk.android.dialogs.DialogManager;
import com.miviza.wounddesk.android.events.LogoutEvent;
import com.miviza.wounddesk.android.managers.AnalyticsManager;
import com.miviza.wounddesk.android.managers.AuthManager;
import com.miviza.wounddesk.android.managers.CrashManager;
import com.miviza.wounddesk.android.managers.HTTPManager;
import com.miviza.wounddesk.android.utils.FileUtils;
import com.miviza.wounddesk.android.utils.LocaleUtils;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.miviza.wounddesk.android.utils.NetworkUtils;
import com.miviza.wounddesk.android.utils.PrefUtils;
import com.miviza.wounddesk.android.utils.ValidateUtils;
import com.miviza.wounddesk.android.views.ViewBuilder;
import com.miviza.wounddesk.android.vo.SupportVO;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *     UI settings activity
 **/
public class SettingsActivity extends BaseActivity {
    /**
     * Tag built from the class, used for every debug and error log line here.
     */
    private final static String 			logTag = LogUtils.makeLogTag(SettingsActivity.class);
    /**
     * Reassigned by every path that opens a dialog, so it only ever points at the latest one;
     * onPause and the support send button rely on that.
     */
    private Dialog							dialog;
    /**
     * Both this field and activity point at this instance; they are set in onCreate so the
     * anonymous listeners can reach the screen without qualified this.
     */
    private Context 						context;
    private Activity						activity;
    /**
     * One Gson instance, reused to turn each SupportVO into the JSON body of a support request.
     */
    private final Gson						gson		            	= new Gson();
    /**
     * Assigned only inside setupList, after the header and spacer views have been built.
     */
    private ListView						listView;
    /**
     * -1 means no radio choice was made in the language dialog since it was opened; saving with
     * -1 leaves the locale unchanged.
     */
    private int								selectedIndex				= -1;
    // Remembers the radio button picked in the language dialog
    private final DialogInterface.OnClickListener	radioSelectionListener		= new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface d, int index) {
                                                                                // The index is a position in R.array.arr_languages,
                                                                                // the same indexing the Save handler passes to
                                                                                // LocaleUtils.setLocaleByIndex.
                                                                                selectedIndex = index;
                                                                            }
                                                                        };

    @Override
    public void onCreate(Bundle bundle) {
        LogUtils.LOGD(logTag, "--- onCreate() ---");
        super.onCreate(bundle);
		// Registers this screen as the current activity on App before any App-level call below.
		App.activeActivity	= this;
        // Login is checked before the layout and list are built.
        App.auth.checkLogin();
        context				= this;
        activity			= this;
        // Must run before setupList, which looks up R.id.lv in this layout.
        setContentView(R.layout.activity_settings);
        setTitleFromActivityLabel(R.id.title_text, getString(R.string.title_activity_settings)); 
        setupList();
        // The same screen view goes to two analytics sinks, AnalyticsManager and Answers.
        AnalyticsManager.sendScreenView("SettingsActivity");
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("SettingsActivity"));
    }

    /**
     * Receives LogoutEvent through the Otto bus and closes the screen.
     */
    @Subscribe
    public void onLogoutEvent(LogoutEvent event) {
        finish();
    }

    @Override
    protected void onPause() {
        // Dismisses whichever dialog was shown last so it does not outlive the paused window;
        // earlier dialogs are no longer referenced here.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onPause();
    }
    
    @Override
    protected void onResume() {
    	LogUtils.LOGD(logTag, "*** onResume() ***");
    	// Clears any choice left from an earlier language dialog so it cannot be applied later.
    	selectedIndex = -1;
    	super.onResume();
    }    

    // Setup Merge Adapters List
    private void setupList() {
         // MergeAdapter joins its parts in the order they are added, so list positions follow the
         // order of the addView and addAdapter calls below.
         final MergeAdapter adapters = new MergeAdapter();

         // Add spacer (empty row)
         adapters.addView(ViewBuilder.buildSpacerView(this, listView, DisplayConverter.dpToPx(this, 16)));
         
         // Add section and settings (key, summary):  ACCOUNT
         adapters.addView(ViewBuilder.buildFragmentSectionHeader(this, listView, getString(R.string.pref_account_section_title)));
         // Turns the current locale into an index into arr_languages; if getLocaleByIndex returns
         // 1, the Language row's summary shows the array's second entry.
         final String[] languages = getResources().getStringArray(R.array.arr_languages);
         final String language = languages[LocaleUtils.getLocaleByIndex(App.getLocale())];
         adapters.addAdapter(buildTwoItemAdapter(getString(R.string.pref_language_title), language));
         adapters.addAdapter(buildTwoItemAdapter(getString(R.string.pref_logout_title), getString(R.string.pref_logout_summary)));

         // Add section and settings (key, summary):  DATA
         adapters.addView(ViewBuilder.buildFragmentSectionHeader(this, listView, getString(R.string.pref_data_section_title)));
         adapters.addAdapter(buildTwoItemAdapter(getString(R.string.pref_cache_title), getString(R.string.pref_cache_summary)));
         adapters.addAdapter(buildTwoItemAdapter(getString(R.string.pref_reset_title), getString(R.string.pref_reset_summary)));
         
         // Add section and settings (key, summary):  SETTINGS
         adapters.addView(ViewBuilder.buildFragmentSectionHeader(this, listView, getString(R.string.pref_settings_section_title)));
         // The checkbox state is read from preferences once, here, and captured by
         // buildCheckboxAdapter.
         adapters.addAdapter(buildCheckboxAdapter(getString(R.string.pref_analytics_title), getString(R.string.pref_analytics_summary), PrefUtils.isAnalyticsEnabled(context)));
         adapters.addAdapter(buildCheckboxAdapter(getString(R.string.pref_log_title), getString(R.string.pref_log_summary), PrefUtils.isBugTrackerEnabled(context)));
         
         // Add section and settings (key, summary): SUPPORT
         adapters.addView(ViewBuilder.buildFragmentSectionHeader(this, listView, getString(R.string.pref_support_section_title)));
         adapters.addAdapter(buildTwoItemAdapter(getString(R.string.pref_support_title), getString(R.string.pref_support_summary)));
         adapters.addAdapter(buildTwoItemAdapter(getString(R.string.pref_help_title), getString(R.string.pref_help_summary)));
         
         // Add section and settings (key, summary):  INFO
         adapters.addView(ViewBuilder.buildFragmentSectionHeader(this, listView, getString(R.string.pref_info_section_title)));
		 adapters.addAdapter(buildTwoItemAdapter(getString(R.string.pref_terms_title), getString(R.string.pref_terms_summary)));
         adapters.addAdapter(buildTwoItemAdapter(getString(R.string.pref_privacy_title), getString(R.string.pref_privacy_summary)));
         adapters.addAdapter(buildTwoItemAdapter(getString(R.string.pref_changelog_title), getString(R.string.pref_changelog_summary)));
         adapters.addAdapter(buildTwoItemAdapter(getString(R.string.pref_licences_title), getString(R.string.pref_licences_summary)));

         // Add spacer (empty row)
         adapters.addView(ViewBuilder.buildSpacerView(this, listView, DisplayConverter.dpToPx(this, 24)));

    	 // List
         listView = (ListView) findViewById(R.id.lv);
         listView.setTextFilterEnabled(true);
         // The click listener is attached after the adapter, and it gets its row from the clicked
         // view rather than from the position.
         listView.setAdapter(adapters);
         listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 // Get row info
                 String title = ((TextView) view.findViewById(R.id.text_title)).getText().toString();
                 // Only rows built from list_checkbox_two_item contain R.id.cb, so this is null
                 // for every plain two-item row.
                 CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb);
                 TextView descriptionText = ((TextView) view.findViewById(R.id.text_description));
                 LogUtils.LOGD(logTag, "--- parent: " + parent + ", view: " + view + ", position: " + position + ", id: " + id);
                 // Toggle the row's checkbox, if it has one
                 if (checkBox != null) {
                     // The box is toggled before the title branches run, so the preference writes
                     // below store the new state; tapping an unchecked Analytics row checks it and
                     // saves true.
                     if (checkBox.isChecked()) {
                         checkBox.setChecked(false);
                     } else {
                         checkBox.setChecked(true);
                     }
                 }
                 
                 // Language button row
                 if (title.equals(getString(R.string.pref_language_title))) {
                     AnalyticsManager.sendEvent("Settings", "Click", "Language");
                     // The summary TextView is passed in so the Save handler can show the new
                     // language without rebuilding the row.
                     showLanguageDialog(descriptionText);
     				   
                 // Exit button row - logout
                 } else if (title.equals(getString(R.string.pref_logout_title))) {
                     AnalyticsManager.sendEvent("Settings", "Click", "Exit");
                     App.exit(null);
        				 
                 // ClearCache row
                 } else if (title.equals(getString(R.string.pref_cache_title))) {
                     AnalyticsManager.sendEvent("Settings", "Click", "ClearCache");
                     // Image cache is cleared first, then FileUtils.trimCache trims the app cache,
                     // and only then is the success message shown.
                     App.clearImages();
                     FileUtils.trimCache(context);
                     App.showMessage(getString(R.string.msg_success_cache), SettingsActivity.this);
     				 
                 // Reset button row
                 } else if (title.equals(getString(R.string.pref_reset_title))) {
                     // This only opens a confirmation dialog; resetListener handles both buttons
                     // and does the actual reset.
                     dialog = DialogManager.showErrorDialog(
                         activity, 
                         getString(R.string.pref_reset_title), 
                         getString(R.string.pref_reset_message), 
                         false, 
                         getString(R.string.btn_cancel), null,
                         getString(R.string.btn_ok), null,
                         null,
                         resetListener
                    );
                    if (dialog != null) {
                        dialog.show();
                        // The border colour is set after show(), on the dialog that is now on
                        // screen.
                        DialogManager.setDialogBorderColor(dialog, context.getResources().getColor(R.color.green));
                    }
    				 
                 // Data collector button row: analytics
                 } else if (title.equals(getString(R.string.pref_analytics_title))) {
                     assert checkBox != null;
        		     // Stores the state that was just toggled above.
        		     PrefUtils.setAnalyticsEnabled(context, checkBox.isChecked());
        				 
                 // Bug log row
                 } else if (title.equals(getString(R.string.pref_log_title))) {
                     assert checkBox != null;
                     PrefUtils.setBugTrackerEnabled(context, checkBox.isChecked());
                     // Besides saving the preference, this switches crash reporting on or off
                     // right away.
                     CrashManager.getInstance().enable(checkBox.isChecked());
     				 
                 // Support button row
                 } else if (title.equals(getString(R.string.pref_support_title))) {
                     // showSupportDialog returns without showing anything when there is no
                     // connection, but the click event below is still sent.
                     showSupportDialog(getString(R.string.pref_support_dialog_title));
                     AnalyticsManager.sendEvent("Settings", "Click", "SupportTicket");
     				   
                 // Help button row
                 } else if (title.equals(getString(R.string.pref_help_title))) {
                     App.showActivityHelp(activity);
     				   
                 // Terms button row
                 } else if (title.equals(getString(R.string.pref_terms_title))) {
                     dialog = DialogManager.showWebDialog(
                         activity, 
                         null, 
                         getString(R.string.pref_terms_title), 
                         "file:///android_asset/" + App.getLocale() + "/terms.html", 
                         true, 
                         null, 
                         getString(R.string.btn_ok), null, 
                         null
                    );
                    if (dialog != null) {
                        dialog.show();
                        DialogManager.setDialogBorderColor(dialog, context.getResources().getColor(R.color.green));
                    }
                    AnalyticsManager.sendEvent("Settings", "Click", "Terms");
    				   
                 // Privacy button row
                 } else if (title.equals(getString(R.string.pref_privacy_title))) {
                     // Same pattern as Terms, with privacy.html from the current locale's asset
                     // folder.
                     dialog = DialogManager.showWebDialog(
                         activity,
                         null,
                         getString(R.string.pref_privacy_title),
                         "file:///android_asset/" + App.getLocale() + "/privacy.html",
                         true,
                         null,
                         getString(R.string.btn_ok),
                         null,
                         null
                    );
    				if (dialog != null) {
    					dialog.show();
    					DialogManager.setDialogBorderColor(dialog, context.getResources().getColor(R.color.green));
    				}
    				AnalyticsManager.sendEvent("Settings", "Click", "Privacy");
    				   
                 // CHANGELOG button row
                 } else if (title.equals(getString(R.string.pref_changelog_title))) {
                     // Same pattern, loading changelog.html for the current locale.
                     dialog = DialogManager.showWebDialog(
                         activity,
                         null,
                         getString(R.string.pref_changelog_title),
                         "file:///android_asset/" + App.getLocale() + "/changelog.html",
                         true,
                         null,
                         getString(R.string.btn_ok),
                         null,
                         null
                    );
                     if (dialog != null) {
                         dialog.show();
                         DialogManager.setDialogBorderColor(dialog, context.getResources().getColor(R.color.green));
                     }
                     AnalyticsManager.sendEvent("Settings", "Click", "ChangeLog");
                     
                 // LICENCES button row
                 } else if (title.equals(getString(R.string.pref_licences_title))) {
                     // Same pattern, loading licences.html for the current locale.
                     dialog = DialogManager.showWebDialog(
                         activity,
                         null,
                         getString(R.string.pref_licences_title),
                         "file:///android_asset/" + App.getLocale() + "/licences.html",
                         true,
                         null,
                         getString(R.string.btn_ok),
                         null,
                         null
                    );
                     if (dialog != null) {
                         dialog.show();
                         DialogManager.setDialogBorderColor(dialog, context.getResources().getColor(R.color.green));
                     }
                     AnalyticsManager.sendEvent("Settings", "Click", "Licences");
                 }
             }
         });
     }

    /**
     * Makes a one-row adapter on list_base_two_item that binds the map keys title and summary to
     * text_title and text_description.
     */
    private SimpleAdapter buildTwoItemAdapter(String title, String summary) {
    	// Get data
        List<Map<String, String>>  list = createRowList(title, summary);
		// Bind two columns simple adapter
		return new SimpleAdapter(this, list, R.layout.list_base_two_item, 
				    new String[] { "title", "summary" }, 
				    new int[] {R.id.text_title, R.id.text_description});
	}

	/**
	 * Returns a list holding a single map with the title and summary keys, as SimpleAdapter needs.
	 */
	List<Map<String, String>> createRowList(String title, String summary) {
    	// Create list and add data
    	List<Map<String, String>>  list		 			= new ArrayList<Map<String, String>>();
		// Create a Map and put in it title and summary data 
		Map<String, String> row 	= new HashMap<String, String>();
		row.put	("title", title);
		row.put	("summary", summary);
		list.add(row); 
		return list;
	}

    /**
     * The cb key has no entry in the row map, so the checkbox is set by the ViewBinder from the
     * checked flag captured when the adapter was built.
     */
    private SimpleAdapter buildCheckboxAdapter(String title, String summary, final boolean checked) {
    	// Get data
        List<Map<String, String>>  list = createCheckboxRowList(title, summary);
		// Bind three columns simple adapter
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, list, R.layout.list_checkbox_two_item, 
				    new String[] { "title", "summary", "cb" }, 
				    new int[] {R.id.text_title, R.id.text_description, R.id.cb});
		// ViewBinder to set the checkbox state
		simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				// Only the checkbox view is handled here.
				if (view.getId() == R.id.cb) {
					((CheckBox)view).setChecked(checked);
				}
				// Returning false lets SimpleAdapter's own binding still run, which fills the
				// title and summary text views.
				return false;
			}
		});
		return simpleAdapter;
	}

	/**
	 * Builds the same single-row map as createRowList; the cb column is left out because the
	 * ViewBinder sets it.
	 */
	List<Map<String, String>> createCheckboxRowList(String title, String summary) {
    	// Create list and add data
    	List<Map<String, String>>  list		 			= new ArrayList<Map<String, String>>();
		// Create a Map and put in it title and summary data 
		Map<String, String> row  				= new HashMap<String, String>();
		row.put		("title", title);
		row.put		("summary", summary);
		list.add(row); 
		return list;
	}

    // Reset dialog: on OK clears preferences, caches and registration, then exits
    DialogInterface.OnClickListener resetListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                LogUtils.LOGD(logTag, "--- Button reset ok");
                AnalyticsManager.sendEvent("Settings", "Click", "ResetApp");
                // The order is preferences, cached images, cache files, then registration
                // settings, with App.exit(activity) last after all stored state is cleared.
                PrefUtils.clearPreferences(); 
                // clear cached images
                App.clearImages();
                FileUtils.trimCache(context);
				AuthManager.clearRegisterSettings();
				App.exit(activity);
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            // Logs the preference contents after the dialog closes, for checking what a reset left
            // behind.
            PrefUtils.printPreferences(context);
        }
    };

    // Show language dialog
    private void showLanguageDialog(final TextView textView) {
        // Each opening starts with no choice, so pressing Save without tapping a language changes
        // nothing.
        selectedIndex = -1;
		// The language array, the current locale's index and the Save and Cancel labels are passed
		// in; radioSelectionListener, last, receives the radio taps.
		dialog = DialogManager.showRadioGroupDialog(
            activity, 
            null, 
            getString(R.string.dialog_title_language),
            false, 
            getResources().getStringArray(R.array.arr_languages), 
            LocaleUtils.getLocaleByIndex(App.getLocale()), 
            activity.getString(R.string.btn_cancel),
            null, 
            activity.getString(R.string.btn_save), 
            DialogManager.nullListener,
            null, 
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    LogUtils.LOGD(logTag, "--- languageDialogListener() ---");
                    // A value of -1 means Save was pressed with no tap. If the user tapped index
                    // 2, the locale is set by index 2, the summary shows languages[2], and the
                    // screen is recreated.
                    if (selectedIndex != -1) {
                        final String[] languages = getResources().getStringArray(R.array.arr_languages);
                        
                        LocaleUtils.setLocaleByIndex(context, selectedIndex);
                        textView.setText(languages[selectedIndex]);
                        
                        // Recreating reloads resources in the new locale and rebuilds the list,
                        // and onResume resets selectedIndex again.
                        recreateActivity();
                    }
                }
            }, 
            radioSelectionListener
        );

        if (dialog != null) {
            dialog.show();
            DialogManager.setDialogBorderColor(dialog, context.getResources().getColor(R.color.green));
        }

        AnalyticsManager.sendEvent("SettingsActivity", "Click", "Open Language Dialog");
    }

    private void recreateActivity() {
		// Recreates this activity so it reloads its resources, which the language Save handler
		// relies on after a locale change.
		activity.recreate();
    }

	// Show support dialog
	private void showSupportDialog(String title) {
		LogUtils.LOGD(logTag, "--- showSupportWindow() ---");
		// Check internet connection
		boolean connected = NetworkUtils.isConnected(context, activity, true);
		if (!connected) {
			return;
		}
		// Inflate custom view from XML
	    // NOTE: don't attach to root title 
        @SuppressLint("InflateParams") 
		final View supportView = activity.getLayoutInflater().inflate(R.layout.dialog_support, null);
		// Kept here so the send handler can read the message after the dialog is closed.
		final EditText messageInput = (EditText) supportView.findViewById(R.id.msg);
		// Show dialog
		dialog = DialogManager.showViewDialog(
			this, 
			null, 
			title, 
			supportView, 
			false, 
			getString(R.string.btn_cancel), 
			null, 
			getString(R.string.btn_send), 
			null, 
			null,
			null
        );
		// Send and Cancel are given no listener here; the send behaviour is attached afterwards.
		if (dialog != null) {
			dialog.show();
			DialogManager.setDialogBorderColor(dialog, context.getResources().getColor(R.color.green));
		}
		// Dialog stays open until the input is valid
		DialogManager.getPositiveButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Validate dialog
				if (ValidateUtils.validateSupportDialog(context, supportView)) {
					if (dialog != null) {
						dialog.dismiss();
					}
					AnalyticsManager.sendEvent("Settings", "Click", "SupportTicket");
					// The dialog is already closed before sending, so an IOException is only
					// reported to the crash manager and logged.
					try {
						sendSupportMessage(messageInput.getText().toString());
					} catch (IOException e) {
						CrashManager.getInstance().sendException(e);
						LogUtils.LOGE(logTag, "!!! ERROR IOException: " + e.getMessage());
					}
				}
			}
		});
	}
	
	/**
	 * Does nothing for an empty message; otherwise it wraps the text in a SupportVO, serialises it
	 * with Gson and posts it to Config.APP_DOMAIN plus Config.SUPPORT_URI.
	 */
	private void sendSupportMessage(String message) throws IOException {
        LogUtils.LOGD(logTag, "--- sendSupportMessage() ---");
        // Skip empty message
        if (message.length() > 0) {
            final SupportVO supportVO = SupportVO.getSupportVO(this, message);
            // JSON: to string
            final String string = gson.toJson(supportVO);
            LogUtils.LOGD(logTag, "-   Send JSON: " + string);
            // HTTPManager gets the progress, failure and success texts along with the
            // POST_SUPPORT_DATA request type and the JSON body.
            HTTPManager.sendMessage(
                    this,
                    HTTPManager.POST_SUPPORT_DATA,
                    Config.APP_DOMAIN + Config.SUPPORT_URI,
                    string,
                    getString(R.string.msg_progress_send),
                    getString(R.string.msg_error_failed_sending_support),
                    getString(R.string.msg_success_support),
                    null,
                    null,
                    true
            );
        }
    }

    // --- OPTIONS MENU ---
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Lets the base class build the shared menu before one of its items is hidden.
        super.onCreateOptionsMenu(menu);
    	// Hide menu option
    	super.hideMenuOption(R.id.menu_settings);
        // Returning true keeps the remaining menu visible.
        return true;
    }

}
