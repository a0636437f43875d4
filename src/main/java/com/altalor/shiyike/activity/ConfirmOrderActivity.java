/*
 * Checkout screen that turns the cart store passed in the launching intent into an order, lets the
 * user choose home delivery or self pickup, an address and a time, and submits the order. onCreate
 * shows a progress indicator, builds the order from the cart, then starts an asynchronous
 * freight-rule request whose success unlocks submission, binds the views and listeners, and
 * registers a receiver for address-change broadcasts. Delivery type codes 200 (home delivery row)
 * and 100 (self pickup row) drive both freight calculation and validation, while the initial 99
 * counts as not chosen. A successful submission opens the payment screen with the amounts,
 * broadcasts a cart refresh and closes this screen.
 */
package com.altalor.shiyike.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalor.shiyike.R;
import com.altalor.shiyike.bean.AddressInfo;
import com.altalor.shiyike.bean.CartSku;
import com.altalor.shiyike.bean.CartStore;
import com.altalor.shiyike.bean.DeliveryInfo;
import com.altalor.shiyike.bean.Order;
import com.altalor.shiyike.bean.OrderDetail;
import com.altalor.shiyike.lib.uil.ToastUtils;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.netapi.listener.IListener;
import com.altalor.shiyike.netapi.listener.IOrderListener;
import com.altalor.shiyike.pickerview.TimePickerView;
import com.altalor.shiyike.utils.CString;
import com.altalor.shiyike.utils.Constants;
import com.altalor.shiyike.utils.LogUtil;
import com.altalor.shiyike.utils.NumberUtils;
import com.altalor.shiyike.utils.ThreadUtil;
import com.altalor.shiyike.utils.TimeUtil;
import com.altalor.shiyike.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

/**
 * 结算界面
 */
