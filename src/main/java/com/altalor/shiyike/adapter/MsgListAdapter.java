/*
 * Lists messages from JsMsgInfo entries, binding each row's title and content into an inflated
 * message layout. setData supplies the list, and getCount treats a null list as empty. Rows are
 * inflated once and their views cached in a holder on the tag. The date and avatar views are held
 * in the holder, while binding sets only the title and content.
 */
package com.altalor.shiyike.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalor.shiyike.R;
import com.altalor.shiyike.netapi.typedef.JsMsgInfo;

import java.util.ArrayList;

/**
 * 訊息列表 adapter
 *
 */
public class MsgListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    ArrayList<JsMsgInfo> list = null;

    public MsgListAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list reference without notifying, so the caller must refresh the adapter
     * afterwards.
     */
    public void setData(ArrayList<JsMsgInfo> msgs) {
        this.list = msgs;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (list != null) {
            count = list.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        viewHolder myHolder;

        if (convertView == null) {
            myHolder = new viewHolder();
            convertView = inflater.inflate(R.layout.item_msg_detail, null);

            myHolder.msg_name = (TextView) convertView.findViewById(R.id.tv_msg_name);
            myHolder.msg_content = (TextView) convertView.findViewById(R.id.tv_msg_content);
            myHolder.msg_date = (TextView) convertView.findViewById(R.id.tv_msg_date);
            myHolder.msg_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);

            convertView.setTag(myHolder);
        } else {
            myHolder = (viewHolder) convertView.getTag();
        }

        // Logs each bound title under an empty tag on every bind, including rebinds of recycled
        // rows.
        Log.d("", "NAME: " + list.get(position).getTitle());
        myHolder.msg_name.setText(list.get(position).getTitle());
        myHolder.msg_content.setText(list.get(position).getContent());

        return convertView;
    }

    /**
     * Child views of one message row, found once per inflated view.
     */
    class viewHolder {
        public ImageView msg_avatar;
        public TextView msg_name;
        public TextView msg_content;
        public TextView msg_date;
    }
}
