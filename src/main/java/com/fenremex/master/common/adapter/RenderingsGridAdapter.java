/*
 * Fills a popup grid of rendering filters that shows either each entry's name or colour swatches,
 * depending on showType. Selection lives in each entry's isSelect flag. A tap clears all flags,
 * sets the tapped one, refreshes the grid and tells the listener. In colour mode each cell's
 * drawable comes from normalImages or selImages by position, and only positions 0 and 13 show
 * their name.
 */
package com.fenremex.master.common.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenremex.master.R;
import com.fenremex.master.business.common.adapter.base.CommonAdapter;
import com.fenremex.master.business.common.adapter.base.ViewHolder;
import com.fenremex.master.model.entity.ReneringsTypeInfo;
import com.fenremex.master.support.utils.Log;

import java.util.List;

/**
 * 效果图网格列表适配器
 */
public class RenderingsGridAdapter extends CommonAdapter<ReneringsTypeInfo.ReneringsType.ReneringsList> {

    /**
     * Optional: when it is unset, taps still change the selection but nothing is notified.
     */
    private IOnItemSelectedListener listener;

    /**
     * Starts in name mode; only setShowType changes it.
     */
    private int showType = TEXT_STATE;
    public RenderingsGridAdapter(Context context, List<ReneringsTypeInfo.ReneringsType.ReneringsList> datas) {
        super(context, datas);
    }

    public RenderingsGridAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindData(final int position, final ViewHolder holder) {
        if(mDatas.get(position) != null){
            holder.setText(R.id.item_popup_renderings_tv, mDatas.get(position).name);
            // The listener is set on every bind because rows are reused. position is final so the
            // click uses the position bound now.
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The selection is updated before the listener runs, so the listener sees the
                    // tapped entry already marked.
                    reset(position);

                    if(listener != null){
                        listener.onItemSelect(position,mDatas.get(position));
                    }

                }
            });

            if (mDatas.get(position).isSelect) {

                if(showType == TEXT_STATE) {
                    holder.getView(R.id.item_popup_renderings_root).setBackgroundResource(R.drawable.bg_grid_item_select);
                    ((TextView) holder.getView(R.id.item_popup_renderings_tv)).setTextColor(mContext.getResources().getColor(R.color.main_color));
                }else if(showType == COLOR_STATE){
                    //判断是否添加文字
                    if(position == 0 || position == 13){
                        holder.getView(R.id.item_popup_renderings_tv).setVisibility(View.VISIBLE);
                        ((TextView) holder.getView(R.id.item_popup_renderings_tv)).setTextColor(mContext.getResources().getColor(R.color.main_color));
                        holder.setText(R.id.item_popup_renderings_tv, mDatas.get(position).name);
                    }else{
                        holder.setText(R.id.item_popup_renderings_tv,"");
                        holder.getView(R.id.item_popup_renderings_tv).setVisibility(View.INVISIBLE);
                    }
                    // The drawable arrays hold 14 entries, so positions 0 to 13 get a swatch. A
                    // later position only logs an error and keeps whatever background the reused
                    // row had.
                    if(position < selImages.length) {
                        holder.getView(R.id.item_popup_renderings_root).setBackgroundResource(selImages[position]);
                    }else{
                        Log.e(this,"颜色超出范围了");
                    }
                }
            } else {
                if(showType == TEXT_STATE) {
                    holder.getView(R.id.item_popup_renderings_root).setBackgroundResource(R.drawable.bg_grid_item_normal);
                    ((TextView) holder.getView(R.id.item_popup_renderings_tv)).setTextColor(mContext.getResources().getColor(R.color.zxsercice_text_color));
                }else if(showType == COLOR_STATE){
                    if(position < selImages.length) {
                        holder.getView(R.id.item_popup_renderings_root).setBackgroundResource(normalImages[position]);
                    }else{
                        Log.e(this,"颜色超出范围了");
                    }

                    //判断是否添加文字
                    if(position == 0 || position == 13){
                        holder.getView(R.id.item_popup_renderings_tv).setVisibility(View.VISIBLE);
                        ((TextView) holder.getView(R.id.item_popup_renderings_tv)).setTextColor(mContext.getResources().getColor(R.color.zxsercice_text_color));
                        holder.setText(R.id.item_popup_renderings_tv, mDatas.get(position).name);
                    }else{
                        holder.setText(R.id.item_popup_renderings_tv,"");
                        holder.getView(R.id.item_popup_renderings_tv).setVisibility(View.INVISIBLE);
                    }
                }
            }

        }
    }

    /**
     * 被点击颜色的正常态
     */
    private int[] normalImages = {
            R.drawable.bg_grid_item_normal, R.mipmap.color_normal_1, R.mipmap.color_normal_2,
            R.mipmap.color_normal_3, R.mipmap.color_normal_4, R.mipmap.color_normal_5,
            R.mipmap.color_normal_6, R.mipmap.color_normal_7, R.mipmap.color_normal_8,
            R.mipmap.color_normal_9, R.mipmap.color_normal_10, R.mipmap.color_normal_11,
            R.mipmap.color_normal_12, R.drawable.bg_grid_item_normal
    };

    /**
     * 被点击颜色的被选中态
     */
    private int[] selImages = {
            R.drawable.bg_grid_item_select, R.mipmap.color_sel_1, R.mipmap.color_sel_2,
            R.mipmap.color_sel_3, R.mipmap.color_sel_4, R.mipmap.color_sel_5,
            R.mipmap.color_sel_6, R.mipmap.color_sel_7, R.mipmap.color_sel_8,
            R.mipmap.color_sel_9, R.mipmap.color_sel_10, R.mipmap.color_sel_11,
            R.mipmap.color_sel_12, R.drawable.bg_grid_item_select
    };

    @Override
    public void clearData() {
        // Only delegates to CommonAdapter.clearData.
        super.clearData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_renderings_popup_grid;
    }

    /**
     * Gives a single selection. For example, with entries 0, 1 and 2 and position 1 tapped, every
     * flag becomes false, then entry 1 becomes true and the grid redraws. The position must be
     * inside mDatas.
     */
    public void reset(int position) {
        for (ReneringsTypeInfo.ReneringsType.ReneringsList list : mDatas) {
            list.isSelect = false;
        }
        mDatas.get(position).isSelect = true;
        notifyDataSetChanged();
    }

    /**
     * 设置adapter显示类型,如果showType为0 则显示名称,为1则显示颜色
     *
     * @param showType
     */
    public void setShowType(int showType) {
        // Values other than TEXT_STATE and COLOR_STATE are ignored and keep the current mode. No
        // refresh is called here, so the grid changes only on the next data change or reset.
        if(showType == TEXT_STATE || showType == COLOR_STATE)
            this.showType = showType;
    }

    /**
     * Called after the selection change with the tapped position and its entry.
     */
    public interface IOnItemSelectedListener{
        public void onItemSelect(int position,ReneringsTypeInfo.ReneringsType.ReneringsList reneringsList);
    }

    public void setListener(IOnItemSelectedListener listener){
        this.listener = listener;
    }

    /**
     * Values accepted by setShowType: 0 for names, 1 for colour swatches.
     */
    public static final int TEXT_STATE = 0;
    public static final int COLOR_STATE = 1;

}
