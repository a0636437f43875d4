/*
 * Robolectric tests of the confirm-order screen reached from the cart: choosing pick-up or
 * delivery, picking a time and an address, freight, and the order the server records. Carts are
 * set up through CartTest's helpers. After confirming, order() reads the single order in
 * host.server.orders, and its fields are compared with what the screen showed. The freight test
 * opens ConfirmOrderActivity directly with a CartStore built in code, so the amount can be set to
 * the cent.
 */
package com.altalor.shiyike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.altalor.shiyike.activity.ConfirmOrderActivity;
import com.altalor.shiyike.activity.PayActivity;
import com.altalor.shiyike.activity.RecieveAddressListActivity;
import com.altalor.shiyike.bean.CartSku;
import com.altalor.shiyike.bean.CartStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import server.ShopServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class CheckoutTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Picks the time the picker shows (now) and returns it as the screen shows it. */
    private String pickTime() {
        // The picker is confirmed without changing it. The value shown must match yyyy-MM-dd
        // HH:mm, and the same string is expected as the order's deliveryTime.
        host.click(R.id.layout_date_choose);
        host.click(R.id.btnSubmit);
        String time = host.text(R.id.tv_time_value);
        assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        return time;
    }

    private JSONObject order() {
        // Fails unless the server holds exactly one order.
        assertEquals(1, host.server.orders.size());
        return host.server.orders.get(0);
    }

    @Test
    public void aPickUpOrderOfTheChosenStoreCarriesItsNoteAndOpensPayment() {
        CartTest.openCart(host);
        ((EditText) CartTest.in(host, 0, -1, R.id.EtUserMsg)).setText("请放门口");
        host.click(R.id.tv_pay);
        assertTrue(host.top() instanceof ConfirmOrderActivity);
        // Store 1's chosen lines: 13.60 + 12.50 = 26.10.
        assertEquals("26.10", host.text(R.id.tv_sku_sum));
        host.click(R.id.btn_confirm_order);
        // Confirming is refused while no way of delivery is chosen, and again while no time is
        // picked.
        assertEquals("请选择送货方式", host.toast());

        host.click(R.id.layout_delivery_self);
        assertEquals("自提时间:", host.text(R.id.tv_time_choose));
        assertEquals("0.00", host.text(R.id.tv_delivery_sum));
        host.click(R.id.btn_confirm_order);
        assertEquals("请选择时间", host.toast());
        String time = pickTime();
        host.click(R.id.btn_confirm_order);

        JSONObject order = order();
        // Pick-up is deliverType 100 with no freight, so total and receivable are both 26.1.
        // payStatus is 100.
        assertEquals(Arrays.asList(100, 1, 26.1, 0.0, 26.1, 100, time, "请放门口"), Arrays.asList(order.get("deliverType"),
                order.get("storeId"), order.get("totalAmount"), order.get("freightAmount"), order.get("receivableAmount"),
                order.get("payStatus"), order.get("deliveryTime"), order.get("message")));
        assertEquals(2, order.getJSONArray("items").size());
        // the ordered lines leave the cart
        assertEquals(Arrays.asList(Arrays.asList(2, 501, 1)), CartTest.cart(host));
        assertTrue(host.top() instanceof PayActivity);
        // The pay screen gets the new order's id and number as extras and shows the receivable
        // amount.
        assertEquals(order.getString("id"), host.top().getIntent().getStringExtra("order_id"));
        assertEquals(order.getString("number"), host.top().getIntent().getStringExtra("order_number"));
        assertEquals("26.10", host.text(R.id.tv_paid_value));
    }

    @Test
    public void deliveryTakesAnAddressFromTheListAndChargesFreightBelowTheStoresAmount() {
        host.signIn(CartTest.MOBILE);
        // Adds address id '7' to MOBILE's address list on the server so the address list can offer
        // it.
        ShopServer.userList(host.server.addresses, host.server.users.get(CartTest.MOBILE)).add(JSON.parseObject(
                "{id:'7',type:'address',mobile:'13800000000',poiLat:'39.9142',poiLng:'116.4112',"
                        + "address:'王府井大街1号',receiverName:'张三',tag:'家',poiName:'王府井大街'}"));
        CartTest.line(host, 1, 101, 1);
        CartTest.cartTab(host);
        host.click(R.id.tv_pay);
        host.click(R.id.btn_check_delivery);
        // One 101 at 6.80 is below the free-freight amount, so 5.00 freight brings the total to
        // 11.80.
        assertEquals("5.00", host.text(R.id.tv_delivery_sum));
        assertEquals("11.80", host.text(R.id.tv_orders_sum));
        host.click(R.id.btn_confirm_order);
        // Delivery also needs an address before it can be confirmed.
        assertEquals("请选择送货详细地址", host.toast());

        host.click(R.id.layout_delivery_home);
        assertTrue(host.top() instanceof RecieveAddressListActivity);
        ListView list = (ListView) host.find(R.id.mlistview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        host.settle();
        assertTrue(host.top() instanceof ConfirmOrderActivity);
        // Picking the first address returns to the confirm screen, which shows the address's
        // poiName.
        assertEquals("王府井大街", host.text(R.id.tv_addre_info));
        pickTime();
        host.click(R.id.btn_confirm_order);

        JSONObject order = order();
        // Delivery is deliverType 200. addressId is kept as the string '7', and receivable is 6.8
        // + 5.0 = 11.8.
        assertEquals(Arrays.asList(200, "7", 5.0, 11.8), Arrays.asList(order.get("deliverType"), order.get("addressId"),
                order.get("freightAmount"), order.get("receivableAmount")));
        assertEquals("11.80", host.text(R.id.tv_paid_value));
    }

    @Test
    public void freightIsFreeFromTheStoresAmountAndForPickUp() {
        host.signIn(CartTest.MOBILE);
        host.launchToMain();
        CartSku coat = new CartSku();
        coat.setSkuId(701);
        coat.setPrice(49.0);
        coat.setQuantity(1);
        coat.setIsChoosed(1);
        CartStore store = new CartStore(1, "王府井店");
        store.addCartSku(coat);
        // Store id 1 with one line of 49.0 is passed straight in as the cart_store extra.
        host.open(new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class).putExtra("cart_store", store));
        host.click(R.id.btn_check_delivery);
        // At 49.00 freight is 0, so the total equals the goods.
        assertEquals("0.00", host.text(R.id.tv_delivery_sum));
        assertEquals("49.00", host.text(R.id.tv_orders_sum));

        // The same store object is changed and sent again. One cent below, 48.99, costs 5.00 for
        // delivery.
        coat.setPrice(48.99);
        host.open(new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class).putExtra("cart_store", store));
        host.click(R.id.btn_check_delivery);
        assertEquals("5.00", host.text(R.id.tv_delivery_sum));
        // Switching back to pick-up drops the freight again, and the total goes back to the goods'
        // 48.99.
        host.click(R.id.btn_check_self_help);
        assertEquals("0.00", host.text(R.id.tv_delivery_sum));
        assertEquals("48.99", host.text(R.id.tv_orders_sum));
    }
}
