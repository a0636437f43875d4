/*
 * Robolectric tests of the cart tab: store rows with their lines, choosing lines or stores,
 * changing quantities, edit-mode deletion and the login prompts. The static helpers here are also
 * used by CheckoutTest and CollectionTest. They write cart lines straight into host.server.carts
 * for MOBILE's user and read them back as [storeId, skuId, quantity]. The tall h900dp screen keeps
 * every store row and line laid out, because ListView.getChildAt only returns rows that are on
 * screen.
 */
package com.altalor.shiyike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.altalor.shiyike.activity.LoginActivity;
import com.altalor.shiyike.activity.ProductDetailActivity;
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

import server.ShopServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class CartTest {
    /**
     * The one user these tests and the shared helpers work with.
     */
    static final String MOBILE = "13800000000";
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Puts a line into the user's cart on the server, as adding it would. */
    static void line(AppHost host, int storeId, int skuId, int quantity) {
        // Ordered JSONObject, so fields keep the order they are put in. The id comes from the
        // server's own counter, and isChoosed 1 marks the line as chosen.
        JSONObject l = new JSONObject(true);
        l.put("id", host.server.nextId());
        l.put("storeId", storeId);
        l.put("skuId", skuId);
        l.put("quantity", quantity);
        l.put("isChoosed", 1);
        lines(host).add(l);
    }

    /** The user's cart lines on the server as [storeId, skuId, quantity] each. */
    static List<List<Integer>> cart(AppHost host) {
        List<List<Integer>> out = new ArrayList<>();
        for (JSONObject l : lines(host)) {
            // One triple per line in server order, so tests can compare the whole cart with a
            // single assertEquals.
            out.add(Arrays.asList(l.getIntValue("storeId"), l.getIntValue("skuId"), l.getIntValue("quantity")));
        }
        return out;
    }

    private static List<JSONObject> lines(AppHost host) {
        // loginToken is called before the lookup, because
        // aLoggedOutCartOffersLoginAndComesBackFilled adds lines without any signIn. The list
        // returned is the server's own, so adding to it changes the server cart.
        host.server.loginToken(MOBILE);
        return ShopServer.userList(host.server.carts, host.server.users.get(MOBILE));
    }

    /** Starts the app with a session and two stores in the cart, and opens the cart tab. */
    static void openCart(AppHost host) {
        // Store 1 gets 101 ×2 and 901 ×1, and store 2 gets 501 ×1. At ¥6.8 and ¥12.5, store 1's
        // chosen total is 13.60 + 12.50 = 26.10; store 2's single line is ¥49.0.
        host.signIn(MOBILE);
        line(host, 1, 101, 2);
        line(host, 1, 901, 1);
        line(host, 2, 501, 1);
        cartTab(host);
    }

    static void cartTab(AppHost host) {
        host.launchToMain();
        ((ViewGroup) host.find(android.R.id.tabs)).getChildAt(2).performClick();
        host.settle();
    }

    /** The view of the given id in a store row, or in one of its lines (line >= 0). */
    static View in(AppHost host, int store, int line, int id) {
        // store is the row index in listView_cart. With line -1 the id is looked up in the store
        // row itself, for example its checkbox or note.
        View row = ((ListView) host.find(R.id.listView_cart)).getChildAt(store);
        if (line >= 0) {
            // Lines are children of the row's add_shoping_item container, in the order the server
            // returned them.
            row = ((ViewGroup) row.findViewById(R.id.add_shoping_item)).getChildAt(line);
        }
        return row.findViewById(id);
    }

    static void tap(AppHost host, int store, int line, int id) {
        in(host, store, line, id).performClick();
        host.settle();
    }

    private boolean checked(int store, int line, int id) {
        return ((CheckBox) in(host, store, line, id)).isChecked();
    }

    @Test
    public void theCartShowsEachStoreWithItsLinesAndTheChosenStoresTotal() {
        openCart(host);
        assertTrue(host.texts().containsAll(Arrays.asList("王府井店", "红富士苹果", "山东+500g", "限时抢购", "¥6.8", "2",
                "苏打饼干", "原味+400g", "¥12.5", "三里屯店", "纯棉圆领T恤", "红+M", "¥49.0", "4")));
        // the choice stays within the first store
        assertEquals("¥26.10", host.text(R.id.tv_price));
        // The page total and the first store's subtotal agree, because only the first store's
        // lines are chosen.
        assertEquals("¥26.10", ((TextView) in(host, 0, -1, R.id.tv_store_price)).getText().toString());
        assertTrue(checked(0, -1, R.id.determine_chekbox) && checked(0, 1, R.id.btn_sku_check));
        assertFalse(checked(1, -1, R.id.determine_chekbox) || checked(1, 0, R.id.btn_sku_check));
        // With a session the login banner is hidden.
        assertEquals(View.GONE, host.find(R.id.layout_login_cart).getVisibility());

        in(host, 0, 0, R.id.layout_item_sku).performClick();
        // The detail intent carries the line's sku and store.
        Intent detail = host.asked(ProductDetailActivity.class);
        assertEquals(101, detail.getIntExtra("detail_sku_id", 0));
        assertEquals(1, detail.getIntExtra("detail_store_id", 0));
    }

    @Test
    public void choosingALineOrAStoreOrAllKeepsTheChoiceInOneStore() {
        openCart(host);
        // Choosing store 2's line leaves 49.00 as the total and clears store 1's line and store
        // boxes, so only one store is ever chosen.
        tap(host, 1, 0, R.id.btn_sku_check);
        assertEquals("¥49.00", host.text(R.id.tv_price));
        assertFalse(checked(0, 0, R.id.btn_sku_check) || checked(0, -1, R.id.determine_chekbox));

        tap(host, 0, -1, R.id.determine_chekbox);
        assertEquals("¥26.10", host.text(R.id.tv_price));
        tap(host, 0, 1, R.id.btn_sku_check);
        assertEquals("¥13.60", host.text(R.id.tv_price));
        assertFalse(checked(0, -1, R.id.determine_chekbox));

        // select all takes the first store's lines; both boxes follow each other
        host.click(R.id.btn_check_all);
        assertEquals("¥26.10", host.text(R.id.tv_price));
        assertTrue(((CheckBox) host.find(R.id.btn_check_all_deit)).isChecked());
        host.click(R.id.btn_check_all);
        assertEquals("¥0.00", host.text(R.id.tv_price));
        // Paying with nothing chosen gives a toast.
        host.click(R.id.tv_pay);
        assertEquals("您还没有选择商品哦！", host.toast());
    }

    @Test
    public void aLoggedOutCartOffersLoginAndComesBackFilled() {
        // Added before any sign-in, so the cart tab opens without a session.
        line(host, 1, 101, 2);
        cartTab(host);
        assertEquals(View.VISIBLE, host.find(R.id.layout_login_cart).getVisibility());
        assertEquals(View.GONE, host.find(R.id.layout_oper_bar).getVisibility());
        host.click(R.id.btn_login_cart);
        assertTrue(host.top() instanceof LoginActivity);
        ((EditText) host.find(R.id.edit_uid)).setText(MOBILE);
        host.click(R.id.btn_send_verify);
        ((EditText) host.find(R.id.edit_psw)).setText(host.server.smsCodes.get(MOBILE));
        host.click(R.id.btn_login);
        assertEquals(View.GONE, host.find(R.id.layout_login_cart).getVisibility());
        // After logging in the cart reloads with the earlier line: 101 × 2 = ¥13.60.
        assertTrue(host.texts().containsAll(Arrays.asList("王府井店", "红富士苹果", "¥13.60", "结算")));
    }

    @Test
    public void anEmptyCartSaysSoAndGoShoppingOpensTheCategories() {
        host.signIn(MOBILE);
        cartTab(host);
        assertEquals(View.VISIBLE, host.find(R.id.layout_null).getVisibility());
        assertTrue(host.texts().contains("购物车还是空的"));
        assertEquals(View.GONE, host.find(R.id.tv_edit_cart).getVisibility());
        host.click(R.id.btn_more);
        // Go shopping switches to the category tab, index 1.
        assertTrue(((TabWidget) host.find(android.R.id.tabs)).getChildTabViewAt(1).isSelected());
    }

    @Test
    public void plusMinusAndTheNumberDialogChangeTheQuantity() {
        host.signIn(MOBILE);
        line(host, 1, 101, 1);
        cartTab(host);
        // At quantity 1 the minus button is disabled.
        assertFalse(in(host, 0, 0, R.id.btn_cart_reduce).isEnabled());
        tap(host, 0, 0, R.id.btn_cart_add);
        // The plus button updates the server line to 2, and the page total (6.80 × 2 = 13.60) and
        // the badge follow.
        assertEquals(Arrays.asList(Arrays.asList(1, 101, 2)), cart(host));
        assertEquals("2", ((TextView) in(host, 0, 0, R.id.btn_cart_num_edit)).getText().toString());
        assertEquals("¥13.60", host.text(R.id.tv_price));
        assertEquals("2", host.text(R.id.tv_cart_count));
        tap(host, 0, 0, R.id.btn_cart_reduce);
        assertEquals(1, cart(host).get(0).get(2).intValue());

        tap(host, 0, 0, R.id.btn_cart_num_edit);
        ((EditText) host.dialog().findViewById(R.id.btn_cart_num_edit)).setText("5");
        host.click(R.id.tv_confirm);
        assertEquals(5, cart(host).get(0).get(2).intValue());
        assertEquals("¥34.00", host.text(R.id.tv_price));
        assertEquals("5", host.text(R.id.tv_cart_count));
    }

    @Test
    public void theNumberDialogKeepsTheQuantityFromOneTo999() {
        host.signIn(MOBILE);
        line(host, 1, 101, 1);
        cartTab(host);
        tap(host, 0, 0, R.id.btn_cart_num_edit);
        EditText number = (EditText) host.dialog().findViewById(R.id.btn_cart_num_edit);
        // Above 999 and empty are each refused with a toast, and the dialog stays open.
        number.setText("1000");
        host.click(R.id.tv_confirm);
        assertEquals("数量不能超过最大值999", host.toast());
        number.setText("");
        host.click(R.id.tv_confirm);
        assertEquals("数量不能为空", host.toast());
        // The field is checked at once after setText, without confirming.
        number.setText("07");
        assertEquals("1", number.getText().toString());
        // The dialog's minus button is disabled at 1 and enabled again after plus takes it to 2.
        host.click(R.id.btn_cart_reduce);
        assertFalse(host.find(R.id.btn_cart_reduce).isEnabled());
        host.click(R.id.btn_cart_add);
        assertEquals("2", number.getText().toString());
        assertTrue(host.find(R.id.btn_cart_reduce).isEnabled());
        // Cancel closes the dialog and drops the 2 typed into it: the server line stays at 1.
        host.click(R.id.tv_cancel);
        assertNull(host.dialog());
        assertEquals(1, cart(host).get(0).get(2).intValue());
    }

    @Test
    public void editModeDeletesTheChosenLinesAfterConfirmation() {
        openCart(host);
        host.click(R.id.tv_edit_cart);
        assertEquals("完成", host.text(R.id.tv_edit_cart));
        assertEquals(View.VISIBLE, host.find(R.id.layout_edit_bar).getVisibility());
        assertEquals(View.GONE, host.find(R.id.layout_pay_bar).getVisibility());
        host.click(R.id.btn_delete);
        assertEquals("确定删除3件商品", host.text(R.id.tv_content));
        // Cancelling the confirmation keeps all 3 lines.
        host.click(R.id.tv_cancel);
        assertEquals(3, cart(host).size());

        host.click(R.id.btn_delete);
        host.click(R.id.tv_confirm);
        assertEquals("删除成功", host.toast());
        // Only store 1's chosen lines are deleted. Store 2's line is left, edit mode ends and the
        // badge shows its quantity, 1.
        assertEquals(Arrays.asList(Arrays.asList(2, 501, 1)), cart(host));
        assertEquals("编辑", host.text(R.id.tv_edit_cart));
        assertTrue(host.texts().contains("三里屯店"));
        assertFalse(host.texts().contains("王府井店"));
        assertEquals("1", host.text(R.id.tv_cart_count));
    }

    @Test
    public void checkoutOfALoggedOutUserAsksForLogin() {
        openCart(host);
        // Clears the client's token while the cart is still shown, so paying finds no session.
        NetApi.getInstance().setToken("");
        host.click(R.id.tv_pay);
        assertEquals("你还没有登录哦", host.toast());
        assertTrue(host.top() instanceof LoginActivity);
    }
}
