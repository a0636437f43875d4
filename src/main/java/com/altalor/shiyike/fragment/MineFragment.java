/*
 * Drives the account tab: a logged-in or logged-out panel, three order-status badges with counts,
 * and entries for orders, collections, stores, settings, messages and sharing. onCreateView
 * inflates the layout once, keeps it across view recreations and registers a broadcast receiver
 * that either forces the logged-out state or reloads the badges. Login state is read from
 * MeApplication.isLogined. unReadOrderNum fills the badges when ret is 200; any other ret goes to
 * requestFailed, which clears the stored token and switches the screen to logged-out. Login and
 * profile screens start with request code 20000, and a 20001 result reloads name, avatar and
 * badges.
 */
package com.altalor.shiyike.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.altalor.shiyike.R;
import com.altalor.shiyike.activity.LoginActivity;
import com.altalor.shiyike.activity.MainActivity;
import com.altalor.shiyike.activity.MsgActivity;
import com.altalor.shiyike.activity.OrderListActivity;
import com.altalor.shiyike.activity.PersonInfoActivity;
import com.altalor.shiyike.activity.ProductCollectionActivity;
import com.altalor.shiyike.activity.SettingActivity;
import com.altalor.shiyike.activity.StoreCollectionActivity;
import com.altalor.shiyike.app.MeApplication;
import com.altalor.shiyike.bean.ShareInfo;
import com.altalor.shiyike.bean.UnReadNumBean;
import com.altalor.shiyike.lib.uil.ToastUtils;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.netapi.listener.IBaseListener;
import com.altalor.shiyike.netapi.listener.IListener;
import com.altalor.shiyike.netapi.typedef.JsResponseInfo;
import com.altalor.shiyike.utils.ConfigUtil;
import com.altalor.shiyike.utils.Constants;
import com.altalor.shiyike.utils.ThreadUtil;
import com.altalor.shiyike.utils.Utils;
import com.altalor.shiyike.widget.CustomDialog;

/**
 * 我的信息页面
 */
