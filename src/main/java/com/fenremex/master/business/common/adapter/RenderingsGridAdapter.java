/*
 * Shows a grid of rendering filter options with one selected item, in either text or color display
 * mode. In TEXT_STATE each cell shows its name on a normal or selected background. In COLOR_STATE
 * each cell takes a swatch from normalImages or selImages by its grid position, and text shows
 * only at positions 0 and 13. Tapping a cell calls reset, which clears every isSelect flag, marks
 * the tapped item and refreshes, then passes the position and item to the listener.
 */
package com.fenremex.master.business.common.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenremex.master.R;
import com.fenremex.master.business.common.adapter.base.CommonAdapter;
import com.fenremex.master.business.common.adapter.base.ViewHolder;
import com.fenremex.master.model.entity.ReneringsTypeInfo;
import com.fenremex.master.support.utils.Log;

import java.util.Iterator;
import java.util.List;

/**
 * Renderings grid adapter
 */
public class RenderingsGridAdapter extends CommonAdapter<ReneringsTypeInfo.ReneringsType.ReneringsList> {

    /***文字*******/
    public static final int TEXT_STATE = 0;
    /***颜色*********/
    public static final int COLOR_STATE = 1;
    /**
     * Only TEXT_STATE or COLOR_STATE are accepted, through setShowType.
     */
    private int showType = TEXT_STATE;
    /**
     * Indexed by grid position in color mode: entries 0 and 13 are plain backgrounds whose cells
     * keep their text label, and 1 to 12 are swatches, 14 entries in all.
     */
    private int[] normalImages = {
            R.drawable.bg_grid_item_normal,
            R.mipmap.color_normal_1,
            R.mipmap.color_normal_2,
            R.mipmap.color_normal_3,
            R.mipmap.color_normal_4,
            R.mipmap.color_normal_5,
            R.mipmap.color_normal_6,
            R.mipmap.color_normal_7,
            R.mipmap.color_normal_8,
            R.mipmap.color_normal_9,
            R.mipmap.color_normal_10,
            R.mipmap.color_normal_11,
            R.mipmap.color_normal_12,
            R.drawable.bg_grid_item_normal,
    };
    /**
     * Parallel to normalImages, giving the selected-state background for the same position.
     */
    private int[] selImages = {
            R.drawable.bg_grid_item_select,
            R.mipmap.color_sel_1,
            R.mipmap.color_sel_2,
            R.mipmap.color_sel_3,
            R.mipmap.color_sel_4,
            R.mipmap.color_sel_5,
            R.mipmap.color_sel_6,
            R.mipmap.color_sel_7,
            R.mipmap.color_sel_8,
            R.mipmap.color_sel_9,
            R.mipmap.color_sel_10,
            R.mipmap.color_sel_11,
            R.mipmap.color_sel_12,
            R.drawable.bg_grid_item_select
    };

    public RenderingsGridAdapter(Context context, List<ReneringsTypeInfo.ReneringsType.ReneringsList> datas) {
        super(context, datas);
    }

    public RenderingsGridAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindData(final int position, ViewHolder holder) {

        // Null items get no text, listener or background, so the recycled view keeps what it had.
        if (mDatas.get(position) != null) {
            holder.setText(R.id.item_popup_renderings_tv, mDatas.get(position).name);
            // A new listener is made on each bind and captures this position, so the tap selects
            // the item now shown in the cell.
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reset(position);
                    if (listener != null) {
                        listener.onItemSelect(position, mDatas.get(position));
                    }
                }
            });
            if (mDatas.get(position).isSelect) {
                if (showType == TEXT_STATE) {
                    holder.getView(R.id.item_popup_renderings_root).setBackgroundResource(R.drawable.bg_grid_item_select);
                    ((TextView) holder.getView(R.id.item_popup_renderings_tv)).setTextColor(mContext.getResources().getColor(R.color.main_color));
                } else if (showType == COLOR_STATE) {
                    // Only the first and last color cells show their name; swatch cells blank and
                    // hide the text but keep its space, because the view is INVISIBLE rather than
                    // GONE.
                    if (position == 0 || position == 13) {
                        holder.getView(R.id.item_popup_renderings_tv).setVisibility(View.VISIBLE);
                        ((TextView) holder.getView(R.id.item_popup_renderings_tv)).setTextColor(mContext.getResources().getColor(R.color.main_color));
                        holder.setText(R.id.item_popup_renderings_tv, mDatas.get(position).name);
                    } else {
                        holder.setText(R.id.item_popup_renderings_tv, "");
                        holder.getView(R.id.item_popup_renderings_tv).setVisibility(View.INVISIBLE);
                    }
                    // Positions beyond the swatch table only log an error, leaving the cell's
                    // previous background.
                    if (position < selImages.length) {
                        holder.getView(R.id.item_popup_renderings_root).setBackgroundResource(selImages[position]);
                    } else {
                        Log.e(this, "颜色超出范围了");
                    }
                }
            } else {
                if (showType == TEXT_STATE) {
                    holder.getView(R.id.item_popup_renderings_root).setBackgroundResource(R.drawable.bg_grid_item_normal);
                    ((TextView) holder.getView(R.id.item_popup_renderings_tv)).setTextColor(mContext.getResources().getColor(R.color.zxsercice_text_color));
                } else if (showType == COLOR_STATE) {
                    if (position < selImages.length) {
                        holder.getView(R.id.item_popup_renderings_root).setBackgroundResource(normalImages[position]);
                    } else {
                        Log.e(this, "颜色超出范围了");
                    }
                    if (position == 0 || position == 13) {
                        holder.getView(R.id.item_popup_renderings_tv).setVisibility(View.VISIBLE);
                        ((TextView) holder.getView(R.id.item_popup_renderings_tv)).setTextColor(mContext.getResources().getColor(R.color.zxsercice_text_color));
                        holder.setText(R.id.item_popup_renderings_tv, mDatas.get(position).name);
                    } else {
                        holder.setText(R.id.item_popup_renderings_tv, "");
                        holder.getView(R.id.item_popup_renderings_tv).setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

    }

    @Override
    public void clearData() {
        super.clearData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_renderings_popup_grid;
    }

    /**
     * Leaves exactly one item selected. For example, tapping position 4 after 2 clears 2, sets 4,
     * and redraws the grid before the listener runs.
     */
    public void reset(int position) {
        Iterator<ReneringsTypeInfo.ReneringsType.ReneringsList> iterator = mDatas.iterator();
        while (iterator.hasNext()) {
            iterator.next().isSelect = false;
        }
        mDatas.get(position).isSelect = true;
        notifyDataSetChanged();
    }

    /**
     * Other values are ignored. This does not refresh the grid, so the caller must call
     * notifyDataSetChanged for the new mode to show.
     */
    public void setShowType(int showType) {
        if (showType == TEXT_STATE || showType == COLOR_STATE)
            this.showType = showType;

    }


    /**
     * Receives the tapped position and item after reset has already updated the selection.
     */
    public interface IOnItemSelectedListener {
        public void onItemSelect(int postion, ReneringsTypeInfo.ReneringsType.ReneringsList info);
    }

    private IOnItemSelectedListener listener;

    public void setListener(IOnItemSelectedListener listener) {
        this.listener = listener;
    }
}
