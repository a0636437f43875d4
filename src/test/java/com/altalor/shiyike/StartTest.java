/*
 * Robolectric tests of the app's start path, each on a fresh AppHost that a test may stop and
 * replace in order to start again. They cover the guide on first run, the update dialog when the
 * server reports another version, and the login flag set by the cart load at start.
 */
package com.altalor.shiyike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.altalor.shiyike.activity.AppGuidancePageActivity;
import com.altalor.shiyike.activity.MainActivity;
import com.altalor.shiyike.app.MeApplication;
import com.altalor.shiyike.netapi.NetApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void firstRunShowsTheGuideOnceAndItsEnterButtonOpensTheMainScreen() throws Exception {
        Activity guide = host.launch();
        assertTrue(guide instanceof AppGuidancePageActivity);
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
        host.settle();
        host.click(R.id.comebtn);
        assertTrue(host.top() instanceof MainActivity);
        assertTrue(host.texts().containsAll(Arrays.asList("首页", "分类", "购物车", "我的")));

        host.stop();
        // A new host after stop launches straight into MainActivity, so finishing the guide is
        // remembered beyond a single host.
        host = new AppHost();
        assertTrue(host.launch() instanceof MainActivity);
    }

    @Test
    public void anOutdatedVersionShowsTheUpdateDialogAndLaterGoesOn() {
        // Editing the version in the server data before launch makes the update dialog show that
        // version; cancel goes on to the guide.
        host.server.data().getJSONObject("version").put("version", "2.0");
        host.launch();
        assertEquals("发现新版本", host.text(R.id.tv_title));
        assertTrue(host.text(R.id.tv_content).contains("2.0"));
        host.click(R.id.tv_cancel);
        assertTrue(host.top() instanceof AppGuidancePageActivity);
    }

    @Test
    public void theCartLoadSetsTheLoginState() throws Exception {
        // The same app reference is read after each new host, so the login flag lives on the one
        // application object of this test.
        MeApplication app = (MeApplication) host.launch().getApplication();
        assertFalse(app.isLogined());

        host.stop();
        host = new AppHost();
        host.signIn("13800000000");
        host.launch();
        assertTrue(app.isLogined());

        host.stop();
        host = new AppHost();
        NetApi.getInstance().setToken("expired");
        host.launch();
        assertFalse(app.isLogined());

        // With no connection the failed cart load still lets the start go on.
        host.stop();
        host = new AppHost();
        // With the server stopped, the cart load cannot succeed, yet launch still ends in
        // MainActivity.
        host.server.stop();
        assertTrue(host.launch() instanceof MainActivity);
    }
}
