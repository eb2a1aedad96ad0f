/*
 * Shows a list of bitmap thumbnails, each one a fifteenth of the screen width wide. Callers add
 * frames with addBitmap and release them with clearBitmaps, and neither method notifies the
 * adapter, so callers must refresh it themselves.
 */
package com.pelveren.lercenker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.lercenker.R;

import java.util.ArrayList;
import java.util.List;

public class VideoTrimmerAdapter extends RecyclerView.Adapter<VideoTrimmerAdapter.ThumbViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<Bitmap> bitmaps = new ArrayList<>();

    public VideoTrimmerAdapter(Context c) {
        context = c;
        inflater = LayoutInflater.from(c);
    }

    @NonNull
    @Override
    public ThumbViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ThumbViewHolder(context, inflater.inflate(R.layout.item_video_trim_thumb,
                parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbViewHolder holder, int position) {
        holder.thumbView.setImageBitmap(bitmaps.get(position));
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    /**
     * No change notification is sent, so the caller must notify the adapter to show the new frame.
     */
    public void addBitmap(Bitmap bitmap) {
        bitmaps.add(bitmap);
    }

    /**
     * Null and already-recycled bitmaps are skipped, then the list is emptied. No notification is
     * sent here either.
     */
    public void clearBitmaps() {
        for (Bitmap bitmap : bitmaps) {
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
    }

    static class ThumbViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;

        ThumbViewHolder(Context context, @NonNull View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.video_trim_thumb_item_image);
            LinearLayout.LayoutParams params
                    = (LinearLayout.LayoutParams) thumbView.getLayoutParams();
            // The item's parent must give LinearLayout params, or the cast throws. On a screen
            // 1080 pixels wide, each thumbnail is 72 pixels.
            params.width = context.getResources().getDisplayMetrics().widthPixels / 15;
            thumbView.setLayoutParams(params);
        }
    }
}
