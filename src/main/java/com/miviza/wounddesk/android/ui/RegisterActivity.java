/*
 * Collects an organization name, key and domain on a registration screen, stores them in the app's
 * register value object and hands off to App.auth.register. setUIReferences must run before
 * initUIReferences, because the latter uses agreeText and clientDomainInput. initUIReferences
 * turns two language-dependent phrases in the agreement text into links that open terms or privacy
 * web dialogs. When the first-time preference is set, it also shows a welcome dialog whose sign-up
 * button opens a browser and whose sign-in button closes it. One dialog field holds whichever
 * dialog was shown last, and onPause dismisses it.
 */
package com.miviza.wounddesk.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.dialogs.DialogManager;
import com.miviza.wounddesk.android.events.LogoutEvent;
import com.miviza.wounddesk.android.managers.AnalyticsManager;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.miviza.wounddesk.android.utils.PrefUtils;
import com.miviza.wounddesk.android.utils.StringUtils;
import com.miviza.wounddesk.android.validator.ValidatorUtils;
import com.miviza.wounddesk.android.views.ClickSpan;
import com.squareup.otto.Subscribe;

import static com.miviza.wounddesk.android.utils.LogUtils.LOGD;

public class RegisterActivity extends BaseActivity {
	
	// Logging --------------------------------------------------------------------------------------------------------
	
	private static final String logTag = LogUtils.makeLogTag(RegisterActivity.class);

	// Variables ------------------------------------------------------------------------------------------------------
	
	private static Activity currentActivity;
	
	/**
	 * Set to this activity in onCreate and used for preference reads in initUIReferences.
	 */
	private Context context;
	/**
	 * Holds only the most recently shown dialog, welcome or legal; each show overwrites it, and
	 * signinListener and onPause dismiss whatever it holds.
	 */
	private Dialog dialog;

	// UI references --------------------------------------------------------------------------------------------------

	private EditText clientNameInput;
	private EditText clientKeyInput;
	private EditText clientDomainInput;

	/**
	 * The agreement sentence in which the terms and privacy phrases become clickable.
	 */
	private TextView agreeText;

	// Activity Lifecycle Methods -------------------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LOGD(logTag, "--- onCreate() ---");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		// App.activeActivity and currentActivity both point at this instance; currentActivity is
		// cleared when it is destroyed.
		App.activeActivity = this;
		
		// Static, so getActivity can hand this instance out; the dialog methods also use it as
		// their context and to read the border colour.
		currentActivity = this;
        context = this;
		
