/*
 * Tests the payment screen that placing an order on the confirmation screen opens. It covers the
 * choice of payment method, failures that leave the order payable, successes that mark it paid and
 * open the unpaid order list, and the prompt on leaving. WalletStandIn.setNextPaymentPaid is set
 * false in setUp and true by the tests that expect a paid result. The server's payRecords hold
 * each order's recorded results and its verified flag. Since a success ends outside the test
 * thread, awaitScreen and the polling loops step the main looper while sleeping in real time.
 */
package com.altalor.shiyike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.altalor.shiyike.activity.ConfirmOrderActivity;
import com.altalor.shiyike.activity.OrderListActivity;
import com.altalor.shiyike.activity.PayActivity;
import com.altalor.shiyike.bean.CartSku;
import com.altalor.shiyike.bean.CartStore;
import com.standin.wallet.WalletStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private AppHost host;
    /**
     * The server's own JSONObject for the placed order, set by placeOrder, so its payStatus can be
     * read as the server changes it.
     */
    private JSONObject order;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // The setting is static on WalletStandIn, so it is reset to false before each test.
        WalletStandIn.setNextPaymentPaid(false);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Places a pick-up order of one line from the confirmation screen, which opens the payment. */
    private Activity placeOrder() {
        host.signIn(CartTest.MOBILE);
        CartTest.line(host, 1, 901, 2);
        host.launchToMain();
        // Two of sku 901 at 12.5, chosen for checkout, giving the 25.00 total checked later.
        CartSku sku = new CartSku();
        sku.setSkuId(901);
        sku.setPrice(12.5);
        sku.setQuantity(2);
        sku.setIsChoosed(1);
        CartStore store = new CartStore(1, "王府井店");
        store.addCartSku(sku);
        host.open(new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class).putExtra("cart_store", store));
        // Picks pick-up, opens the date chooser and submits its choice, then places the order,
        // which opens payment.
        host.click(R.id.layout_delivery_self);
        host.click(R.id.layout_date_choose);
        host.click(R.id.btnSubmit);
        host.click(R.id.btn_confirm_order);
        order = host.server.orders.get(0);
        assertTrue(host.top() instanceof PayActivity);
        return host.top();
    }

    /** Runs the app until it asks for another screen (the order list). */
    private Intent awaitScreen() throws InterruptedException {
        // Up to 100 rounds, each advancing the main looper 100 ms and sleeping 20 ms in real time,
        // until some activity start is pending. peekNextStartedActivity leaves it in place for
        // host.asked to read.
        for (int i = 0; i < 100 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        Intent list = host.asked(OrderListActivity.class);
        assertEquals("unpay", list.getStringExtra("s"));
        assertEquals(1, list.getIntExtra("from_pay", 0));
        return list;
    }

    private Object results() {
        // The list of results the server recorded for this order's payment attempts, in order.
        return host.server.payRecords.get(order.getString("id")).get("results");
    }

    @Test
    public void aPaymentTheWalletCancelsLeavesTheOrderUnpaid() {
        placeOrder();
        assertEquals(Arrays.asList("25.00", "0.00", "25.00"), Arrays.asList(host.text(R.id.tv_total_value),
                host.text(R.id.tv_coupon_value), host.text(R.id.tv_paid_value)));
        // WeChat is the method chosen by default.
        assertTrue(((CheckBox) host.find(R.id.btn_weixin)).isChecked());
        host.click(R.id.btn_pay);
        // With the wallet answering unpaid, a WeChat attempt shows a failure toast, while the
        // Alipay attempt below is reported as cancelled.
        assertEquals("付款失败", host.toast());
        host.click(R.id.btn_alipay);
        assertFalse(((CheckBox) host.find(R.id.btn_weixin)).isChecked());
        host.click(R.id.btn_pay);
        assertEquals("支付已取消", host.toast());
        // Both attempts leave payStatus at 100 and each records "paying" then "payfail", and the
        // pay button is enabled again.
        assertEquals(100, order.getIntValue("payStatus"));
        assertEquals(Arrays.asList("paying", "payfail", "paying", "payfail"), results());
        assertTrue(host.find(R.id.btn_pay).isEnabled());
        assertTrue(host.top() instanceof PayActivity);

        // no connection: the payment fails and can be tried again
        host.server.stop();
        // With the server stopped the request fails, and the button stays usable for another try.
        host.click(R.id.btn_pay);
        assertEquals("支付失败", host.toast());
        assertTrue(host.find(R.id.btn_pay).isEnabled());
    }

    @Test
    public void aWeChatPaymentTheTestAllowsMarksTheOrderPaidAndOpensTheUnpaidOrders() throws Exception {
        placeOrder();
        WalletStandIn.setNextPaymentPaid(true);
        // performClick instead of host.click so the looper is driven only by awaitScreen while the
        // payment completes.
        host.find(R.id.btn_pay).performClick();
        awaitScreen();
        assertEquals("支付成功", host.toast());
        // A success leaves payStatus 900 and paidAmount 25.0 on the server.
        assertEquals(Arrays.asList(900, 25.0), Arrays.asList(order.get("payStatus"), order.get("paidAmount")));
        assertEquals(Arrays.asList("paying", "paysuccess"), results());
    }

    @Test
    public void aPaymentThePayServerReportsFailedIsToldOnceAndCanBePaidAgain() throws Exception {
        placeOrder();
        WalletStandIn.setNextPaymentPaid(true);
        host.find(R.id.btn_pay).performClick();
        // Waits up to about 10 s of real time for the server to mark the order paid.
        for (int i = 0; i < 1000 && order.getIntValue("payStatus") != 900; i++) {
            Thread.sleep(10);
        }
        // the pay server reports the payment failed before the app asks for its state
        synchronized (host.server) {
            order.put("payStatus", 920);
        }
        // Runs the looper until one new toast appears, then 25 more rounds. The count check below
        // proves the failure is shown only once.
        int shown = ShadowToast.shownToastCount();
        for (int i = 0; i < 200 && ShadowToast.shownToastCount() == shown; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // then a few more polling rounds
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertEquals("支付失败", host.toast());
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertTrue(host.top() instanceof PayActivity);

        // The failed payment leaves the screen open, and a second payment succeeds.
        WalletStandIn.setNextPaymentPaid(true);
        host.find(R.id.btn_pay).performClick();
        awaitScreen();
        assertEquals("支付成功", host.toast());
        assertEquals(900, order.getIntValue("payStatus"));
    }

    @Test
    public void anAlipayPaymentTheTestAllowsIsVerifiedAndMarksTheOrderPaid() throws Exception {
        placeOrder();
        // Switches to Alipay; after the payment the server's record must be marked verified.
        host.click(R.id.layout_alipay);
        WalletStandIn.setNextPaymentPaid(true);
        host.find(R.id.btn_pay).performClick();
        awaitScreen();
        assertEquals(900, order.getIntValue("payStatus"));
        assertEquals(true, host.server.payRecords.get(order.getString("id")).get("verified"));
    }

    @Test
    public void leavingThePaymentAsksFirst() throws Exception {
        Activity pay = placeOrder();
        // The back button asks before leaving, and cancelling keeps this very PayActivity on top.
        host.click(R.id.tv_back);
        assertEquals("确认离开付款？", host.text(R.id.tv_title));
        host.click(R.id.tv_cancel);
        assertTrue(host.top() == pay);

        // The hardware back key brings up the same prompt instead of leaving.
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.settle();
        assertTrue(host.top() == pay);
        assertEquals("确认离开付款？", host.text(R.id.tv_title));
        // Confirming opens the unpaid order list with from_pay 1 and finishes the payment screen.
        host.find(R.id.tv_confirm).performClick();
        awaitScreen();
        assertTrue(pay.isFinishing());
    }
}
