/*
 * Lists stores from StoreInfoBean entries, showing each store's photo, name, address and opening
 * hours from its nested store object. BasicAdapter supplies mContext, mlist and layoutInflater.
 * This class inflates each row once, caches its views in a holder on the tag, and rebinds on every
 * call. Tapping a row's location icon opens StoreAddressWithMapActivity with the store's latitude
 * and longitude as "lat" and "lng" extras.
 */
package com.altalor.shiyike.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.altalor.shiyike.R;
import com.altalor.shiyike.activity.StoreAddressWithMapActivity;
import com.altalor.shiyike.bean.StoreInfoBean;
import com.altalor.shiyike.lib.volley.ImageUtils;

import java.util.List;

public class CollectionStoreAdapter extends BasicAdapter<StoreInfoBean>{

    public CollectionStoreAdapter(Context mContext, List<StoreInfoBean> mlist) {
        super(mContext, mlist);
    }



    @Override
    public void setList(List<StoreInfoBean> list) {
        mlist = list;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.storeproduct_item_layout, null);

                viewHolder.imageView = (NetworkImageView) convertView.findViewById(R.id.img);
                viewHolder.mStoreNametv = (TextView)convertView.findViewById(R.id.store_name_tv);
                viewHolder.mDresstv = (TextView)convertView.findViewById(R.id.store_address_tv);
                viewHolder.tiemtv = (TextView)convertView.findViewById(R.id.store_start_tv);
                viewHolder.mLoctionFrame = (FrameLayout) convertView.findViewById(R.id.location_icon_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
        // Every bound entry needs a non-null store field, because each line below dereferences it
        // directly.
        final StoreInfoBean storeInfoBean = mlist.get(position);
        ImageUtils.setNetWorkImageView(viewHolder.imageView, storeInfoBean.store.photo, R.drawable.img_home_recom_default,R.drawable.img_home_recom_default);
        viewHolder.mStoreNametv.setText(storeInfoBean.store.name);
        viewHolder.mDresstv.setText(storeInfoBean.store.address);

        // The hours line is the label followed by the start and end times joined by " - ". For
        // example, a start of 09:00 and an end of 21:00 show as the label plus "09:00 - 21:00".
        viewHolder.tiemtv.setText("营业时间："+storeInfoBean.store.startTime+" - "+storeInfoBean.store.endTime);


        // A new listener is attached on every bind, so a recycled row opens the map for the store
        // it shows now. The final storeInfoBean is what the click handler captures.
        viewHolder.mLoctionFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext,StoreAddressWithMapActivity.class);
                intent.putExtra("lat",storeInfoBean.store.lat);
                intent.putExtra("lng",storeInfoBean.store.lng);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Child views of one row, found once at inflation and reused through the view's tag.
     */
    final class ViewHolder {
        public NetworkImageView imageView;
        public TextView mStoreNametv;
        public TextView mDresstv;
        public TextView tiemtv;
        public FrameLayout mLoctionFrame;
    }

}