public class MineFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view inflated on the first onCreateView and reused afterwards; every other view field
     * is looked up from it, so they stay valid while it is kept.
     */
    private View layout;
    private RelativeLayout mObligationRelative;
    private TextView mTvUid;
    /**
     * Shown together with mViewLogined as a pair: the code always makes one VISIBLE and the other
     * GONE.
     */
    private View mViewNotLogined;
    private View mViewLogined;
    private ImageView mImgUserIcon;

    /**
     * Avatar read back from ConfigUtil after a 20001 result and handed to
     * MainActivity.setIsLogined together with the member name.
     */
    private String user_avatar;
    private String user_token;
    private MeApplication mApp;
    /**
     * Broadcast actions the receiver listens for. REFRESH_UI_RECEIVER forces the logged-out state;
     * REFRESH_UNREAD_RECEIVER re-reads login state and reloads the badge counts.
     */
    public static String REFRESH_UI_RECEIVER = "refresh.ui.change";
    public static String REFRESH_UNREAD_RECEIVER = "refresh.unread.change";
    /**
     * Created and registered in initLogin and unregistered in onDestroy.
     */
    private RefreshUIchangeBroadCastReceive broadCastReceive = null;
    private CustomDialog customDialog = null;
    private TextView unPayNumTv;
    private TextView unSendNumTv;
    private TextView unReceiveTv;
    /**
     * Platforms offered by the share panel opened in newShare, in this display order.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.SINA,SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};

    /**
     * Counts from the last response with ret 200; null until then.
     */
    UnReadNumBean unReadNumBean =null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, view lookup, listener wiring and receiver registration happen only on the
        // first call for this fragment instance; later calls only refresh the login panel and the
        // badges.
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_mine, container, false);
            mApp = (MeApplication) getActivity().getApplication();
            initView();
            setOnListener();
            initLogin();
        }
        // Runs on every call, so a login or logout that happened while the view was detached is
        // shown when the view returns.
        adjustLoginView();
        // Badge counts are requested only when logged in; the else branch sets the same
        // visibilities adjustLoginView already chose.
        if (mApp.isLogined()) {
            unReadOrderNum();
        } else {
            mViewNotLogined.setVisibility(View.VISIBLE);
            mViewLogined.setVisibility(View.GONE);
        }
        // The kept layout can still be attached to the container of an earlier view. Detaching it
        // first lets the fragment manager add it again without "child already has a parent"
        // errors.
        ViewGroup parent = (ViewGroup) layout.getParent();
        if (parent != null) {
            parent.removeView(layout);
        }
        return layout;
    }

    private void initLogin() {
        // Registered on the host activity for both actions; it must be matched by
        // unregisterReceiver in onDestroy.
        broadCastReceive = new RefreshUIchangeBroadCastReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(REFRESH_UI_RECEIVER);
        intentFilter.addAction(REFRESH_UNREAD_RECEIVER);
        getActivity().registerReceiver(broadCastReceive, intentFilter);
    }

    private void adjustLoginView() {
        if (mApp.isLogined()) {
            mViewNotLogined.setVisibility(View.GONE);
            mViewLogined.setVisibility(View.VISIBLE);
            // Falls back to Constants.MEMBER.VALUE_NAME when no member_name is stored.
            mTvUid.setText(ConfigUtil.getInstance(getActivity()).get("member_name", Constants.MEMBER.VALUE_NAME));
        } else {
            mViewNotLogined.setVisibility(View.VISIBLE);
            mViewLogined.setVisibility(View.GONE);
        }
    }

    /**
     * Every row wired here, like those in initView, sends its click to onClick, which dispatches
     * on the view id.
     */
    private void setOnListener() {

        layout.findViewById(R.id.layout_mine_order).setOnClickListener(this);
        layout.findViewById(R.id.layout_mine_wallet).setOnClickListener(this);
        layout.findViewById(R.id.layout_mine_stores).setOnClickListener(this);
        layout.findViewById(R.id.personal_login_button).setOnClickListener(this);
        layout.findViewById(R.id.layout_mine_collects).setOnClickListener(this);
        layout.findViewById(R.id.layout_mine_appoint).setOnClickListener(this);
        layout.findViewById(R.id.tv_more).setOnClickListener(this);
        layout.findViewById(R.id.layout_mine_msg).setOnClickListener(this);

    }

    /**
     * Caches the panels, the user icon and the three badge TextViews. It also wires the
     * order-status, settings and share rows to onClick.
     */
    private void initView() {
        mViewNotLogined = layout.findViewById(R.id.layout_not_logined);
        mViewLogined = layout.findViewById(R.id.layout_logined);
        mTvUid = (TextView) layout.findViewById(R.id.tv_uid);
        mImgUserIcon = (ImageView) layout.findViewById(R.id.user_icon);
        mImgUserIcon.setOnClickListener(this);
        mObligationRelative= (RelativeLayout) layout.findViewById(R.id.obligation_relative);
        mObligationRelative.setOnClickListener(this);
        layout.findViewById(R.id.prepare_send_rel).setOnClickListener(this);
        layout.findViewById(R.id.prepare_receieve_rel).setOnClickListener(this);
        layout.findViewById(R.id.has_finish_rel).setOnClickListener(this);
        layout.findViewById(R.id.layout_mine_setting).setOnClickListener(this);
        layout.findViewById(R.id.img_mine_setting).setOnClickListener(this);
        layout.findViewById(R.id.unlogin_setting).setOnClickListener(this);
        layout.findViewById(R.id.layout_mine_share).setOnClickListener(this);

        // Badges for unpaid, unsent and unreceived orders, filled by unReadOrderNum and hidden by
        // requestFailed.
        unPayNumTv= (TextView) layout.findViewById(R.id.un_pay_num_tv);
        unSendNumTv= (TextView) layout.findViewById(R.id.un_send_num_tv);
        unReceiveTv= (TextView) layout.findViewById(R.id.un_reieve_num_tv);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            // 20000 is the request code used by login() and gotoUserCenter(). On result 20001 the
            // stored name and avatar are reloaded, the logged-in panel is shown, MainActivity is
            // updated and badges are fetched.
            if (requestCode == 20000) {
            if (resultCode == 20001) {
                user_avatar = "";
                user_avatar = ConfigUtil.getInstance(getActivity()).get("member_avatar", Constants.MEMBER.VALUE_AVATAR);
                mTvUid.setText(ConfigUtil.getInstance(getActivity()).get("member_name", Constants.MEMBER.VALUE_NAME));
                mViewNotLogined.setVisibility(View.GONE);
                mViewLogined.setVisibility(View.VISIBLE);
                MainActivity activity= (MainActivity) getActivity();
                activity.setIsLogined(true,ConfigUtil.getInstance(getActivity()).get("member_name", Constants.MEMBER.VALUE_NAME),user_avatar);
                unReadOrderNum();
            }
        } else if (requestCode == 60000) {
                initLogin();
        }
    }

    @Override
    public void onClick(View v) {
        // The five order rows follow one pattern. Logged out, they open LoginActivity with
        // orderType 0 to 4, the status key "s" and login_anim 5. Logged in, they open
        // OrderListActivity with the same "s" value: all, unpay, unsend, unreceive or complete.
        switch (v.getId()) {
            // The profile screen uses request code 20000, so returning with 20001 refreshes this
            // panel just as a login does.
            case R.id.user_icon:
                gotoUserCenter();
                break;
            // Three setting ids share one target, so settings open from both the logged-in and the
            // logged-out panel.
            case R.id.unlogin_setting:
            case R.id.layout_mine_setting:
            case R.id.img_mine_setting:
                Intent setttingIntent =new Intent(getActivity(), SettingActivity.class);
                startActivity(setttingIntent);
                break;
            // Only this path and the user icon use startActivityForResult. The LoginActivity
            // launches below use startActivity, so their outcome never reaches onActivityResult
            // here.
            case R.id.personal_login_button:
                login();
                break;
            case R.id.layout_mine_msg:
                gotoMsgCenter();
                break;
            case R.id.layout_mine_order:
                if (!mApp.isLogined()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("orderType", 0);
                    intent.putExtra("s","all");
                    intent.putExtra("login_anim", 5);
                    startActivity(intent);
                } else {
                    Intent allIntent = new Intent(getActivity(), OrderListActivity.class);
                    allIntent.putExtra("s","all");
                    startActivity(allIntent);
                }
                break;

            case R.id.obligation_relative:
                if (!mApp.isLogined()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("orderType", 1);
                    intent.putExtra("s","unpay");
                    intent.putExtra("login_anim", 5);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), OrderListActivity.class);
                    intent.putExtra("s","unpay");
                    startActivity(intent);
                }
                break;

            case R.id.prepare_send_rel:
                if (!mApp.isLogined()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("orderType", 2);
                    intent.putExtra("s","unsend");
                    intent.putExtra("login_anim", 5);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), OrderListActivity.class);
                    intent.putExtra("s","unsend");
                    startActivity(intent);
                }
                break;

            case R.id.prepare_receieve_rel:
                if (!mApp.isLogined()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("orderType", 3);
                    intent.putExtra("s","unreceive");
                    intent.putExtra("login_anim", 5);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), OrderListActivity.class);
                    intent.putExtra("s","unreceive");
                    startActivity(intent);
                }
                break;
            case R.id.has_finish_rel:
                if (!mApp.isLogined()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("orderType", 4);
                    intent.putExtra("s","complete");
                    intent.putExtra("login_anim", 5);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), OrderListActivity.class);
                    intent.putExtra("s","complete");
                    startActivity(intent);
                }
                break;

            // When the user is logged out, collections, stores and share pass a toactivity code
            // (5, 6 or 8) to LoginActivity instead of order extras.
            case R.id.layout_mine_collects:
                if (!mApp.isLogined()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("toactivity", 5);
                    startActivity(intent);
                } else {
                    Intent in = new Intent(getActivity(), ProductCollectionActivity.class);
                    startActivity(in);
                }
                break;
            case R.id.layout_mine_stores:
                if (!mApp.isLogined()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("toactivity", 6);
                    startActivity(intent);
                } else {
                    Intent collectionStore = new Intent(getActivity(), StoreCollectionActivity.class);
                    startActivity(collectionStore);
                }
                break;
            case R.id.layout_mine_share:
                if (!mApp.isLogined()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("toactivity", 8);
                    startActivity(intent);
                } else {
               // The share panel opens only after getShareUrl returns share info.
               getShareUrl();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Requests unread order counts. The callback posts its work through ThreadUtil.runAtMain, so
     * views are only touched on the main thread.
     */
    public void unReadOrderNum() {
        NetApi.getInstance().unReadOrder(new IBaseListener() {
            @Override
            public void onInfoGot(final int ret, final JsResponseInfo base, String info) {
                ThreadUtil.runAtMain(new Runnable() {
                    @Override
                    public void run() {
                        switch (ret) {
                            case 200:
                                // The data's info string is parsed by fastjson into UnReadNumBean.
                                // Each badge shows only a positive count: unPayCount 3 shows "3",
                                // unPayCount 0 hides the badge.
                                String infoStr = base.getData().info;
                                unReadNumBean = JSONObject.parseObject(infoStr, UnReadNumBean.class);
                                if(unReadNumBean.unPayCount >0){
                                    unPayNumTv.setVisibility(View.VISIBLE);
                                    unPayNumTv.setText(unReadNumBean.unPayCount + "");
                                }else{
                                unPayNumTv.setVisibility(View.GONE);
                                }
                                if(unReadNumBean.unSendCount >0){
                                    unSendNumTv.setVisibility(View.VISIBLE);
                                    unSendNumTv.setText(unReadNumBean.unSendCount + "");
                                }else{
                                    unSendNumTv.setVisibility(View.GONE);
                                }
                                if(unReadNumBean.unReceiveCount >0){
                                unReceiveTv.setVisibility(View.VISIBLE);
                                unReceiveTv.setText(unReadNumBean.unReceiveCount + "");
                            }else{
                                    unReceiveTv.setVisibility(View.GONE);
                                }
                                 break;
                            // 401 and every other non-200 code take the same path, so any failed
                            // request logs the user out locally.
                            case 401:
                               requestFailed();
                                break;
                            default:
                               requestFailed();
                                break;
                        }

                    }
                });
            }
        });
    }

    /**
     * Ends with the logged-out panel visible and all three badges hidden. It empties member_token
     * in ConfigUtil, clears the NetApi token and sets the application's login flag to false.
     */
    private void requestFailed(){
        if (mViewNotLogined.getVisibility()==View.GONE){
            mViewNotLogined.setVisibility(View.VISIBLE);
        }
        if (mViewLogined.getVisibility()==View.VISIBLE){
            mViewLogined.setVisibility(View.GONE);
        }
        if (unPayNumTv.getVisibility()==View.VISIBLE){
            unPayNumTv.setVisibility(View.GONE);
        }
        if (unSendNumTv.getVisibility()==View.VISIBLE){
            unSendNumTv.setVisibility(View.GONE);
        }
        if (unReceiveTv.getVisibility()==View.VISIBLE){
            unReceiveTv.setVisibility(View.GONE);
        }
        ConfigUtil.getInstance(getActivity()).put("member_token","");
        NetApi.getInstance().setToken(null);
        mApp.setIsLogined(false);
        mViewNotLogined.setVisibility(View.VISIBLE);
        mViewLogined.setVisibility(View.GONE);

    }

    /**
     * Request code 20000 must match the check in onActivityResult for the login result to be
     * handled.
     */
    private void login() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivityForResult(intent, 20000);
    }

    /**
     * Detaches the kept layout from its container so the next onCreateView can attach it to a new
     * one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ViewGroup parent = (ViewGroup) layout.getParent();
        parent.removeView(layout);
    }

    /**
     * The receiver lives until the fragment is destroyed, not just its view. Broadcasts that
     * arrive while the view is detached still update the cached views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(broadCastReceive);
    }

    private void gotoUserCenter() {
        Intent intent = new Intent(getActivity(), PersonInfoActivity.class);
        startActivityForResult(intent, 20000);
    }

    private void gotoMsgCenter() {
        Intent intent = new Intent(getActivity(), MsgActivity.class);
        startActivity(intent);
    }


    /**
     * Acts only when Utils.isNetworkAvailabel reports a network, so broadcasts sent while offline
     * are dropped.
     */
    public class RefreshUIchangeBroadCastReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (Utils.isNetworkAvailabel(getActivity())) {
                // Forcing the logged-out state shows the panels through the activity's views.
                // requestFailed then also clears the stored token and the login flag.
                if (intent.getAction().equals(REFRESH_UI_RECEIVER)) {
                    (getActivity().findViewById(R.id.layout_not_logined)).setVisibility(View.VISIBLE);
                    (getActivity().findViewById(R.id.layout_logined)).setVisibility(View.GONE);
                    requestFailed();
                } else if (intent.getAction().equals(REFRESH_UNREAD_RECEIVER)){
                    // Re-syncs the panels with the application's login flag before reloading the
                    // counts.
                    adjustLoginView();
                    unReadOrderNum();
                }
            }
        }

    }

    /**
     * Builds a share action from the content, title and URL in info, with the bundled icon_share
     * drawable as image. Each result callback shows a toast naming the platform.
     */
    private void newShare(ShareInfo info) {
        UMImage image = new UMImage(getActivity(), BitmapFactory.decodeResource(getResources(),R.drawable.icon_share)); //资源文件

        new ShareAction(getActivity()).setDisplayList( displaylist )
                .withText( info.getContent() )
                .withTitle( info.getTitle() )
                .withTargetUrl( info.getUrl() )
                .withMedia( image )
                .setListenerList( new UMShareListener(){
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        Toast.makeText(getActivity(),platform + " 分享成功啦",Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        Toast.makeText(getActivity(),platform + " 分享失败啦",Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        Toast.makeText(getActivity(),platform + " 分享取消了",Toast.LENGTH_SHORT).show();
                    }
                } )
                .open();
    }

    /**
     * Fetches share info for the logged-in user and hands it to newShare on the main thread.
     */
    private void getShareUrl() {
        NetApi.getInstance().getShareUrl(new IListener<ShareInfo>() {
            @Override
            public void onResultGot(final int ret, final ShareInfo obj, String msg) {
                ThreadUtil.runAtMain(new Runnable() {
                    @Override
                    public void run() {
                        // Success here means ret 0 with a non-null object, unlike the 200 checked
                        // in unReadOrderNum; anything else shows a failure toast.
                        if( ret == 0 && obj != null ){
                            newShare(obj);
                        }else{
                            ToastUtils.showToast(getActivity(),"获取分享信息失败");
                        }
                    }
                });
            }
        });
    }

}
