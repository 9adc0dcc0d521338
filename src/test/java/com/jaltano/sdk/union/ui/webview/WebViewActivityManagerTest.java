package com.jaltano.sdk.union.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.UnionSDK;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import testsupport.SdkTestCase;
import testsupport.UnionSession;

/** Job 38: invokeAction 0x41-0x45 open the SDK's web pages for the logged-in player. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WebViewActivityManagerTest extends SdkTestCase {

    private Activity game;

    @Before
    public void logIn() {
        // The account must exist on the server before the login below.
        server.addAccount("player01", "pass123");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnionSession.init(game);
        UnionSession.logIn(game, "player01", "pass123");
    }

    @Test
    public void userCentreOpensTheLianyunPage() {
        Calls calls = new Calls();
        // The user centre URL ends with this device's id as uuid.
        String url = "https://lianyun.union.example/index/index?appid=10001&uid=player01&uuid="
                + SDKManager.getInstance().getDeviceId();
        Intent started = open(0x41, null, calls);
        assertEquals(url, started.getStringExtra(WebViewActivity.PARAM_URL));

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        // The page's WebView is the first child of its content view.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        idle();
        // Opening the page sends nothing to the game's callback.
        assertTrue(calls.codes.isEmpty());
    }

    @Test
    public void pageLoadedOnTheRetryAfterATimeoutStaysOpen() {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open(0x41, null, new Calls())).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The load completes only after 10 s, and the 40 s that follow let any later timeout fire.
        // The page must still be open with its dialog closed.
        idleFor(10000);
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        idleFor(40000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(page.isFinishing());
    }

    @Test
    public void otherPagesOpenTheirUrls() {
        Bundle bind = new Bundle();
        bind.putString("user_name", "player01");
        // 0x42 takes user_name from the bundle and adds bind_type=1.
        assertEquals("https://lianyun.union.example/index/bindTel?bind_type=1&user_name=player01", urlOf(0x42, bind));
        assertEquals("https://bbs.union.example/?appid=10001&uid=player01", urlOf(0x43, null));
        // 0x43 and 0x44 open the same URL, while 0x45 adds the device id.
        assertEquals("https://bbs.union.example/?appid=10001&uid=player01", urlOf(0x44, null));
        assertEquals("https://bbs.union.example/?appid=10001&uid=player01&uuid=" + SDKManager.getInstance().getDeviceId(),
                urlOf(0x45, null));
    }

    /** invokeAction(game, id, bundle, cb); returns the WebViewActivity intent it starts. */
    private Intent open(int id, Bundle bundle, Calls calls) {
        UnionSDK.getInstance().invokeAction(game, id, bundle, calls);
        // Removes the intent from the queue, so each open sees only its own start.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private String urlOf(int id, Bundle bundle) {
        return open(id, bundle, new Calls()).getStringExtra(WebViewActivity.PARAM_URL);
    }
}
