/*
 * Lists nearby addresses from AddressInfo entries, each row showing a fixed map icon, a name and
 * an address. Entries flagged isStoreInfo also get a store logo drawn to the right of the name.
 * setList swaps the backing list, which must stay non-null because getCount reads its size. The
 * caller must notify the adapter after a swap.
 */
package com.altalor.shiyike.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalor.shiyike.R;
import com.altalor.shiyike.bean.AddressInfo;

import java.util.List;

public class NearAddressAdapter extends BaseAdapter{

    /**
     * Backing list, held by reference and read directly by getCount, getItem and getView.
     */
    List<com.altalor.shiyike.bean.AddressInfo> mList;
    Context mContext;
    LayoutInflater layoutInflater;
    public NearAddressAdapter(Context mContext, List<com.altalor.shiyike.bean.AddressInfo> mList) {
        this.mContext = mContext;
        this.mList = mList;
        layoutInflater = LayoutInflater.from(mContext);
    }

    public void setList(List<com.altalor.shiyike.bean.AddressInfo> list) {
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public com.altalor.shiyike.bean.AddressInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_item_choose_address_whith_ctiy_layout, null);
            viewHolder.iconImg = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.addressNameTv = (TextView) convertView.findViewById(R.id.address_name_tv);
            viewHolder.addressView = (TextView) convertView.findViewById(R.id.address_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        com.altalor.shiyike.bean.AddressInfo addressInfo = mList.get(position);
        // The icon is the same for every row but is set on each bind.
        viewHolder.iconImg.setImageResource(R.drawable.search_address_map_logo);
        viewHolder.addressNameTv.setText(addressInfo.name);
        viewHolder.addressView.setText(addressInfo.address);
        // setCompoundDrawables draws a drawable at its existing bounds, so bounds are set first to
        // the logo's minimum width and height. Without them the logo would have zero size.
        if(addressInfo.isStoreInfo) {
            Drawable nav_up = mContext.getResources().getDrawable(R.drawable.search_address_store_logo);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            viewHolder.addressNameTv.setCompoundDrawables(null,null, nav_up, null);
        } else {
            // Clearing the compound drawables matters for recycled rows, which may still carry the
            // store logo from a store entry shown earlier.
            viewHolder.addressNameTv.setCompoundDrawables(null,null, null, null);
        }
        return convertView;
    }

    /**
     * Child views of one address row, cached on the view's tag.
     */
    final class ViewHolder {
        public ImageView iconImg;
        public TextView addressNameTv;
        public TextView addressView;
    }
}
