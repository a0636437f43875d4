/*
 * Collects a recipient name, phone number, picked location, street detail and an optional
 * home/company label, then sends them through NetApi.addModifyAddress to create or update a
 * delivery address. onCreate chooses the mode: a MyAddress passed as the "bean" extra switches to
 * edit mode and pre-fills the form and coordinates, otherwise the screen is in add mode. Tapping
 * the location text starts LocationListActivity for a result, and onActivityResult copies the
 * returned coordinates, name and address into the form. The two label icons keep "0"/"1" view tags
 * as mutually exclusive checkbox state, mirrored into tag. On a 200 response the screen sets a
 * result for the address list and finishes.
 */
package com.altalor.shiyike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalor.shiyike.R;
import com.altalor.shiyike.bean.AddressInfo;
import com.altalor.shiyike.bean.MyAddress;
import com.altalor.shiyike.lib.uil.ToastUtils;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.netapi.listener.IBaseListener;
import com.altalor.shiyike.netapi.typedef.JsResponseInfo;
import com.altalor.shiyike.utils.Constants;
import com.altalor.shiyike.utils.ThreadUtil;
import com.altalor.shiyike.utils.ToastUtil;
import com.altalor.shiyike.utils.Utils;

//添加收货地址页面
public class AddTakeGoodsAddressActivity extends BaseActivity implements View.OnClickListener {
    private EditText recieveUserNameEdit;
    private EditText phoneEdit;
    private TextView poiNameTextView;
    private EditText detailAddressEdit;
    private TextView mTitlteView;
    private Button addBtn;
    /**
     * Coordinates sent with the request; filled from the edited address or from the picked
     * location, and null until one of those happens.
     */
    private String latString, lngString;

    /**
     * Set to 1 when a "bean" extra arrives and to 2 otherwise; it only selects the success toast
     * text.
     */
    private int oparateType = -1;//1 编辑，2 添加

    /**
     * Id of the address being edited; it stays null in add mode and is passed unchanged as addrId.
     */
    private String editId; // 此参数当修改的时候 使用

    /**
     * Index 0 is the label tied to fButton and index 1 the label tied to comButton; tag always
     * holds one of these or null.
     */
    private String[] arrayStrings = {"家", "公司"};

    /**
     * Last location returned by the picker; only its lat, lng, name and address are read.
     */
    private AddressInfo addressInfo = null;

    //地址标签：家 或 公司，未选择时为 null
    private String tag;

    /**
     * Result code that onActivityResult requires before it reads the picked location.
     */
    public static final int CHOOSE_RESULT_CODE = 222;

