/*
 * Opens the help and guideline screens, waits for the topic index, taps a topic and checks which
 * asset page the WebView loads, including the language folder chosen in the settings.
 */
package com.miviza.wounddesk.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.miviza.wounddesk.android.ui.GuidelinesActivity;
import com.miviza.wounddesk.android.ui.HelpActivity;
import com.miviza.wounddesk.android.utils.PrefUtils;

import org.junit.Test;

import java.time.Duration;

public class HelpTest extends ListScreenTestBase {

    /** Opens the screen, waits for its index to slide in, picks the topic; returns the page the WebView loads. */
    private static String pick(Class<? extends Activity> type, String topic) throws Exception {
        Activity screen = start(type);
        WebView page = screen.findViewById(R.id.wv);
        assertNull(shadowOf(page).getLastLoadedUrl());
        // The index slides in, so the main looper is run one second ahead. Until a topic is
        // picked, the title stays hidden and no page is loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, screen.findViewById(R.id.title_text).getVisibility());

        tap((ListView) screen.findViewById(android.R.id.list), topic);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.title_text).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.empty_view).getVisibility());
        String url = shadowOf(page).getLastLoadedUrl();
        // Opening and closing the asset proves that the URL names a file that exists in the
        // assets, not just the expected string.
        screen.getAssets().open(url.replace("file:///android_asset/", "")).close();
        return url;
    }

    @Test
    public void pickedHelpTopicOpensItsPage() throws Exception {
        registerAndLogin();
        assertEquals("file:///android_asset/en/help/help_22.html", pick(HelpActivity.class, "How is the score calculated?"));
    }

    @Test
    public void pickedGuidelineOpensItsPageInTheChosenLanguage() throws Exception {
        registerAndLogin();
        // The locale fr moves the page into the fr folder.
        PrefUtils.setLocale(App.ctx, "fr");
        assertEquals("file:///android_asset/fr/guidelines/guideline_7.html", pick(GuidelinesActivity.class, "Diabetic foot"));
    }
}
