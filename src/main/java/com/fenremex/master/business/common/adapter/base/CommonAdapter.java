/*
 * getView gets a holder for the recycled row from ViewHolder using getLayoutId, lets the subclass
 * fill it in bindData, and returns the holder's view, so every row of one adapter uses one layout.
 * The class keeps mDatas non-null by turning a null list into an empty one. setData, addData and
 * clearData change the list in place and notify the list view. setDataNoClear swaps the reference
 * without notifying, so its caller must call notifyDataSetChanged.
 */
package com.fenremex.master.business.common.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over mDatas; subclasses give the row layout and bind a row.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;

    public CommonAdapter(Context context, List<T> datas) {
        mContext = context;
        // The given list is kept, not copied, so setData, addData and clearData change the
        // caller's list too.
        mDatas = datas != null ? datas : new ArrayList<T>();
    }

    public CommonAdapter(Context context) {
        this(context, null);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as id, so an item's id changes when rows move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.getViewHolder(mContext, position, convertView, parent, getLayoutId());
        bindData(position, holder);
        return holder.getConvertView();
    }

    /** Replaces the data. */
    public void setData(List<T> datas) {
        // If datas is mDatas itself, as from getmDatas, clear empties it before addAll and the
        // adapter ends up with no rows.
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /** Appends to the data. */
    public void addData(List<T> datas) {
        if (datas != null) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /** Takes the given list as the data, without copying it. */
    public void setDataNoClear(List<T> datas) {
        // Unlike the other setters, no notifyDataSetChanged here.
        mDatas = datas != null ? datas : new ArrayList<T>();
    }

    public void clearData() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public List<T> getmDatas() {
        return mDatas;
    }

    protected abstract void bindData(int position, ViewHolder holder);

    protected abstract int getLayoutId();
}
