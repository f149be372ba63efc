/*
 * Shows a feedback form that asks for a kind, a comment and an optional e-mail, and posts valid
 * input as JSON to the app's feedback endpoint. The form opens only when the activity is not
 * finishing and the network check passes. Its e-mail field is prefilled from the logged-in user's
 * first address, or else from preferences. The submit button's default handler is replaced after
 * show(), so invalid input keeps the dialog open with a field error. Valid input dismisses the
 * dialog and hands the fields to sendFeedbackMessage, which stores the e-mail and sends the
 * message.
 */
package com.miviza.wounddesk.android.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.Config;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.managers.CrashManager;
import com.miviza.wounddesk.android.managers.HTTPManager;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.miviza.wounddesk.android.utils.NetworkUtils;
import com.miviza.wounddesk.android.utils.PrefUtils;
import com.miviza.wounddesk.android.validator.ValidatorUtils;
import com.miviza.wounddesk.android.vo.FeedbackVO;
import com.miviza.wounddesk.android.vo.TeamVO;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

import static com.miviza.wounddesk.android.utils.LogUtils.LOGD;
import static com.miviza.wounddesk.android.utils.LogUtils.LOGE;

public class FeedbackDialog {

	private static final String logTag = LogUtils.makeLogTag(FeedbackDialog.class);

	private final Context context;
	private final Activity activity;
	private final int borderColor;

	/**
	 * Static, so it is shared by every instance and overwritten on each open. The click handler
	 * reads the field's text into its own local variable of the same name.
	 */
	private static String email;

	public FeedbackDialog(Activity activity, int borderColor) {
		LOGD(logTag, "*** FeedbackDialog() ***");
		this.activity = activity;
		context = activity;
		this.borderColor = borderColor;
	}

	public void show() {
		LOGD(logTag, "--- show() ---");
		openFeedbackDialog();
	}

	private void openFeedbackDialog() {
		LOGD(logTag, "--- openFeedbackDialog() ---");

		if (activity.isFinishing()) {
			return;
		}

		// No dialog is built when isConnected returns false.
		if (NetworkUtils.isConnected(context, activity, true)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			View view = activity.getLayoutInflater().inflate(R.layout.dialog_feedback, null);

			final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rb_group);
			final TextView commentView = (TextView) view.findViewById(R.id.et_comment);
			final TextView emailView = (TextView) view.findViewById(R.id.et_email);

			//--- prefer the first e-mail of the logged-in user,
			//--- otherwise fall back to the stored e-mail
			ArrayList<TeamVO.Email> emails = App.getUserVO().getUserData().getEmails();
			if(emails != null &&
					!emails.isEmpty() &&
					emails.get(0) != null &&
					emails.get(0).mail != null) {
				email = emails.get(0).mail;
				LOGD(logTag, "--- email1: " + email);
			} else {
				email = PrefUtils.getEmail(context);
				LOGD(logTag, "--- email2: " + email);
			}
			//--- prefill the e-mail field:
			if(email != null) {
				emailView.setText(email);
			}

			builder.setView(view);
			builder.setCancelable(false);
			builder.setTitle(R.string.dialog_feedback_title);
			// The empty listener still lets Cancel close the dialog, since alert dialog buttons
			// dismiss after their listener runs.
			builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					//--- do nothing
				}
			});
			builder.setPositiveButton(R.string.btn_submit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					//--- do nothing here because we override this button later to change
					//--- the close behaviour. However, we still need this
					//--- positive button to show up.
				}
			});

			final AlertDialog dialog = builder.create();

			// Must be shown before getButton is called, because getButton returns null until the
			// dialog has been created.
			dialog.show();

			DialogManager.setDialogBorderColor(dialog, borderColor);

			Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			// This View listener replaces the builder's listener, so the automatic dismiss no
			// longer happens. Only the valid-input path below closes the dialog.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Stays empty when no radio button is checked, since getCheckedRadioButtonId
					// then returns -1 and matches none of the ids.
					String kind = "";
					String comment = commentView.getText().toString().trim();
					String email = emailView.getText().toString().trim();
					//--- check if user filled in a comment
					if (ValidatorUtils.hasText(comment, 3)) {
						int selectedId = radioGroup.getCheckedRadioButtonId();
						if (selectedId == R.id.rb_bug) {
							kind = "bug";
						}
						if (selectedId == R.id.rb_idea) {
							kind = "idea";
						}
						if (selectedId == R.id.rb_question) {
							kind = "question";
						}
						// An empty e-mail is accepted; only non-empty text must pass the e-mail
						// check.
						if (ValidatorUtils.hasText(email) && !ValidatorUtils.isEmail(email)) {
							emailView.setError(context.getString(R.string.validator_email));
						} else {
							// The dialog is dismissed before sending, so a send failure is not
							// shown in this dialog.
							dialog.dismiss();
							try {
								sendFeedbackMessage(kind, comment, email);
							} catch (IOException e) {
								// An IOException is reported to the crash manager and logged, and
								// nothing is shown to the user here.
								CrashManager.getInstance().sendException(e);
								LOGE(logTag, "!!! ERROR IOException: " + e.getMessage());
							}
						}
					} else {
						commentView.setError(context.getString(R.string.validator_comments));
					}
				}
			});
		}
	}

	private void sendFeedbackMessage(String kind, String comments, String email) throws IOException {
		LOGD(logTag, "--- sendFeedbackMessage() ---");
		LOGD(logTag, "-   Message kind: " + kind);
		LOGD(logTag, "-   Message: " + comments);
		LOGD(logTag, "-   Message email: " + email);

		// The e-mail is saved before the comment check, even when empty. The next open prefills it
		// when the logged-in user has no first e-mail.
		PrefUtils.setEmail(context, email);

		//--- check if user filled in some text
		if (comments.length() > 0) {
			FeedbackVO vo = FeedbackVO.getFeedbackVO(context, kind, comments, email);
			Gson gson = new Gson();
			String json = gson.toJson(vo);
			LOGD(logTag, "-   Feedback URL: " + App.config.APP_DOMAIN + Config.FEEDBACK_URI);
			LOGD(logTag, "-   Send JSON: " + json);
			// Posts the JSON to APP_DOMAIN plus FEEDBACK_URI, passing the progress, failure and
			// success messages for HTTPManager to use.
			HTTPManager.sendMessage(context, HTTPManager.POST_FEEDBACK_DATA, App.config.APP_DOMAIN + Config.FEEDBACK_URI, json,
					context.getString(R.string.msg_progress_send),
					context.getString(R.string.msg_error_failed_sending_feedback),
					context.getString(R.string.msg_success_feedback),
					null, null, true);
		}
	}
}
