/*
 * Drives the home tab of MainActivity under Robolectric against the AppHost's server. The tests
 * check that the home screen fills once a location is known, reloads on a pull and reports a
 * failed load. They also check where taps on its items, grid cart buttons, address line and
 * scanned codes lead. Each test builds its own AppHost in setUp and stops it in tearDown. Tests
 * change host.server data before or after launchToMain to steer what the app fetches, then read
 * texts, toasts and the intents the app asked to start. The last test calls Utils.homeUrlSwitch
 * directly to pin how home links become NaviParam values.
 */
package com.altalor.shiyike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.altalor.shiyike.activity.ChannelListActivity;
import com.altalor.shiyike.activity.LoginActivity;
import com.altalor.shiyike.activity.MainActivity;
import com.altalor.shiyike.activity.ProductDetailActivity;
import com.altalor.shiyike.activity.RecieveAddressListActivity;
import com.altalor.shiyike.app.MeApplication;
import com.altalor.shiyike.bean.AddressInfo;
import com.altalor.shiyike.bean.NaviParam;
import com.altalor.shiyike.utils.Constants;
import com.altalor.shiyike.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Sends one down, eight moves and one up through the view, with y going 50, 100 … 450, so the
     * finger travels 400 px downward. Every event shares downTime t and has event time t + y.
     */
    private void pullDown(View v) {
        long t = SystemClock.uptimeMillis();
        // Only the first pass is ACTION_DOWN, because the update clause switches action to
        // ACTION_MOVE for every later step.
        for (int y = 50, action = MotionEvent.ACTION_DOWN; y <= 450; y += 50, action = MotionEvent.ACTION_MOVE) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, action, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
        // Settling after the up lets the reload the pull started run before the caller reads any
        // view.
        host.settle();
    }

    @Test
    public void homeFillsAfterTheLocationFixAndAPullReloadsIt() {
        host.launchToMain();
        assertEquals("三里屯太古里", host.text(R.id.tv_home_addr_value));
        List<String> texts = host.texts();
        // store 2's channel buttons, special channels, discount strips with their goods, "you like" grid
        assertTrue(texts.containsAll(Arrays.asList("时令鲜果", "服饰鞋包", "休闲零食", "柑橘热卖", "T恤热卖",
                "人气零食", "防风冲锋衣", "¥299.00", "猜你喜欢", "每日坚果", "¥69.00")));
        assertEquals(View.VISIBLE, host.find(R.id.layout_activity).getVisibility());
        // The activity block shows while the third discount strip is GONE, so strips are shown per
        // the loaded data rather than all at once.
        assertEquals(View.GONE, host.find(R.id.layout_discount3).getVisibility());

        // Renames the first "you like" item in store 2's server data after the first load. The new
        // title can only appear if the pull fetches the home data again rather than redrawing what
        // it already had.
        host.server.data().getJSONObject("home").getJSONObject("2").getJSONArray("youlikelist")
                .getJSONObject(0).put("title", "今日推荐");
        pullDown(host.find(R.id.ptrScrollView_home));
        assertEquals("今日推荐", host.text(R.id.tv_youlike_name));
    }

    @Test
    public void aPullBeforeTheFirstFixEndsWithoutACrash() {
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // An exception thrown on another thread would not fail the test by itself. Collecting it
        // lets the emptiness check below fail with the crash list as its message.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create().start().resume();
            pullDown(main.get().findViewById(R.id.ptrScrollView_home)); // the fix comes after the pull
            assertTrue(crashes.toString(), crashes.isEmpty());
            // The fix still arrives after the early pull and fills the address line.
            assertEquals("三里屯太古里", ((TextView) main.get().findViewById(R.id.tv_home_addr_value)).getText().toString());
            // This activity was built here rather than through host, so the test runs its
            // lifecycle to the end itself.
            main.pause().stop().destroy();
        } finally {
            // Restores the previous default handler even when an assertion fails, so later tests
            // keep it.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void aFailedHomeLoadSaysSo() {
        // Dropping the whole "home" object from the server data leaves the home load with nothing
        // to read, and the app must say so with its load-failed toast.
        host.server.data().remove("home");
        host.launchToMain();
        assertEquals("加载失败，请重试", host.toast());
    }

    @Test
    public void homeItemsOpenTheChannelListTheDetailOrSayDisplayOnly() {
        host.launchToMain();
        host.find(R.id.layout_home_theme2).performClick();
        // Theme 2 opens the channel list with store 2, site 1, channel 2 and its banner path as
        // extras.
        Intent i = host.asked(ChannelListActivity.class);
        assertEquals(2, i.getIntExtra("store_id", 0));
        assertEquals(1, i.getIntExtra("site_id", 0));
        assertEquals(2, i.getIntExtra("channel_id", 0));
        assertEquals("/b2.png", i.getStringExtra("banner_avatar"));

        host.find(R.id.img_activity2).performClick();
        i = host.asked(ProductDetailActivity.class);
        assertEquals(1101, i.getIntExtra("detail_sku_id", 0));
        assertEquals(2, i.getIntExtra("detail_store_id", 0));

        GridView grid = (GridView) host.find(R.id.home_gridview_recom);
        // Position 4 is the fifth grid item, and the detail it opens must carry sku 701.
        grid.performItemClick(grid.getChildAt(4), 4, 0);
        assertEquals(701, host.asked(ProductDetailActivity.class).getIntExtra("detail_sku_id", 0));

        // Theme 3 leads to no screen and only shows the display-only toast.
        host.find(R.id.layout_home_theme3).performClick();
        assertEquals("仅显示", host.toast());
    }

    @Test
    public void theGridCartButtonAddsOneToTheCart() {
        // Signs in before launching so the grid's cart button finds a session.
        host.signIn("13800000000");
        host.launchToMain();
        ((GridView) host.find(R.id.home_gridview_recom)).getChildAt(0).findViewById(R.id.img_cart).performClick();
        host.settle();
        assertEquals("加入购物车成功", host.toast());
        // With one signed-in user, the first line of the first cart on the server is the line just
        // added. It must read store 2, sku 101, quantity 1.
        JSONObject line = host.server.carts.values().iterator().next().get(0);
        assertEquals(Arrays.asList(2, 101, 1), Arrays.asList(line.getIntValue("storeId"),
                line.getIntValue("skuId"), line.getIntValue("quantity")));
        // The cart badge shows the new count of 1.
        assertEquals("1", host.text(R.id.tv_cart_count));
    }

    @Test
    public void theGridCartButtonWithoutASessionOpensLogin() {
        // There is no signIn here, so adding to the cart must send the user to log in.
        host.launchToMain();
        ((GridView) host.find(R.id.home_gridview_recom)).getChildAt(0).findViewById(R.id.img_cart).performClick();
        host.settle();
        assertEquals("请登录后再购物", host.toast());
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void theLocationLineOpensTheAddressListAndAChosenAddressReloadsHome() {
        host.launchToMain();
        host.find(R.id.layout_location_search).performClick();
        // Home opens the address list with come_from 10, and the broadcast below sends the same 10
        // back with the chosen address.
        assertEquals(10, host.asked(RecieveAddressListActivity.class).getIntExtra("come_from", 0));

        AddressInfo addr = new AddressInfo();
        addr.name = "陆家嘴中心绿地";
        addr.lat = "31.2375";
        addr.lng = "121.5031";
        // Sends the address-change broadcast a choice in the address list produces, here for lat
        // 31.2375, lng 121.5031.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.teneke.addr.change")
                .putExtra(Constants.ADDRESSINFO, addr).putExtra("come_from", 10));
        host.settle();
        assertEquals("陆家嘴中心绿地", host.text(R.id.tv_home_addr_value));
        // The chosen address also replaces the location held in MeApplication.locate, compared to
        // within 1e-9.
        assertEquals(31.2375, MeApplication.locate.getLat(), 1e-9);
        assertEquals("新疆青苹果", host.text(R.id.speci_channel_title2)); // store 3's special channel
    }

    @Test
    public void aScannedCodeOpensAsAHomeLink() {
        Activity main = host.launchToMain();
        // The scan icon starts an intent outside the app, which host.outside records; its first
        // entry is the zxing SCAN request.
        host.click(R.id.img_home_search_code);
        Intent scan = host.outside.get(0);
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());

        // Feeds a scan result back with RESULT_OK. A channel link opens the channel list with
        // store 3 and channel 1 taken from its query.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "/p/channel.json?storeId=3&siteId=1&channelId=1"));
        Intent i = host.asked(ChannelListActivity.class);
        assertEquals(3, i.getIntExtra("store_id", 0));
        assertEquals(1, i.getIntExtra("channel_id", 0));

        // A scanned text that is no home link opens no screen and ends in the display-only toast.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "hello"));
        assertEquals("仅显示", host.toast());
    }

    @Test
    public void homeLinksAreReadByTheirKind() {
        // homeUrlSwitch returns Object, so each result is cast to NaviParam before its fields are
        // read.
        NaviParam p = (NaviParam) Utils.homeUrlSwitch("/p/channel.json?storeId=3&siteId=1&channelId=2");
        assertEquals(Arrays.asList(Utils.PARAM_TYPE_CHANNEL, 3, 1, 2),
                Arrays.asList(p.getParamType(), p.getStoreId(), p.getSiteId(), p.getChannelId()));
        // The number before ".json" becomes the sku id (1201), and the link is read as a detail
        // link.
        p = (NaviParam) Utils.homeUrlSwitch("/p/1201.json?storeId=3");
        assertEquals(Arrays.asList(Utils.PARAM_TYPE_DETAIL, 1201, 3), Arrays.asList(p.getParamType(), p.getSkuId(), p.getStoreId()));
        p = (NaviParam) Utils.homeUrlSwitch("/p/search.json?storeId=1&groupId=2");
        assertEquals(Utils.PARAM_TYPE_SEARCH, p.getParamType());
        // a parameter without a value is left out
        p = (NaviParam) Utils.homeUrlSwitch("/p/1201.json?storeId=3&keyword=");
        assertEquals(Arrays.asList(Utils.PARAM_TYPE_DETAIL, 1201, 3), Arrays.asList(p.getParamType(), p.getSkuId(), p.getStoreId()));
        // "siteId" has no '=', yet storeId 3 and channelId 2 are still read.
        p = (NaviParam) Utils.homeUrlSwitch("/p/channel.json?storeId=3&siteId&channelId=2");
        assertEquals(Arrays.asList(3, 2), Arrays.asList(p.getStoreId(), p.getChannelId()));
        // links without parameters, and links of no home kind, give nothing
        assertNull(Utils.homeUrlSwitch("/p/channel.json"));
        assertNull(Utils.homeUrlSwitch("/p/search.json"));
        assertNull(Utils.homeUrlSwitch("http://example.com/p"));
        // A null link gives null rather than an exception.
        assertNull(Utils.homeUrlSwitch(null));
    }
}
