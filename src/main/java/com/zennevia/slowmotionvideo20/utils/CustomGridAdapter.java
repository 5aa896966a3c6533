/*
 * Supplies a grid with one view per row of a shared list, where each row is a String array whose
 * first element is a video file path and whose third is a duration in milliseconds. getView reuses
 * a recycled view when one is passed, and otherwise inflates grid_item and forces the fixed item
 * height. It then fills the image with a mini thumbnail decoded from the path, or a placeholder,
 * and sets the duration text. The list reference is stored, not copied.
 */
package com.zennevia.slowmotionvideo20.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennevia.slowmotionvideo20.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Grid items for the rows HomeActivity builds, each {path, dateTaken, duration, description}: the
 * video's thumbnail, tagged with its path, and its duration as m:ss.
 */
public class CustomGridAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Height in pixels for each item. It is applied only when a view is inflated, because recycled
     * views keep the params they were given then.
     */
    private final int itemHeight;
    private final ArrayList<String[]> rows;

    public CustomGridAdapter(Context context, int itemHeight, ArrayList<String[]> rows) {
        this.context = context;
        this.itemHeight = itemHeight;
        this.rows = rows;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the video.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        if (item == null) {
            item = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
            // The width fills the column while the height stays fixed.
            item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
        }
        String[] row = rows.get(position);

        ImageView image = (ImageView) item.findViewById(R.id.image);
        // HomeActivity.onItemClick reads the path back from this tag.
        image.setTag(row[0]);
        // The thumbnail is decoded again on every getView call, recycled views included. It is
        // null when the file yields no frame, which leads to the placeholder.
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(row[0], MediaStore.Video.Thumbnails.MINI_KIND);
        if (thumbnail != null) {
            image.setImageBitmap(thumbnail);
        } else {
            image.setImageResource(R.drawable.placeholder);
        }

        // Milliseconds are truncated to whole seconds and shown as minutes and zero-padded
        // seconds. For example, 754000 becomes 754 s, shown as 12:34, and 5000 becomes 0:05. A
        // non-numeric row[2] throws NumberFormatException.
        long seconds = Long.parseLong(row[2]) / 1000;
        ((TextView) item.findViewById(R.id.duration))
                .setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
        return item;
    }
}
