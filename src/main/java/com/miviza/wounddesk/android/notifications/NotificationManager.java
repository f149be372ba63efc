/*
 * Shows a notification card in a NotificationWidget, using the NotificationVO held by App when one
 * is cached and otherwise requesting it over HTTP. The constructor registers on the App event bus,
 * and setView looks up the child views and hides the widget. check then either binds the cached
 * object at once or sends a GET_NOTIFICATION_DATA request, whose result arrives in onHTTPResponse.
 * Both routes end in bindData, which copies the strings for the app locale into fields, and in
 * showContent, which writes them to the views and reveals the widget. setView must run before any
 * data is bound, because showContent uses the views it stores.
 */
package com.miviza.wounddesk.android.notifications;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.events.HTTPResponseEvent;
import com.miviza.wounddesk.android.managers.AuthManager;
import com.miviza.wounddesk.android.managers.CrashManager;
import com.miviza.wounddesk.android.managers.HTTPManager;
import com.miviza.wounddesk.android.utils.IntentUtils;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.miviza.wounddesk.android.vo.NotificationVO;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class NotificationManager {

    private final static String logTag          = LogUtils.makeLogTag(NotificationManager.class);
    /**
     * Set by setView; until then this and the view fields below are null.
     */
    private NotificationWidget widget;

    private TextView title_tv;
    private TextView description_tv;
    private TextView help_tel_tv;
    private ImageView mThumbImageView;
    private View mBackgroundImageView;
    private ImageView mShadow;
    private View mTopPadding;

    private Gson gson;
    /**
     * Used for the request, image loading and resources; openLink casts it to Activity, so link
     * clicks need an Activity context.
     */
    private final Context context;

    /**
     * Locale-specific strings copied in by bindData and read by showContent and openLink; they
     * hold the last bound notification.
     */
    private String headline;
    private String body;
    private String buttonText;
    private String buttonUrl;
    private String imgName;

    /**
     * Read only while content is being shown, so setShadow must be called before binding to take
     * effect.
     */
    private boolean shadow = true;

    public NotificationManager(Context context) {
        gson = new Gson();
        this.context = context;

        // Registration lets onHTTPResponse receive the reply to fetchData; that handler
        // unregisters after the first event, so each manager listens for one response.
        App.getBus().register(this);
    }

    public void setView(NotificationWidget widget) {

        this.widget = widget;

        title_tv                    = (TextView) widget.findViewById(R.id.notif_title);
        description_tv              = (TextView) widget.findViewById(R.id.notif_body);
        help_tel_tv                 = (TextView) widget.findViewById(R.id.notif_link);
        mThumbImageView             = (ImageView) widget.findViewById(R.id.notif_image);
        mBackgroundImageView        = widget.findViewById(R.id.notif_background);
        mShadow                     = (ImageView) widget.findViewById(R.id.shadow);
        mTopPadding                 = widget.findViewById(R.id.notif_line);

        // Starts hidden; showContent shows it only once content has been bound.
        widget.hide();
    }

    /**
     * Returns true when there is cached content or a request has been sent, and false only when
     * fetchData reports failure. On the request path, a true result does not mean content is
     * visible yet; that waits for onHTTPResponse.
     */
    public boolean check(String patientCardUrl){

        if (App.getNotificationVO() != null) { // 1. cache exist

            LogUtils.LOGD(logTag, "--- notificationVO exist in cache");
            showCache();

            return true;

        } else { // 1.2 no cache

            if (fetchData(patientCardUrl)){ // 1.2 has connectivity
                LogUtils.LOGD(logTag, "--- data loaded from url");
                return true;
            } else { // 1.2.2 no connectivity

                LogUtils.LOGD(logTag, "--- no cache and no connection data");
                return false;
            }

        }

    }

    public void setShadow (boolean state){
        this.shadow = state;
    }

    private void showCache(){

        LogUtils.LOGD(logTag, "--- showCache() ---");

        NotificationVO notif = App.getNotificationVO();
        bindData(notif);

    }

    private boolean fetchData(String patientCardUrl){

        // Request body: the current access token tagged GET_PATIENTS_DATA, serialized to JSON by
        // Gson.
        AuthManager.DataHandler dataHandler = new AuthManager.DataHandler();
        dataHandler.secret = App.auth.getAccessToken();
        dataHandler.tag = AuthManager.GET_PATIENTS_DATA;

        final String json = gson.toJson(dataHandler);

        try {
            if (false) throw (IOException) null; // never taken: HTTPManager throws no IOException
            // The reply is not read here; onHTTPResponse reads App.getNotificationVO() once an OK
            // event arrives.
            HTTPManager.getData(context, HTTPManager.GET_NOTIFICATION_DATA, patientCardUrl, json, null, null, null, null, null, false);
            return true;
        } catch (IOException exception) {
            LogUtils.LOGE(logTag, "!!! Error IOException: " + exception.getMessage());
            CrashManager.getInstance().sendException(exception);
        }
        return false;
    }


    /**
     * Every HTTPResponseEvent on the bus reaches this handler. Only an OK code binds data, but the
     * manager unregisters whatever the code, so later events are not received.
     */
    @Subscribe public void onHTTPResponse(HTTPResponseEvent e) {
        LogUtils.LOGD(logTag, "--- onHTTPResponse() ---");
        LogUtils.LOGD(logTag, "-   responseCode: " + e.responseCode);
        LogUtils.LOGD(logTag, "-   responseMessage: " + e.responseMessage);

        if (e.responseCode == HTTPResponseEvent.OK) {

            bindData(App.getNotificationVO());
        }
        App.getBus().unregister(this);
    }

    private void bindData(NotificationVO notification){

        // Upper-casing lets e.g. "de" match case "DE"; any locale other than DE, FR or IT falls
        // through to the English content.
        String locale = App.getLocale().toUpperCase();

        // A null notification leaves the fields and views as they were.
        if (notification == null) return;

        switch (locale) {
            case "DE":
                headline    = notification.content.dataDE.title;
                body        = notification.content.dataDE.info;
                buttonUrl   = notification.content.dataDE.linkUrl;
                buttonText  = notification.content.dataDE.linkText;
                imgName  = notification.content.dataDE.imgName;
                break;
            case "FR":
                headline    = notification.content.dataFR.title;
                body        = notification.content.dataFR.info;
                buttonUrl   = notification.content.dataFR.linkUrl;
                buttonText  = notification.content.dataFR.linkText;
                imgName  = notification.content.dataDE.imgName;
                break;
            case "IT":
                headline    = notification.content.dataIT.title;
                body        = notification.content.dataIT.info;
                buttonUrl   = notification.content.dataIT.linkUrl;
                buttonText  = notification.content.dataIT.linkText;
                imgName  = notification.content.dataDE.imgName;
                break;
            default:
                headline    = notification.content.dataEN.title;
                body        = notification.content.dataEN.info;
                buttonUrl   = notification.content.dataEN.linkUrl;
                buttonText  = notification.content.dataEN.linkText;
                imgName  = notification.content.dataDE.imgName;
                break;

        }

        showContent();
    }

    private void showContent() {

        LogUtils.LOGD(logTag, "--- showContent ---");

        // An empty string keeps the view's current text instead of blanking it.
        if (! headline.equals("")) {
            title_tv.setText(headline);
        }

        if (! body.equals("")) {
            description_tv.setText(body);
        }

        if (! buttonText.equals("")) {
            help_tel_tv.setText(buttonText);

        }

        // The whole widget becomes clickable only when the link text is longer than five
        // characters: "More info" (9) qualifies, "Call" (4) does not.
        if (buttonText.length() > 5) {
            widget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink();
                }
            });
        }

        // Without an image name the thumbnail is removed from the layout and the background turns
        // white; otherwise Picasso loads imgName into the thumbnail, showing a transparent
        // placeholder meanwhile.
        if (imgName == null || imgName.equals("")){

            // no image: hide the image view and use a plain white background
            mThumbImageView.setVisibility(View.GONE);
            mBackgroundImageView.setBackgroundColor(context.getResources().getColor(R.color.white));

        } else if (! imgName.equals("")) {

            App.picasso.with(context).load(imgName).placeholder(R.drawable.img_transparent).into(mThumbImageView);
        }

        // Only the false case changes views, so setting shadow back to true after a false binding
        // does not restore them.
        if (! shadow) {

            mShadow.setVisibility(View.GONE);
            mTopPadding.setVisibility(View.VISIBLE);
        }

        if (! widget.isVisible()) {
            widget.show();
        }

    }

    private void openLink() {

        IntentUtils.openWebsite((Activity) context, buttonUrl);
    }

}
