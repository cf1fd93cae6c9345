/*
 * Backs a grid with the given path list and reads it live, so each cell shows list.get(position).
 * A new cell is inflated and sized to a square a quarter of the display width. A recycled cell
 * keeps that size and only gets a new picture.
 */
package com.tellato.tellato.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.tellato.tellato.R;

import java.util.List;

/**
 * Grid of photos saved on the phone, by their local paths, four square cells to a row. A null
 * path (a failed download) shows the placeholder.
 */
public class ReceiveImageAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    public List<String> list;

    public ReceiveImageAdapter(Context context, List<String> list, GridView gridView) {
        mContext = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.receive_image_filter, null);
            // The context must be an Activity; any other context makes this cast throw.
            int width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
            // For example, a 1080-pixel-wide display gives (1080 - 12) / 4 = 267, so each cell is
            // 267 by 267 pixels.
            int itemWidth = (width - 12) / 4;
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
        }
        ImageView photo = (ImageView) convertView.findViewById(R.id.iv_photo);
        String path = list.get(position);
        if (path == null) {
            photo.setImageResource(R.drawable.multi_default);
        } else {
            // The file is decoded again each time the cell is bound; an unreadable file gives
            // null, which leaves the cell blank.
            photo.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        return convertView;
    }
}