public class ConfirmOrderActivity extends BaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Button mBtnConfirm;
    private ImageView mBackIcon;
    private CheckBox mCheckDelivery, mCheckSelf;
    private ImageView mChooseDate, mChooseCoupon;
    private TextView mSkuSum, mDeliverySum, mTvSum;
    /**
     * Starts at 99, meaning nothing chosen; set to 200 for home delivery or 100 for self pickup,
     * and doOrder rejects any other value.
     */
    private int mDeliveryType;
    /**
     * Fixed at 200 in initDatas and passed unchanged into the cart-to-order conversion.
     */
    private int mSource;
    private String mMsg;
    private double discountAmount;
    private double deliveryAmount;
    private double totalAmount;
    private double receiveAmount;
    private Order mOrder;
    private CartStore mCartStore;
    /**
     * -1 means no address chosen; reset to -1 each time home delivery is picked and filled only by
     * AddrReceiver.
     */
    private int mAddressId = -1;
    private AddrReceiver mReceiver;
    private TextView mTvCoupon, mTvDate, mTvAddr, mTvDateHint,mChooseDlivery;
    /**
     * Empty until the time picker reports a selection; doOrder refuses to submit while it is
     * empty.
     */
    private String mDate;
    private TimePickerView timePickerView;
    /**
     * Becomes true only after a successful freight-rule reply, and doOrder blocks submission until
     * then.
     */
    private boolean isDeliveryInit = false;
    // 获取运费信息
    private DeliveryInfo mDeliveryInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        showProgress();
        // initDatas must run before initViews, because initViews reads amounts from mOrder to fill
        // the labels.
        initDatas();
        initViews();
        setListener();
        setReceiver();
    }

    @Override
    public void initDatas() {
        mDate = "";
        mSource = 200;
        mDeliveryType = 99;
        // The cart store extra must be present, since the next line dereferences it.
        mCartStore = (CartStore) getIntent().getSerializableExtra("cart_store");
        if (mCartStore.getSkus() != null)
            LogUtil.d("", "## cart sku count: " + mCartStore.getSkus().size());
        // The order starts with type 99, address -1 and an empty date; doOrder overwrites all
        // three with the user's choices just before sending.
        mOrder = Utils.convertCart2Order(mCartStore, mSource, mDeliveryType, mAddressId, mDate);

        getDeliveryInfo(mOrder.getStoreId());
    }

    // 获取运费信息
    private void getDeliveryInfo(final int storeId) {
        // A non-positive store id sends no request, so isDeliveryInit stays false and doOrder
        // keeps refusing to submit.
        if (storeId <= 0) {
            LogUtil.e("", "store id value error: " + storeId);
            return;
        }
        NetApi.getInstance().getDeliveryInfo(storeId, new IListener<DeliveryInfo>() {
            @Override
            public void onResultGot(final int ret, final DeliveryInfo obj, final String errorInfo) {
                // The result is handled through ThreadUtil.runAtMain because it shows toasts and
                // changes state that the click handlers read.
                ThreadUtil.runAtMain(new Runnable() {

                    @Override
                    public void run() {
                        if (ret == 0 && obj != null) {
                            mDeliveryInfo = obj;
                            isDeliveryInit = true;
                        } else {
                            ToastUtils.showToast(ConfirmOrderActivity.this, "获取运费信息出错");
                        }
                        // Reached on both success and failure, so the progress indicator from
                        // onCreate is closed whenever a reply arrives.
                        dismissProgress();
                    }
                });
            }
        });
    }

    /**
     * Recomputes freight and receivable amount on mOrder for the current delivery type and
     * refreshes the freight and total labels. For home delivery, the fee is waived once the order
     * total reaches the store's free threshold: total 30, threshold 50, fee 5 gives freight 5 and
     * receivable 35, while total 60 gives freight 0 and receivable 60. Self pickup always has zero
     * freight. With no freight info loaded, it only logs and the amounts stay as built.
     */
    private void caluFreight() {
        if (mDeliveryInfo == null) {
            LogUtil.e("", "get freight error!!");
        } else {
            if (mDeliveryType == 200) {
					/*
					 * 如果订单额大于等于商家免费额度
					 * 则不收取运费，
					 * 否则收取運費
					 */
                if (mOrder.getTotalAmount() >= mDeliveryInfo.getDeliveryAmt()) {
                    mOrder.setFreightAmount(0.0);
                    mOrder.setReceivableAmount(mOrder.getTotalAmount());
                    mDeliverySum.setText(NumberUtils.formatPriceWithoutCoin(0.0));
                    mTvSum.setText(NumberUtils.formatPriceWithoutCoin(mOrder.getReceivableAmount()));
                } else {
                    mOrder.setFreightAmount(mDeliveryInfo.getDeliveryFee());
                    mOrder.setReceivableAmount(mOrder.getTotalAmount() + mOrder.getFreightAmount());
                    mDeliverySum.setText(NumberUtils.formatPriceWithoutCoin(mDeliveryInfo.getDeliveryFee()));
                    mTvSum.setText(NumberUtils.formatPriceWithoutCoin(mOrder.getReceivableAmount()));
                }
            } else {
                mOrder.setFreightAmount(0.0);
                mOrder.setReceivableAmount(mOrder.getTotalAmount());
                mDeliverySum.setText(NumberUtils.formatPriceWithoutCoin(0.0));
                mTvSum.setText(NumberUtils.formatPriceWithoutCoin(mOrder.getReceivableAmount()));
            }
        }
    }

    /**
     * Only logs the store and each line item of the order; no state is changed.
     */
    private void displayOrderDetail(Order order) {
        if (order != null) {
            LogUtil.d("", "## order store id: " + order.getStoreId() + " ,order store name: "
                    + order.getStoreName());
            ArrayList<OrderDetail> details = order.getItems();
            if (details != null && details.size() > 0) {
                for (OrderDetail one : details) {
                    LogUtil.d("", "## order sku id: " + one.getSkuId() + " ,sku name: "
                            + one.getSkuName() + " , quantity: " + one.getQuantity());
                }
            }
        }
    }

    /**
     * Only logs the cart store and each sku with its chosen flag; no state is changed.
     */
    private void displayChoosedSku(CartStore cstore) {
        if (cstore != null) {
            LogUtil.d("", "## store id: " + cstore.getId() + " ,store name: " + cstore.getName());
            ArrayList<CartSku> cskus = cstore.getSkus();
            if (cskus != null && cskus.size() > 0) {
                for (CartSku csku : cskus) {
                    LogUtil.d("", "## sku id: " + csku.getSkuId() + " ,sku name: "
                            + csku.getSkuName() + " , isChoosed: " + csku.getIsChoosed());
                    if (csku != null) {
                        csku.getIsChoosed();
                    }
                }
            }
        }
    }

    @Override
    public void initViews() {
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm_order);
        mCheckDelivery = (CheckBox) findViewById(R.id.btn_check_delivery);
        mCheckSelf = (CheckBox) findViewById(R.id.btn_check_self_help);
        mChooseDlivery = (TextView) findViewById(R.id.tv_addr_choose);
        mChooseDate = (ImageView) findViewById(R.id.img_date_choose);
        mChooseCoupon = (ImageView) findViewById(R.id.img_coupon);
        mBackIcon = (ImageView) findViewById(R.id.img_back);
        mSkuSum = (TextView) findViewById(R.id.tv_sku_sum);
        mDeliverySum = (TextView) findViewById(R.id.tv_delivery_sum);
        mTvSum = (TextView) findViewById(R.id.tv_orders_sum);
        mTvCoupon = (TextView) findViewById(R.id.tv_discount_sum);
        mTvDate = (TextView) findViewById(R.id.tv_time_value);
        mTvAddr = (TextView) findViewById(R.id.tv_addre_info);
        mTvDateHint = (TextView) findViewById(R.id.tv_time_choose);

        findViewById(R.id.layout_delivery_home).setOnClickListener(this);
        findViewById(R.id.layout_delivery_self).setOnClickListener(this);
        // The picker is created further down in this method, before any click on this row can
        // arrive.
        findViewById(R.id.layout_date_choose).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        timePickerView.show();
                    }
                });
        // Labels start from the amounts computed by convertCart2Order; the freight label is set
        // only once a delivery option is checked and caluFreight runs.
        mSkuSum.setText(NumberUtils.formatPriceWithoutCoin(mOrder.getTotalAmount()));
        // The discount is appended raw, without the price formatting used for the other amounts.
        mTvCoupon.setText("优惠" + mOrder.getDiscountAmount());
        mTvSum.setText(NumberUtils.formatPriceWithoutCoin(mOrder.getReceivableAmount()));
        // Picker covers date and time, starts at the current moment, does not wrap around and can
        // be dismissed.
        timePickerView = new TimePickerView(this, TimePickerView.Type.ALL);
        timePickerView.setTime(new Date());
        timePickerView.setCyclic(false);
        timePickerView.setCancelable(true);
        timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                // The formatted selection becomes mDate, which doOrder sends as the delivery or
                // pickup time.
                mDate = TimeUtil.getFormatTime(date);
                mTvDate.setText(mDate);
            }
        });
    }

    /**
     * The two delivery rows get their click listener in initViews; here the checkboxes are tied to
     * onCheckedChanged and the remaining controls to onClick.
     */
    public void setListener() {
        mBtnConfirm.setOnClickListener(this);
        mCheckDelivery.setOnCheckedChangeListener(this);
        mCheckSelf.setOnCheckedChangeListener(this);
        mChooseDlivery.setOnClickListener(this);
        mBackIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.layout_delivery_home:
            case R.id.tv_addr_choose:
                // Picking home delivery clears any earlier address, so an address must be chosen
                // again through the address list and reported back by AddrReceiver.
                mAddressId = -1;
                mTvAddr.setText("");
                mCheckSelf.setChecked(false);
                // setChecked fires onCheckedChanged only when the state actually changes; that
                // path sets type 200, runs caluFreight and sets its own hint, which the line below
                // then replaces.
                mCheckDelivery.setChecked(true);
                mDeliveryType = 200;
                mTvDateHint.setText("送货时间:");
                gotoDelivery();
                break;
            case R.id.layout_delivery_self:
                // Checking self pickup triggers onCheckedChanged, which unchecks delivery and
                // recalculates freight with type 100.
                mCheckSelf.setChecked(true);
                mCheckDelivery.setChecked(false);
                mDeliveryType = 100;
                mTvDateHint.setText("自提时间:");
                break;
            case R.id.btn_confirm_order:
                doOrder();
                break;
            default:
                break;
        }
    }


    /**
     * Checks run in a fixed order: freight info loaded, delivery type chosen, an address for home
     * delivery only, then a time. The first failing check shows a toast and nothing is sent, so
     * self pickup needs no address.
     */
    public void doOrder() {

        LogUtil.d("", "#do order");
        if (!isDeliveryInit) {
            ToastUtils.showToast(this, "还没有获取到运费信息");
        } else if (mDeliveryType != 200 && mDeliveryType != 100) {
            ToastUtils.showToast(this, "请选择送货方式");
        } else if (mDeliveryType == 200 && mAddressId == -1) {
            ToastUtils.showToast(this, "请选择送货详细地址");
        } else if (CString.isNullOrEmpty(mDate)) {
            ToastUtils.showToast(this, "请选择时间");
        } else {
            // The user's choices are copied into mOrder only at this point, replacing the
            // placeholders set in initDatas.
            mOrder.setAddressId(mAddressId);
            mOrder.setDeliveryType(mDeliveryType);
            mOrder.setDeliveryTime(mDate);
            // Disabled while the request is in flight so repeated taps cannot submit the same
            // order twice; the callback re-enables it.
            mBtnConfirm.setEnabled(false);
            NetApi.getInstance().doOrder(mOrder, new IOrderListener() {
                @Override
                public void onCartInfo(final int ret, final Order order,
                                       final ArrayList<Order> orderResult, final String desInfo,
                                       final String errorInfo) {
                    ThreadUtil.runAtMain(new Runnable() {

                        @Override
                        public void run() {
                            mBtnConfirm.setEnabled(true);
                            LogUtil.d("", " RECEIVER ORDER RESPONSE !!!!");
                            if (ret == 0 && order != null) {
                                LogUtil.d("", "NEW ORDER ID: " + order.getNumber());
                                // The server supplies the order id and number, while the amounts
                                // come from the local mOrder; the last argument is total plus
                                // freight, for example 30 + 5 = 35.
                                gotoPay(order.getId(), mOrder.getStoreId(), order.getNumber(), mOrder.getReceivableAmount(),
                                        mOrder.getDiscountAmount(), mOrder.getTotalAmount() + mOrder.getFreightAmount());
                                sendBroadcast();
                            } else if (ret != 0) {
                                LogUtil.d("", "ERROR INFO: " + errorInfo);
                                ToastUtils.showToast(ConfirmOrderActivity.this, "下单失败 " + errorInfo);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Keeps the two checkboxes mutually exclusive and reacts only to a box becoming checked.
     * Unchecking the other box fires this listener again with false, which falls through without
     * effect.
     */
    @Override
    public void onCheckedChanged(CompoundButton v, boolean value) {
        switch (v.getId()) {
            case R.id.btn_check_delivery:
                if (value) {
                    mCheckSelf.setChecked(false);
                    mDeliveryType = 200;
                    mTvDateHint.setText("预计收货时间:");
                    caluFreight();
                }
                break;
            case R.id.btn_check_self_help:
                if (value) {
                    mCheckDelivery.setChecked(false);
                    mDeliveryType = 100;
                    mTvDateHint.setText("自提时间:");
                    caluFreight();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The chosen address comes back to this screen through the broadcast handled by AddrReceiver,
     * not as an activity result.
     */
    private void gotoDelivery() {
        Intent intent = new Intent(this, RecieveAddressListActivity.class);
        intent.putExtra("come_from", 11);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Ids and the order number are sent as strings and the amounts as doubles; finishing
     * afterwards removes this screen from the back stack, so the order cannot be resubmitted from
     * it.
     */
    private void gotoPay(int orderId, int storeId, String orderNumber,
                         double receivableAmount, double discount, double incomeAmount) {
        Intent intent = new Intent(this, PayActivity.class);
        intent.putExtra("order_id", orderId + "");
        intent.putExtra("order_store_id", storeId + "");
        intent.putExtra("order_number", orderNumber + "");
        intent.putExtra("order_receivable_amount", receivableAmount);
        intent.putExtra("order_discount", discount);
        intent.putExtra("order_income_amount", incomeAmount);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Receives address choices broadcast under the action registered in setReceiver, records the
     * address id, shows the address and switches the screen to home delivery.
     */
    public class AddrReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "com.teneke.addr.change")) {
                final AddressInfo addr = (AddressInfo) intent
                        .getSerializableExtra(Constants.ADDRESSINFO);
                LogUtil.d(ConfirmOrderActivity.class.getName(), "接收到地址变动 : "
                        + addr.getLat() + " , " + addr.getLng());
                // An empty id leaves mAddressId unchanged, for example still -1 after a reset in
                // onClick, so doOrder keeps asking for an address. A non-numeric id makes parseInt
                // throw.
                if (!TextUtils.isEmpty(addr.getId())) {
                    mAddressId = Integer.parseInt(addr.getId());
                }
                LogUtil.d(ConfirmOrderActivity.class.getName(), "mAddressId:" + mAddressId);
                LogUtil.d(ConfirmOrderActivity.class.getName(), "address id: " + addr.getId()
                        + ", name: " + addr.getName() + ", desc: " + addr.getAddress());
                ThreadUtil.runAtMain(new Runnable() {
                    @Override
                    public void run() {
                        if (addr.getName() != null)
                            mTvAddr.setText(addr.getName());
                        else
                            mTvAddr.setText(addr.getAddress());
                        // Checking delivery triggers onCheckedChanged, which sets type 200 and
                        // recalculates freight when the box was not already checked.
                        mCheckSelf.setChecked(false);
                        mCheckDelivery.setChecked(true);
                    }
                });
            }
        }
    }

    /**
     * On API level 33 and above the receiver is registered as not exported, so broadcasts from
     * other apps are not delivered. Older versions use the plain overload. The registration is
     * undone in onDestroy.
     */
    public void setReceiver() {
        mReceiver = new AddrReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teneke.addr.change");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, intentFilter);
        }
    }

    public void cancelReceiver() {
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate through setReceiver.
        cancelReceiver();
    }

    @Override
    public void onBackPressed() {

        // Back closes an open time picker first and leaves the screen only when the picker is
        // hidden.
        if (timePickerView.isShowing()) {
            timePickerView.dismiss();
        } else
            super.onBackPressed();
    }

    /**
     * Called only after an order is created, announcing the cart refresh action to any receiver
     * registered for it.
     */
    private void sendBroadcast() {
        LogUtil.d("", "sendBroadcast com.refresh.cart");
        Intent intent = new Intent();
        intent.setAction("com.refresh.cart");
        sendBroadcast(intent);
    }

}
