/*
 * Shows logistics tracking steps as a timeline list of LogisticBean entries. The first row uses
 * its own layout, a green circle and green text. Every later row uses a second layout, a gray
 * circle and gray text. Each row shows the step and description on one line and bizTime on the
 * other.
 */
package com.altalor.shiyike.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalor.shiyike.R;
import com.altalor.shiyike.bean.LogisticBean;

import java.util.List;

/**
 * logistic
 *
 */
public class LogisticListAdapter extends BasicAdapter<LogisticBean>{

    public LogisticListAdapter(Context mContext, List<LogisticBean> mlist) {
        super(mContext, mlist);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is type 0. With two types declared, the list never hands the first row's
        // view to a later row, or a later row's view to the first.
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The layout is chosen once, when the row is inflated. Both layouts must contain
            // status_img, address_tv and time_tv, because the lookups below are shared.
            if(getItemViewType(position) == 0){
                convertView = layoutInflater.inflate(R.layout.adapter_first_list_logistic_layout, null);
            }else{
                convertView = layoutInflater.inflate(R.layout.adapter_second_list_logistic_layout, null);
            }

            viewHolder.mStatusImg = (ImageView)convertView.findViewById(R.id.status_img);
            viewHolder.mAddressNameTv = (TextView)convertView.findViewById(R.id.address_tv);
            viewHolder.receiveTimeTv = (TextView)convertView.findViewById(R.id.time_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        LogisticBean logistic = mlist.get(position);
        // Position 0 and view type 0 coincide, so this check and the color check below always take
        // matching branches. Both are still applied on every bind.
        if(position == 0){
            viewHolder.mStatusImg.setImageResource(R.drawable.green_circle);
        }else{
            viewHolder.mStatusImg.setImageResource(R.drawable.gray_circle);
        }

        if(getItemViewType(position) == 0){
            viewHolder.mAddressNameTv.setTextColor(Color.parseColor("#5dc570"));
            viewHolder.receiveTimeTv.setTextColor(Color.parseColor("#5dc570"));
        }else{
            viewHolder.mAddressNameTv.setTextColor(Color.parseColor("#cccccc"));
            viewHolder.receiveTimeTv.setTextColor(Color.parseColor("#cccccc"));
        }
        // Step and description are combined with brackets. For example, step 2 with description
        // "Shipped" shows as "【 2 】  Shipped".
        viewHolder.mAddressNameTv.setText("【 "+logistic.step+" 】  "+logistic.desc);
        viewHolder.receiveTimeTv.setText(logistic.bizTime);
        return convertView;
    }

    /**
     * Child views of one timeline row, cached on the view's tag.
     */
    class ViewHolder{
        ImageView mStatusImg;
        TextView mAddressNameTv;
        TextView receiveTimeTv;
    }
}
