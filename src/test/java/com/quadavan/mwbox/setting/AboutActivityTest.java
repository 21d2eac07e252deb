/*
 * Checks that the about screen's official-site row starts the web activity with the official_url
 * string resource. loadsPage then builds that web activity from the same intent, checks that its
 * WebView loaded the url, and fetches the url over HTTP from the stub server to return the HTML.
 * loadsPage is package-level static and is reused by SettingActivityTest for the FAQ row.
 */
package com.quadavan.mwbox.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.quadavan.mwbox.R;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.Ui;
import com.quadavan.mwbox.WebActivity_;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** The official-site row opens the site's page in the web screen; the server stand-in answers it. */
    @Test
    public void officialSiteRowOpensTheSite() throws Exception {
        // The activity is built from its generated intent builder, so it starts with exactly the
        // extras that builder sets.
        Activity about = Robolectric.buildActivity(AboutActivity_.class,
                AboutActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        Ui.tap(about.findViewById(R.id.officialFl));
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(WebActivity_.class.getName(), next.getComponent().getClassName());
        // The expected url comes from the string resource, so the test follows any change to it.
        String url = about.getString(R.string.official_url);
        assertEquals(url, next.getStringExtra("url"));

        String html = loadsPage(next);
        // Passing html as the message prints the fetched page if the check fails.
        assertTrue(html, html.contains("www.example/box/m/index.html"));
    }

    /** The web screen started by next loads its url, and the page's host answers it with HTML: the page's text. */
    static String loadsPage(Intent next) throws Exception {
        // The url is read through WebActivity_.URL_EXTRA, while the about test reads "url"; that
        // test only passes if both name the same extra.
        String url = next.getStringExtra(WebActivity_.URL_EXTRA);
        Activity web = Robolectric.buildActivity(WebActivity_.class, next).setup().get();
        // The WebView is the first child of the first child of the container, so a change to that
        // layout breaks this cast.
        WebView page = (WebView) ((ViewGroup) ((ViewGroup) web.findViewById(R.id.container)).getChildAt(0)).getChildAt(0);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertTrue(connection.getContentType().startsWith("text/html"));
        // The \A delimiter matches only at the start of input, so next() returns the whole body as
        // one token.
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
