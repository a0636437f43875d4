/*
 * Robolectric tests of the collected products and collected stores screens, reached from the
 * fourth main tab. setUp signs MOBILE in, so collections and cart lines belong to that user.
 * Collections are made with OrderTest.post and reloaded with OrderTest.pull or startPull. The
 * tests check the cells, the cart changes made from them, and the screens each item opens.
 */
package com.altalor.shiyike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.altalor.shiyike.activity.ProductCollectionActivity;
import com.altalor.shiyike.activity.ProductDetailActivity;
import com.altalor.shiyike.activity.StoreCollectionActivity;
import com.altalor.shiyike.activity.StoreInfoDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class CollectionTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.signIn(CartTest.MOBILE);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void mineEntry(int id) {
        // The mine tab is index 3. The entry is clicked once it has settled.
        host.launchToMain();
        ((ViewGroup) host.find(android.R.id.tabs)).getChildAt(3).performClick();
        host.settle();
        host.click(id);
    }

    private AbsListView list(int id) {
        return (AbsListView) host.find(id);
    }

    private void tap(int cell, int id) {
        // The view with the given id inside a cell of the collection grid.
        list(R.id.gridview).getChildAt(cell).findViewById(id).performClick();
        host.settle();
    }

    @Test
    public void collectedProductsShowTheirCartCountsChangeTheCartAndOpenTheirDetail() throws Exception {
        CartTest.line(host, 1, 101, 2);
        OrderTest.post(host, "/p/101/collect.json", "storeId=1");
        OrderTest.post(host, "/p/501/collect.json", "storeId=2");
        mineEntry(R.id.layout_mine_collects);
        assertTrue(host.top() instanceof ProductCollectionActivity);
        assertEquals("我的收藏", host.text(R.id.title_textview));
        // A cell's texts in order are name, tag, price, then minus, count and plus. The minus and
        // count appear only when the sku is in the cart, as 101 ×2 is and 501 is not.
        assertEquals(Arrays.asList("红富士苹果", "限时抢购", "¥6.80", "-", "2", "+"), AppHost.texts(list(R.id.gridview).getChildAt(0)));
        assertEquals(Arrays.asList("纯棉圆领T恤", "限时抢购", "¥49.00", "+"), AppHost.texts(list(R.id.gridview).getChildAt(1)));
        assertEquals("2", host.text(R.id.tv_cart_count));

        // Adds one 501 in store 2 and takes 101 from 2 to 1. The badge still reads 2, now 1 + 1.
        tap(1, 1);
        tap(0, 3);
        assertEquals(Arrays.asList(Arrays.asList(1, 101, 1), Arrays.asList(2, 501, 1)), CartTest.cart(host));
        assertEquals("2", host.text(R.id.tv_cart_count));
        OrderTest.pull(host);
        assertEquals(2, list(R.id.gridview).getCount());
        // After a reload, index 4 of 501's cell is its cart count, 1.
        assertEquals("1", AppHost.texts(list(R.id.gridview).getChildAt(1)).get(4));

        // The second cell opens 501's detail with store 2.
        list(R.id.gridview).performItemClick(list(R.id.gridview).getChildAt(1), 1, 1);
        host.settle();
        assertTrue(host.top() instanceof ProductDetailActivity);
        assertEquals(501, host.top().getIntent().getIntExtra("detail_sku_id", 0));
        assertEquals(2, host.top().getIntent().getIntExtra("detail_store_id", 0));
    }

    @Test
    public void collectedStoresListAfterAnEmptyLoadAndOpenTheirStore() throws Exception {
        mineEntry(R.id.layout_mine_stores);
        assertTrue(host.top() instanceof StoreCollectionActivity);
        assertEquals("我的店铺", host.text(R.id.title_textview));
        // With nothing collected the status layout shows. After collecting store 2, its refresh
        // button reloads the list.
        assertEquals(View.VISIBLE, host.find(R.id.status_layout).getVisibility());

        OrderTest.post(host, "/store/2/collect.json", "");
        host.click(R.id.refresh_btn);
        assertEquals(View.GONE, host.find(R.id.status_layout).getVisibility());
        assertEquals(Arrays.asList("三里屯店", "北京市朝阳区三里屯路19号", "营业时间：09:00 - 23:00"),
                AppHost.texts(list(R.id.listview).getChildAt(0)));
        // a pull: until the new list comes on the main thread, the adapter keeps what the list shows
        OrderTest.startPull(host);
        host.awaitReplies();
        assertEquals(list(R.id.listview).getCount(), list(R.id.listview).getAdapter().getCount());
        host.settle();
        // After settling, the list holds the single collected store. Tapping it opens that store
        // with storeId 2.
        assertEquals(1, list(R.id.listview).getCount());
        list(R.id.listview).performItemClick(list(R.id.listview).getChildAt(0), 0, 0);
        host.settle();
        assertTrue(host.top() instanceof StoreInfoDetailActivity);
        assertEquals(2, host.top().getIntent().getIntExtra("storeId", 0));
    }
}
