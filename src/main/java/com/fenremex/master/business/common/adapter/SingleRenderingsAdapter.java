/*
 * Recycler adapter for single renderings, shown as staggered image cards without titles. Each
 * card's image height comes from the base calculateHeight using the image's width and height. The
 * position is stored in the item's postion field, and the item is set as the card's tag. A tap
 * reads the tag back and opens ShowSingRenderingsActivity with that value as the "index" extra.
 */
package com.fenremex.master.business.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.fenremex.master.R;
import com.fenremex.master.business.common.adapter.base.CommonRecyclerAdapter;
import com.fenremex.master.model.entity.SingleImageInfo;
import com.fenremex.master.support.utils.ImageLoaderUtil;
import com.fenremex.master.ui.activitys.renderings.ShowSingRenderingsActivity;
import com.fenremex.master.ui.fragments.zxservice.renderings.ABaseRenderingFragment;

/**
 * Single renderings adapter
 */
public class SingleRenderingsAdapter extends ABaseRenderingFragment.RenderingsAdapter<SingleImageInfo.ImageInfo> implements  View.OnClickListener {
    public SingleRenderingsAdapter(Context context) {
        super(context);
    }




    @Override
    public void onBindViewHolder(CommonRecyclerAdapter.CommonRecyclerViewHolder holder, int position) {
        SingleImageInfo.ImageInfo imageInfo = datas.get(position);
        if (imageInfo == null)
            return;
        ImageView imageView = holder.getView(R.id.item_staggered_iv);
        // Reuses the base adapter's layoutParams field; setting the height before loading keeps
        // the staggered layout stable while the image arrives.
        layoutParams = imageView.getLayoutParams();
        layoutParams.height = calculateHeight(imageInfo.width,imageInfo.height);
        imageView.setLayoutParams(layoutParams);
        ImageLoaderUtil.displayImage(imageInfo.smallImg, imageView, defaultOptions);

        View view = holder.getView(R.id.item_staggered_fl);
        // onClick has only the view tag, so the position must travel on the item itself.
        imageInfo.postion=position;
        view.setTag(imageInfo);
        view.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Object obj = v.getTag();
        // Only views tagged with a SingleImageInfo.ImageInfo open the viewer; anything else
        // returns.
        if (obj == null || !(obj instanceof SingleImageInfo.ImageInfo))
            return;
        SingleImageInfo.ImageInfo imageInfo = (SingleImageInfo.ImageInfo) obj;

        if(context!=null){
            Intent intent = new Intent(context, ShowSingRenderingsActivity.class);
            intent.putExtra("index",imageInfo.postion);
            context.startActivity(intent);
        }
    }

    @Override
    protected CommonRecyclerAdapter.CommonRecyclerViewHolder getViewHolder() {
        // Inflated with a null parent, so the card's size is set by the recycler and by the height
        // set in onBindViewHolder.
        return new CommonRecyclerAdapter.CommonRecyclerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_staggered_single, null));
    }


}
