/*
 * getViewHolder reuses the holder stored on a recycled row under the layout id, or inflates a new
 * row that stores its holder there. Because the tag is keyed by layoutId, a recycled view of
 * another layout has nothing at that key and is replaced. A keyed setTag needs an app resource id,
 * which a layout id is. Child views are found once and cached by id.
 */
package com.fenremex.master.business.common.adapter.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Holder of a list row, kept as the row view's tag under the row's layout id (adapters set the
 * row view's plain tag themselves, e.g. CaptainAdapter's position).
 */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;
    private int mPosition;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        mPosition = position;
        // The parent supplies layout params, but the row is not attached, because the list adds
        // the returned view itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(layoutId, this);
    }

    public static ViewHolder getViewHolder(Context context, int position, View convertView, ViewGroup parent, int layoutId) {
        // A recycled view without a holder under this layout id is not reused; a fresh row is
        // inflated instead.
        if (convertView == null || convertView.getTag(layoutId) == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag(layoutId);
        // Only the position changes; the cached child views stay valid because the row view is the
        // same.
        holder.mPosition = position;
        return holder;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = mConvertView.findViewById(id);
            mViews.put(id, view);
        }
        // Unchecked cast: the wrong type fails with ClassCastException at the caller's assignment.
        return (T) view;
    }

    public ViewHolder setText(int id, String text) {
        TextView tv = getView(id);
        tv.setText(text);
        return this;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }
}