    /**
     * Label icons whose view tag records state: "1" means checked and "0" means unchecked.
     */
    private ImageView fButton, comButton;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_takegoods_address);
        // initViews must run first because the edit branch below writes into the views it looks
        // up.
        initViews();

        if (getIntent().getParcelableExtra("bean") != null) {

            oparateType = 1;
            MyAddress address = (MyAddress) getIntent().getParcelableExtra("bean");
            latString = address.poiLat;
            lngString = address.poiLng;
            editId = address.id;

            recieveUserNameEdit.setText(address.receiverName);
            // Moves the cursor to the end of the pre-filled name; skipped for a null or empty name
            // so setSelection gets a valid index.
            if (!(address.receiverName == null || address.receiverName.length() <= 0)) {
                recieveUserNameEdit.setSelection(address.receiverName.length());
            }
            phoneEdit.setText(address.mobile);
            poiNameTextView.setText(address.poiName);
            detailAddressEdit.setText(address.address);
            mTitlteView.setText("编辑收货地址");
            addBtn.setText("提交");

            // Both tags are reset before the stored label is matched, so at most one label ends up
            // checked.
            fButton.setTag("0");
            comButton.setTag("0");
            // A stored label matching neither entry leaves both icons unchecked and tag null.
            if (address.tag.equals(arrayStrings[0])) {
                fButton.setImageResource(R.drawable.list_checked);
                tag = arrayStrings[0];
                fButton.setTag("1");
            } else if (address.tag.equals(arrayStrings[1])) {
                comButton.setImageResource(R.drawable.list_checked);
                tag = arrayStrings[1];
                comButton.setTag("1");
            }


        } else {
            mTitlteView.setText("添加收货地址");
            addBtn.setText("添加");
            oparateType = 2;
        }

        // Toggles the first label. Example: the second label is checked and the user taps here, so
        // fButton becomes "1", comButton becomes "0" and tag becomes arrayStrings[0]; a second tap
        // unchecks it and sets tag to null.
        findViewById(R.id.f_linear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fButton.getTag().toString().equals("0")) {
                    fButton.setTag("1");
                    fButton.setImageResource(R.drawable.list_checked);
                    tag = arrayStrings[0];
                    if (comButton.getTag().toString().equals("1")) {
                        comButton.setImageResource(R.drawable.list_uncheck);
                        comButton.setTag("0");
                    }
                } else {
                    fButton.setTag("0");
                    fButton.setImageResource(R.drawable.list_uncheck);
                    tag = null;
                }
            }
        });

        // Same toggle for the second label; checking it clears the first label if that one was
        // checked.
        findViewById(R.id.com_linear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (comButton.getTag().toString().equals("0")) {
                    comButton.setTag("1");
                    comButton.setImageResource(R.drawable.list_checked);
                    tag = arrayStrings[1];
                    if (fButton.getTag().toString().equals("1")) {
                        fButton.setImageResource(R.drawable.list_uncheck);
                        fButton.setTag("0");
                    }
                } else {
                    comButton.setTag("0");
                    comButton.setImageResource(R.drawable.list_uncheck);
                    tag = null;
                }
            }
        });
    }

    @Override
    public void initViews() {
        mTitlteView = (TextView) findViewById(R.id.title_textview);
        recieveUserNameEdit = (EditText) findViewById(R.id.recieve_username_edit);
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        poiNameTextView = (TextView) findViewById(R.id.choose_address_text);
        detailAddressEdit = (EditText) findViewById(R.id.recieve_address_edit);
        addBtn = (Button) findViewById(R.id.add_address_btn);
        fButton = (ImageView) findViewById(R.id.f_check);
        comButton = (ImageView) findViewById(R.id.com_check);
        // Starting state that both toggle listeners read through getTag().
        fButton.setTag("0");
        comButton.setTag("0");

        poiNameTextView.setOnClickListener(this);
        addBtn.setOnClickListener(this);
    }

    @Override
    public void initDatas() {
    }

    @Override
    public void finishActivity(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result of CHOOSE_RESULT_CODE updates the form; any other result code, such as a
        // cancelled pick, leaves it unchanged.
        if (resultCode == CHOOSE_RESULT_CODE) {
            // The picked location replaces the coordinates and overwrites whatever the user typed
            // in the detail field.
            addressInfo = (AddressInfo) data.getSerializableExtra("bean");
            latString = addressInfo.lat;
            lngString = addressInfo.lng;
            poiNameTextView.setText(addressInfo.name);
            detailAddressEdit.setText(addressInfo.address);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_address_text: {
                Intent mIntent = new Intent(this, LocationListActivity.class);
                // The picker receives Constants.FROM set to 1, and its answer comes back through
                // onActivityResult.
                mIntent.putExtra(Constants.FROM, 1);
                startActivityForResult(mIntent, 279);

                break;
            }
            case R.id.add_address_btn: {
                String detailAddressStr = detailAddressEdit.getText().toString();

                // Sends editId (null when adding) with the current field text, the coordinates and
                // the chosen label.
                addModifyAddressRequest(editId, recieveUserNameEdit.getText().toString(), phoneEdit.getText().toString(), poiNameTextView.getText().toString(), detailAddressStr, latString, lngString, tag);
                break;
            }
            default:
                break;
        }
    }

    private void addModifyAddressRequest(String addrId, String receiveName, String mobile, String poiName, String address, String poiLat, String poiLng, String tag) {
        // Validation reads the edit fields directly and stops at the first failing check, showing
        // its toast without sending anything; Utils.jadgePhone decides whether the phone format is
        // accepted.
        if (TextUtils.isEmpty(recieveUserNameEdit.getText().toString())) {
            ToastUtil.show("请输入收货人");
        } else if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            ToastUtil.show("请输入手机号码");
        } else if (!Utils.jadgePhone(phoneEdit.getText().toString())) {
            ToastUtil.show("手机号格式错误");
        } else if (TextUtils.isEmpty(detailAddressEdit.getText().toString())) {
            ToastUtil.show("请输入详细街道门牌信息");
        } else {
            NetApi.getInstance().addModifyAddress(addrId, receiveName, mobile, poiName, address, poiLat, poiLng, tag, new IBaseListener() {

                @Override
                public void onInfoGot(final int ret, JsResponseInfo base, final String addressId) {
                    // Toasts, setResult and finish run inside ThreadUtil.runAtMain so they happen
                    // on the main thread.
                    ThreadUtil.runAtMain(new Runnable() {

                        @Override
                        public void run() {
                            if (ret == 200) {
                                if (oparateType == 1) {
                                    ToastUtils.showToast(AddTakeGoodsAddressActivity.this, "编辑成功");
                                } else {
                                    ToastUtils.showToast(AddTakeGoodsAddressActivity.this, "添加成功");
                                }

                                // Add and edit both report ADD_ADDRESS_RESUILT_CODE to the calling
                                // screen before this one closes.
                                setResult(RecieveAddressListActivity.ADD_ADDRESS_RESUILT_CODE);
                                finish();
                            } else {
                                // Any ret other than 200 keeps the form open with its contents so
                                // the user can retry.
                                ToastUtils.showToast(AddTakeGoodsAddressActivity.this, "操作失败，请重试");
                            }
                        }
                    });
                }
            });
        }
    }
}
