/*
 * Shows collected images in a staggered grid built on the RenderingsAdapter base, sizing each
 * image's height from the image's stored width and height. The type field picks the row layout (1
 * uses the single layout, any other value the standard one) and decides whether a title is shown
 * (only type 2). A tap opens ShowCollectRenderingsActivity with the item's position and the type.
 */
package com.fenremex.master.business.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.fenremex.master.R;
import com.fenremex.master.business.common.adapter.base.CommonRecyclerAdapter.CommonRecyclerViewHolder;
import com.fenremex.master.model.entity.CollectDetailInfo.CollectDetail;
import com.fenremex.master.support.utils.ImageLoaderUtil;
import com.fenremex.master.ui.activitys.mine.ShowCollectRenderingsActivity;
import com.fenremex.master.ui.fragments.zxservice.renderings.ABaseRenderingFragment;

public class CollectDetailAdapter extends ABaseRenderingFragment.RenderingsAdapter<CollectDetail>
                                        implements View.OnClickListener {
    private int type;

    public CollectDetailAdapter(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    public void onBindViewHolder(CommonRecyclerViewHolder holder, int position) {

        // datas, layoutParams, calculateHeight and defaultOptions come from the base adapter.
        CollectDetail collectDetail = datas.get(position);
        if (collectDetail != null) {
            ImageView imageView = (ImageView) holder.getView(R.id.item_staggered_iv);
            layoutParams = imageView.getLayoutParams();
            // The height is set on every bind because a recycled holder still carries the previous
            // item's height.
            layoutParams.height = calculateHeight(collectDetail.imgWidth, collectDetail.imgHeight);
            imageView.setLayoutParams(layoutParams);
            ImageLoaderUtil.displayImage(collectDetail.url, imageView, defaultOptions);
            View view = holder.getView(R.id.item_staggered_fl);
            // The position is written into the item on each bind, so the click handler can pass
            // the index even after the list scrolls.
            collectDetail.position = position;
            view.setTag(collectDetail);
            view.setOnClickListener(this);
            if(type == 2) {
                holder.setText(R.id.item_staggered_tv, collectDetail.title);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Object obj = v.getTag();
        // Clicks from views whose tag is not a CollectDetail are ignored.
        if(obj != null && obj instanceof CollectDetail){
            CollectDetail info = (CollectDetail)obj;
            if(context != null) {
                Intent intent = new Intent(context, ShowCollectRenderingsActivity.class);
                intent.putExtra("index", info.position);
                intent.putExtra("type", type);
                context.startActivity(intent);
            }
        }
    }

    @Override
    protected CommonRecyclerViewHolder getViewHolder() {

        // Type 1 inflates item_staggered_single, and every other type inflates item_staggered.
        // Both are inflated without a parent view.
        return type == 1 ?
                new CommonRecyclerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_staggered_single, null))
                :new CommonRecyclerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_staggered, null));
    }
}
