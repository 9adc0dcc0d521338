package com.jaltano.sdk.union.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltano.sdk.union.UnionTestCase;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

/** Job 25: quick sign-up and sign-up with an own name. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SignUpFragmentTest extends UnionTestCase {

    @Before
    public void setUp() {
        // No signedUpBefore here, so the first launch opens quick sign-up by itself.
        initSdk();
    }

    @Test
    public void firstLaunchOpensQuickSignUpAndLogsIn() {
        Calls login = new Calls();
        ActivityContainer screen = openLogin(login);
        View page = root(screen);
        // The name is filled in only after idling. Generated names end in ".s".
        assertTrue(idleUntil(() -> ((EditText) view(page, "bn_etx_user_name")).getText().toString().endsWith(".s")));
        String user = ((EditText) view(page, "bn_etx_user_name")).getText().toString();
        String pass = ((EditText) view(page, "bn_etx_user_pass")).getText().toString();

        ((CheckBox) view(page, "bn_checkbox_protocol")).setChecked(false);
        click(page, "bn_btn_ok");
        assertEquals("请先勾选用户协议", toast());

        ((CheckBox) view(page, "bn_checkbox_protocol")).setChecked(true);
        click(page, "bn_btn_ok");
        // Quick sign-up uses the oauth2 host and user/userRegV3/slave. Own-name sign-up uses the
        // oauth host and user/userRegV3.
        assertTrue(idleUntil(() -> !server.requests("oauth2.account-center.example", "oauth/authorize").isEmpty()));
        assertEquals(1, server.requests("oauth2.account-center.example", "user/userRegV3/slave").size());
        assertEquals(server.accountPassHash(user),
                server.requests("oauth2.account-center.example", "user/userRegV3/slave").get(0).get("password"));
        ActivityContainer prompt = container();
        assertEquals("账号：" + user, ((TextView) view(root(prompt), "bn_sign_up_tv_name")).getText().toString());
        assertEquals("密码：" + pass, ((TextView) view(root(prompt), "bn_sign_up_tv_pass")).getText().toString());
        // While the prompt shows the name and password, the game has not been called yet. The
        // callback comes only after bn_sign_up_btn_ok.
        assertTrue(login.codes.isEmpty());
        // Sign-up saves the picture as DCIM/Camera/<name>.png and sets isGetSignUpInfo to 1.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + user + ".png").exists());
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("SignUpInfo", 0)
                .getInt("isGetSignUpInfo", 0));

        click(root(prompt), "bn_sign_up_btn_ok");
        assertEquals(0, login.await());
        assertEquals(user, login.lastData().optString("user_name"));
        Map<String, Object> row = row(user);
        assertEquals("16", row.get("status"));
        assertEquals(pass, row.get("normalPass"));
    }

    @Test
    public void ownNameSignUpAfterATakenName() {
        signedUpBefore();
        server.addAccount("player01", "secret01");
        Calls login = new Calls();
        ActivityContainer screen = openLogin(login);
        click(root(screen), "bn_btn_signup");
        View page = root(screen);

        // "ab" is under 6 characters, so it is refused before any request.
        type(page, "bn_etx_user_name", "ab");
        type(page, "bn_etx_user_pass", "newpass01");
        click(page, "bn_btn_ok");
        assertEquals("账号长度 必须 6~14位", toast());

        type(page, "bn_etx_user_name", "player01");
        click(page, "bn_btn_ok");
        assertTrue(idleUntil(() -> "用户名已存在".equals(toast())));

        type(page, "bn_etx_user_name", "newbie01");
        click(page, "bn_btn_ok");
        assertTrue(idleUntil(() -> !server.requests("oauth.account-center.example", "oauth/authorize").isEmpty()));
        // Two registrations: the taken "player01" and "newbie01". The "ab" try never reached the
        // server.
        assertEquals(2, server.requests("oauth.account-center.example", "user/userRegV3").size());
        container();
        // The callback arrives only after this wait.
        idleFor(5000);
        assertEquals(0, login.await());
        assertEquals("newbie01", login.lastData().optString("user_name"));
        assertEquals("newpass01", row("newbie01").get("normalPass"));
    }
}
