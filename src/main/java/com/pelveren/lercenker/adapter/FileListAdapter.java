/*
 * Shows files grouped under date headers, with each item's display type choosing a header, data or
 * empty-state row. Every change to the list goes through refreshIndices, which drops headers with
 * no data after them and records the positions of data rows. In edit mode, taps toggle a
 * position's checked state in selectedMap and selectedItems and tell the SelectionListener whether
 * every data row is selected. Outside edit mode, taps go to the ItemClickListener. When there are
 * no data rows, a single empty-state row is shown.
 */
package com.pelveren.lercenker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.util.FileUtils;
import com.pelveren.lercenker.main.model.GlideApp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ToastHelper;
import unnamed.FileBusinessEntity;
import unnamed.ThumbnailTransforms;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<FileBusinessEntity> items = new ArrayList<>();
    private Context context;

    private ItemClickListener itemClickListener;

    /**
     * Checked state keyed by adapter position, mirrored as entities in selectedItems. Both are
     * cleared whenever the item list changes, because positions shift.
     */
    private Map<Integer, Boolean> selectedMap = new HashMap<>();
    private List<FileBusinessEntity> selectedItems = new ArrayList<>();
    /**
     * Positions of TYPE_DATA rows. It drives select-all and the all-selected check, and when empty
     * the adapter shows the empty view.
     */
    private List<Integer> selectableIndices = new ArrayList<>();

    private boolean editMode = false;

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_DATA = 1;
    public static final int TYPE_EMPTY = 2;
    public boolean isSelectable() {
        return false;
    }

    public FileListAdapter(Context c) {
        context = c;
    }

    /**
     * Clearing the old list also empties it for any caller still holding it, for example from
     * getItems. The new list is kept by reference and changed in place by removeEmptyHeaders, and
     * a null list fails in refreshIndices.
     */
    public void setItems(List<FileBusinessEntity> items) {
        if (null != this.items) {
            this.items.clear();
            this.items = null;
        }
        this.items = items;
        refreshIndices(this.items);
        selectedItems.clear();
        selectedMap.clear();
    }

    private void refreshIndices(List<FileBusinessEntity> data) {
        // 新数据拥有多个连续的HeaderItem
        removeEmptyHeaders(data);

        selectableIndices.clear();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getDisplayType() == FileListAdapter.TYPE_DATA) {
                selectableIndices.add(i);
            }
        }
    }

    /**
     * A header is removed when it is last or is followed by another header, and i-- rechecks the
     * index that shifted down. For [H1, H2, D], H1 is removed, then H2 is followed by D and stays,
     * giving [H2, D].
     */
    private void removeEmptyHeaders(List<FileBusinessEntity> data) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getDisplayType() == FileListAdapter.TYPE_HEADER) {
                int next = i + 1;
                if (next == data.size()
                        || data.get(next).getDisplayType() == FileListAdapter.TYPE_HEADER) {
                    data.remove(data.get(i));
                    i--;
                }
            }
        }
    }


    public void deleteSelected(boolean result){
        applyDeleteResult(result);
    }

    public void selectAll(boolean select){
        applySelectAll(select);
    }

    public List<FileBusinessEntity> getItems() {
        return items;
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setEditMode(boolean editMode){
        applyEditMode(editMode);
    }

    public boolean isEditMode(){
        return editMode;
    }

    private SelectionListener selectionListener = null;

    public void setSelectionListener(SelectionListener listener){
        selectionListener = listener;
    }

    public List<FileBusinessEntity> getSelectedItems() {
        return selectedItems;
    }

    public interface SelectionListener{
        void onSelectionChanged(boolean selectAll);
    }

    /**
     * Removes by position, then recomputes data positions and drops the selection, since stored
     * positions no longer match.
     */
    public void removeItem(int pos){
        items.remove(items.get(pos));
        refreshIndices(items);
        selectedItems.clear();
        selectedMap.clear();
        notifyDataSetChanged();
    }

    /**
     * With nothing selected, nothing happens and no toast is shown. On success, each selected
     * entity is removed from the list before re-indexing.
     */
    private void applyDeleteResult(boolean result){
        if (selectedItems.size() == 0){
            return;
        }
        if (result){
            for (int i = 0; i < selectedItems.size(); i++) {
                items.remove(selectedItems.get(i));
            }
            refreshIndices(items);
            selectedItems.clear();
            selectedMap.clear();
            notifyDataSetChanged();
            ToastHelper.showToast(context.getString(R.string.delete_completed));
        }else{
            ToastHelper.showToast(context.getString(R.string.delete_failed));
        }
    }



    /**
     * The selection is rebuilt from scratch: every data position is marked with the given value,
     * and entities are collected only when selecting.
     */
    private void applySelectAll(boolean selectAll){
        selectedItems.clear();
        selectedMap.clear();

        for (int i : selectableIndices) {
            selectedMap.put(i, selectAll);
            if (selectAll) {
                selectedItems.add(items.get(i));
            } else {
                selectedItems.remove(items.get(i));
            }
        }
        notifyDataSetChanged();
    }

    private void applyEditMode(boolean editMode) {
        // An unchanged mode returns early, avoiding a full redraw.
        if (editMode == this.editMode) {
            return;
        }
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        // Any view type other than header or data, which in practice is TYPE_EMPTY, gets the empty
        // layout.
        if (viewType == TYPE_HEADER) {
            View headerView = LayoutInflater.from(context)
                    .inflate(R.layout.file_recycler_item_header, parent, false);
            holder = new HeaderViewHolder(headerView);
        } else if (viewType == TYPE_DATA) {
            View dataView = LayoutInflater.from(context)
                    .inflate(R.layout.file_recycler_item_data, parent,false);
            holder = new DataViewHolder(dataView);
        } else {
            View emptyView = LayoutInflater.from(context)
                    .inflate(R.layout.file_recycler_item_empty, parent, false);
            holder = new EmptyViewHolder(emptyView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.titleView.setText(items.get(position).getDate());
        } else if (getItemViewType(position) == TYPE_DATA) {
            DataViewHolder dataViewHolder = (DataViewHolder) holder;
            final FileBusinessEntity data = items.get(position);
            String tvStr= "";
            // File type 1 gets the photo icon and 0, 2 and 3 get the video icon. Other values set
            // no icon.
            switch (data.getFileType()) {
                case 1:
                    dataViewHolder.typeView.setImageResource(R.mipmap.ic_file_type_photo);
                    break;
                case 0:
                case 2:
                case 3:
                    dataViewHolder.typeView.setImageResource(R.mipmap.ic_file_type_video);
                    break;
                default:
                    break;
            }

            if (!TextUtils.isEmpty(data.getTime())) {
                tvStr = FileUtils.formatDateTime(data.getTime());
                dataViewHolder.timeView.setText(tvStr);
            }

            if (!TextUtils.isEmpty(data.getSize())) {
                // The size string must be numeric, or Long.parseLong throws.
                tvStr = FileUtils.formatByteSize(Long.parseLong(data.getSize()));
                dataViewHolder.sizeView.setVisibility(View.VISIBLE);
                dataViewHolder.sizeView.setText(tvStr);
            }

            // 展示缩略图
            String url = "";
            if (data.getDataSource() != FileBusinessEntity.DataSource.device){
                url = "file://"+ FileUtils.getFilePath(data);
                dataViewHolder.downloadedView.setVisibility(View.GONE);
            }else{
                String thumbnailPath = FileUtils.getThumbnailPath(data.getFilePath());
                File localFile = new File(FileUtils.getFilePath(data));
                url = thumbnailPath;
                if (localFile.exists()){
                    dataViewHolder.downloadedView.setVisibility(View.VISIBLE);
                }else{
                    dataViewHolder.downloadedView.setVisibility(View.GONE);
                }
            }

            if (!TextUtils.isEmpty(url)) {
                // The same placeholder image is used while loading and on error.
                GlideApp.with(context)
                        .load(url)
                        .placeholder(R.mipmap.img_file_list_placeholder)
                        .error(R.mipmap.img_file_list_placeholder)
                        .transform(ThumbnailTransforms.DEFAULT)
                        .into(dataViewHolder.thumbView);
            }
            // A position with no map entry shows unchecked. Outside edit mode, binding any data
            // row clears the whole selection, so leaving edit mode drops it on the next bind.
            if (editMode){
                dataViewHolder.checkBox.setVisibility(View.VISIBLE);
                dataViewHolder.checkBox.setChecked(selectedMap.get(position) == null ? false : selectedMap.get(position));
            }else{
                dataViewHolder.checkBox.setVisibility(View.GONE);
                dataViewHolder.checkBox.setChecked(false);
                selectedItems.clear();
                selectedMap.clear();
            }

            // pip type
            if (data.getName().contains("A")) {
                dataViewHolder.pipView.setText("A");
            } else if (data.getName().contains("B")) {
                dataViewHolder.pipView.setText("B");
            } else {
                dataViewHolder.pipView.setText(" ");
            }

            dataViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editMode){
                        // The first tap on a position with no entry makes it true, and later taps
                        // flip it.
                        selectedMap.put(position, selectedMap.get(position) == null ? true : !selectedMap.get(position));
                        dataViewHolder.checkBox.setChecked(selectedMap.get(position));
                        if (selectedMap.get(position)){
                            selectedItems.add(data);
                        }else{
                            selectedItems.remove(data);
                        }
                        // Comparing counts decides "all selected": with four data rows and three
                        // selected, the listener gets false, and selecting the fourth sends true.
                        if (selectedItems.size() != selectableIndices.size()){
                            if (selectionListener!= null){
                                selectionListener.onSelectionChanged(false);
                            }
                        }else{
                            if (selectionListener!= null){
                                selectionListener.onSelectionChanged(true);
                            }
                        }
                    }else{
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(position, data);
                        }
                    }
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // An empty or null list still reports one row, so the empty-state view can be shown.
        return items == null || items.size() == 0 ? 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // With no data rows, every position is TYPE_EMPTY. Otherwise the entity's own display type
        // decides the layout.
        if (selectableIndices == null || selectableIndices.size() == 0) {
            viewType = TYPE_EMPTY;
        } else {
            viewType = items.get(position).getDisplayType();
        }
        return viewType;
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_filelist_headeritem_title);
        }
    }

    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    static class DataViewHolder extends RecyclerView.ViewHolder {
        CardView container;
        AppCompatImageView thumbView;
        AppCompatImageView typeView;
        AppCompatCheckBox checkBox;
        AppCompatTextView timeView;
        AppCompatTextView sizeView;
        AppCompatTextView pipView;
        AppCompatImageView downloadedView;


        DataViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.cardview_filelist_dataitem_container);
            thumbView = itemView.findViewById(R.id.iv_filelist_dataitem_thumb);
            typeView = itemView.findViewById(R.id.iv_filelist_dataitem_type);
            checkBox = itemView.findViewById(R.id.cb_filelist_dataitem_check);
            timeView = itemView.findViewById(R.id.tv_filelist_dataitem_time);
            sizeView = itemView.findViewById(R.id.tv_filelist_dataitem_size);
            pipView = itemView.findViewById(R.id.tv_filelist_pip_type);
            downloadedView = itemView.findViewById(R.id.iv_downloaded);
        }
    }


    /**
     * Called only outside edit mode, with the tapped position and its entity.
     */
    public interface ItemClickListener {
        void onItemClick(int pos, FileBusinessEntity entity);
    }
}
