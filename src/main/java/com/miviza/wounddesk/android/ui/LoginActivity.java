/*
 * Shows the login screen: onCreate loads register settings into App, may open a session-timeout
 * dialog and logs screen analytics. The BaseActivity hooks setUIReferences and initUIReferences
 * look up the views and fill in the greeting and the agreement link. initUIReferences reads
 * helloText and registerAgreeText, so setUIReferences must have run first. Pressing login runs
 * validate, which checks both fields and, only if both pass, copies them into App's user object
 * and starts App.auth.login with this activity. A static field makes the latest instance available
 * to other code through getActivity.
 */
package com.miviza.wounddesk.android.ui;

import static com.miviza.wounddesk.android.utils.LogUtils.LOGD;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.dialogs.DialogManager;
import com.miviza.wounddesk.android.managers.AnalyticsManager;
import com.miviza.wounddesk.android.utils.IntentUtils;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.miviza.wounddesk.android.utils.StringUtils;
import com.miviza.wounddesk.android.validator.ValidatorUtils;
import com.miviza.wounddesk.android.views.ClickSpan;

public class LoginActivity extends BaseActivity {

    private static final String logTag = LogUtils.makeLogTag(LoginActivity.class);

    private EditText usernameInput;
    private EditText passwordInput;
    private TextView helloText;
    private TextView registerAgreeText;

    /**
     * Static so getActivity() can reach the most recently created login screen; it keeps that
     * instance until another onCreate replaces it or it is destroyed.
     */
    private static Activity activity;

    /**
     * Opens the portal website with this activity as context; initUIReferences attaches it to the
     * link in registerAgreeText.
     */
    private final ClickSpan.OnClickListener websiteClickListener = new ClickSpan.OnClickListener() {
        @Override
        public void onClick() {
            IntentUtils.openWebsite(LoginActivity.this, "https://portal.vendor.example");
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        LOGD(logTag, "--- onCreate() ---");
        super.onCreate(savedInstanceState);

        // Records this screen as App's active activity in shared static state, before the layout
        // is set.
        App.activeActivity = this;
        setContentView(R.layout.activity_login);

        activity = this;

        // Load parameters from register settings
        App.setRegisterVO(App.auth.getRegisterSettings());

        // Show info / error message
        final Bundle extras = getIntent().getExtras();
        // The dialog appears only when the LOGOUT extra is exactly the string "true"; no extras,
        // no such key or any other value skip it.
        if (extras != null) {
            final String logout = extras.getString("LOGOUT");
            if (logout != null) {
                if (logout.equals("true")) {
                    final Dialog dialog = DialogManager.showErrorDialog(this,
                            getString(R.string.msg_error_timeout_title),
                            getString(R.string.msg_error_timeout),
                            true,
                            null,
                            null,
                            getString(R.string.btn_ok),
                            null,
                            null,
                            null);
                    // showErrorDialog can return null, in which case nothing is shown; the green
                    // border is applied after show().
                    if (dialog != null) {
                        dialog.show();
                        DialogManager.setDialogBorderColor(dialog, getResources().getColor(R.color.green));
                    }
                }
            }
        }

        // Send analytics
        AnalyticsManager.sendScreenView("LoginActivity");
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("LoginActivity"));
    }

    /**
     * Set references to layout components
     */
    @Override
    public void setUIReferences() {
        usernameInput = (EditText) this.findViewById(R.id.editTextUserID);
        passwordInput = (EditText) this.findViewById(R.id.editTextPassword);
        helloText = (TextView) this.findViewById(R.id.loginHello);
        registerAgreeText = (TextView) this.findViewById(R.id.registerAgree);
    }

    @Override
    public void initUIReferences() {
        // Generate custom greeting string including name if available from register settings
        String helloTextName = "";
        // Greeting example: with registerName "Smith" the text is login_hello + " Smith."; with a
        // register object but no name it ends in "!"; with no register object nothing is appended.
        if (App.getRegisterVO() != null) {
            if (App.getRegisterVO().registerName != null) {
                helloTextName = " " + App.getRegisterVO().registerName + ".";
            } else {
                helloTextName = "!";
            }
        }
        String helloTextString = this.getString(R.string.login_hello) + helloTextName;

        // Apply greeting string to helloText component
        helloText.setText(helloTextString);

        // Clickable link in register agree text
        StringUtils.clickify(registerAgreeText, "https://portal.vendor.example", websiteClickListener);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points to this instance, so destroying an
        // older login screen after a newer onCreate leaves the newer one reachable.
        if (activity == this) activity = null;
        super.onDestroy();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onResume() {
        LOGD(logTag, "--- onResume() ---");
        super.onResume();

        // Both fields are emptied on every resume, so returning to this screen never shows earlier
        // input.
        usernameInput.setText("");
        passwordInput.setText("");
    }

    /**
     * Public with a single View parameter, the form of a click handler; it logs the click event
     * and then runs validate.
     */
    public void loginClicked(final View v) {
        LOGD(logTag, "--- loginClicked() ---");

        AnalyticsManager.sendEvent("Login", "Click", "Validate");

        validate();
    }

    @Override
    public void onBackPressed() {
        LOGD(logTag, "*** onBackPressed() ***");

        AnalyticsManager.sendEvent("LoginActivity", "Click", "Exit Login");

        finish();

        super.onBackPressed();
    }

    private void validate() {
        LOGD(logTag, "--- validate() ---");

        Boolean success = true;

        // Old errors are cleared first so that only the current failures are flagged.
        this.usernameInput.setError(null);
        this.passwordInput.setError(null);

        String userID = this.usernameInput.getText().toString();
        String userPassword = this.passwordInput.getText().toString();

        // Both checks always run rather than stopping at the first failure, so both fields can
        // show an error at once; ValidatorUtils.hasText with 5 decides acceptance.
        if (!ValidatorUtils.hasText(userID, 5)) {
            this.usernameInput.setError(getString(R.string.validator_username));
            success = false;
        }

        if (!ValidatorUtils.hasText(userPassword, 5)) {
            this.passwordInput.setError(getString(R.string.validator_password));
            success = false;
        }

        // The credentials are written to App's user object before App.auth.login is called with
        // this activity.
        if (success) {
            App.getUserVO().setUserName(userID);
            App.getUserVO().setUserPassword(userPassword);
            App.auth.login(this);
        }
    }

    /**
     * May return null before any LoginActivity has been created or once it is destroyed.
     */
    public static Activity getActivity() {
        return activity;
    }
}
