/*
 * Shows and edits the signed-in member's nickname, sex and age group. onCreate shows a progress
 * dialog, then getUserInfo fills the fields from the server and dismisses it whichever way the
 * request ends. Choice dialogs from popSelect update sexIndex and ageIndex. operateClick sends the
 * name and both indexes back, stores the name locally, and finishes with result code 20001.
 * sexIndex is a direct index into sexList, while ageIndex is one-based into Constants.AGE_RANGES,
 * with 0 meaning no age group.
 */
package com.altalor.shiyike.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altalor.shiyike.R;
import com.altalor.shiyike.bean.Member;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.netapi.listener.IUserInfoListener;
import com.altalor.shiyike.utils.ConfigUtil;
import com.altalor.shiyike.utils.Constants;
import com.altalor.shiyike.utils.ThreadUtil;
import com.altalor.shiyike.utils.ToastUtil;
import com.altalor.shiyike.widget.CommonProgress;

public class PersonInfoActivity extends BaseActivity{

    private TextView mTvSex,mTvAge;
    private EditText mNameEdit;
    /**
     * Order matches the sex codes used by getUserInfo: 0 unknown, 1 male, 2 female.
     */
    private String []sexList  = {"未知","男","女"};
    /**
     * sexIndex is zero-based; ageIndex is AGE_RANGES position plus one, so 0 means none chosen.
     */
    private int sexIndex, ageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        initViews();
        getUserInfo();

    }
    private CommonProgress pressDialog = null;
    @Override
    public void initViews() {
        // Shown before the request starts and dismissed in both branches of getUserInfo.
        pressDialog = new CommonProgress(this);
        pressDialog.show();
        mNameEdit = (EditText) findViewById(R.id.name_edit);
        mTvSex = (TextView) findViewById(R.id.sex_tv);
        mTvAge = (TextView) findViewById(R.id.age_tv);

        mTvAge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Converts the one-based ageIndex to a list position. With no age set this passes
                // -1, and the single-choice dialog then starts with nothing checked.
                popSelect(Constants.AGE_RANGES,2,(ageIndex-1));
            }
        });

        mTvSex.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popSelect(sexList,1,sexIndex);
            }
        });

    }

    @Override
    public void initDatas() {

    }

    /**
     * The server is called only for a non-empty nickname. Both the request error and a null member
     * count as failure, and the screen then stays open.
     */
    public void operateClick(View v){
        if (TextUtils.isEmpty(mNameEdit.getText().toString())){
            ToastUtil.show("昵称不能为空");
        }else{
            NetApi.getInstance().modifyUserInfo(mNameEdit.getText().toString(),sexIndex,ageIndex,"",new IUserInfoListener() {

                @Override
                public void onInfoGot(final int ret, final Member member, int errorId) {
                    ThreadUtil.runAtMain(new Runnable() {
                        @Override
                        public void run() {
                            if (ret != 0 || member == null) {
                                ToastUtil.show("修改用户信息失败");
                                return;
                            }
                            // The name is read from the field again after the reply, so it is the
                            // text shown at that moment that is saved locally under "member_name".
                            ConfigUtil.getInstance(PersonInfoActivity.this).put("member_name", mNameEdit.getText().toString());
                            setResult(20001);
                            finish();
                        }
                    });

                }
            });
        }
    }

    /**
     * Unlocks the name field, puts the cursor at the end of any existing text, and hides the view
     * that was clicked.
     */
    public void editclick(View v){
        mNameEdit.setEnabled(true);
        if(!TextUtils.isEmpty(mNameEdit.getText().toString())){
            mNameEdit.setSelection(mNameEdit.getText().toString().length());
        }
        v.setVisibility(View.GONE);
    }

    @Override
    public void finishActivity(View view){
        finish();
    }

    public void getUserInfo(){

        NetApi.getInstance().getUserInfo(new IUserInfoListener() {
            @Override
            public void onInfoGot(int ret, final Member member, int errorId) {
                // The member is used only when ret is 0 and the member is non-null; otherwise only
                // the dialog is dismissed and a failure toast is shown.
                if(ret == 0 && member !=null){
                    ThreadUtil.runAtMain(new Runnable() {
                        @Override
                        public void run() {
                            // Any sex code other than 1 or 2 is shown as unknown, with index 0.
                            if (member.getSex()==1){
                                mTvSex.setText("男");
                                sexIndex = 1;
                            }else if(member.getSex()==2){
                                mTvSex.setText("女");
                                sexIndex = 2;
                            }else{
                                sexIndex = 0;
                                mTvSex.setText("未知");
                            }

                            if (!TextUtils.isEmpty(member.name)){
                                mNameEdit.setText(member.name);
                            }

                            // Example: ageGroup 3 shows AGE_RANGES[2] and stores ageIndex 3;
                            // ageGroup 0 clears the label.
                            if (member.ageGroup !=0){
                                mTvAge.setText(Constants.AGE_RANGES[member.ageGroup -1]);
                                ageIndex = member.ageGroup;
                            }else{
                                mTvAge.setText("");
                                ageIndex = 0;
                            }
                            pressDialog.dismiss();
                        }
                    });
                }else{
                    ThreadUtil.runAtMain(new Runnable() {
                        @Override
                        public void run() {
                            pressDialog.dismiss();
                            ToastUtil.show("获取用户信息失败");
                        }
                    });
                }

            }
        });
    }


    private String convertAge(int age) {
        int len = Constants.AGE_RANGES.length;
        if (len <= age && len > 0) {
            return Constants.AGE_RANGES[age];
        } else {
            return null;
        }
    }


    /**
     * type 1 edits sex and type 2 edits age group. The selection takes effect on tap, with no
     * confirm step. Example for age: tapping which=0 shows AGE_RANGES[0] and stores ageIndex 1.
     */
    public void popSelect(final String []strs,final int type,final int curSelectIndex){

        new AlertDialog.Builder(this).setTitle("请选择").setIcon(null).setSingleChoiceItems(strs, curSelectIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type == 1){
                    sexIndex = which;
                    Log.i("性别sexIndex",sexIndex+"");
                    mTvSex.setText(sexList[sexIndex]);
                }else if(type==2){
                    Log.i("年龄ageIndex",ageIndex+"");
                    mTvAge.setText(Constants.AGE_RANGES[which]);
                    ageIndex = which+1;
                }

                dialog.dismiss();


            }
        }).setNegativeButton("取消", null).show();

    }
}
