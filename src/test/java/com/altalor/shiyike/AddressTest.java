/*
 * Drives the delivery-address screens end to end under Robolectric. Each test builds an AppHost
 * that runs a ShopServer and hosts the app's activities. Tests then tap views by id, type into
 * fields, and read back shown texts, toasts and the server's stored address records. Picks made on
 * the list or location screens are caught by the broadcast receiver registered in setUp, so
 * lastChange can check both the address sent and its come_from value. saved() is used only after
 * signIn has given MOBILE a session.
 */
package com.altalor.shiyike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.altalor.shiyike.activity.AddTakeGoodsAddressActivity;
import com.altalor.shiyike.activity.LocationListActivity;
import com.altalor.shiyike.activity.LoginActivity;
import com.altalor.shiyike.activity.MainActivity;
import com.altalor.shiyike.activity.RecieveAddressListActivity;
import com.altalor.shiyike.bean.AddressInfo;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    /**
     * Phone number every test signs in with. It also appears in the seeded record and in the list
     * row text, which joins the name and mobile with three spaces.
     */
    private static final String MOBILE = "13800000000";
    /**
     * Places the location search must list, in this order, when no keyword is typed. The same list
     * is asserted when picking a store for a new address and on the location screen.
     */
    private static final List<String> NEAR = Arrays.asList("三里屯店", "王府井店", "三里屯太古里", "王府井大街", "中关村广场");
    /**
     * Built fresh per test, so each test gets its own server and an empty activity stack.
     */
    private AppHost host;
    /**
     * Every broadcast caught since setUp, oldest first; lastChange reads only the newest.
     */
    private final List<Intent> changes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Registered on the application context, so it keeps receiving after the sending activity
        // is gone. The filter matches only the address-change action.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                changes.add(i);
            }
        }, new IntentFilter("com.teneke.addr.change"), Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() {
        // Destroys every hosted activity and stops the server, so nothing carries into the next
        // test.
        host.stop();
    }

    private List<JSONObject> saved() {
        // signInWithAnAddress adds to the returned list and the list screen then shows that
        // record, so these tests rely on it being the server's own store for this user.
        return ShopServer.userList(host.server.addresses, host.server.users.get(MOBILE));
    }

    private void signInWithAnAddress() {
        host.signIn(MOBILE);
        // Seeds one home-tagged record with id 7 straight into the server store, with no request
        // from the app. Tests that open the list afterwards see it as row 0.
        saved().add(JSON.parseObject("{id:'7',type:'address',mobile:'13800000000',poiLat:'39.9142',poiLng:'116.4112',"
                + "address:'王府井大街1号',receiverName:'张三',tag:'家',poiName:'王府井大街'}"));
    }

    /**
     * comeFrom goes in the come_from extra. Here 11 is choosing an address for an order: the right
     * image is hidden and a pick closes the list. 10 is the home location: the right image leads
     * to the location screen.
     */
    private Activity openList(int comeFrom) {
        // Launches first, so the guide is passed and the main screen lies beneath the list.
        host.launchToMain();
        return host.open(new Intent(RuntimeEnvironment.getApplication(), RecieveAddressListActivity.class)
                .putExtra("come_from", comeFrom));
    }

    private ListView list() {
        return (ListView) host.find(R.id.mlistview);
    }

    private void clickRow(int position) {
        // performItemClick needs the row's view, so position must be a row the list has already
        // laid out.
        list().performItemClick(list().getChildAt(position), position, position);
        // Runs the looper until the click's request, broadcast or finish has played out.
        host.settle();
    }

    private void clickInRow(int position, int id) {
        list().getChildAt(position).findViewById(id).performClick();
        host.settle();
    }

    private List<String> places() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getCount(); i++) {
            // Reads the adapter's items, not the row views, so rows not laid out are counted too.
            names.add(((AddressInfo) list().getItemAtPosition(i)).name);
        }
        return names;
    }

    private void type(int id, String text) {
        ((EditText) host.find(id)).setText(text);
        host.settle();
    }

    private AddressInfo lastChange(int comeFrom) {
        // Fails the test with an index error if nothing has been broadcast yet.
        Intent change = changes.get(changes.size() - 1);
        // The default of -1 makes a missing extra fail against either come_from value used here.
        assertEquals(comeFrom, change.getIntExtra("come_from", -1));
        return (AddressInfo) change.getSerializableExtra(Constants.ADDRESSINFO);
    }

    @Test
    public void anAddressChosenForTheOrderIsSentAndTheListCloses() {
        signInWithAnAddress();
        Activity screen = openList(11);
        // With come_from 11 the list offers no way to the location screen.
        assertEquals(View.GONE, host.find(R.id.right_img).getVisibility());
        assertTrue(host.texts().containsAll(Arrays.asList("收货地址", "家", "张三   13800000000", "王府井大街1号")));

        // Picking a row broadcasts the record and finishes the list. isDestroyed turns true
        // because the host destroys activities once they finish.
        clickRow(0);
        AddressInfo chosen = lastChange(11);
        assertEquals("7", chosen.id);
        assertEquals("王府井大街", chosen.name);
        assertEquals("39.9142", chosen.lat);
        assertTrue(screen.isDestroyed());
    }

    @Test
    public void afterLogoutAddingAnAddressAsksForLoginFirst() {
        signInWithAnAddress();
        host.launchToMain();
        // Clears the app's session before the list loads. The fetch then yields no rows even
        // though the server still holds record 7.
        NetApi.getInstance().logout(null);
        openList(11);
        assertEquals(0, list().getCount());

        host.click(R.id.add_address_rel_layout);
        // Adding while logged out opens the login screen instead of the add form.
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void anAddressIsAddedWithAStorePickedNearby() {
        host.signIn(MOBILE);
        openList(11);
        host.click(R.id.add_address_rel_layout);
        assertEquals("添加收货地址", host.text(R.id.title_textview));
        type(R.id.recieve_username_edit, "李四");
        type(R.id.phone_edit, "13900000000");
        // f_linear picks the home tag, which is later checked as tag in the saved record.
        host.click(R.id.f_linear);

        host.click(R.id.choose_address_text);
        assertEquals(NEAR, places());
        // Row 1 is the second store in NEAR. Its name and address fill the form, and its
        // coordinates end up in the saved record.
        clickRow(1);
        assertEquals("王府井店", host.text(R.id.choose_address_text));
        assertEquals("北京市东城区王府井大街88号", host.text(R.id.recieve_address_edit));

        // the session ended on the server: the page says so and stays
        host.server.tokens.clear();
        host.click(R.id.add_address_btn);
        assertEquals("操作失败，请重试", host.toast());
        assertTrue(host.top() instanceof AddTakeGoodsAddressActivity);
        // Signing in again replaces the app's token, so the same filled form saves on the next
        // tap.
        host.signIn(MOBILE);
        host.click(R.id.add_address_btn);
        assertEquals("添加成功", host.toast());
        assertTrue(host.top() instanceof RecieveAddressListActivity);
        assertTrue(host.texts().containsAll(Arrays.asList("家", "李四   13900000000", "北京市东城区王府井大街88号")));
        // The new record is the user's only one, hence index 0.
        JSONObject a = saved().get(0);
        assertEquals(Arrays.asList("王府井店", "39.9147", "116.4109", "家"),
                Arrays.asList(a.get("poiName"), a.get("poiLat"), a.get("poiLng"), a.get("tag")));
    }

    @Test
    public void editingAnAddressKeepsItsId() {
        signInWithAnAddress();
        openList(11);
        // Opens the form prefilled from record 7 without picking the row.
        clickInRow(0, R.id.edit_frame);
        assertEquals("编辑收货地址", host.text(R.id.title_textview));
        assertEquals("张三", host.text(R.id.recieve_username_edit));
        type(R.id.recieve_username_edit, "张三丰");
        // com_linear switches the tag from home to company.
        host.click(R.id.com_linear);

        host.click(R.id.add_address_btn);
        assertEquals("编辑成功", host.toast());
        assertTrue(host.texts().containsAll(Arrays.asList("公司", "张三丰   13800000000")));
        // The edit replaces the record under id 7 rather than adding a second one.
        assertEquals(1, saved().size());
        JSONObject a = saved().get(0);
        assertEquals(Arrays.asList("7", "张三丰", "公司", "王府井大街"),
                Arrays.asList(a.get("id"), a.get("receiverName"), a.get("tag"), a.get("poiName")));
    }

    @Test
    public void anAddressIsDeletedAfterConfirming() {
        signInWithAnAddress();
        openList(11);
        clickInRow(0, R.id.clear_frame);
        // The delete asks in a dialog. find looks in the showing dialog before the screen, so
        // tv_content and tv_confirm resolve there.
        assertEquals("确定删除？", host.text(R.id.tv_content));

        host.click(R.id.tv_confirm);
        assertEquals("删除成功", host.toast());
        assertEquals(0, list().getCount());
        assertTrue(saved().isEmpty());
    }

    @Test
    public void theHomeLocationIsPickedFromStoresAndPlacesSearchedInACity() {
        host.signIn(MOBILE);
        // With come_from 10 the right image shows. The final pick is broadcast with 10 and returns
        // to the main screen.
        openList(10);
        host.click(R.id.right_img);
        assertTrue(host.top() instanceof LocationListActivity);
        assertEquals("北京", host.text(R.id.address_choose_tv));
        assertEquals("我的位置", host.text(R.id.local_name_tv));
        assertEquals(NEAR, places());

        // Each keyword filters the same nearby set; an empty keyword brings the full NEAR list
        // back.
        type(R.id.searchkey, "中关村");
        assertEquals(Arrays.asList("中关村广场"), places());
        type(R.id.searchkey, "");
        assertEquals(NEAR, places());
        type(R.id.searchkey, "三里屯");
        assertEquals(Arrays.asList("三里屯店", "三里屯太古里"), places());
        type(R.id.searchkey, "");
        assertEquals(NEAR, places());

        // typed quickly: the reply for the keyword typed first is not shown
        EditText key = (EditText) host.find(R.id.searchkey);
        // setText without settle starts the first search, and type replaces the keyword before
        // that reply is handled. Only the later keyword's results may show.
        key.setText("王府井");
        type(R.id.searchkey, "三里屯");
        assertEquals(Arrays.asList("三里屯店", "三里屯太古里"), places());
        // the search key, then a tap on a row before the reply
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View row = list().getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Centre of row 0 in list coordinates. DOWN then UP 10 ms later makes a tap, not a long
        // press.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        host.settle();
        assertEquals(Arrays.asList("三里屯店", "三里屯太古里"), places());
        type(R.id.searchkey, "");
        assertEquals(NEAR, places());

        host.click(R.id.address_choose_tv);
        AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the city dialog is the second city; the list then holds only that city's
        // stores.
        shadowOf(cities).clickOnItem(1);
        host.settle();
        assertEquals("上海", host.text(R.id.address_choose_tv));
        assertEquals(Arrays.asList("陆家嘴店"), places());

        clickRow(0);
        // The location pick carries come_from 10 and the chosen store's latitude.
        AddressInfo chosen = lastChange(10);
        assertEquals("陆家嘴店", chosen.name);
        assertEquals("31.2363", chosen.lat);
        // Both the location screen and the list close, leaving the main screen on top.
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void anAddressMissingAFieldIsRefused() {
        host.signIn(MOBILE);
        openList(11);
        host.click(R.id.add_address_rel_layout);
        // Each step fills all three fields and taps save, and the toast names the first check that
        // fails. The checks run in order: name, phone present, phone format, street. The last step
        // passes all of them but has no place picked, so the server refuses it.
        String[][] steps = {{"", "", "", "请输入收货人"}, {"李四", "", "", "请输入手机号码"},
                {"李四", "1390000", "", "手机号格式错误"}, {"李四", "13900000000", "", "请输入详细街道门牌信息"},
                // no place picked: the server refuses
                {"李四", "13900000000", "3号楼", "操作失败，请重试"}};
        for (String[] s : steps) {
            type(R.id.recieve_username_edit, s[0]);
            type(R.id.phone_edit, s[1]);
            type(R.id.recieve_address_edit, s[2]);
            host.click(R.id.add_address_btn);
            assertEquals(s[3], host.toast());
        }
        assertTrue(host.top() instanceof AddTakeGoodsAddressActivity);
        assertTrue(saved().isEmpty());

        // no connection: the page says so and stays
        host.server.stop();
        host.click(R.id.add_address_btn);
        assertEquals("操作失败，请重试", host.toast());
        assertTrue(host.top() instanceof AddTakeGoodsAddressActivity);
    }
}
