package prj.iyinghun.platform.sdk.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;

import prj.iyinghun.platform.sdk.YH_Platform;
import prj.iyinghun.platform.sdk.ui.UpdateDialog;
import testsupport.PlatformTestCase;

/**
 * Jobs 2 and 3 and the init failure: what the platform init reply makes the game show before the
 * channel init answers 64 (notice board, update offer and download), or 65.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlatformInitTest extends PlatformTestCase {

    /**
     * Any non-zero pid works; the quit tests check ShadowProcess.wasKilled against this value.
     */
    private static final int PID = 4242;

    /** Shared by the tests as a device's storage is (FileProvider keeps its root once resolved). */
    private static final Path STORAGE = Paths.get("target", "test-storage").toAbsolutePath();

    /**
     * STORAGE outlives each test, so the download folder is emptied first; a leftover apk would
     * let a later test skip its download.
     */
    @Before
    public void device() throws Exception {
        ShadowProcess.setPid(PID); // Robolectric's default pid 0 is skipped by the code's kill guards
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        // listFiles gives null while the folder does not exist yet, as on the first run.
        File[] downloads = STORAGE.resolve("jaltano/download").toFile().listFiles();
        for (File f : downloads == null ? new File[0] : downloads) {
            Files.delete(f.toPath());
        }
    }

    @Test
    public void unreachableInitServerAnswers65AndInitCanBeRepeated() throws Exception {
        // Exactly as many failures as attempts, so the repeated init below meets a working server.
        server.failNext("oauth.platform.example", "app/init/v2", 3);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Calls init = new Calls();
        YH_Platform.getInstance().init(game, 7, true, "1.0.0", init);
        // three attempts, 5 s apart
        assertTrue(idleUntil(() -> {
            // Each poll moves time on by 500 ms so the waits between attempts run out.
            idleFor(500);
            return !init.codes.isEmpty();
        }));
        assertEquals(65, (int) init.codes.get(0));
        assertEquals("请求初始化配置失败", init.lastData().getString("msg"));
        assertEquals(3, server.requests("oauth.platform.example", "app/init/v2").size());

        // A failed init does not block another: the same game screen then gets 64.
        Calls again = new Calls();
        YH_Platform.getInstance().init(game, 7, true, "1.0.0", again);
        assertEquals(64, again.await());
    }

    @Test
    public void noticeNotForcedGoesOnToTheChannelInit() throws Exception {
        server.initContent().put("boardMsg", "<p>今晚 22:00 停服维护</p>").put("forceMsg", 0);
        Calls init = startInit();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("公告", shadowOf(notice).getTitle().toString());
        // The <p> markup does not reach the dialog; trim allows for whitespace left by the HTML
        // conversion.
        assertEquals("今晚 22:00 停服维护", shadowOf(notice).getMessage().toString().trim());
        assertEquals(View.GONE, notice.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // The channel init is held back while the notice is showing.
        assertTrue(init.codes.isEmpty());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(64, init.await());
        assertFalse(notice.isShowing());
    }

    @Test
    public void noticeNotForcedLeadsToTheUpdateOffer() throws Exception {
        // With an update URL as well, confirming the notice leads to the update offer instead of
        // 64.
        server.initContent().put("boardMsg", "维护公告").put("forceMsg", 0).put("updateUrl", server.updateUrl());
        Calls init = startInit();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(updateDialog() != null);
        assertTrue(init.codes.isEmpty());
    }

    @Test
    public void forcedNoticeOnlyQuits() throws Exception {
        server.initContent().put("boardMsg", "游戏已停运").put("forceMsg", 1);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Calls init = new Calls();
        YH_Platform.getInstance().init(game, 7, true, "1.0.0", init);
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // A forced notice cannot be dismissed, and its only button quits.
        assertFalse(shadowOf(notice).isCancelable());
        assertEquals("退出游戏", notice.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, notice.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(PID));
        // Lets anything posted by the quit run, so a late init code would still be seen.
        idle();
        assertTrue(init.codes.isEmpty());
    }

    @Test
    public void updateConfirmDownloadsTheApkAndStartsTheInstaller() throws Exception {
        server.initContent().put("updateUrl", server.updateUrl()).put("updateMsg", "<p>新版本</p>").put("isForce", 0);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Calls init = new Calls();
        YH_Platform.getInstance().init(game, 7, true, "1.0.0", init);
        assertTrue(idleUntil(() -> updateDialog() != null));
        // Kept before the click, because updateDialog() returns null once the offer is dismissed.
        Dialog offer = ShadowDialog.getLatestDialog();
        button(updateDialog(), 0).performClick();
        assertEquals(64, init.await());
        assertFalse(offer.isShowing());

        // The file name is the 32-digit hex MD5 of the update URL plus ".apk", so one URL always
        // maps to one file; that is what lets a later download resume or reuse it.
        String name = md5(server.updateUrl()) + ".apk";
        File apk = new File(Environment.getExternalStorageDirectory(), "jaltano/download/" + name);
        assertArrayEquals(server.updateFile(), Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download folder is served under the "download" path of this FileProvider authority.
        assertEquals(Uri.parse("content://com.jaltano.sdk.union.fileprovider/download/" + name), install.getData());
        // Only the read-grant bit is checked; other flags may be set too.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void completeDownloadIsNotFetchedAgain() throws Exception {
        server.initContent().put("updateUrl", server.updateUrl()).put("isForce", 0);
        // A complete copy is written first, so the download resumes at its end.
        File apk = new File(Environment.getExternalStorageDirectory(),
                "jaltano/download/" + md5(server.updateUrl()) + ".apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), server.updateFile());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Calls init = new Calls();
        YH_Platform.getInstance().init(game, 7, true, "1.0.0", init);
        assertTrue(idleUntil(() -> updateDialog() != null));
        button(updateDialog(), 0).performClick();
        assertEquals(64, init.await()); // the server answers 416 to "Range: bytes=<file length>-"
        assertArrayEquals(server.updateFile(), Files.readAllBytes(apk.toPath()));
        assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());
    }

    @Test
    public void wholeFileAnswerToTheRangeReplacesThePartialDownload() throws Exception {
        String url = server.url("stand-in/game.html?file=game.apk"); // this address ignores Range
        server.initContent().put("updateUrl", url).put("isForce", 0);
        File apk = new File(Environment.getExternalStorageDirectory(), "jaltano/download/" + md5(url) + ".apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[] {1, 2, 3}); // an earlier download broke off
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Calls init = new Calls();
        YH_Platform.getInstance().init(game, 7, true, "1.0.0", init);
        assertTrue(idleUntil(() -> updateDialog() != null));
        button(updateDialog(), 0).performClick();
        assertEquals(64, init.await());
        // The 3 stale bytes are replaced, not appended to: the file starts with the page body.
        assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).startsWith("<html>"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());
    }

    @Test
    public void updateCancelNotForcedGoesOnToTheChannelInit() throws Exception {
        server.initContent().put("updateUrl", server.updateUrl()).put("isForce", 0);
        Calls init = startInit();
        Dialog offer = ShadowDialog.getLatestDialog();
        // Index 1 is cancel.
        button(updateDialog(), 1).performClick();
        assertEquals(64, init.await());
        assertFalse(offer.isShowing());
    }

    @Test
    public void updateCancelForcedQuits() throws Exception {
        server.initContent().put("updateUrl", server.updateUrl()).put("isForce", 1);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Calls init = new Calls();
        YH_Platform.getInstance().init(game, 7, true, "1.0.0", init);
        assertTrue(idleUntil(() -> updateDialog() != null));
        // With isForce 1 the cancel button becomes the quit button.
        assertEquals("退出游戏", ((TextView) button(updateDialog(), 1)).getText().toString());
        button(updateDialog(), 1).performClick();
        // Quitting happens inside the click, with no idling needed.
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(PID));
        idle();
        assertTrue(init.codes.isEmpty());
    }

    @Test
    public void downloadErrorOffersTheBrowser() throws Exception {
        server.initContent().put("updateUrl", server.updateUrl()).put("isForce", 0);
        // Only the first apk fetch fails.
        server.failNext("stand-in", "game.apk", 1);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Calls init = new Calls();
        YH_Platform.getInstance().init(game, 7, true, "1.0.0", init);
        assertTrue(idleUntil(() -> updateDialog() != null));
        button(updateDialog(), 0).performClick();
        // Waits on the message text, so only the browser prompt ends the wait.
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "请问是否去浏览器打开下载链接 , 进行下载"
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        assertEquals(View.VISIBLE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The browser is offered through a chooser wrapping a VIEW of the update URL.
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(server.updateUrl()), view.getData());
        // Going to the browser never answers init.
        assertTrue(init.codes.isEmpty());
    }

    /** Inits a game screen and runs until the init reply has been handled. */
    private Calls startInit() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Calls init = new Calls();
        YH_Platform.getInstance().init(game, 7, true, "1.0.0", init);
        // The init request must have been made, so the dialog found is the one the reply brought
        // up.
        assertTrue(idleUntil(() -> !server.requests("oauth.platform.example", "app/init/v2").isEmpty()
                && ShadowDialog.getLatestDialog() != null));
        return init;
    }

    /** The update offer's view, or null when the latest dialog is something else. */
    private static UpdateDialog updateDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // The offer is the first child of the dialog's content frame; the instanceof check turns
        // any other dialog into null.
        View content = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        return content instanceof UpdateDialog ? (UpdateDialog) content : null;
    }

    /** The update offer's buttons: 0 = confirm, 1 = cancel. */
    private static View button(UpdateDialog offer, int index) {
        // Relies on the offer's layout: its third child holds the buttons, confirm before cancel.
        return ((ViewGroup) offer.getChildAt(2)).getChildAt(index);
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // Signum 1 keeps the digest positive, and %032x restores leading zeros, so a digest
        // starting 0x0a gives "0a…", not "a…".
        return String.format("%032x", new BigInteger(1, d));
    }
}
