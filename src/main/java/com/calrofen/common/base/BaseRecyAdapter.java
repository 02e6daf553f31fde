/*
 * Holds the list of T that every subclass adapter draws, and sends the matching change notices to
 * RecyclerView. Subclasses read rows through getItemData, and call the public onItemClickListener
 * and onItemLongListener fields from their views.
 */
package com.calrofen.common.base;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of T, with item click and long-press listeners that the
 * subclasses call from their rows.
 */
public abstract class BaseRecyAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * This one list is owned by the adapter. getData and getDataList return this live list, so
     * changes made through them skip the notify calls.
     */
    private final List<T> data = new ArrayList<>();
    public OnItemClickListener<T> onItemClickListener;
    public OnItemLongListener<T> onItemLongListener;

    public BaseRecyAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public List<T> getData() {
        return data;
    }

    /** The shown list; with setDataList it reads as a dataList property from Kotlin. */
    public List<T> getDataList() {
        return data;
    }

    /**
     * Replaces the whole list and redraws.
     */
    public void setDataList(List<T> list) {
        // A null list clears the adapter, leaving it empty.
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addBottomData(T item) {
        data.add(item);
        // The new item's index is size - 1, which is read after the add.
        notifyItemInserted(data.size() - 1);
    }

    public void addBottomData(List<T> list) {
        // The start index is taken before the add. For example, with 3 items, adding 2 notifies
        // positions 3 and 4. The list must not be null.
        int start = data.size();
        data.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public T getItemData(int position) {
        // A position outside 0 until size throws IndexOutOfBoundsException.
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * Each setter just assigns the public field. A null listener leaves the callers' null checks
     * to skip the call.
     */
    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongListener(OnItemLongListener<T> listener) {
        onItemLongListener = listener;
    }

    public interface OnItemClickListener<T> {
        void onClick(int position, T data);
    }

    public interface OnItemLongListener<T> {
        void onLong(int position, T data);
    }
}
