/*
 * Signs a member in with a mobile number and an SMS code. onClick checks the number for both
 * buttons, then either asks the server for a code or sends number and code to login. Network
 * replies are moved onto the main thread with ThreadUtil.runAtMain before they touch views. On
 * success onLogined stores the token and profile, marks the application as logged in and starts a
 * cart reload. It then sets the result, may open the screen the caller asked for, and finishes.
 */
package com.altalor.shiyike.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.altalor.shiyike.R;
import com.altalor.shiyike.app.MeApplication;
import com.altalor.shiyike.bean.Cart;
import com.altalor.shiyike.bean.CartSku;
import com.altalor.shiyike.bean.CartStore;
import com.altalor.shiyike.bean.Member;
import com.altalor.shiyike.fragment.MineFragment;
import com.altalor.shiyike.lib.uil.ToastUtils;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.netapi.listener.IBaseListener;
import com.altalor.shiyike.netapi.listener.ICartListener;
import com.altalor.shiyike.netapi.listener.ILoginListener;
import com.altalor.shiyike.netapi.typedef.JsResponseInfo;
import com.altalor.shiyike.utils.CString;
import com.altalor.shiyike.utils.ConfigUtil;
import com.altalor.shiyike.utils.LogUtil;
import com.altalor.shiyike.utils.ThreadUtil;
import com.altalor.shiyike.utils.Utils;

import java.util.ArrayList;

/**
 * 手机号 + 短信验证码登录。
 * Started for a result (request 20000) it answers 20001 with "uid"; otherwise it opens the screen
 * the caller asked for: "toactivity" 5 product collections, 6 store collections, "s" an order list.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEditUid;
    private EditText mEditCode;
    /**
     * Disabled while a code request is in flight, so the user cannot send a second one before the
     * reply arrives.
     */
    private Button mBtnSendVerify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        initDatas();
    }

    @Override
    public void initViews() {
        mEditUid = (EditText) findViewById(R.id.edit_uid);
        mEditCode = (EditText) findViewById(R.id.edit_psw);
        mBtnSendVerify = (Button) findViewById(R.id.btn_send_verify);
        mBtnSendVerify.setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void initDatas() {
    }

    @Override
    public void onClick(View v) {
        // The number is checked before the switch, so an invalid number blocks both sending a code
        // and logging in; trim drops spaces typed around it.
        String mobile = mEditUid.getText().toString().trim();
        if (!Utils.isMobileNO(mobile)) {
            ToastUtils.showToast(this, "请输入正确的手机号");
            return;
        }
        switch (v.getId()) {
            case R.id.btn_send_verify:
                sendVerifyCode(mobile);
                break;
            case R.id.btn_login:
                String code = mEditCode.getText().toString().trim();
                // An empty code is caught locally and no request is sent.
                if (CString.isNullOrEmpty(code)) {
                    ToastUtils.showToast(this, "请输入验证码");
                } else {
                    login(mobile, code);
                }
                break;
            default:
                break;
        }
    }

    private void sendVerifyCode(String mobile) {
        // Re-enabled in the callback whatever the result, so after a failed request the user can
        // try again at once.
        mBtnSendVerify.setEnabled(false);
        NetApi.getInstance().getVerifyCode(mobile, new IBaseListener() {
            @Override
            public void onInfoGot(final int code, JsResponseInfo info, String api) {
                // The listener may run on another thread, so the button change and the toast are
                // posted to the main thread.
                ThreadUtil.runAtMain(new Runnable() {
                    @Override
                    public void run() {
                        mBtnSendVerify.setEnabled(true);
                        // Only code 0 counts as success; any other value shows the failure toast.
                        ToastUtils.showToast(LoginActivity.this, code == 0 ? "验证码已发送" : "获取验证码失败");
                    }
                });
            }
        });
    }

    private void login(final String mobile, String code) {
        NetApi.getInstance().login(mobile, code, new ILoginListener() {
            @Override
            public void onLoginInfo(final int code, final Member member, final String error) {
                ThreadUtil.runAtMain(new Runnable() {
                    @Override
                    public void run() {
                        // Success needs both a zero code and a non-null member; otherwise the
                        // server's error text is shown, or "登录失败" if that text is empty.
                        if (code == 0 && member != null) {
                            onLogined(mobile, member);
                        } else {
                            ToastUtils.showToast(LoginActivity.this, CString.isNullOrEmpty(error) ? "登录失败" : error);
                        }
                    }
                });
            }
        });
    }

    private void onLogined(String mobile, Member member) {
        LogUtil.d("", "login succeed: " + mobile);
        ConfigUtil config = ConfigUtil.getInstance(this);
        // Token, name and avatar are stored through ConfigUtil; the same token is handed to NetApi
        // below, before loadCart runs.
        config.put("member_token", member.getToken());
        config.put("member_name", member.name);
        config.put("member_avatar", member.avatar);
        // 1 = own account (CartFragment reads "uid" for it)
        getSharedPreferences("login_type", Context.MODE_PRIVATE).edit().putInt("login_type", 1).commit();
        NetApi.getInstance().setToken(member.getToken());
        MeApplication app = (MeApplication) getApplication();
        app.setIsLogined(true);
        app.setMember(member);
        // Broadcasts MineFragment.REFRESH_UNREAD_RECEIVER so receivers registered for it can
        // update after the login.
        sendBroadcast(new Intent(MineFragment.REFRESH_UNREAD_RECEIVER));
        // The application context is passed because the cart callback may arrive after finish()
        // below has closed this activity.
        loadCart(getApplicationContext());

        Intent from = getIntent();
        // for a caller that started this for a result; a plain start drops it
        Intent data = new Intent();
        data.putExtra("uid", mobile);
        // The result has to be set before finish() for a caller that asked for one to receive it.
        setResult(20001, data);
        // At most one target opens: toactivity 5 is checked before 6, and both before an "s"
        // extra; with none of them the activity just closes.
        if (from.getIntExtra("toactivity", 0) == 5) {
            startActivity(new Intent(this, ProductCollectionActivity.class));
        } else if (from.getIntExtra("toactivity", 0) == 6) {
            startActivity(new Intent(this, StoreCollectionActivity.class));
        } else if (from.getStringExtra("s") != null) {
            Intent intent = new Intent(this, OrderListActivity.class);
            intent.putExtra("s", from.getStringExtra("s"));
            startActivity(intent);
        }
        // toactivity 8 (share) and 9 (collect) return to the caller, where the user taps again.
        finish();
    }

    /** Loads the member's cart as the start does, then tells the cart badge (refresh_incart). */
    private static void loadCart(final Context context) {
        // Static and given an application context, so the callback holds no reference to the
        // finished activity.
        NetApi.getInstance().getCart(new ICartListener() {
            @Override
            public void onCartInfo(final int ret, CartSku info, final ArrayList<CartStore> cstores, String failInfo) {
                ThreadUtil.runAtMain(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the local cart and the badge are left as they were.
                        if (ret == 0) {
                            Cart.getInstance().refreshCart(cstores);
                            Cart.getInstance().getTotalCount();
                            // MainActivity's receiver listens on broadcast_filter and redraws its
                            // cart count when it sees refresh_incart.
                            Intent intent = new Intent("broadcast_filter");
                            intent.putExtra("broadcast_intent", "refresh_incart");
                            context.sendBroadcast(intent);
                        }
                    }
                });
            }
        });
    }
}