		// Screen view analytics
		AnalyticsManager.sendScreenView("RegisterActivity");
		Answers.getInstance().logContentView(new ContentViewEvent().putContentName("RegisterActivity"));
	}

	/**
	 * Receives LogoutEvent through Otto and closes the screen.
	 */
	@Subscribe
	public void onLogoutEvent(LogoutEvent event){
		finish();
	}
	
	@Override
	protected void onPause() {
		// The dialog is not reshown on resume, so a welcome or legal dialog is gone once the
		// screen leaves the foreground.
		if (dialog != null) dialog.dismiss();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points at this instance, so a newer RegisterActivity that
		// already replaced it is not wiped.
		if (currentActivity == this) currentActivity = null;
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu stays empty.
		return true;
	}
	
	// Set UI methods -------------------------------------------------------------------------------------------------
	
	@Override
	public void setUIReferences() {
		clientNameInput = (EditText) findViewById(R.id.editTextClientName);
		clientKeyInput = (EditText) findViewById(R.id.editTextClientKey);
		clientDomainInput = (EditText) findViewById(R.id.editTextClientDomain);
		agreeText = (TextView) findViewById(R.id.registerAgree);
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void initUIReferences() {
		LOGD(logTag, "--- initUIReferences() ---");

		agreeText.setHighlightColor(Color.TRANSPARENT); // Disable clickable highlight mode
		// Any language other than "de" or "fr", such as "es", keeps the English phrases set just
		// below.
		String userLang = PrefUtils.getLocale(context);
		String termText = "terms of use"; // Default US English terms
		String privacyText = "privacy policy"; // Default US English privacy

		// Get country specific legal context
		LOGD(logTag, "-   language: " + userLang);
		if (userLang.equals("de")) {
			termText = "Nutzungs-";
			privacyText = "Datenschutzbestimmungen";
		}
		else if (userLang.equals("fr")) {
			termText = "conditions du service";
			privacyText = "politique de confidentialité";
		}
		LOGD(logTag, "-   terms: " + termText);
		// Both links pass a title string to showLegalDialog, which maps it back to a document
		// name.
		StringUtils.clickify(agreeText, termText, new ClickSpan.OnClickListener() {
			@Override
			public void onClick() {
				showLegalDialog(getString(R.string.pref_terms_title));
			}
		});

		StringUtils.clickify(agreeText, privacyText, new ClickSpan.OnClickListener() {
			@Override
			public void onClick() {
				showLegalDialog(getString(R.string.pref_privacy_title));
			}
		});

		// Prefilled, so validate finds the domain non-empty unless the user clears it.
		clientDomainInput.setText("app.registry.example");

		// Show welcome dialog only on first start and when the flavor is not France
		if (!"international".equals("france") && PrefUtils.getFirstTime(context)) {
			// Reached only when PrefUtils.getFirstTime returns true; the left operand compares two
			// fixed strings that differ, so it is always true.
			showWelcomeDialog();
		}
	}

	/**
	 * Inflates dialog_register, wires its two buttons and shows it with no title or message, so
	 * the inflated view is the whole content.
	 */
	private void showWelcomeDialog() {
		LOGD(logTag, "--- showWelcomeDialog() ---");

		// Set dialog params
		String title = null;
		String message = null;
		View view  = getLayoutInflater().inflate(R.layout.dialog_register, null);
		Button signupBtn = (Button) view.findViewById(R.id.signup_btn);
		signupBtn.setOnClickListener(signupListener);
		Button signinBtn = (Button) view.findViewById(R.id.signin_btn);
		signinBtn.setOnClickListener(signinListener);

		dialog = DialogManager.showViewDialog(
				currentActivity,
				null,
				title,
				view,
				false,
				null,
				message,
				null,
				null,
				null,
				null
		);
		// showViewDialog may return null; then nothing is shown, but the analytics event below is
		// still sent.
		if (dialog != null) {
			dialog.show();
			// Border colour is applied after show().
			DialogManager.setDialogBorderColor(dialog, currentActivity.getResources().getColor(R.color.green));
		}
		// Screen view analytics
		AnalyticsManager.sendEvent("RegisterActivity", "Open", "Show Welcome Dialog");
	}

	/**
	 * Opens App.config.ADM_DOMAIN plus "/mobile/signup/" through ACTION_VIEW; the welcome dialog
	 * is left open behind the browser.
	 */
	private final View.OnClickListener signupListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LOGD(logTag, "--- signupListener() ---");
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(App.config.ADM_DOMAIN+"/mobile/signup/"));
			startActivity(browserIntent);
		}
	};

	private final View.OnClickListener signinListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LOGD(logTag, "--- signinListener() ---");
			// Relies on the dialog field still holding the welcome dialog.
			dialog.dismiss();
		}
	};
	
	
	// OnClick Listener -----------------------------------------------------------------------------------------------
	
	public void onNextScreen(View view) {
		LOGD(logTag, "--- onNextScreen() ---");
		validate(); // Continue with validation
	}
	
	// Validate user input --------------------------------------------------------------------------------------------
	
	private void validate() {
		// Checks all three fields instead of stopping at the first failure, so every empty field
		// shows its error at once.
		LOGD(logTag, "--- validate() ---");
		Boolean hasError = false;
		
		String clientName = clientNameInput.getText().toString();
		String clientKey = clientKeyInput.getText().toString();
		String clientDomain = clientDomainInput.getText().toString();

        // Old errors are cleared first, so a corrected field loses its mark on this pass.
        clientNameInput.setError(null);
		clientKeyInput.setError(null);
		clientDomainInput.setError(null);

		// Check if input data are valid
		if (!ValidatorUtils.hasText(clientName)) {
			clientNameInput.setError(getString(R.string.validator_org));
			hasError = true;
		}
		if (!ValidatorUtils.hasText(clientKey)) {
			clientKeyInput.setError(getString(R.string.validator_key));
			hasError = true;
		}

		if (!ValidatorUtils.hasText(clientDomain)) {
			clientDomainInput.setError(getString(R.string.validator_domain));
			hasError = true;
		}
		
		if (!hasError) {
			// No errors proceed further
			App.getRegisterVO().registerName = clientName;
			App.getRegisterVO().registerKey = clientKey;
			App.getRegisterVO().registerDomain = clientDomain;
			// Runs only when all three fields have text, after the register VO has been given all
			// three values.
			App.auth.register(this);
		}
	}
	
	// Show legal dialog and open the appropriate html document
	private void showLegalDialog(String title) {
		String docName = "";
		if (title.equals(getString(R.string.pref_terms_title))) {
			docName = "terms";
			AnalyticsManager.sendEvent("Register", "Click", "Terms");
		} else if (title.equals(getString(R.string.pref_privacy_title))) {
			docName = "privacy";
			AnalyticsManager.sendEvent("Register", "Click", "Privacy");
		}
		
		dialog = DialogManager.showWebDialog(this, null, title, "file:///android_asset/" + App.getLocale() + "/" + docName + ".html", false, null, getString(R.string.btn_ok), null, null);
		
		// The empty-docName check keeps a dialog for an unmapped title from being shown.
		if (dialog != null && !docName.equals("")) {
			dialog.show();
			DialogManager.setDialogBorderColor(dialog, currentActivity.getResources().getColor(R.color.green));
		}
	}
	
	// Getters & Setters ----------------------------------------------------------------------------------------------
	
	public static Activity getActivity() {
		// Null before any instance is created and after the current one is destroyed.
		return currentActivity;
	}
	
}
