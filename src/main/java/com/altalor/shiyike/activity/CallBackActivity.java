/*
 * Lets the user type feedback and submit it through NetApi.callback, with a live "length/255"
 * counter below the text box. operateClick rejects empty text; otherwise it sends the text and, on
 * the main thread, finishes when the returned info equals Constants.trueStr, or shows a failure
 * toast for any other answer. The views are looked up in onCreate, so initViews and initDatas stay
 * empty.
 */
package com.altalor.shiyike.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altalor.shiyike.R;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.netapi.listener.IBaseListener;
import com.altalor.shiyike.netapi.typedef.JsResponseInfo;
import com.altalor.shiyike.utils.Constants;
import com.altalor.shiyike.utils.ThreadUtil;
import com.altalor.shiyike.utils.ToastUtil;

public class CallBackActivity extends BaseActivity
{
    private EditText mEditText;
    private TextView txtLengthTv;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callback);
        mEditText = (EditText) findViewById(R.id.edit);
        txtLengthTv = (TextView) findViewById(R.id.txt_length_view);
        // The counter starts at zero; this class only displays the 255 limit and does not enforce
        // it.
        txtLengthTv.setText("0/255");
        mEditText.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Recomputed from the full text after every edit, so typing "abc" shows "3/255"
                // and deleting everything shows "0/255".
                txtLengthTv.setText(mEditText.getText().toString().length() + "/255");

            }
        });
    }

    public void operateClick(View view)
    {
        // Empty text only produces a toast and no request; text made only of spaces passes,
        // because isEmpty checks length alone.
        if (TextUtils.isEmpty(mEditText.getText().toString()))
        {
            ToastUtil.show("内容不能为空");
        }
        else
        {
            NetApi.getInstance().callback(mEditText.getText().toString(), new IBaseListener()
            {

                @Override
                public void onInfoGot(int ret, JsResponseInfo base, final String info)
                {
                    // The outcome is handled inside ThreadUtil.runAtMain so the toast and finish
                    // run on the main thread.
                    ThreadUtil.runAtMain(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            // Success depends on the info string, not on ret; a null or any other
                            // value counts as failure and keeps the screen open with the text
                            // intact.
                            if (info != null && info.equals(Constants.trueStr))
                            {
                                ToastUtil.show("提交成功");
                                finish();
                            }
                            else
                            {
                                ToastUtil.show("提交失败");
                            }
                        }
                    });
                }
            });

        }
    }

    @Override
    public void initViews()
    {
    }

    @Override
    public void initDatas()
    {
    }

    @Override
    public void finishActivity(View view)
    {
        finish();
    }
}
