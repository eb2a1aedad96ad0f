/*
 * Shows a list of WorkMode entries as RecyclerView rows, each with an icon and label chosen from
 * the entry's mode code, and reports row taps to an optional listener. The framework calls
 * onCreateViewHolder and onBindViewHolder, which delegate to createItemHolder and bindItem. The
 * holder caches the row's container, image and text views. The list is shared by reference with
 * the caller and is read again when a row is tapped.
 */
package com.pelveren.lercenker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.android.corebase.unifiedlink.entity.WorkMode;
import com.pelveren.lercenker.R;

import java.util.List;

/**
 * Preview work mode list adapter
 */
public class WorkModeListAdapter extends RecyclerView.Adapter {

    /**
     * take photo
     */
    private static final int TAKE_PHOTO = 0x00;

    /**
     * video
     */
    private static final int RECORD_VIDEO = 0x01;

    /**
     * timed photo
     */
    private static final int TIMED_PHOTO = 0x03;

    /**
     * t lapse rec
     */
    private static final int T_LAPSE_REC = 0x04;

    /**
     * Held by reference, not copied, and may stay null; getItemCount then reports zero rows, so
     * nothing is bound.
     */
    private List<WorkMode> workModes;
    /**
     * Optional; while it is null, taps on rows are ignored.
     */
    private WorkModeClickListener clickListener;

    public WorkModeListAdapter() {
    }

    public WorkModeListAdapter(List<WorkMode> workModes) {
        this.workModes = workModes;
    }

    /**
     * Calls no notify method, so the caller must refresh the RecyclerView after replacing the
     * list.
     */
    public void setWorkModes(List<WorkMode> workModes) {
        this.workModes = workModes;
    }

    public List<WorkMode> getWorkModes() {
        return workModes;
    }

    public void setOnItemClickListener(WorkModeClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * attachToRoot is false because the RecyclerView attaches the row itself.
     */
    @NonNull
    public WorkModeViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preview_workmode_, parent, false);
        return new WorkModeViewHolder(view);
    }

    /**
     * Mode codes 0, 1, 3 and 4 match the named constants; any other code, for example 2, falls to
     * the default branch with the launcher icon and the unknown label.
     */
    public void bindItem(@NonNull WorkModeViewHolder holder, int position) {
        WorkMode workMode = workModes.get(position);
        switch (workMode.getMode()) {
            case TAKE_PHOTO:
                holder.image.setImageResource(R.mipmap.ic_preview_workmode_photo);
                holder.name.setText(R.string.unifiedlink_command_group_photo);
                break;

            case T_LAPSE_REC:
                holder.image.setImageResource(R.mipmap.ic_preview_workmode_lapse_rec);
                holder.name.setText(R.string.unifiedlink_command_lapse_rec);
                break;

            case RECORD_VIDEO:
                holder.image.setImageResource(R.mipmap.ic_preview_workmode_rec);
                holder.name.setText(R.string.unifiedlink_command_group_video);
                break;

            case TIMED_PHOTO:
                holder.image.setImageResource(R.mipmap.ic_preview_workmode_timed_capture);
                holder.name.setText(R.string.unifiedlink_command_timed_photo);
                break;

            default:
                holder.image.setImageResource(R.mipmap.ic_launcher);
                holder.name.setText(R.string.unknown);
        }

        // A fresh listener is set on every bind, replacing the one left by the previous item when
        // the row is recycled; the entry is fetched from the list at click time, using the
        // position captured at bind time.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onWorkModeClick(position, workModes.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return workModes == null ? 0 : workModes.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns WorkModeViewHolder
        // instances.
        bindItem((WorkModeViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    class WorkModeViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView image;
        TextView name;

        /**
         * Views are looked up once per holder, so binding does not search the row's hierarchy
         * again.
         */
        WorkModeViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.preview_workmode_item_container);
            image = itemView.findViewById(R.id.preview_workmode_item_image);
            name = itemView.findViewById(R.id.preview_workmode_item_name);
        }
    }

    /**
     * Receives the bound position and the list entry at that position.
     */
    public interface WorkModeClickListener {
        void onWorkModeClick(int index, WorkMode workMode);
    }
}
