/*
 * Builds Android alert and progress dialogs and keeps at most one of each in static fields, with
 * one tag and one content view shared between the two kinds. Every alert-style show method funnels
 * into buildDialog, which first closes the held alert dialog and assembles an AlertDialog.Builder
 * from the non-null arguments. It then records the content view, creates the dialog without
 * showing it and registers the shared dismiss listener, after which the public method stamps its
 * tag. Callers must call show() on the returned dialog themselves and must handle null when the
 * activity is finishing. The getters read this shared state, which closeDialog,
 * closeProgressDialog and the dismiss listener clear.
 */
package com.miviza.wounddesk.android.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.utils.LogUtils;

import static com.miviza.wounddesk.android.utils.LogUtils.LOGD;

/**
 * This class handles the creation and management of various dialogs,
 * allowing to build both simple and progress dialogs.
 * <p/>
 * It also supports coloring the title divider of a dialog.
 * <p/>
 * This class does not really manage more than one dialog: only one dialog
 * at a time is handled.
 */
public class DialogManager {

	private static final String logTag = LogUtils.makeLogTag(DialogManager.class);

	/**
	 * Registered on every dialog this class creates; an alert dialog dismissed by its buttons or
	 * back is forgotten here, as closeDialog does.
	 */
	private static final DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// This is an identity check, so only the currently held alert dialog is forgotten. A
			// progress dialog, or an older alert dialog that has since been replaced, leaves the
			// fields alone, so progress state is cleared only by closeProgressDialog.
			if (dialog == alertDialog) {
				alertDialog = null;
				activeDialogTag = null;
				dialogView = null;
			}
		}
	};

	/**
	 * activeDialogTag and dialogView are shared by both kinds of dialog, so closing either kind
	 * clears them whatever the other has set.
	 */
	private static ProgressDialog progressDialog;
	private static AlertDialog alertDialog;
	private static String activeDialogTag;
	private static View dialogView;

	/**
	 * Lets callers pass a non-null listener for a button whose click should only close the dialog,
	 * since alert dialog buttons dismiss after their listener runs.
	 */
	public static final DialogInterface.OnClickListener nullListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			//--- do nothing
		}
	};

	/**
	 * Every member is static, and any attempt to construct an instance throws AssertionError.
	 */
	public DialogManager() {
		throw new AssertionError("Instantiating utility class...");
	}

	public static void closeProgressDialog() {
		// The fields are cleared only when the dialog is still showing. A dialog already dismissed
		// elsewhere stays referenced until the next showProgressDialog overwrites it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
			activeDialogTag = null;
			dialogView = null;
		}
	}

	public static void closeDialog() {
		if (alertDialog != null) {
			LOGD(logTag, "--- closeDialog is showing: " + alertDialog.isShowing());
		}
		// A held alert dialog that is no longer showing is not cleared here. When it was
		// dismissed, the dismiss listener has normally cleared it already.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
			alertDialog = null;
			activeDialogTag = null;
			dialogView = null;
		}
	}

	/**
	 * Returns the WebView or custom view of the current alert dialog. It is null after a close,
	 * and for dialogs that have neither.
	 */
	public static View getView() {
		return dialogView;
	}

	public static String getActiveDialog() {
		return activeDialogTag;
	}

	public static Dialog getActiveAlertDialog() {
		return alertDialog;
	}

	public static ProgressDialog getActiveProgressDialog() {
		return progressDialog;
	}

	public static void setDialogBorderColor(Dialog dialog, int color) {
		// The title divider id is not in the public R class, so it is looked up by name at
		// runtime. FeedbackDialog calls this after show(), when the dialog's views exist.
		int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
		View divider = dialog.findViewById(dividerId);
		//--- not every dialog layout has a title divider
		if (divider != null) {
			divider.setBackgroundColor(color);
		}
	}

	public static Button getPositiveButton() {
		// Needs a held alert dialog. With none, the field is null and this throws
		// NullPointerException.
		return alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * Creates an indeterminate spinner progress dialog owned by the given activity.
	 * The dialog is not shown here.
	 *
	 * @param activity
	 * @param title
	 * @param message
	 */
	public static ProgressDialog showProgressDialog(Activity activity, String title, String message) {
		// Nothing is built for a finishing activity; callers get null and must check for it.
		if (activity.isFinishing()) {
			return null;
		}
		// Dismisses any progress dialog still showing, so only one is held at a time.
		closeProgressDialog();
		progressDialog = new ProgressDialog(activity);
		if (message != null) {
			progressDialog.setMessage(message);
		}
		if (title != null) {
			progressDialog.setTitle(title);
		}
		//--- indeterminate attribute is important for spinner to work
		progressDialog.setIndeterminate(true);
		// Neither back nor an outside touch cancels it, so it stays up until closeProgressDialog
		// or a direct dismiss.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setOwnerActivity(activity);

		// The shared listener ignores progress dialogs because it checks identity against
		// alertDialog.
		progressDialog.setOnDismissListener(dismissListener);

		// The progress dialog sets no content view, so dialogView keeps whatever value it had.
		activeDialogTag = "progress_dialog";

		return progressDialog;
	}

	/**
	 * Each argument is applied only when non-null, and items also carries defItem and its
	 * listener. view takes precedence over url, since a WebView is built only when view is null.
	 */
	private static Dialog buildDialog(String tag, Activity activity, Drawable icon, String title, String message,
	                                  String url, View view, boolean cancelable, CharSequence[] items, int defItem,
	                                  String neg, String neu, String pos,
	                                  @Nullable DialogInterface.OnClickListener nb,
	                                  @Nullable DialogInterface.OnClickListener neub,
	                                  @Nullable DialogInterface.OnClickListener pb,
	                                  @Nullable DialogInterface.OnClickListener item) {
		if (activity.isFinishing()) {
			return null;
		}
		// Any alert dialog still showing is dismissed before its replacement is built, which keeps
		// only one held at a time.
		closeDialog();

		WebView webView = null;
		if (view == null && url != null) {
			webView = new WebView(activity);
			webView.setWebViewClient(new WebViewClient());
			//--- make background transparent
			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			webView.getSettings().setJavaScriptEnabled(false);
			webView.getSettings().setAllowFileAccess(false);
			webView.loadUrl(url);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(cancelable);
		if (view != null) {
			builder.setView(view);
		}
		// At most one of view and webView is non-null here, so only one setView call takes effect.
		if (webView != null) {
			builder.setView(webView);
		}
		if (icon != null) {
			builder.setIcon(icon);
		}
		if (title != null) {
			builder.setTitle(title);
		}
		if (message != null) {
			builder.setMessage(message);
		}
		// defItem selects the pre-checked row; -1, as the other callers pass, checks none.
		if (items != null) {
			builder.setSingleChoiceItems(items, defItem, item);
		}
		if (neg != null) {
			builder.setNegativeButton(neg, nb);
		}
		if (neu != null) {
			builder.setNeutralButton(neu, neub);
		}
		if (pos != null) {
			builder.setPositiveButton(pos, pb);
		}

		if (webView != null) {
			dialogView = webView;
		} else {
			dialogView = view;
		}
		// create() builds the dialog without showing it; the caller must call show().
		alertDialog = builder.create();
		alertDialog.setOnDismissListener(dismissListener);

		return alertDialog;
	}

	public static Dialog ShowEulaDialog(Activity activity, Drawable icon, String title, String eulaPath,
	                                    boolean cancelable, String neg, String pos,
	                                    DialogInterface.OnClickListener nb,
	                                    DialogInterface.OnClickListener pb) {
		Dialog dialog = DialogManager.buildDialog("eula_dialog", activity, icon, title, null,
				                                          "file:///android_asset/" + eulaPath, null, cancelable, null, -1,
				                                          neg, null, pos, nb, null, pb, null);
		// Each public builder sets its tag after buildDialog returns, so the tag is set even when
		// a finishing activity made it return null.
		activeDialogTag = "eula_dialog";
		return dialog;
	}

	public static Dialog ShowFeedbackDialog(Activity activity, Drawable icon, String title, String page,
	                                        boolean cancelable, String neg, String pos,
	                                        DialogInterface.OnClickListener nb,
	                                        DialogInterface.OnClickListener pb) {
		return null;
	}

	public static Dialog ShowRatingDialog(Activity activity, Drawable icon, String title, String page, boolean cancelable, String neg, String pos, DialogInterface.OnClickListener nb, DialogInterface.OnClickListener pb) {
		return null;
	}

	public static Dialog showWebDialog(Activity activity, Drawable icon, String title, String url, boolean cancelable,
	                                   String neg, String pos,
	                                   DialogInterface.OnClickListener nb,
	                                   DialogInterface.OnClickListener pb) {
		LOGD(logTag, "--- showWebDialog() ---");
		LOGD(logTag, "-   URL: " + url);
		Dialog dialog = buildDialog("web_dialog", activity, icon, title, null, url, null, cancelable, null, -1,
				                           neg, null, pos, nb, null, pb, null);
		activeDialogTag = "web_dialog";
		return dialog;
	}

	public static Dialog showRadioGroupDialog(Activity activity, Drawable icon, String title, boolean cancelable,
	                                          CharSequence[] items, int defItem,
	                                          String neg, String neu, String pos,
	                                          DialogInterface.OnClickListener nb,
	                                          DialogInterface.OnClickListener neub,
	                                          DialogInterface.OnClickListener pb,
	                                          DialogInterface.OnClickListener item) {
		Dialog dialog = buildDialog("radio_group_dialog", activity, icon, title, null, null, null, cancelable,
				                           items, defItem, neg, neu, pos, nb, neub, pb, item);
		activeDialogTag = "radio_group_dialog";
		return dialog;
	}

	public static Dialog showViewDialog(Activity activity, Drawable icon, String title, View theView,
	                                    boolean cancelable,
	                                    String neg, String neu, String pos,
	                                    DialogInterface.OnClickListener nb,
	                                    DialogInterface.OnClickListener neub,
	                                    DialogInterface.OnClickListener pb) {
		Dialog dialog = buildDialog("view_dialog", activity, icon, title, null, null, theView, cancelable, null,
				                           -1, neg, neu, pos, nb, neub, pb, null);
		activeDialogTag = "view_dialog";
		return dialog;
	}

	public static Dialog showErrorDialog(Activity activity, String title, String message, boolean cancelable,
	                                     String neg, String neu, String pos,
	                                     DialogInterface.OnClickListener nb,
	                                     DialogInterface.OnClickListener neub,
	                                     DialogInterface.OnClickListener pb) {
		LayoutInflater li = activity.getLayoutInflater();
		// The message goes into the msg TextView of the inflated layout, and that layout is passed
		// on as the custom view. buildDialog therefore gets a null message, and only the layout
		// shows the text.
		View view = li.inflate(R.layout.dialog_error, null);
		TextView tv = (TextView) view.findViewById(R.id.msg);
		tv.setText(message);

		// The alert icon comes from the app's drawables, not from the caller.
		Drawable icon = activity.getResources().getDrawable(R.drawable.ic_alert);
		Dialog dialog = buildDialog("error_dialog", activity, icon, title, null, null, view, cancelable, null, -1,
				                           neg, neu, pos, nb, neub, pb, null);
		activeDialogTag = "error_dialog";
		return dialog;
	}

	public static Dialog showInfoDialog(Activity activity, String title, String message, boolean cancelable,
	                                    String neg, String neu, String pos,
	                                    DialogInterface.OnClickListener nb,
	                                    DialogInterface.OnClickListener neub,
	                                    DialogInterface.OnClickListener pb) {
		LayoutInflater li = activity.getLayoutInflater();
		View view = li.inflate(R.layout.dialog_info, null);
		TextView tv = (TextView) view.findViewById(R.id.msg);
		tv.setText(message);

		// Follows the same pattern as showErrorDialog, but with the info layout and the info icon.
		Drawable icon = ContextCompat.getDrawable(activity, R.drawable.ic_info);
		Dialog dialog = buildDialog("info_dialog", activity, icon, title, null, null, view, cancelable, null, -1,
				                           neg, neu, pos, nb, neub, pb, null);
		activeDialogTag = "info_dialog";
		return dialog;
	}

	public static Dialog ShowSupportDialog(Activity activity, Drawable icon, String title, String page,
	                                       boolean cancelable,
	                                       String neg, String pos,
	                                       DialogInterface.OnClickListener nb,
	                                       DialogInterface.OnClickListener pb) {
		return null;
	}

}
