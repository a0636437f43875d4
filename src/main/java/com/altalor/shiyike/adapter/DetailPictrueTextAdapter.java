/*
 * Shows product detail content as a mixed list of text rows and image rows built from
 * PictureTextInfo entries. An entry whose type is "img" is view type 0 and gets an image row;
 * every other type is view type 1 and gets a text row. Declaring two view types makes the list
 * recycle a row only into a row of the same layout, which keeps the holder casts in getView valid.
 */
package com.altalor.shiyike.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.altalor.shiyike.R;
import com.altalor.shiyike.bean.PictureTextInfo;
import com.altalor.shiyike.lib.volley.ImageUtils;

import java.util.List;

public class DetailPictrueTextAdapter extends BasicAdapter<PictureTextInfo>{

    public DetailPictrueTextAdapter(Context mContext, List<PictureTextInfo> mlist) {
        super(mContext, mlist);
    }

    @Override
    public int getItemViewType(int position) {
        // type must be non-null, since equals is called on it. Any value other than exactly "img",
        // including a different letter case, is treated as text.
        PictureTextInfo pictureTextInfo = mlist.get(position);
        return pictureTextInfo.type.equals("img")? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PictureTextInfo pictureTextInfo = mlist.get(position);
        // Because getViewTypeCount returns 2, a convertView passed in here was built for this same
        // type, so casting its tag to the matching holder class holds.
        if(getItemViewType(position) == 1){
            TextHolder viewHolder = null;
            if(convertView == null){
                viewHolder = new TextHolder();
                convertView = layoutInflater.inflate(R.layout.adapter_product_detail_text_info, null,false);
                viewHolder.textView = (TextView)convertView.findViewById(R.id.text_des_tv);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (TextHolder) convertView.getTag();
            }

            // Text rows show the entry's content string as is.
            viewHolder.textView.setText(pictureTextInfo.content);
        }else if(getItemViewType(position) == 0){
            ImgHolder viewHolder = null;
            if(convertView == null){
                viewHolder = new ImgHolder();
                convertView = layoutInflater.inflate(R.layout.adapter_product_detail_img_info, null,false);
                viewHolder.imageView = (NetworkImageView) convertView.findViewById(R.id.text_des_img);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ImgHolder) convertView.getTag();
            }

            // Content beginning with "http" is taken as a complete URL, and "https" also matches.
            // Any other content is passed unchanged to setNetWorkImageView. Both paths use the
            // same placeholder for the loading image and the error image.
            if(pictureTextInfo.content.startsWith("http")){
                ImageUtils.setCompeleteUrlNetWorkImageView(viewHolder.imageView,pictureTextInfo.content , R.drawable.img_home_recom_default,R.drawable.img_home_recom_default);
            }else {
                ImageUtils.setNetWorkImageView(viewHolder.imageView, pictureTextInfo.content, R.drawable.img_home_recom_default,R.drawable.img_home_recom_default);
            }
        }

        return convertView;
    }

    /**
     * Holder for a text row's single TextView.
     */
    public class TextHolder{
        public TextView textView;
    }

    /**
     * Holder for an image row's single NetworkImageView.
     */
    public class ImgHolder{
        public NetworkImageView imageView;
    }
}
