/*
 * Binds collected images into a staggered grid, sizing each image view from the picture's stored
 * width and height. A tap opens ShowCollectRenderingsActivity at the tapped index. The type given
 * at construction picks the row layout and whether a title is shown, and it is also passed to the
 * detail screen.
 */
package com.fenremex.master.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.fenremex.master.R;
import com.fenremex.master.business.common.adapter.base.CommonRecyclerAdapter;
import com.fenremex.master.model.entity.CollectDetailInfo;
import com.fenremex.master.ui.activitys.mine.ShowCollectRenderingsActivity;
import com.fenremex.master.ui.fragments.zxservice.renderings.ABaseRenderingFragment;
import com.fenremex.master.support.utils.ImageLoaderUtil;

/**
 * 收藏详情的适配器
 */
public class CollectDetailAdapter extends ABaseRenderingFragment.RenderingsAdapter<CollectDetailInfo.CollectDetail> implements View.OnClickListener {

    /**
     * Type 1 uses the item_staggered_single layout and type 2 adds the title text. The value also
     * goes to the detail screen as the type extra.
     */
    private int type;

    public CollectDetailAdapter(Context context,int type) {
        super(context);
        this.type = type;
    }

    @Override
    public void onBindViewHolder(CommonRecyclerAdapter.CommonRecyclerViewHolder holder, int position) {
        CollectDetailInfo.CollectDetail collectDetail = datas.get(position);
        if (collectDetail != null) {
            ImageView imageView = holder.getView(R.id.item_staggered_iv);
            layoutParams = imageView.getLayoutParams();
            // The cell height is set from the stored image size through the inherited
            // calculateHeight before the image load starts.
            layoutParams.height = calculateHeight(collectDetail.imgWidth,collectDetail.imgHeight);
            imageView.setLayoutParams(layoutParams);
            ImageLoaderUtil.displayImage(collectDetail.url,imageView,defaultOptions);

            View view = holder.getView(R.id.item_staggered_fl);
            // Stores the position on the item because the tag holds the item, not the position,
            // and onClick needs the index to open.
            collectDetail.position = position;
            view.setTag(collectDetail);
            view.setOnClickListener(this);

            //设置标题
            if(type == 2) {
                holder.setText(R.id.item_staggered_tv, collectDetail.title);
            }

        }
    }

    /**
     * 点击事件的回调
     * @param v
     */
    @Override
    public void onClick(View v) {
        Object obj = v.getTag();
        // The instanceof check also rejects null, so a view without a tagged item does nothing.
        if(obj != null && obj instanceof CollectDetailInfo.CollectDetail){
            CollectDetailInfo.CollectDetail info = (CollectDetailInfo.CollectDetail)obj;
            if(context != null){
                Intent intent = new Intent(context,ShowCollectRenderingsActivity.class);
                intent.putExtra("index",info.position);
                intent.putExtra("type",type);
                context.startActivity(intent);
            }
        }
    }

    @Override
    protected CommonRecyclerAdapter.CommonRecyclerViewHolder getViewHolder() {
        // Both layouts are inflated with a null parent, so the layout root's own layout params are
        // not applied.
        if(type == 1){
            //类型为1时使用单独的布局
            return new CommonRecyclerAdapter.CommonRecyclerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_staggered_single,null));
        }
        return new CommonRecyclerAdapter.CommonRecyclerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_staggered,null));
    }

}
