/*
 * Splash screen that plays a loading animation, then checks the installed version name against the
 * server, offers an update when the server reports a newer one, loads the cart and moves on.
 * Control runs from the animation's end through CheckVersion to either the update dialog or
 * getCartData, whose callback calls gotoMain. gotoMain shows the guidance screen on first launch,
 * recorded through ConfigUtil, and the main screen afterwards. The back key is swallowed
 * throughout, and a 401 cart reply marks the user as logged out on the shared application object.
 */
package com.altalor.shiyike.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.altalor.shiyike.R;
import com.altalor.shiyike.app.MeApplication;
import com.altalor.shiyike.bean.Cart;
import com.altalor.shiyike.bean.CartSku;
import com.altalor.shiyike.bean.CartStore;
import com.altalor.shiyike.lib.uil.ToastUtils;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.netapi.listener.ICartListener;
import com.altalor.shiyike.netapi.listener.IVersionListener;
import com.altalor.shiyike.netapi.typedef.JsVersionInfo;
import com.altalor.shiyike.utils.CString;
import com.altalor.shiyike.utils.ConfigUtil;
import com.altalor.shiyike.utils.LogUtil;
import com.altalor.shiyike.utils.ThreadUtil;
import com.altalor.shiyike.widget.CustomDialog;

import java.util.ArrayList;

/**
 * 闪屏页面
 */
public class InitActivity extends BaseActivity {

    private ImageView mSplashItem_iv;

    /**
     * Holds the last successful version-check reply from the server.
     */
    private JsVersionInfo mVersionIfno;


    /**
     * Set in initDatas and used by the cart callback to record the login state.
     */
    private MeApplication mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mSplashItem_iv = (ImageView) findViewById(R.id.splash_loading_item);
        // initDatas runs before initViews, so mApp is set before the animation can end and start
        // the network chain.
        initDatas();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void initViews() {


        Animation translate = AnimationUtils.loadAnimation(this, R.anim.splash_loading);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The version check starts only when the splash animation finishes. The argument
                // is ignored, because CheckVersion reads the version name again itself.
                CheckVersion(getVersion());

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mSplashItem_iv.setAnimation(translate);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super bypasses the default back handling, so the splash
        // cannot be left with back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * An empty or null version name shows a toast and stops here, without any request being sent.
     */
    private void CheckVersion(String versionCode) {
        String version = getVersion();
        if (CString.isNullOrEmpty(version)) {
            ToastUtils.showToast(InitActivity.this, "获取版本为空");
            return;
        }
        LogUtil.d("", "# app version: " + version);
        NetApi.checkVersion(version, new IVersionListener() {

            @Override
            public void onInfoGot(final int ret, final JsVersionInfo version,
                                  final String errorInfo) {

                ThreadUtil.runAtMain(new Runnable() {

                    @Override
                    public void run() {
                        // An out-of-date version opens the update dialog. A current version or a
                        // failed check both go on to load the cart, so a version-check error never
                        // blocks startup.
                        if (ret == 0 && version != null) {
                            mVersionIfno = version;
                            LogUtil.d("", "## version is new: "
                                    + mVersionIfno.isLastVer() + ", version: " + mVersionIfno.getVersion());
                            LogUtil.d("", "## version is required: " + mVersionIfno.isRequired());
                            if (!mVersionIfno.isLastVer()) {
                                newDialogUpdate(mVersionIfno.getVersion(), mVersionIfno.getUrl(), mVersionIfno.isRequired());
                            } else {
                                getCartData();
                            }
                        } else {
                            LogUtil.d("", "get new version error!! ret: " + ret);
                            getCartData();
                        }
                    }
                });
            }
        });
    }

    private void getCartData() {

        // The cart request is sent only when a cart store exists locally.
        if (Cart.getInstance().getCartStore() != null) {
            NetApi.getInstance().getCart(new ICartListener() {

                @Override
                public void onCartInfo(final int ret, final CartSku info,
                                       final ArrayList<CartStore> cstores, final String failInfo) {
                    ThreadUtil.runAtMain(new Runnable() {

                        @Override
                        public void run() {

                            LogUtil.d("", "get cart info: " + cstores);

                            // On success the user is marked logged in and the local cart is
                            // replaced with the server's list of stores.
                            if (ret == 0) {
                                LogUtil.d("", "get cart succeed");
                                mApp.setIsLogined(true);
                                Cart.getInstance().refreshCart(cstores);
                                Cart.getInstance().getTotalCount();
                            } else {
                                LogUtil.d("", "get cart failed");
                                LogUtil.d("", "ret : " + ret + " error code: " + failInfo);
                                // Only a 401 clears the login flag; other failures leave it as it
                                // was.
                                if (ret == 401)
                                    // 登录状态过期
                                    mApp.setIsLogined(false);
                            }
                            // Runs after both success and failure, so a cart error still moves the
                            // user on.
                            gotoMain();
                        }
                    });

                }
            });
        }
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    private String getVersion() {
        // Returns the package's versionName, or null if the lookup fails; CheckVersion treats null
        // or empty as an error.
        String version = null;
        PackageInfo info = null;
        PackageManager manager = this.getPackageManager();
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null) {

            version = info.versionName;
        }
        return version;
    }

    /**
     * 弹出版本更新提示对话框
     */
    protected void newDialogUpdate(String newVersion, final String url, final boolean isRequired) {
        // The is_update resource is used as a format template, with the new version name filled
        // in.
        String isUpdateFormat = getResources().getString(R.string.is_update);
        String isUpdate = String.format(isUpdateFormat, newVersion);
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setTitle(getString(R.string.new_version));
        customBuilder.setContent(isUpdate);
        customBuilder.setNegativeButton(getResources().getString(R.string.update_later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining a required update ends the whole process, while declining an optional
                // one continues to the cart load.
                if (isRequired) {
                    System.exit(0);
                } else {
                    getCartData();
                }
            }
        }).setPositiveButton(getResources().getString(R.string.update), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Accepting opens the update URL in an external viewer; this screen stays open and
                // does not navigate further.
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });
        dialog = customBuilder.create();
        dialog.show();
    }

    /**
     * Holds the update dialog after it has been created and shown.
     */
    private CustomDialog dialog;

    private void gotoMain() {
        // A lead type of -1 means the guide has not been shown yet. Storing 1 before launching the
        // guide means it appears only once.
        if (ConfigUtil.getInstance(this).getLeadType() == -1) {
            ConfigUtil.getInstance(this).putLeadType(1);
            startActivity(new Intent(InitActivity.this, AppGuidancePageActivity.class));
            overridePendingTransition(0, 0);
        } else {
            startActivity(new Intent(InitActivity.this, MainActivity.class));
            overridePendingTransition(0, 0);
        }
        // Finishing removes the splash from the back stack, so back from the next screen does not
        // return here.
        finish();
    }

    @Override
    public void initDatas() {
        mApp = (MeApplication) getApplication();
    }
}
