package com.jaltano.sdk.union.ui.floatbutton;

import static com.jaltano.sdk.union.ui.floatbutton.PersonalCentre.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.ui.res.UIManager;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import testsupport.FloatBall;

/** Job 47: 客服 from the float menu shows the customer-service rows (only QQ while BN_SHOW_BN_INFO is false). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CustomerServiceFragmentTest extends CentreTestCase {

    @Test
    public void showsTheQqRowThatOpensAChat() {
        // As the union-channel adapter does at init, from the BN_CUSTOMER_SERVICE meta-data ("1,800180310").
        SDKManager.getInstance().setQQCustomerService(SDKManager.getInstance().getChannelXml(game, "BN_CUSTOMER_SERVICE"));
        ResetPassActivity page = openCustomerService();
        assertEquals("客服中心", text(page, "bn_float_btn_account_title"));
        // This page reuses ResetPassActivity, so the send button of the bind page is hidden here.
        assertEquals(View.GONE, page.findViewById(UIManager.getID(page, "bn_float_btn_account_bind_phone_send")).getVisibility());
        assertEquals("SDK 版本：2.1.4.2", text(page, "bn_float_btn_tv_version"));
        // Type 1 in "1,800180310" gives a plain QQ row for 800180310.
        assertEquals(List.of("客服QQ 800180310 QQ交谈"), rows(page));

        PersonalCentre.press(row(page, 0), "bn_float_btn_cs_item_btn");
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // Type 1 opens a chat with chat_type=wpa.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800180310", chat.getDataString());
    }

    @Test
    public void otherQqTypeOpensABusinessChat() {
        // Any type other than 1 opens a crm chat with extra parameters.
        SDKManager.getInstance().setQQCustomerService("2,4008001234");
        ResetPassActivity page = openCustomerService();
        PersonalCentre.press(row(page, 0), "bn_float_btn_cs_item_btn");
        assertEquals("mqqwpa://im/chat?chat_type=crm&uin=4008001234&version=1&src_type=web&web_src=http:://wpa.b.qq.com",
                shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutAQqPairTheDefaultNumberIsShown() {
        // A value without a "type,number" pair shows the default 1000000001, not the given number.
        SDKManager.getInstance().setQQCustomerService("800180310");
        assertEquals(List.of("客服QQ 1000000001 QQ交谈"), rows(openCustomerService()));
    }

    @Test
    public void longPressCopiesTheNumber() {
        SDKManager.getInstance().setQQCustomerService("1,800180310");
        ResetPassActivity page = openCustomerService();
        ListView list = list(page);
        // A long press copies the number alone and names the row in the toast.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("800180310", clipboard.getText().toString());
        assertEquals("已复制 客服QQ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withBnInfoShownThePhoneAndWeChatRowsFollow() {
        // Setting BN_SHOW_BN_INFO to "true" changes the QQ number shown and adds the phone and
        // WeChat rows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("BN_SHOW_BN_INFO", "true");
        ResetPassActivity page = openCustomerService();
        assertEquals(List.of("客服QQ 800100200 QQ交谈", "客服热线 020-12345678 拨打电话",
                "微信公众号 示例手游 ( demo_service ) 复制号码"), rows(page));

        PersonalCentre.press(row(page, 1), "bn_float_btn_cs_item_btn");
        Intent dial = shadowOf(page).getNextStartedActivity();
        // The phone row opens the dialer; it does not place a call.
        assertEquals(Intent.ACTION_DIAL + " tel:020-12345678", dial.getAction() + " " + dial.getDataString());
        PersonalCentre.press(row(page, 2), "bn_float_btn_cs_item_btn");
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("demo_service", clipboard.getText().toString());
        // The WeChat row copies the id first. With no WeChat installed, the toast reports both the
        // copy and the failure.
        assertEquals("复制成功 , 打开微信失败 , 请确认是否已安装微信", ShadowToast.getTextOfLatestToast());
    }

    private ResetPassActivity openCustomerService() {
        Intent intent = FloatBall.openMenuItem(game, FloatBall.show(game, server), "客服");
        // The menu item's "type" extra decides which page ResetPassActivity shows.
        assertEquals("客服中心", intent.getStringExtra("type"));
        ResetPassActivity page = Robolectric.buildActivity(ResetPassActivity.class, intent).setup().get();
        // Idles so the list is filled before the test reads it.
        idle();
        return page;
    }

    private static ListView list(Activity page) {
        // Rows exist only after idling, because getChildAt reads children that have been laid out.
        idle();
        return page.findViewById(UIManager.getID(page, "bn_float_btn_cs_listview"));
    }

    private static View row(Activity page, int position) {
        return list(page).getChildAt(position);
    }

    /** Each row as "name number button". */
    private static List<String> rows(Activity page) {
        ListView list = list(page);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, "bn_float_btn_cs_item_name") + " " + text(row, "bn_float_btn_cs_item_number")
                    + " " + text(row, "bn_float_btn_cs_item_btn"));
        }
        return rows;
    }
}
