/*
 * Robolectric tests that drive the account screens end to end against the test server reached
 * through host.server. They cover login by SMS code, the mine tab's counts and entries, the
 * profile, settings, logout, messages, about, upgrade and web pages. Each test gets a fresh
 * AppHost in setUp and stops it in tearDown. Assertions check the top activity, view texts and
 * toasts, and also the server's maps (users, tokens, smsCodes, orders) to see what was stored on
 * each side. Helpers tap through the UI as a user would, and started catches the next screen the
 * app asks for without opening it.
 */
package com.altalor.shiyike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabWidget;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.altalor.shiyike.activity.AboutActivity;
import com.altalor.shiyike.activity.LoginActivity;
import com.altalor.shiyike.activity.MainActivity;
import com.altalor.shiyike.activity.MsgActivity;
import com.altalor.shiyike.activity.OrderListActivity;
import com.altalor.shiyike.activity.PersonInfoActivity;
import com.altalor.shiyike.activity.ProductCollectionActivity;
import com.altalor.shiyike.activity.ServerSelectorActivity;
import com.altalor.shiyike.activity.SettingActivity;
import com.altalor.shiyike.activity.StoreCollectionActivity;
import com.altalor.shiyike.activity.WebViewActivity;
import com.altalor.shiyike.app.MeApplication;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.netapi.NetOper;
import com.altalor.shiyike.utils.ConfigUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Login number. After login it is also the uid the mine tab shows and the name the profile
     * starts with.
     */
    private static final String PHONE = "13800000001";
    private AppHost host;
    private final MeApplication app = (MeApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void loginFromMineWithTheSmsCodeShowsTheMemberAndKeepsTheSession() {
        // The cart line with quantity 3 goes into this user's cart, so the badge check at the end
        // proves the member's cart was loaded after login.
        host.server.loginToken(PHONE);
        ShopServer.userList(host.server.carts, host.server.users.get(PHONE)).add(
                JSON.parseObject("{\"id\":1,\"storeId\":1,\"skuId\":101,\"quantity\":3,\"isChoosed\":1}"));
        mine();
        host.click(R.id.personal_login_button);
        Activity login = host.top();
        login(PHONE);
        host.click(R.id.btn_login);
        assertEquals(20001, shadowOf(login).getResultCode());
        assertEquals(PHONE, shadowOf(login).getResultIntent().getStringExtra("uid"));
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(View.VISIBLE, host.find(R.id.layout_logined).getVisibility());
        assertEquals(PHONE, host.text(R.id.tv_uid));
        String token = NetApi.getInstance().getToken();
        assertTrue(host.server.tokens.containsKey(token));
        assertEquals(token, ConfigUtil.getInstance(app).get("member_token", ""));
        // The SMS login is stored as login_type 1.
        assertEquals(1, app.getSharedPreferences("login_type", Context.MODE_PRIVATE).getInt("login_type", 0));
        assertTrue(app.isLogined());
        assertEquals("3", host.text(R.id.tv_cart_count)); // the cart badge shows the member's cart
    }

    @Test
    public void aLoginAskedForByAnEntryGoesOnToItsScreen() throws Exception {
        mine();
        host.click(R.id.obligation_relative);
        // The order entry opened the login screen with the filter extra s, which the login passes
        // on to the order list.
        assertEquals("unpay", host.top().getIntent().getStringExtra("s"));
        login(PHONE);
        // started catches the order list the login asks for without opening it, so its extras can
        // be read.
        Intent next = started(R.id.btn_login);
        assertEquals(OrderListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("unpay", next.getStringExtra("s"));

        // The first host is settled and stopped before a fresh one checks another entry with a
        // second number.
        host.settle();
        host.stop();
        host = new AppHost();
        mine();
        host.click(R.id.layout_mine_collects);
        login("13800000002");
        assertEquals(ProductCollectionActivity.class.getName(), started(R.id.btn_login).getComponent().getClassName());
    }

    @Test
    public void shareAfterTheLoginThatTheShareEntryAskedFor() {
        mine();
        host.click(R.id.layout_mine_share);
        // The share entry opens the login with toactivity 8. After login the app shows main, and a
        // second tap on share goes through.
        assertEquals(8, host.top().getIntent().getIntExtra("toactivity", 0));
        login(PHONE);
        host.click(R.id.btn_login);
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(View.VISIBLE, host.find(R.id.layout_logined).getVisibility());
        host.click(R.id.layout_mine_share);
        assertEquals("WEIXIN 分享成功啦", host.toast());
    }

    @Test
    public void mineShowsTheOrderCountsAndStartsTheOrderAndCollectionScreens() throws Exception {
        host.signIn(PHONE);
        int me = host.server.users.get(PHONE).getIntValue("id");
        // Two 100/100 orders give the unpaid count 2, one other order counts as unsent, nothing
        // counts as unreceived, and the other user's order counts nowhere.
        order(me, 100, 100);
        order(me, 100, 100);
        order(me, 210, 900);
        order(me, 900, 900);
        order(me + 1, 400, 900);
        mine();
        assertEquals("2", host.text(R.id.un_pay_num_tv));
        assertEquals("1", host.text(R.id.un_send_num_tv));
        assertEquals(View.GONE, host.find(R.id.un_reieve_num_tv).getVisibility());
        assertEquals("all", started(R.id.layout_mine_order).getStringExtra("s"));
        assertEquals(StoreCollectionActivity.class.getName(), started(R.id.layout_mine_stores).getComponent().getClassName());
    }

    @Test
    public void theProfileSavesNameSexAndAgeAndRefusesAnEmptyName() {
        String token = host.signIn(PHONE);
        mine();
        host.click(R.id.user_icon);
        assertTrue(host.top() instanceof PersonInfoActivity);
        assertEquals(PHONE, host.text(R.id.name_edit));
        // A new member's sex shows as unknown.
        assertEquals("未知", host.text(R.id.sex_tv));
        host.click(R.id.edit_img);
        type(R.id.name_edit, "");
        host.click(R.id.commit_tv);
        assertEquals("昵称不能为空", host.toast());
        type(R.id.name_edit, "小明");
        choose(R.id.sex_tv, 1);
        // Age choice index 2 shows as 25-30 and is stored as ageGroup 3, one above the index; sex
        // index 1 is stored as 1.
        choose(R.id.age_tv, 2);
        assertEquals("25-30岁", host.text(R.id.age_tv));
        // the session ended meanwhile: the server refuses, nothing is saved and the profile stays
        JSONObject session = host.server.tokens.remove(token);
        // Kept to prove that the refused save leaves the stored name as it was.
        String stored = ConfigUtil.getInstance(app).get("member_name", null);
        host.click(R.id.commit_tv);
        assertEquals("修改用户信息失败", host.toast());
        assertTrue(host.top() instanceof PersonInfoActivity);
        assertEquals(stored, ConfigUtil.getInstance(app).get("member_name", null));
        assertEquals(PHONE, host.server.users.get(PHONE).getString("name"));
        // With the session back, the same edits save, and the screen returns to main showing the
        // new name.
        host.server.tokens.put(token, session);
        host.click(R.id.commit_tv);
        assertTrue(host.top() instanceof MainActivity);
        assertEquals("小明", host.text(R.id.tv_uid));
        JSONObject user = host.server.users.get(PHONE);
        assertEquals("小明", user.getString("name"));
        assertEquals(1, user.getIntValue("sex"));
        assertEquals(3, user.getIntValue("ageGroup"));
    }

    @Test
    public void settingsSendFeedbackAndOpenTheHelpPages() {
        mine();
        host.click(R.id.unlogin_setting);
        assertTrue(host.top() instanceof SettingActivity);
        assertEquals(View.GONE, host.find(R.id.unlogin_btn).getVisibility());
        host.click(R.id.callback_tv);
        host.click(R.id.commit_tv);
        assertEquals("内容不能为空", host.toast());
        type(R.id.edit, "配送很快 好评");
        // The counter shows the characters typed out of 255; this text has 7.
        assertEquals("7/255", host.text(R.id.txt_length_view));
        host.click(R.id.commit_tv);
        assertEquals("提交成功", host.toast());
        assertTrue(host.top() instanceof SettingActivity);
        assertEquals("配送很快 好评", host.server.data().getJSONArray("feedback").getString(0));

        host.click(R.id.help_center_tv);
        assertEquals("帮助中心", host.text(R.id.title_textview));
        // Help and FAQ load the server's API url plus a fixed path into the same web screen.
        assertEquals(host.server.apiUrl() + "/setting/help", shadowOf((WebView) host.find(R.id.webiew)).getLastLoadedUrl());
        // Finishing the help page returns to settings for the next entry.
        host.top().finish();
        host.settle();
        host.click(R.id.common_problem_tv);
        assertEquals("常见问题", host.text(R.id.title_textview));
        assertEquals(host.server.apiUrl() + "/setting/faq", shadowOf((WebView) host.find(R.id.webiew)).getLastLoadedUrl());
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndInTheApp() {
        String token = host.signIn(PHONE);
        mine();
        host.click(R.id.layout_mine_setting);
        host.click(R.id.unlogin_btn);
        assertEquals("确定退出登录？", host.text(R.id.tv_content));
        // Confirming ends the session on both sides: the server drops the token and the app clears
        // its own.
        host.click(R.id.tv_confirm);
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(View.VISIBLE, host.find(R.id.layout_not_logined).getVisibility());
        assertFalse(host.server.tokens.containsKey(token));
        assertNull(NetApi.getInstance().getToken());
        assertFalse(app.isLogined());
    }

    @Test
    public void messagesLoadPageByPageAndOpenTheirDetail() {
        JSONArray notices = host.server.data().getJSONArray("notices");
        // Seven notices, ids 4..10, are added to those the server already holds.
        for (int id = 4; id <= 10; id++) {
            JSONObject n = new JSONObject();
            n.put("id", id);
            n.put("title", "通知" + id);
            n.put("content", "第" + id + "条");
            notices.add(n);
        }
        mine();
        host.click(R.id.layout_mine_msg);
        MsgActivity msg = (MsgActivity) host.top();
        ListView list = (ListView) host.find(R.id.msg_listview);
        // Only part of the notices load at first. The two idle scroll states below load the rest,
        // 10 rows in all.
        assertEquals(7 + 1, list.getAdapter().getCount());
        assertTrue(host.texts().contains("三里屯店正式开业，全场满59元免运费。"));
        msg.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        msg.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        host.settle();
        assertEquals(10, list.getAdapter().getCount());
        // Row 0 is the server's own notice, whose title and content the detail page must show.
        list.performItemClick(null, 0, 0);
        host.settle();
        assertTrue(host.top() instanceof WebViewActivity);
        assertEquals("新店开业", host.text(R.id.title_textview));
        assertTrue(shadowOf((WebView) host.find(R.id.webiew)).getLastLoadDataWithBaseURL().data.contains("三里屯店"));
    }

    @Test
    public void aboutShowsTheVersionAndItsLogoOpensTheServerSelector() {
        mine();
        host.click(R.id.unlogin_setting);
        host.click(R.id.common_about_tv);
        assertTrue(host.top() instanceof AboutActivity);
        assertEquals("版本号：1.0", host.text(R.id.versions));
        host.click(R.id.logo);
        assertTrue(host.top() instanceof ServerSelectorActivity);
        ListView list = (ListView) host.find(R.id.url_listview);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(host.texts().contains(host.server.baseUrl() + "/test/api"));
        // ticked builds a fresh row from the adapter, so it reflects the current choice whichever
        // rows the list has laid out.
        assertTrue(ticked(list, 0) && !ticked(list, 1));
        // Picking row 1 switches the app's prefix to the test server's /test/api. The messages
        // screen opened afterwards loads from it.
        list.performItemClick(null, 1, 1);
        host.settle();
        assertEquals("切换成功，请重新登录", host.toast());
        assertEquals(host.server.baseUrl() + "/test/api", NetOper.HTTP_PREFIX);
        assertTrue(!ticked(list, 0) && ticked(list, 1));
        // the app talks to the picked server
        host.open(new Intent(app, MsgActivity.class));
        assertTrue(host.texts().contains("新店开业"));
    }

    private static boolean ticked(ListView list, int row) {
        return ((CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.btn_server_check)).isChecked();
    }

    @Test
    public void anUpgradeShowsOnlyForAVersionCodeAboveTheInstalledOne() {
        host.open(new Intent(app, AboutActivity.class));
        // The server's version is not above the installed one here, so this tap shows no upgrade
        // dialog; the count below proves only the second tap showed one.
        host.click(R.id.update);
        host.settle();
        host.server.data().getJSONObject("version").put("code", 2);
        host.click(R.id.update);
        // The check answers after background work, so the test settles up to 50 times until a
        // dialog appears.
        for (int i = 0; i < 50 && host.dialog() == null; i++) {
            host.settle();
        }
        assertEquals("新版本：结算更快，修复已知问题。", host.text(R.id.tv_gl_title));
        host.settle();
        int shown = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            shown += d.findViewById(R.id.tv_gl_title) != null ? 1 : 0;
        }
        assertEquals(1, shown);
        host.click(R.id.btn_ok);
        // The url the OK button sends out is the data of host.outside's first intent.
        assertEquals(host.server.baseUrl() + "/app/update.apk", host.outside.get(0).getDataString());
    }

    // ---- the rules that login, profile and logout rest on ----

    @Test
    public void onlyTheLastCodeSentToTheNumberLogsIn() {
        host.open(new Intent(app, LoginActivity.class));
        type(R.id.edit_uid, "12345");
        host.click(R.id.btn_send_verify);
        // A short number is refused before any code is sent.
        assertEquals("请输入正确的手机号", host.toast());
        assertTrue(host.server.smsCodes.isEmpty());
        type(R.id.edit_uid, PHONE);
        host.click(R.id.btn_login);
        assertEquals("请输入验证码", host.toast());

        host.click(R.id.btn_send_verify);
        String first = host.server.smsCodes.get(PHONE);
        // The code is resent until the server's code changes, so first is surely stale. The stale
        // code is then refused and no token is made.
        do {
            host.click(R.id.btn_send_verify);
        } while (first.equals(host.server.smsCodes.get(PHONE)));
        type(R.id.edit_psw, first);
        host.click(R.id.btn_login);
        assertEquals("验证码错误", host.toast());
        assertTrue(host.top() instanceof LoginActivity);
        assertTrue(host.server.tokens.isEmpty());
        assertFalse(app.isLogined());
        type(R.id.edit_psw, host.server.smsCodes.get(PHONE));
        host.click(R.id.btn_login);
        // The login was opened on its own, so finishing it leaves no activity on top.
        assertNull(host.top());
        assertTrue(app.isLogined());

        // no connection: the login says it failed
        host.open(new Intent(app, LoginActivity.class));
        type(R.id.edit_uid, PHONE);
        type(R.id.edit_psw, "123456");
        // With the server stopped the login request fails, which must show the failure toast and
        // keep the screen.
        host.server.stop();
        host.click(R.id.btn_login);
        assertEquals("登录失败", host.toast());
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void anExpiredTokenLogsOutWhenMineLoadsTheOrderCounts() {
        String token = host.signIn(PHONE);
        host.launchToMain();
        assertTrue(app.isLogined());
        // With the token gone from the server, the mine tab's order-count request is refused,
        // which logs the app out.
        host.server.tokens.remove(token);
        mine();
        assertEquals(View.VISIBLE, host.find(R.id.layout_not_logined).getVisibility());
        assertNull(NetApi.getInstance().getToken());
        // The token is stored as empty rather than removed; if it were gone, the default x would
        // come back.
        assertEquals("", ConfigUtil.getInstance(app).get("member_token", "x"));
        assertFalse(app.isLogined());
    }

    @Test
    public void webPagesLoadOnlyWhatTheirTypeAllows() {
        // Type 5 loads the given url, but a file url is not loaded at all.
        WebView web = (WebView) web(new Intent().putExtra("type", 5).putExtra("url", "https://example.com/a"));
        assertEquals("https://example.com/a", shadowOf(web).getLastLoadedUrl());
        web = (WebView) web(new Intent().putExtra("type", 5).putExtra("url", "file:///etc/hosts"));
        assertNull(shadowOf(web).getLastLoadedUrl());
        // Type 4 shows the given HTML under the title 内容.
        web = (WebView) web(new Intent().putExtra("type", 4).putExtra("content", "<b>产地</b>"));
        assertEquals("内容", host.text(R.id.title_textview));
        assertEquals("<b>产地</b>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        // Type 3 without an id extra reports id -1 as invalid.
        web(new Intent().putExtra("type", 3));
        assertEquals("消息ID无效：-1", host.toast());
    }

    // ---- helpers ----

    /** The main screen's mine tab. */
    private void mine() {
        if (!(host.top() instanceof MainActivity)) {
            host.launchToMain();
        }
        ((TabWidget) host.find(android.R.id.tabs)).getChildTabViewAt(3).performClick();
        host.settle();
    }

    /** Types the number on the login screen, has the code sent and types it. */
    private void login(String mobile) {
        type(R.id.edit_uid, mobile);
        host.click(R.id.btn_send_verify);
        assertEquals("验证码已发送", host.toast());
        // Reads the code the server just stored for the number, as a user would read the SMS.
        type(R.id.edit_psw, host.server.smsCodes.get(mobile));
    }

    private void type(int id, String text) {
        ((EditText) host.find(id)).setText(text);
    }

    /** Taps the view and picks an item of the choice dialog it opens. */
    private void choose(int id, int which) {
        host.click(id);
        ((AlertDialog) host.dialog()).getListView().performItemClick(null, which, which);
        host.settle();
    }

    private void order(int userId, int status, int payStatus) {
        JSONObject o = new JSONObject();
        o.put("id", host.server.nextId());
        o.put("userId", userId);
        o.put("status", status);
        o.put("payStatus", payStatus);
        host.server.orders.add(o);
    }

    private View web(Intent intent) {
        host.open(intent.setClass(app, WebViewActivity.class));
        return host.find(R.id.webiew);
    }

    /** Taps the view and returns the screen the app asks for, without opening it. */
    private Intent started(int id) throws InterruptedException {
        host.find(id).performClick();
        // Polls up to 500 times, 10 ms apart, idling the main looper between polls, because the
        // start may follow background work. The matching for-result record is also taken off the
        // queue.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                shadowOf(host.top()).getNextStartedActivityForResult();
                return next;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing started");
    }
}
