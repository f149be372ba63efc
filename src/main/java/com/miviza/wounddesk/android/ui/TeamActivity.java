/*
 * Lists the care team: onCreate checks the login, sets the layout and title and logs the screen
 * view, while initUIReferences wires row clicks on the list found by setUIReferences and loads
 * data. loadTeam shows the cached App.getTeamArray when it has entries, otherwise posts a JSON
 * request through HTTPManager. On an HTTPResponseEvent from the bus, a 200 rebuilds the list from
 * the cache and any other code shows the empty view. A tapped row opens TeamMemberActivity with
 * its row index, which that screen uses to index the same cached list.
 */
package com.miviza.wounddesk.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.Config;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.adapters.TeamAdapter;
import com.miviza.wounddesk.android.events.HTTPResponseEvent;
import com.miviza.wounddesk.android.events.LogoutEvent;
import com.miviza.wounddesk.android.managers.AnalyticsManager;
import com.miviza.wounddesk.android.managers.AuthManager;
import com.miviza.wounddesk.android.managers.CrashManager;
import com.miviza.wounddesk.android.managers.HTTPManager;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.miviza.wounddesk.android.vo.TeamVO;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class TeamActivity extends BaseActivity {

    private static final String logTag = LogUtils.makeLogTag(TeamActivity.class);

    /**
     * Found in setUIReferences; initUIReferences and showTeamList use it, so it must be set first.
     */
    private ListView listView;
    /**
     * Null until the first showEmptyView; a ViewStub can be inflated only once, so this field
     * guards against a second inflate.
     */
    private ViewStub emptyView;

    private Gson gson = new Gson();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.LOGD(logTag, "--- onCreate() ---");

        super.onCreate(savedInstanceState);
        App.activeActivity = this;

        App.auth.checkLogin();

        setContentView(R.layout.activity_team);
        setTitleFromActivityLabel(R.id.title_text, getString(R.string.title_activity_team));

        AnalyticsManager.sendScreenView("TeamActivity");
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("TeamActivity"));
    }

    @Override
    public void setUIReferences() {
        listView = (ListView) findViewById(R.id.lv);
    }

    @Override
    public void initUIReferences() {

        // listening to single list item on click
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AnalyticsManager.sendEvent("Team", "Click", "TeamMember");
                Intent intent = new Intent(view.getContext(), TeamMemberActivity.class);
                // The row index doubles as the index into App.getTeamArray, since the adapter is
                // built from that list.
                intent.putExtra("position", position);
                startActivityForResult(intent, 0);

            }
        });

        loadTeam();
    }

    @Subscribe
    public void onLogoutEvent(LogoutEvent event) {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The menu is already inflated by the super call, so the team item can be hidden on the
        // team screen itself.
        super.hideMenuOption(R.id.menu_team);
        return true;
    }

    private void loadTeam() {

        // Example: 3 cached members show at once with no request, while 0 entries always trigger a
        // server request.
        int count = App.getTeamArray().size();
        if (count > 0) {
            LogUtils.LOGD(logTag, "-   Get Team data from cache");
            showTeamList();
        } else {
            LogUtils.LOGD(logTag, "-   Get Team data from server");
            requestTeamData();
        }
    }

    private void showTeamList() {

        ArrayList<TeamVO> itemArray = App.getTeamArray();

        TeamAdapter adapter = new TeamAdapter(this, R.layout.list_team_item, itemArray);
        listView.setAdapter(adapter);

        // Covers an empty list, for example a 200 response that left the cache empty.
        if (adapter.getCount() == 0) {
            showEmptyView();
        }
    }

    private void showEmptyView() {
        if (emptyView == null) {
            emptyView = (ViewStub) findViewById(R.id.empty);
            emptyView.inflate();                        // inflate empty_layout
        }
    }

    private void requestTeamData() {
        LogUtils.LOGD(logTag, "--- getTeam() => TEAM ARRAY IS EMPTY ---");

        // The body carries the access token in secret and GET_TEAM_DATA in tag, serialised to JSON
        // by Gson.
        AuthManager.DataHandler dataHandler = new AuthManager.DataHandler();

        dataHandler.secret = App.auth.getAccessToken();
        dataHandler.tag = AuthManager.GET_TEAM_DATA;

        String req = gson.toJson(dataHandler);
        LogUtils.LOGD(logTag, "-   Send JSON: " + req);

        try {
            if (false) throw (IOException) null; // never taken: HTTPManager throws no IOException

            // Sends the body to APP_DOMAIN plus TEAM_URI under the GET_TEAM_DATA request id, with
            // texts for the progress and error messages.
            HTTPManager.getData(
                    this,
                    HTTPManager.GET_TEAM_DATA,
                    App.config.APP_DOMAIN + Config.TEAM_URI,
                    req,
                    getString(R.string.msg_progress_team),
                    getString(R.string.msg_error_failed_get_data),
                    null,
                    null,
                    null,
                    true);

        } catch (IOException e) {
            LogUtils.LOGD(logTag, "!!! Error IOException: " + e.getMessage());
            CrashManager.getInstance().sendException(e);
            showEmptyView();
        }
    }

    @Subscribe
    public void onHTTPResponse(HTTPResponseEvent event) {
        LogUtils.LOGD(logTag, "--- onHTTPResponse() ---");
        LogUtils.LOGD(logTag, "-   responseCode: " + event.responseCode);
        LogUtils.LOGD(logTag, "-   responseMessage: " + event.responseMessage);

        // Only HTTP_OK (200) shows the list; any other code, such as 401 or 500, shows the empty
        // view.
        if (event.responseCode == HttpURLConnection.HTTP_OK) {
            showTeamList();
        } else {
            showEmptyView();
        }
    }

}
