/*
 * Tests the order screens reached from the Mine tab: the list of each order type, rows and the
 * order detail with their actions, cancellation, receipt, logistics and the payment screen opened
 * from an order. Orders are placed straight on the server through post() with the app's session
 * token. The helpers paid() and shipped() then move them along, so each test sets server state
 * before opening the UI. The UI's actions are then checked against the same JSONObjects the server
 * keeps. Rows are reached with getChildAt, which only returns laid-out rows, so the h1600dp screen
 * keeps every test row on screen at once.
 */
package com.altalor.shiyike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabWidget;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.altalor.shiyike.activity.LogisticsStatusActivity;
import com.altalor.shiyike.activity.MainActivity;
import com.altalor.shiyike.activity.OrderDetailActivity;
import com.altalor.shiyike.activity.OrderListActivity;
import com.altalor.shiyike.activity.PayActivity;
import com.altalor.shiyike.netapi.NetApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import server.OrderRoutes;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OrderTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Every test acts as the CartTest.MOBILE user, so post() has a session token to send.
        host.signIn(CartTest.MOBILE);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The server's status ("true" or "false") for a POST with the app's session. */
    static String post(AppHost host, String path, String body) throws Exception {
        // Builds the request by hand with OkHttp and sends NetApi's token as the "token" header,
        // so the server sees the app's own session. The form-encoded body goes to the server's
        // apiUrl plus path. Only the reply's "status" string is returned; a reply that is not JSON
        // throws out of the test.
        Request request = new Request.Builder().url(host.server.apiUrl() + path).header("token", NetApi.getInstance().getToken())
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), body)).build();
        return JSON.parseObject(new OkHttpClient().newCall(request).execute().body().string()).getString("status");
    }

    /** A pick-up order of one line of store 1, placed through the server's /order.json as checkout does. */
    private JSONObject order(int skuId, int quantity) throws Exception {
        // Puts the line into store 1's cart first, as checkout would find it.
        CartTest.line(host, 1, skuId, quantity);
        // deliveryType 100 with addressId -1 makes a pick-up order with all amounts zero. The item
        // list is in JSON form with unquoted keys. A refusal fails the test at once instead of
        // returning a missing order.
        assertEquals("true", post(host, "/order.json", "storeId=1&source=200&deliveryType=100&deliveryTime=2026-12-20 10:00"
                + "&totalAmount=0&discountAmount=0&freightAmount=0&receivableAmount=0&addressId=-1&items=[{skuId:" + skuId
                + ",quantity:" + quantity + "}]"));
        // The server appends orders, so the last one is the order just placed.
        return host.server.orders.get(host.server.orders.size() - 1);
    }

    /** What a payment leaves on the server. */
    private JSONObject paid(JSONObject order) {
        // 900 is the payStatus a completed payment leaves; PayTest reads the same value after a
        // successful payment.
        order.put("payStatus", 900);
        order.put("payTime", "2026-12-15 10:05:00");
        return order;
    }

    private JSONObject shipped(JSONObject order) {
        // Pays the order first, because the server ships only paid orders; the status test below
        // shows an unpaid one refused. The same object is returned, so the caller sees the
        // server's later changes.
        assertTrue(OrderRoutes.ship(host.server, paid(order).getIntValue("id")));
        return order;
    }

    /** Opens the Mine tab and taps one of its order entries. */
    private void mineEntry(int id) {
        host.launchToMain();
        ((ViewGroup) host.find(android.R.id.tabs)).getChildAt(3).performClick();
        host.settle();
        host.click(id);
        assertTrue(host.top() instanceof OrderListActivity);
    }

    private View row(int i) {
        // Child i matches list position i only while the list is unscrolled.
        return ((ListView) host.find(R.id.listview)).getChildAt(i);
    }

    private List<String> rowTexts(int i) {
        return AppHost.texts(row(i));
    }

    private void tapRow(int i) {
        ListView list = (ListView) host.find(R.id.listview);
        // Passes i as both position and id, the way a real tap on row i reports it.
        list.performItemClick(row(i), i, i);
        host.settle();
    }

    private void tapIn(int i, int id) {
        row(i).findViewById(id).performClick();
        host.settle();
    }

    /** A finger pulls the frame's content down past the refresh distance and lets go. */
    static void pull(AppHost host) {
        // Settles after the gesture so the reload has run before the caller reads the list.
        startPull(host);
        host.settle();
    }

    /** A pull whose reload the main looper has yet to run. */
    static void startPull(AppHost host) {
        View frame = host.find(R.id.rotate_header_list_view_frame);
        long t = SystemClock.uptimeMillis();
        // Down at y 20, moves every 40 px down to 400, then up at 400, all stamped with time t.
        // That drags the content 380 px, past the distance that starts a refresh.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 400; y += 40) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void theOrdersOfEachEntryShowNewestFirstAndAPullReloadsThem() throws Exception {
        // Two apples with a discount of 0.4 each, then one paid pack of biscuits. Newest first
        // puts the biscuits in row 0.
        order(101, 2).getJSONArray("items").getJSONObject(0).put("discountAmount", 0.4);
        JSONObject biscuits = paid(order(901, 1));
        mineEntry(R.id.layout_mine_order);
        assertEquals("全部订单", host.text(R.id.title_textview));
        // Biscuits: 12.5 × 1 = 12.5. Being paid, the row offers only the logistics action.
        assertTrue(rowTexts(0).containsAll(Arrays.asList("下单中", "苏打饼干", "¥12.50", "¥12.5", "x1", "共1件商品", "12.5", "查看物流")));
        // Apples: 6.8 less 0.4 shows as ¥6.40, and 6.8 × 2 = 13.6. Being unpaid, the row offers
        // cancel and pay.
        assertTrue(rowTexts(1).containsAll(Arrays.asList("下单中", "红富士苹果", "¥6.40", "¥6.8", "x2", "13.6", "取消订单", "去支付")));

        // Ships after the list has loaded, so only a reload through the pull can show the shipped
        // status and the receive button.
        OrderRoutes.ship(host.server, biscuits.getIntValue("id"));
        pull(host);
        assertTrue(rowTexts(0).containsAll(Arrays.asList("已发货", "确认收货", "查看物流")));

        host.click(R.id.back_img);
        // The unpaid entry lists only the apple order, since the biscuits are paid.
        host.click(R.id.obligation_relative);
        assertEquals("待付款", host.text(R.id.title_textview));
        assertEquals(1, ((ListView) host.find(R.id.listview)).getCount());
        assertTrue(rowTexts(0).contains("红富士苹果"));
    }

    @Test
    public void theListOpenedAfterAPaymentGoesBackToTheMineTab() {
        host.launchToMain();
        // from_pay 1 marks a list opened after a payment; leaving it must land on MainActivity
        // with the Mine tab selected.
        host.open(new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("s", "unpay").putExtra("from_pay", 1));
        host.click(R.id.back_img);
        assertTrue(host.top() instanceof MainActivity);
        assertTrue(((TabWidget) host.find(android.R.id.tabs)).getChildTabViewAt(3).isSelected());
    }

    @Test
    public void aRowOpensTheOrderWithItsAddressAndItsPayment() throws Exception {
        // Creates an address through the API, then takes its server id for the delivery order.
        post(host, "/user/address.json", "receiverName=张三&mobile=13900000000&poiName=国贸&address=1号楼&poiLat=39.9&poiLng=116.4");
        String address = host.server.addresses.values().iterator().next().get(0).getString("id");
        CartTest.line(host, 1, 301, 3);
        // A delivery order of three oranges: 12.8 × 3 = 38.4, plus freight 5, gives the receivable
        // 43.4.
        post(host, "/order.json", "storeId=1&source=200&deliveryType=200&deliveryTime=2026-12-20 10:00&totalAmount=38.4"
                + "&discountAmount=0&freightAmount=5&receivableAmount=43.4&addressId=" + address + "&items=[{skuId:301,quantity:3}]");
        JSONObject order = host.server.orders.get(0);
        // A discount of 0.1 per item makes the shown price 12.8 − 0.1 = ¥12.70.
        order.getJSONArray("items").getJSONObject(0).put("discountAmount", 0.1);
        mineEntry(R.id.layout_mine_order);
        tapRow(0);
        assertTrue(host.top() instanceof OrderDetailActivity);
        // amounts in cents: 12.8 x 3 + 5; the price less its discount shows two decimals
        assertTrue(host.texts().containsAll(Arrays.asList("下单中", "取消订单", "去支付", "赣南脐橙", "¥12.70", "¥12.8", "x3", "张三",
                "13900000000", "1号楼", "¥5.0", "¥43.4", "订单编号：" + order.getString("number"),
                "下单时间：" + order.getString("createTime"), "预计收货时间：2026-12-20 10:00")));

        // On an unpaid order this detail button opens payment, showing 43.40 owed with no coupon.
        host.click(R.id.check_order_logitics_tv);
        assertTrue(host.top() instanceof PayActivity);
        assertEquals(Arrays.asList("43.40", "0.00", "43.40"), Arrays.asList(host.text(R.id.tv_total_value),
                host.text(R.id.tv_coupon_value), host.text(R.id.tv_paid_value)));
        // Finishes the payment screen and then the detail to get back to the list, where the row's
        // pay button must open the same order number.
        host.top().finish();
        host.settle();
        host.top().finish();
        host.settle();
        tapIn(0, R.id.go_tv);
        assertTrue(host.top() instanceof PayActivity);
        assertEquals(order.getString("number"), host.top().getIntent().getStringExtra("order_number"));

        // the shop no longer has the order when its row is tapped: the detail stays empty, its buttons do nothing
        final List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // An exception thrown outside the test thread would otherwise pass unnoticed, so the
        // handler collects it for the check at the end.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                crashes.add(e);
            }
        });
        try {
            host.top().finish();
            host.settle();
            // The row still shows from the earlier load, but its order is gone from the server
            // when tapped.
            host.server.orders.remove(order);
            tapRow(0);
            assertTrue(host.top() instanceof OrderDetailActivity);
            // Both detail buttons are pressed on an order that failed to load and must neither
            // crash nor leave the screen.
            host.click(R.id.check_order_logitics_tv);
            host.click(R.id.oprate_tv);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(host.top() instanceof OrderDetailActivity);
        // Comparing with an empty list prints any collected crashes when the test fails.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void anUnpaidOrderIsCancelledFromItsRowAfterConfirmingAndFromItsDetail() throws Exception {
        // The biscuits are newer, so they are row 0 and the apples row 1.
        JSONObject apples = order(101, 1);
        JSONObject biscuits = order(901, 1);
        mineEntry(R.id.layout_mine_order);
        // On an unpaid row this button is the cancel action, which asks for confirmation first.
        tapIn(0, R.id.check_logistics_tv);
        assertEquals("是否取消订单", host.text(R.id.tv_content));
        host.click(R.id.tv_cancel);
        // Declining leaves the order at status 100.
        assertEquals(100, biscuits.getIntValue("status"));
        tapIn(0, R.id.check_logistics_tv);
        host.click(R.id.tv_confirm);
        assertEquals("取消订单成功", host.toast());
        // Confirming cancels it on the server, status 920, and the row drops all its actions.
        assertEquals(920, biscuits.getIntValue("status"));
        assertTrue(rowTexts(0).contains("已取消"));
        assertEquals(View.GONE, row(0).findViewById(R.id.status_relative).getVisibility());

        tapRow(1);
        // From the detail, the operate button cancels the apples at once, with no prompt.
        host.click(R.id.oprate_tv);
        assertEquals("操作成功", host.toast());
        assertEquals(920, apples.getIntValue("status"));
        assertEquals("已取消", host.text(R.id.order_status_tv));
        assertEquals(View.GONE, host.find(R.id.operate_rel).getVisibility());
        // Back on the list, the apple row shows cancelled too.
        host.top().finish();
        host.settle();
        assertTrue(rowTexts(1).contains("已取消"));
    }

    @Test
    public void aShippedOrderIsReceivedAfterConfirmingAndLeavesTheUnreceivedList() throws Exception {
        JSONObject order = shipped(order(101, 1));
        mineEntry(R.id.prepare_receieve_rel);
        assertEquals("待收货", host.text(R.id.title_textview));
        // On a shipped row this button confirms receipt and asks first.
        tapIn(0, R.id.go_tv);
        assertEquals("是否确认收货？", host.text(R.id.tv_content));
        host.click(R.id.tv_confirm);
        assertEquals("确认收货成功", host.toast());
        // 600 is the received status; the order leaves the unreceived list, which then shows its
        // empty-state layout.
        assertEquals(600, order.getIntValue("status"));
        assertEquals(0, ((ListView) host.find(R.id.listview)).getCount());
        assertEquals(View.VISIBLE, host.find(R.id.status_layout).getVisibility());
        // A new shipped order appears only after the pull reloads, hiding the empty state again.
        shipped(order(901, 1));
        pull(host);
        assertEquals(View.GONE, host.find(R.id.status_layout).getVisibility());
        assertTrue(rowTexts(0).contains("苏打饼干"));
    }

    @Test
    public void theLogisticsOfAnOrderShowItsStepsLatestFirst() throws Exception {
        JSONObject received = shipped(order(101, 1));
        // Confirms receipt through the API rather than the UI so the order gains a receiveTime.
        assertEquals("true", post(host, "/order/" + received.getString("id") + "/confirm.json", ""));
        paid(order(901, 1));
        mineEntry(R.id.layout_mine_order);
        // The paid biscuits are newest, in row 0, so row 1 is the received order.
        tapIn(1, R.id.check_logistics_tv);
        assertTrue(host.top() instanceof LogisticsStatusActivity);
        List<String> texts = host.texts();
        // Step titles sit at texts 2, 4, 6 and 8, latest first, with each step's time after its
        // title; index 3 is the receipt time.
        assertEquals(Arrays.asList("【 已收货 】  订单已确认收货", "【 已发货 】  商品已由王府井店发出",
                "【 已付款 】  订单已付款，等待王府井店发货", "【 已下单 】  订单已提交"), Arrays.asList(texts.get(2),
                texts.get(4), texts.get(6), texts.get(8)));
        assertEquals(received.getString("receiveTime"), texts.get(3));
        host.top().finish();
        host.settle();

        // a paid order that is not shipped yet: from its detail
        tapRow(0);
        // A paid but unshipped order's detail labels its button as logistics and opens a single
        // paid step.
        assertEquals("查看物流", host.text(R.id.check_order_logitics_tv));
        host.click(R.id.check_order_logitics_tv);
        assertTrue(host.top() instanceof LogisticsStatusActivity);
        assertEquals("【 已付款 】  订单已付款，等待王府井店发货", host.texts().get(2));
    }

    @Test
    public void eachStatusOffersOnlyItsActionsAndEachTypeListsItsOrders() throws Exception {
        // Five orders, oldest first: unpaid, paid, shipped, received, and one cancelled through
        // the API.
        JSONObject unpaid = order(101, 1);
        JSONObject paid = paid(order(101, 1));
        JSONObject shipped = shipped(order(101, 1));
        assertEquals("true", post(host, "/order/" + shipped(order(101, 1)).getString("id") + "/confirm.json", ""));
        assertEquals("true", post(host, "/order/" + order(101, 1).getString("id") + "/cancel.json", ""));
        // the shop refuses what the app doesn't offer
        assertEquals("false", post(host, "/order/" + paid.getString("id") + "/cancel.json", ""));
        assertEquals("false", post(host, "/order/" + paid.getString("id") + "/confirm.json", ""));
        assertEquals("false", post(host, "/order/" + shipped.getString("id") + "/cancel.json", ""));
        assertTrue(!OrderRoutes.ship(host.server, unpaid.getIntValue("id")) && !OrderRoutes.ship(host.server, shipped.getIntValue("id")));

        mineEntry(R.id.layout_mine_order);
        // Rows run newest first, so the cancelled order is row 0 and the unpaid one row 4. Each
        // row offers exactly these actions and nothing else.
        String[] states = {"已取消", "已收货", "已发货", "下单中", "下单中"};
        String[][] offered = {{}, {"查看物流"}, {"确认收货", "查看物流"}, {"查看物流"}, {"去支付", "取消订单"}};
        for (int i = 0; i < 5; i++) {
            assertEquals(states[i], rowTexts(i).get(1));
            assertEquals(Arrays.asList(offered[i]), AppHost.texts(row(i).findViewById(R.id.status_relative)));
        }
        // Each type lists exactly one order: unpay the unpaid one, unsend the paid one, unreceive
        // the shipped one, complete the received one. The cancelled order is in none of them.
        String[] types = {"unpay", "unsend", "unreceive", "complete"};
        for (int i = 0; i < types.length; i++) {
            host.open(new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("s", types[i]));
            assertEquals(1, ((ListView) host.find(R.id.listview)).getCount());
            assertEquals(new String[] {"下单中", "下单中", "已发货", "已收货"}[i], rowTexts(0).get(1));
        }
    }
}
