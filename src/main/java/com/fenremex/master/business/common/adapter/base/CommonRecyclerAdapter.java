/*
 * Holds its own ArrayList, so setDatas and addData copy the items in and never keep the caller's
 * list. Every change calls notifyDataSetChanged, which rebinds all rows. Subclasses supply
 * onCreateViewHolder and onBindViewHolder with CommonRecyclerViewHolder, which caches child views
 * by id so each id is searched once per holder.
 */
package com.fenremex.master.business.common.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over an ArrayList of items; subclasses create and bind the holders.
 */
public abstract class CommonRecyclerAdapter<S> extends RecyclerView.Adapter<CommonRecyclerAdapter.CommonRecyclerViewHolder> {
    /**
     * getDatas returns this list itself, so edits made through it are not notified.
     */
    protected List<S> datas = new ArrayList<S>();

    public CommonRecyclerAdapter() {
    }

    /** Replaces the items. */
    public void setDatas(List<S> datas) {
        // Clearing first means passing getDatas() itself empties the adapter.
        this.datas.clear();
        if (datas != null) {
            this.datas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /** Appends items. */
    public void addData(List<S> datas) {
        if (datas != null) {
            this.datas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public List<S> getDatas() {
        return datas;
    }

    public void clear() {
        datas.clear();
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return datas.isEmpty();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public static class CommonRecyclerViewHolder extends RecyclerView.ViewHolder {
        private final SparseArray<View> views = new SparseArray<View>();

        public CommonRecyclerViewHolder(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <T extends View> T getView(int id) {
            View view = views.get(id);
            // A stored null counts as a miss, so an id that is not found is searched for again on
            // every call.
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            // Unchecked cast: asking for the wrong type fails with ClassCastException where the
            // caller assigns the result.
            return (T) view;
        }

        public CommonRecyclerViewHolder setText(int id, String text) {
            TextView tv = getView(id);
            // A missing id gives NullPointerException here, and a non-TextView gives
            // ClassCastException.
            tv.setText(text);
            return this;
        }

        public View getContentView() {
            return itemView;
        }
    }
}
