/*
 * Robolectric tests that drive the browsing screens through AppHost: the category tab, search, the
 * goods list and its grid, channel pages, and the login prompt on adding. Each test gets a fresh
 * AppHost in setUp and stops it in tearDown. The tests read host.server's data and also change it
 * directly, either to shape a reply or to make one page request fail. Most tests set
 * MeApplication.locate, because the goods shown depend on the nearest store. Each tap or open is
 * followed by host.settle() before the next assertion reads views or server state.
 */
package com.altalor.shiyike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.altalor.shiyike.activity.ChannelListActivity;
import com.altalor.shiyike.activity.GoodsListActivity;
import com.altalor.shiyike.activity.LoginActivity;
import com.altalor.shiyike.activity.MainActivity;
import com.altalor.shiyike.activity.ProductDetailActivity;
import com.altalor.shiyike.activity.SearchActivity;
import com.altalor.shiyike.app.MeApplication;
import com.altalor.shiyike.bean.Coordinate;
import com.altalor.shiyike.widget.SkuGridView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * Created anew for every test, so no screen or server state carries from one test to the next.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Opens the category tab and gives the app the location the home tab's fix would. */
    private void openCategoryTab() {
        // The category tab is the second tab, index 1. The location is set only after the tab has
        // been opened and settled, and then the host settles again so the tab's requests see it.
        host.launchToMain();
        ((TabWidget) host.find(android.R.id.tabs)).getChildAt(1).performClick();
        host.settle();
        MeApplication.locate = new Coordinate(39.9345, 116.4545, null, null);
        host.settle();
    }

    @Test
    public void theCategoryTabShowsGroupsAndACategoryOpensItsGoods() {
        openCategoryTab();
        List<String> texts = host.texts();
        // The first view should list all groups on the left and only the subcategories of the
        // first group.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("水果生鲜", "服饰鞋包", "休闲零食", "新鲜水果", "苹果", "柑橘")));
        ViewGroup left = (ViewGroup) host.find(R.id.left_container);
        // The third group, index 2, replaces the right side. Its subcategories appear and the
        // first group's 苹果 is gone.
        left.getChildAt(2).performClick();
        host.settle();
        texts = host.texts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("零食小吃", "饼干", "坚果")));
        assertFalse(texts.contains("苹果"));

        // 坚果 (302): the nearest store (三里屯店) sells 每日坚果 but not 碧根果
        ViewGroup grid = (ViewGroup) host.find(R.id.listview_item_gridview);
        // Grid cell 1 is 坚果, the second subcategory of the chosen group. Tapping its image opens
        // the goods list for that category.
        grid.getChildAt(1).findViewById(R.id.product_img).performClick();
        host.settle();
        assertTrue(host.top() instanceof GoodsListActivity);
        texts = host.texts();
        assertTrue(texts.toString(), texts.contains("每日坚果"));
        assertFalse(texts.contains("碧根果"));
    }

    @Test
    public void categoriesThatComeAfterTheMainScreenIsGoneAreDropped() {
        MeApplication.locate = new Coordinate(39.9345, 116.4545, null, null);
        // Built by hand rather than through host.launchToMain so the test holds the controller and
        // can destroy this exact activity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        host.settle();
        ((TabWidget) main.get().findViewById(android.R.id.tabs)).getChildAt(1).performClick();
        // Without this the tab's fragment would not be created, and its category request would not
        // go out before the activity is destroyed.
        main.get().getSupportFragmentManager().executePendingTransactions(); // the tab asks for its categories
        // The container is kept after the activity is gone, so it can be checked once the late
        // reply has been handled.
        ViewGroup left = (ViewGroup) main.get().findViewById(R.id.left_container);
        // The controller needs pause, stop and destroy in that order to move through the
        // lifecycle; the reply is only let in afterwards by settle.
        main.pause().stop().destroy();
        host.settle();
        assertEquals(0, left.getChildCount());
    }

    @Test
    public void searchShowsHotAndHistoryKeywordsClearsHistoryAndSearchesAKeyword() throws Exception {
        // Signed in, so the searched keyword is stored in host.server.searchHistory for this user.
        host.signIn("13800000001");
        openCategoryTab();
        host.click(R.id.edit_search);
        assertTrue(host.top() instanceof SearchActivity);
        Thread.sleep(300); // the keyboard is asked for on a 200 ms timer
        host.settle();
        // The shadow of the input method manager reports whether the soft keyboard was asked for.
        assertTrue(shadowOf((InputMethodManager) host.top().getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        // These hot keywords come from the server before anything is typed.
        assertTrue(host.texts().containsAll(Arrays.asList("苹果", "T恤", "坚果", "饼干")));
        ((EditText) host.find(R.id.tv_sku_keyword)).setText("脐橙");
        host.click(R.id.tv_search);
        assertTrue(host.top() instanceof GoodsListActivity);
        assertTrue(host.texts().contains("赣南脐橙"));
        // The goods list's header row echoes the keyword that was searched.
        assertEquals("脐橙", ((TextView) host.find(R.id.listView1).findViewById(R.id.tv_search_value)).getText().toString());
        // Finishing the goods list and settling returns to the category screen, from where search
        // is opened again.
        host.top().finish();
        host.settle();

        host.click(R.id.edit_search);
        ViewGroup history = (ViewGroup) host.find(R.id.layout_history_value);
        // The keyword searched above is the first history entry.
        assertEquals("脐橙", AppHost.texts(history).get(0));
        host.click(R.id.layout_clear_history_search);
        assertEquals(0, history.getChildCount());
        // Clearing works on the server too. There is a single user, so the first value in the map
        // is this user's history.
        assertTrue(host.server.searchHistory.values().iterator().next().isEmpty());

        // a hot keyword opens its goods
        ((ViewGroup) host.find(R.id.layout_hot_value)).getChildAt(1).findViewById(R.id.tv_tip1).performClick();
        host.settle();
        assertTrue(host.texts().contains("苏打饼干"));
    }

    /** Drags the list to its end and lets go, as a user looking for more would. */
    private void scrollToEnd(AbsListView v) {
        // Jumping to the last row first means the drag below happens at the list's end. A
        // selection on its own is not a touch gesture.
        v.setSelection(v.getCount() - 1);
        host.settle();
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        // Down, move and up in 100 ms, 100 px upward, all sent straight to the list with the same
        // down time t.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 100, 0));
        host.settle();
    }

    /** The first goods row's title in the list view. */
    private String firstRow() {
        ListView list = (ListView) host.find(R.id.listView1);
        // Child 0 is the list's header row, so child 1 is the first goods row.
        return ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString();
    }

    private void tapListHead(int id) {
        host.find(R.id.listView1).findViewById(id).performClick();
        host.settle();
    }

    private int listHeadColor(int id) {
        return ((TextView) host.find(R.id.listView1).findViewById(id)).getCurrentTextColor();
    }

    private int listHeadIcon(int id) {
        // The shadow reports the resource the drawable was loaded from, so the icon can be
        // compared to R.drawable ids.
        return shadowOf(((ImageView) host.find(R.id.listView1).findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theGoodsListSortsPagesSwitchesViewsAndChangesTheCart() throws Exception {
        host.signIn("13800000002");
        MeApplication.locate = new Coordinate(39.9345, 116.4545, null, null);
        host.launchToMain();
        // Goods of store 1 with no keyword or category. The store's full goods list is what gets
        // sorted below.
        host.open(new Intent(host.top(), GoodsListActivity.class).putExtra("store_id", "1"));
        // The active sort head is drawn in red_global and the others in darkgray.
        int red = host.top().getResources().getColor(R.color.red_global);
        int gray = host.top().getResources().getColor(R.color.darkgray);
        assertEquals("红富士苹果", firstRow());
        ListView list = (ListView) host.find(R.id.listView1);
        assertEquals("¥6.80", ((TextView) list.getChildAt(1).findViewById(R.id.tv_price)).getText().toString());
        // The first tap on price sorts cheapest first, so 红富士苹果 at ¥6.80 stays on top. A second
        // tap reverses the order and the dearest, 轻薄羽绒服, comes first.
        tapListHead(R.id.btn_price);
        assertEquals("红富士苹果", firstRow());
        tapListHead(R.id.btn_price);
        assertEquals("轻薄羽绒服", firstRow());
        // Sales volume works the same way: the first tap leaves 轻薄羽绒服 first, the second brings
        // 每日坚果 up. Only the active head is red.
        tapListHead(R.id.btn_salse_volume);
        assertEquals("轻薄羽绒服", firstRow());
        assertEquals(red, listHeadColor(R.id.tv_salse_volume));
        assertEquals(gray, listHeadColor(R.id.tv_price));
        tapListHead(R.id.btn_salse_volume);
        assertEquals("每日坚果", firstRow());
        // Going back to price starts again from cheapest. The sales icon shows sort_button_price
        // once sales is no longer the active sort.
        tapListHead(R.id.btn_price);
        assertEquals("红富士苹果", firstRow());
        assertEquals(R.drawable.sort_button_price, listHeadIcon(R.id.img_sales));
        // The global sort gives the same first row, and the price head goes back to gray with the
        // sort_button_price icon.
        tapListHead(R.id.btn_global);
        assertEquals("红富士苹果", firstRow());
        assertEquals(R.drawable.sort_button_price, listHeadIcon(R.id.img_price));
        assertEquals(gray, listHeadColor(R.id.tv_price));

        // the list pages on, also after a page that failed to come; after a new sort from page 1
        // the grid pages on, back to top, and the list shows what the grid loaded
        JSONObject store = host.server.store(1);
        // With the store's id set to 0 the next page request fails. The count stays at one header
        // plus the 10 goods of page 1.
        store.put("id", 0);
        scrollToEnd(list);
        assertEquals(1 + 10, list.getCount());
        // With the id restored, the same scroll asks again for page 2, giving 1 + 20.
        store.put("id", 1);
        scrollToEnd(list);
        assertEquals(1 + 20, list.getCount());
        // Position 11 is one header plus 10 rows of page 1, so it is the first goods of page 2.
        list.setSelection(11);
        host.settle();
        assertEquals("纯棉圆领T恤", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // A new sort reloads from page 1, then the menu icon in the header swaps the list for the
        // grid.
        tapListHead(R.id.btn_global);
        tapListHead(R.id.img_category_menu);
        SkuGridView grid = (SkuGridView) host.find(R.id.gridView1);
        assertEquals(View.VISIBLE, grid.getVisibility());
        scrollToEnd(grid);
        // The grid pages on to 20 goods, plus two cells before them and two after.
        assertEquals(2 + 20 + 2, grid.getCount());
        // The overlay button scrolls the grid back to its first position.
        host.click(R.id.img_overlay);
        assertEquals(0, grid.getFirstVisiblePosition());
        grid.findViewById(R.id.img_category_menu).performClick();
        host.settle();
        // Switching back, the list shows the 20 goods the grid loaded instead of reloading page 1
        // alone.
        assertEquals(1 + 20, list.getCount());

        // one more and one less from a grid cell, the one more tapped while a new sort loads
        tapListHead(R.id.img_category_menu);
        grid.findViewById(R.id.btn_price).performClick();
        // The price sort's reply is awaited but not yet handled, so the tap that follows lands
        // while the new sort is still loading.
        host.awaitReplies();
        // Cell 2 is the first goods cell. Its view tagged 1 adds one; the view tagged 3 removes
        // one.
        grid.getChildAt(2).findViewWithTag(1).performClick();
        host.settle();
        // The server cart has one user, whose single line now holds quantity 1, and the cart badge
        // shows 1.
        assertEquals(1, host.server.carts.values().iterator().next().get(0).getIntValue("quantity"));
        assertEquals("1", host.text(R.id.tv_cart_count));
        grid.findViewById(R.id.btn_global).performClick();
        host.settle();
        // After the global sort reloads, the cell still shows the quantity that is in the cart.
        assertEquals("1", ((TextView) grid.getChildAt(2).findViewById(R.id.btn_cart_num_edit)).getText().toString());
        grid.getChildAt(2).findViewWithTag(3).performClick();
        host.settle();
        // Removing the last unit empties the server cart and hides the badge background.
        assertTrue(host.server.carts.values().iterator().next().isEmpty());
        assertEquals(View.GONE, host.find(R.id.layout_cart_count_bg).getVisibility());

        // a cell asks for the product detail
        grid.performItemClick(grid.getChildAt(3), 3, 0);
        // Under the global sort cell 3 is the second goods, sku 102 of store 1. The detail intent
        // is read from host.asked rather than from a started screen.
        Intent detail = host.asked(null);
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(102, detail.getIntExtra("detail_sku_id", 0));
        assertEquals(1, detail.getIntExtra("detail_store_id", 0));

        // the cart icon goes to the main screen's cart tab
        host.click(R.id.layout_cart_icon);
        assertTrue(host.top() instanceof MainActivity);
        assertTrue(((TabWidget) host.find(android.R.id.tabs)).getChildAt(2).isSelected());
    }

    @Test
    public void aChannelShowsItsBannerAndGoodsPageByPageAndChangesTheCart() {
        host.signIn("13800000003");
        // Channel 1 of the server data gets 15 sku ids. Only the ones the nearest store sells are
        // shown.
        host.server.data().getJSONArray("channels").getJSONObject(1).put("skuIds",
                Arrays.asList(101, 102, 103, 104, 201, 301, 302, 303, 501, 502, 503, 504, 601, 602, 801));
        host.launchToMain();
        // store_id 2 and the banner path are passed as extras. The banner must load from that path
        // instead of keeping the default drawable.
        host.open(new Intent(host.top(), ChannelListActivity.class).putExtra("store_id", 2)
                .putExtra("site_id", 1).putExtra("channel_id", 2).putExtra("banner_avatar", "/b2.png"));
        SkuGridView grid = (SkuGridView) host.find(R.id.gridView1);
        ImageView banner = (ImageView) host.find(R.id.img_channel_banner);
        assertTrue(shadowOf(banner.getDrawable()).getCreatedFromResId() != R.drawable.img_home_recomm_default);
        // 三里屯店 sells 13 of them (not 201 or 801): 10 on the first page, then 3 with 条纹短袖T恤
        assertEquals(2 + 10 + 2, grid.getCount());
        // Cell 2, the first goods cell, is sku 101 at ¥6.80.
        assertEquals("¥6.80", ((TextView) grid.getChildAt(2).findViewById(R.id.tv_price)).getText().toString());
        assertFalse(host.texts().contains("条纹短袖T恤"));
        // a page that failed to come is asked for on the next scroll
        JSONObject channel = host.server.data().getJSONArray("channels").getJSONObject(1);
        Object site = channel.get("siteId");
        // Setting siteId to 0 makes the page-2 request fail, so the count stays 2 + 10 + 2. The
        // value is saved first so it can be put back.
        channel.put("siteId", 0);
        scrollToEnd(grid);
        assertEquals(2 + 10 + 2, grid.getCount());
        channel.put("siteId", site);
        scrollToEnd(grid);
        // After the retry the 13 goods are all shown, and the count reads 2 + 14.
        assertEquals(2 + 14, grid.getCount());
        assertTrue(host.texts().contains("条纹短袖T恤"));

        // Back to the top so cell 2 is again sku 101 before adding.
        grid.setSelection(0);
        host.settle();
        // Add, add, remove leaves 1 in the cart. The badge goes from 2 to 1.
        grid.getChildAt(2).findViewWithTag(1).performClick();
        host.settle();
        grid.getChildAt(2).findViewWithTag(1).performClick();
        host.settle();
        assertEquals("2", host.text(R.id.tv_cart_count));
        grid.getChildAt(2).findViewWithTag(3).performClick();
        host.settle();
        assertEquals("1", host.text(R.id.tv_cart_count));
        JSONObject line = host.server.carts.values().iterator().next().get(0);
        // The line records store 2 from the intent, not the store of the earlier location.
        assertEquals(101, line.getIntValue("skuId"));
        assertEquals(2, line.getIntValue("storeId"));
        assertEquals(1, line.getIntValue("quantity"));
    }

    @Test
    public void anEmptyKeywordOrNoGoodsParameterIsRefused() {
        MeApplication.locate = new Coordinate(39.9345, 116.4545, null, null);
        host.launchToMain();
        // The keyword extra is the empty string, so the search field opens empty.
        host.open(new Intent(host.top(), SearchActivity.class).putExtra("keyword", ""));
        // With no keyword, tapping search leaves SearchActivity on top. The keyboard's search
        // action gives the same refusal with a toast.
        host.click(R.id.tv_search);
        assertTrue(host.top() instanceof SearchActivity);
        ((EditText) host.find(R.id.tv_sku_keyword)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle();
        assertEquals("请输入关键字", host.toast());
        assertTrue(host.top() instanceof SearchActivity);

        // An intent with no keyword, category or store shows a toast. The list holds only its
        // header row, count 1.
        host.open(new Intent(host.top(), GoodsListActivity.class));
        assertEquals("传入的商品参数为空", host.toast());
        assertEquals(1, ((ListView) host.find(R.id.listView1)).getCount());
        // a keyword that matches nothing shows the no-data view
        host.open(new Intent(host.top(), GoodsListActivity.class).putExtra("keyword", "榴莲"));
        assertEquals(View.VISIBLE, host.find(R.id.layout_no_data).getVisibility());
    }

    @Test
    public void addingWithoutASessionAsksToLogIn() {
        MeApplication.locate = new Coordinate(39.9345, 116.4545, null, null);
        host.launchToMain();
        host.open(new Intent(host.top(), GoodsListActivity.class).putExtra("keyword", "苹果"));
        // Switches to the grid by tapping the menu icon in the list's header.
        host.find(R.id.listView1).findViewById(R.id.img_category_menu).performClick();
        host.settle();
        ((ViewGroup) host.find(R.id.gridView1)).getChildAt(2).findViewWithTag(1).performClick();
        host.settle();
        assertEquals("请登录后再购物", host.toast());
        assertTrue(host.top() instanceof LoginActivity);
        // No cart exists on the server for anyone, since the add was refused before any request.
        assertTrue(host.server.carts.isEmpty());
    }
}
