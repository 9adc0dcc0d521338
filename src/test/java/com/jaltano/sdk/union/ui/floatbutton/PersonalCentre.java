package com.jaltano.sdk.union.ui.floatbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltano.sdk.union.ui.res.UIManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import testsupport.FloatBall;
import testsupport.SdkTestCase;

/** The player in the personal centre (job 42), opened from the float menu, and on its sub-pages. */
final class PersonalCentre {

    final ActivityController<AccountActivity> controller;
    private final StandInServer server;

    private PersonalCentre(ActivityController<AccountActivity> controller, StandInServer server) {
        this.controller = controller;
        this.server = server;
    }

    /** Float ball → 个人; waits for the centre's user/info reply. */
    static PersonalCentre open(Activity game, StandInServer server) {
        Intent intent = FloatBall.openMenuItem(game, FloatBall.show(game, server), "个人");
        assertEquals(AccountActivity.class.getName(), intent.getComponent().getClassName());
        // The count is taken before the activity is built, so the wait below looks for a user/info
        // request made after this point and not for one made earlier, for example while the ball
        // was being shown.
        int asked = server.requests("oauth.account-center.example", "user/info").size();
        PersonalCentre centre = new PersonalCentre(Robolectric.buildActivity(AccountActivity.class, intent).setup(), server);
        centre.awaitUserInfo(asked);
        return centre;
    }

    private void awaitUserInfo(int asked) {
        // Needs strictly more requests than asked; settle then lets the reply reach the page's
        // views before anyone reads them.
        assertTrue(SdkTestCase.idleUntil(
                () -> server.requests("oauth.account-center.example", "user/info").size() > asked));
        SdkTestCase.settle();
    }

    String userName() {
        return text(controller.get(), "bn_float_btn_account_user_name");
    }

    /** Each row as "name" or, for the phone row, "name (state)". */
    List<String> rows() {
        ListView list = list();
        List<String> rows = new ArrayList<>();
        // getChildCount counts laid-out rows, not adapter items, so a row the list has not laid
        // out is not reported.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = text(row, "bn_float_btn_account_item_name");
            TextView state = row.findViewById(UIManager.getID(row.getContext(), "bn_float_btn_account_item_bindPhone"));
            // Only the phone row shows its state view, so only that row gets the " (state)"
            // suffix, e.g. "绑定手机 (未绑定)".
            rows.add(state.getVisibility() == View.VISIBLE ? name + " (" + state.getText() + ")" : name);
        }
        return rows;
    }

    /** Waits until the row at position reads row (the user/info reply sets the bind state). */
    boolean awaitRow(int position, String row) {
        return SdkTestCase.idleUntil(() -> row.equals(rows().get(position)));
    }

    /** Taps the row at position; returns the sub-page it opens, started. */
    ActivityController<ResetPassActivity> openRow(int position) {
        ListView list = list();
        // getChildAt(position) is the row at that adapter position only while the list has not
        // been scrolled; position doubles as the id.
        list.performItemClick(list.getChildAt(position), position, position);
        // getNextStartedActivity removes the intent it returns, so a later call sees only
        // activities started after this tap.
        Intent page = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ResetPassActivity.class.getName(), page.getComponent().getClassName());
        ActivityController<ResetPassActivity> started = Robolectric.buildActivity(ResetPassActivity.class, page).setup();
        SdkTestCase.idle();
        return started;
    }

    /** Back on the centre after a sub-page (pause, resume); waits for a user/info reload if one is made. */
    void comeBack() {
        // Counted before pause and resume so only a reload caused by coming back is awaited; pages
        // that make none do not block here.
        int asked = server.requests("oauth.account-center.example", "user/info").size();
        controller.pause().resume();
        SdkTestCase.idle();
        if (server.requests("oauth.account-center.example", "user/info").size() > asked) {
            awaitUserInfo(asked);
        }
        SdkTestCase.settle();
    }

    private ListView list() {
        // Idles first so adapter updates already posted are in the list before it is read.
        SdkTestCase.idle();
        return controller.get().findViewById(UIManager.getID(controller.get(), "bn_float_btn_account_listView"));
    }

    // ------------------------------------------------------------------ sub-page hands

    static String text(Activity page, String id) {
        return ((TextView) page.findViewById(UIManager.getID(page, id))).getText().toString();
    }

    /**
     * Uses the row's own context, since a row's ids are looked up from the view and not from an
     * activity.
     */
    static String text(View root, String id) {
        return ((TextView) root.findViewById(UIManager.getID(root.getContext(), id))).getText().toString();
    }

    /**
     * Sets the text directly, with no key events, so typing speed or focus plays no part.
     */
    static void type(Activity page, String id, String text) {
        ((TextView) page.findViewById(UIManager.getID(page, id))).setText(text);
    }

    static void press(Activity page, String id) {
        // The idle lets work posted by the click run before the caller checks the result.
        page.findViewById(UIManager.getID(page, id)).performClick();
        SdkTestCase.idle();
    }

    static void press(View root, String id) {
        root.findViewById(UIManager.getID(root.getContext(), id)).performClick();
        SdkTestCase.idle();
    }

    /** The page's send button (its label differs by page type). */
    static void send(Activity page) {
        // One id serves every sub-page, so callers need not know which page type is open.
        press(page, "bn_float_btn_account_bind_phone_send");
    }
}
