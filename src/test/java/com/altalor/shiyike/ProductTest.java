/*
 * Robolectric tests that drive the product detail screen and the store screens reached from it
 * through an AppHost, whose server data the tests read and edit. Each test gets a fresh host in
 * setUp and stops it in tearDown. The helpers open the detail, step back by finishing the top
 * activity, drag between the detail's two pages and find cells in the model dialog. Several tests
 * change server data before opening a screen, to push the app into one branch, and then check
 * toasts, visible texts and the per-user cart and collect lists that the server keeps.
 */
package com.altalor.shiyike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static java.util.Arrays.asList;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.altalor.shiyike.activity.GoodsListActivity;
import com.altalor.shiyike.activity.LoginActivity;
import com.altalor.shiyike.activity.MainActivity;
import com.altalor.shiyike.activity.ProductDetailActivity;
import com.altalor.shiyike.activity.StoreAddressWithMapActivity;
import com.altalor.shiyike.activity.StoreInfoDetailActivity;
import com.altalor.shiyike.activity.VendorInfoActivity;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProductTest {
    /**
     * Phone number that the signing-in tests use; userList looks this user up in
     * host.server.users, so the cart and collect checks see only this user's rows.
     */
    private static final String MOBILE = "13800000006";
    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** From the main screen, opens the detail as the home, goods list and cart screens do. */
    private void openDetail(int skuId, int storeId) {
        // The app is launched only when nothing is open, so a second visit after back() stacks the
        // detail on the screen already shown.
        if (host.top() == null) {
            host.launchToMain();
        }
        Intent intent = new Intent(app, ProductDetailActivity.class);
        // Both ids go in as int extras; with neither, as the first test shows, the detail toasts
        // an id error and keeps its bottom bar hidden.
        intent.putExtra("detail_sku_id", skuId);
        intent.putExtra("detail_store_id", storeId);
        host.open(intent);
    }

    private void back() {
        // Finishing the top activity and settling makes the activity below it the top one again,
        // so two calls go from the origin page, past the detail, to the main screen.
        host.top().finish();
        host.settle();
    }

    private String shown(int id) {
        // Reads only the top activity's own views; views in the model dialog are read with
        // host.text, as with tv_sku_number.
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    /** A finger drag of dy pixels on the detail's two pages. */
    private void drag(float dy) {
        View v = host.find(R.id.draglayout);
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        // One DOWN at x 100 and mid-height, then ten MOVE events 10 ms apart that each add a tenth
        // of dy, then UP at 120 ms. For dy -300 on an 800 px view the finger goes 400, 370, and so
        // on to 100, an upward swipe.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y + dy, 0));
        // The decor view is drawn into a throwaway 1 by 1 bitmap only to run a draw pass; its
        // pixels are never read.
        host.settle();
        // The page scroller moves on when the screen draws.
        host.top().getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
    }

    /** The option cell of a model group in the model dialog. */
    private TextView option(int group, String value) {
        // The group holds rows, each a ViewGroup of TextView cells. The first visible cell whose
        // text equals value wins, so hidden cells with the same text are passed over; a missing
        // option fails the test with the value in the message.
        ViewGroup rows = (ViewGroup) host.find(group);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                TextView cell = (TextView) row.getChildAt(j);
                if (cell.getVisibility() == View.VISIBLE && cell.getText().toString().equals(value)) {
                    return cell;
                }
            }
        }
        throw new AssertionError("no option " + value);
    }

    private boolean chosen(TextView cell) {
        return cell.getCurrentTextColor() == app.getResources().getColor(R.color.red_global);
    }

    private List<JSONObject> userList(Map<Integer, List<JSONObject>> map) {
        return server.ShopServer.userList(map, host.server.users.get(MOBILE));
    }

    @Test
    public void theDetailShowsTheProductItsPictureTextPageAndItsOrigin() {
        // without a product id there is nothing to wait for or to act on
        host.launchToMain();
        host.open(new Intent(app, ProductDetailActivity.class));
        assertEquals("商品ID错误", host.toast());
        assertNull(host.dialog());
        assertEquals(View.GONE, host.find(R.id.layout_bottom_bar).getVisibility());
        back();

        openDetail(501, 1);
        // These texts come from the server data for sku 501 in store 1, including the model line
        // for red and M.
        assertTrue(host.texts().containsAll(asList(
                "纯棉圆领T恤", "49.00", "¥78.40", "已选: 红+M", "王府井店", "营业", "08:00-22:00")));

        ScrollView page1 = (ScrollView) ((ViewGroup) ((ViewGroup) host.find(R.id.first)).getChildAt(0)).getChildAt(0);
        // Page one is first scrolled to its end, where the upward drag turns to the second page.
        page1.scrollTo(0, page1.getChildAt(0).getHeight());
        drag(-300);
        // A full turn leaves scrollY equal to the drag layout's own height; the back bar hides on
        // page two and shows again at scrollY 0.
        assertEquals(host.find(R.id.draglayout).getHeight(), host.find(R.id.draglayout).getScrollY());
        assertEquals(View.GONE, host.find(R.id.back_linear).getVisibility());
        assertTrue(host.texts().containsAll(asList("图文详情", "100%纯棉，透气舒适。")));
        drag(300);
        assertEquals(0, host.find(R.id.draglayout).getScrollY());
        assertEquals(View.VISIBLE, host.find(R.id.back_linear).getVisibility());

        host.click(R.id.layout_origin);
        assertTrue(host.top() instanceof VendorInfoActivity);
        assertTrue(host.texts().containsAll(asList("原产地", "产地：浙江杭州")));

        // a product without merchant info shows no origin row
        back();
        back();
        // Product 5 is the one these tests load for sku 501; without vendorInfo the detail must
        // still load and only hide the origin row.
        host.server.product(5).remove("vendorInfo");
        openDetail(501, 1);
        assertTrue(host.top() instanceof ProductDetailActivity);
        assertTrue(host.texts().contains("纯棉圆领T恤"));
        assertEquals(View.GONE, host.find(R.id.layout_origin).getVisibility());
    }

    @Test
    public void aChosenModelReloadsTheDetailAndItsQuantityGoesIntoTheCart() {
        host.signIn(MOBILE);
        host.server.product(5).remove("desc"); // no picture-text
        openDetail(501, 1);
        // The dialog opens on SP00501; picking white while M is chosen loads sku 504, and the
        // detail's model line follows.
        host.click(R.id.detail_layout_model);
        assertEquals("SP00501", host.text(R.id.tv_sku_number));
        option(R.id.layout_model1, "白").performClick();
        host.settle();
        assertEquals("已选: 白+M", shown(R.id.guige_tv));
        assertEquals("SP00504", host.text(R.id.tv_sku_number));
        assertTrue(chosen(option(R.id.layout_model1, "白")) && chosen(option(R.id.layout_model2, "M")));

        // The quantity starts at 1, so two plus clicks make 3; the server's cart line then holds
        // the loaded sku 504 with quantity 3, and the count shows 3.
        host.click(R.id.btn_cart_add);
        host.click(R.id.btn_cart_add);
        host.click(R.id.btn_add_to_cart);
        assertEquals("添加成功", host.toast());
        JSONObject line = userList(host.server.carts).get(0);
        assertEquals(504, line.getIntValue("skuId"));
        assertEquals(3, line.getIntValue("quantity"));
        assertEquals("3", shown(R.id.tv_cart_count));

        host.click(R.id.layout_close);
        host.click(R.id.btn_goto_cart);
        assertTrue(host.top() instanceof MainActivity);
        assertFalse(((MainActivity) host.top()).getSupportFragmentManager().findFragmentByTag("cart").isDetached());
    }

    @Test
    public void aProductIsCollectedAndUncollected() {
        host.signIn(MOBILE);
        openDetail(501, 1);
        host.click(R.id.tv_collect);
        assertEquals("关注成功", host.toast());
        // The collect entry's sku carries both the sku id and the store id that the detail was
        // opened with.
        JSONObject sku = userList(host.server.productCollects).get(0).getJSONObject("sku");
        assertEquals(501, sku.getIntValue("id"));
        assertEquals(1, sku.getIntValue("storeId"));

        // A new visit knows that this user collects it.
        back();
        openDetail(501, 1);
        host.click(R.id.tv_collect);
        assertEquals("取消关注成功", host.toast());
        assertTrue(userList(host.server.productCollects).isEmpty());
    }

    @Test
    public void theStorePageShowsTheStoreCollectsItCallsItAndEntersIt() {
        host.signIn(MOBILE);
        openDetail(501, 1);
        host.click(R.id.store_info_linear);
        assertTrue(host.top() instanceof StoreInfoDetailActivity);
        assertTrue(host.texts().containsAll(asList("王府井店", "开店时间：2015-06-01 10:00:00",
                "北京市东城区王府井大街88号", "010-65000001", "08:00-22:00")));

        host.click(R.id.collect_img);
        assertEquals("王府井店", userList(host.server.storeCollects).get(0).getJSONObject("store").getString("name"));
        host.click(R.id.collect_img);
        assertTrue(userList(host.server.storeCollects).isEmpty());

        host.click(R.id.phohe_tv);
        assertEquals("是否要联系店主", host.text(R.id.tv_content));
        host.click(R.id.tv_confirm);
        // The confirm button's ACTION_CALL intent, carrying the store's number as a tel: uri, is
        // the last one recorded in host.outside.
        Intent call = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-65000001", call.getDataString());

        // Clicked on the view directly and read through the Robolectric shadow; store_id goes in
        // as the String "1" here, not as an int.
        host.find(R.id.comein_store_btn).performClick();
        Intent goods = shadowOf(app).getNextStartedActivity();
        assertEquals(GoodsListActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("1", goods.getStringExtra("store_id"));
    }

    @Test
    public void theStoreMapMarksTheStoreWithItsAddress() throws Exception {
        // a tap on the map before the store's detail came does nothing
        ActivityController<StoreInfoDetailActivity> early;
        synchronized (host.server) { // the server answers after the tap
            early = Robolectric.buildActivity(StoreInfoDetailActivity.class,
                    new Intent(app, StoreInfoDetailActivity.class).putExtra("storeId", 1)).setup();
            early.get().findViewById(R.id.look_map_tv).performClick();
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        // early was built by Robolectric outside the host, so after awaitReplies lets the
        // held-back reply finish, the test tears it down by hand.
        host.awaitReplies();
        early.pause().stop().destroy();

        openDetail(501, 1);
        host.click(R.id.store_info_linear);
        host.click(R.id.look_map_tv);
        assertTrue(host.top() instanceof StoreAddressWithMapActivity);
        assertEquals("店铺地址", shown(R.id.title_textview));
        BaiduMap map = ((MapView) host.find(R.id.mapview)).getMap();
        // markers and infoWindow are package-private fields of the BaiduMap under stubs, so they
        // are read by reflection: one marker and one bubble.
        Field markers = BaiduMap.class.getDeclaredField("markers");
        Field bubble = BaiduMap.class.getDeclaredField("infoWindow");
        markers.setAccessible(true);
        bubble.setAccessible(true);
        assertEquals(1, ((List<?>) markers.get(map)).size());
        assertNotNull(bubble.get(map));

        // A store far from every known place has no address.
        back();
        back();
        // Two backs return to the detail; a latitude of 10.0 set before the store page reopens
        // makes the address lookup fail with the toast.
        host.server.store(1).put("lat", 10.0);
        host.click(R.id.store_info_linear);
        host.click(R.id.look_map_tv);
        assertEquals("我已尽力，没有找到店铺地址", host.toast());
    }

    @Test
    public void aMissingModelCombinationLeavesOnlyThePairsThatExist() {
        openDetail(501, 1);
        host.click(R.id.detail_layout_model);
        // Black with M has no model, so the reload fails: the toast shows, the model line keeps
        // red and M, black stays chosen, M is disabled, and L and XL are enabled but not chosen.
        option(R.id.layout_model1, "黑").performClick();
        host.settle();
        assertEquals("获取详情失败", host.toast());
        assertEquals("已选: 红+M", shown(R.id.guige_tv));
        assertTrue(chosen(option(R.id.layout_model1, "黑")));
        assertFalse(option(R.id.layout_model2, "M").isEnabled());
        assertFalse(chosen(option(R.id.layout_model2, "L")) || chosen(option(R.id.layout_model2, "XL")));
        assertTrue(option(R.id.layout_model2, "L").isEnabled() && option(R.id.layout_model2, "XL").isEnabled());
        // This test has no session, yet the toast asks for a model, so an incomplete choice is
        // caught before any login check.
        host.click(R.id.btn_add_to_cart);
        assertEquals("请选择规格", host.toast());

        option(R.id.layout_model2, "L").performClick();
        host.settle();
        assertEquals("已选: 黑+L", shown(R.id.guige_tv));

        // The dialog closed before the reply: opened again, it shows the model that came.
        option(R.id.layout_model1, "白").performClick();
        host.dialog().dismiss();
        host.settle();
        host.click(R.id.detail_layout_model);
        assertTrue(chosen(option(R.id.layout_model1, "白")) && chosen(option(R.id.layout_model2, "L")));
        host.click(R.id.btn_cart_add);
        assertEquals("2", host.text(R.id.btn_cart_num_edit));
    }

    @Test
    public void theCollectStateFollowsTheLoadedModel() {
        host.signIn(MOBILE);
        openDetail(501, 1);
        // After 501 is collected, loading white (504) resets the collect state, so the second
        // click collects again and the list holds two entries.
        host.click(R.id.tv_collect);
        host.click(R.id.detail_layout_model);
        option(R.id.layout_model1, "白").performClick();
        host.settle();
        host.click(R.id.layout_close);
        host.click(R.id.tv_collect);
        assertEquals("关注成功", host.toast());
        assertEquals(2, userList(host.server.productCollects).size());
    }

    @Test
    public void collectingAndAddingWithoutASessionOpenLogin() {
        openDetail(501, 1);
        // Without a session, collecting opens LoginActivity with toactivity 9; after backing out,
        // adding to the cart toasts a login request and opens login again.
        host.click(R.id.tv_collect);
        assertTrue(host.top() instanceof LoginActivity);
        assertEquals(9, host.top().getIntent().getIntExtra("toactivity", 0));
        back();
        host.click(R.id.btn_add_to_cart);
        assertEquals("请登录后再购物", host.toast());
        assertTrue(host.top() instanceof LoginActivity);
    }
}
