/*
 * Lists a user's addresses from MyAddress entries, showing a tag badge, the receiver's name with a
 * mobile number, and the address text. Entries whose type is "address" show delete and edit
 * buttons on a green badge background; every other type hides both buttons and uses a yellow store
 * badge. The buttons do not change the list themselves. They report the row position to a
 * DelListener or EditListener set by the owner, which must update the list and call setList or
 * notify the adapter.
 */
package com.altalor.shiyike.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalor.shiyike.R;
import com.altalor.shiyike.bean.MyAddress;

import java.util.List;

public class MyAddressAdapter extends BaseAdapter{

    /**
     * Held by reference, not copied. getCount and getItem dereference it directly, so it must
     * never be null.
     */
    List<com.altalor.shiyike.bean.MyAddress> mlist;
    Context mContext;
    LayoutInflater layoutInflater;
    /**
     * Both listeners are optional; a button click with no listener set does nothing.
     */
    public  DelListener mDelListener;
    public  EditListener mEditListener;



    public void setDelListener(DelListener delLisenter){
        mDelListener = delLisenter;
    }

    public void setEditListener(EditListener editListener){
        this.mEditListener = editListener;
    }

    public MyAddressAdapter(Context mContext, List<com.altalor.shiyike.bean.MyAddress> mlist) {
        this.mlist = mlist;
        this.mContext = mContext;
        layoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Swaps the list reference without notifying, so the owner must refresh the adapter after
     * changing it.
     */
    public void setList(List<com.altalor.shiyike.bean.MyAddress> list) {
        this.mlist = list;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public com.altalor.shiyike.bean.MyAddress getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 刪除監聽
     */
    public interface DelListener{
        public abstract void del(int position);
    }

    /**
     * 編輯監聽
     */
    public interface EditListener{
        public abstract void edit(int position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {

            viewHolder = new ViewHolder();
            // A new row is inflated without a parent, and its views are cached in a ViewHolder
            // stored on the tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_choose_address_layout, null);
            viewHolder.checkBox = (ImageView) convertView.findViewById(R.id.choosebtn_checkbox);
            viewHolder.addressTagTv = (TextView) convertView.findViewById(R.id.before_log_img);
            viewHolder.nameTvView = (TextView) convertView.findViewById(R.id.nameview);
            viewHolder.mAddressView = (TextView) convertView.findViewById(R.id.address_name_view);
            viewHolder.frameDel = (FrameLayout) convertView.findViewById(R.id.clear_frame);
            viewHolder.frameEdit = (FrameLayout) convertView.findViewById(R.id.edit_frame);
            viewHolder.mRelativeLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
           convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        com.altalor.shiyike.bean.MyAddress myAddress = mlist.get(position);
        //userAddress
        if(myAddress.type.equals("address")) {
            viewHolder.frameDel.setVisibility(View.VISIBLE);
            viewHolder.frameEdit.setVisibility(View.VISIBLE);
            viewHolder.addressTagTv.setBackgroundResource(R.drawable.family_green_logo);
        }else{
            //shopaddress
            viewHolder.frameDel.setVisibility(View.GONE);
            viewHolder.frameEdit.setVisibility(View.GONE);
            viewHolder.addressTagTv.setBackgroundResource(R.drawable.store_yellow_logo);
        }
        // TextUtils.isEmpty covers both null and an empty string, and either case hides the badge.
        // Otherwise the badge shows the tag text over the background chosen above.
        if(TextUtils.isEmpty(myAddress.tag)){
            viewHolder.addressTagTv.setVisibility(View.GONE);
        }else{
            viewHolder.addressTagTv.setText(myAddress.tag);
            viewHolder.addressTagTv.setVisibility(View.VISIBLE);
        }


        // Name and mobile share one line, separated by three spaces. For example, a receiver "Li"
        // with mobile "13800000000" shows as "Li   13800000000".
        viewHolder.nameTvView.setText(myAddress.receiverName+"   "+myAddress.mobile);
        viewHolder.mAddressView.setText(myAddress.address);
        // Click listeners are reattached on every bind, so a recycled row reports the position it
        // shows now rather than its earlier one.
        viewHolder.frameDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(mDelListener != null) {
                    mDelListener.del(position);
                }
            }
        });
        viewHolder.frameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(mEditListener != null) {
                    mEditListener.edit(position);;
                }
            }
        });

        return convertView;
    }

    /**
     * Child views of one address row, found once per inflated view.
     */
    final class ViewHolder {
        public  ImageView checkBox;
        public  TextView addressTagTv;
        public  TextView nameTvView;
        public  TextView mAddressView;
        public  FrameLayout frameDel;
        public  FrameLayout frameEdit;
        public  LinearLayout mRelativeLayout;
    }
}
