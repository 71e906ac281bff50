/*
 * Binds image items in a staggered grid and opens a detail screen when one is tapped.
 * onBindViewHolder sets each cell's height from the image's own width and height, then loads the
 * small image into it. It stores the bind position on the item and tags the clickable frame with
 * that item. onClick reads the tag and starts ShowSingRenderingsActivity with the position. The
 * item list, layout params, height calculation, image options and context all come from the
 * RenderingsAdapter superclass.
 */
package com.fenremex.master.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.fenremex.master.R;
import com.fenremex.master.business.common.adapter.base.CommonRecyclerAdapter;
import com.fenremex.master.model.entity.SingleImageInfo;
import com.fenremex.master.ui.activitys.renderings.ShowSingRenderingsActivity;
import com.fenremex.master.ui.fragments.zxservice.renderings.ABaseRenderingFragment;
import com.fenremex.master.support.utils.ImageLoaderUtil;

public class SingleRenderingsAdapter extends ABaseRenderingFragment.RenderingsAdapter<SingleImageInfo.ImageInfo> implements View.OnClickListener {


    public SingleRenderingsAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(CommonRecyclerAdapter.CommonRecyclerViewHolder holder, int position) {
        SingleImageInfo.ImageInfo imageInfo = datas.get(position);
        // A null entry leaves the recycled view as it was, with its old image, height and tag
        // still in place.
        if(imageInfo == null)
            return;
        ImageView imageView = holder.getView(R.id.item_staggered_iv);
        // layoutParams is an inherited field that each bind overwrites, so it only holds the
        // params of the last bound view.
        layoutParams = imageView.getLayoutParams();
        layoutParams.height = calculateHeight(imageInfo.width, imageInfo.height);
        imageView.setLayoutParams(layoutParams);
        ImageLoaderUtil.displayImage(imageInfo.smallImg, imageView, defaultOptions);

        View clickView = holder.getView(R.id.item_staggered_fl);
        // The position is written onto the item because onClick only gets the view. Each rebind
        // rewrites it, so it stays current.
        imageInfo.postion = position;
        clickView.setTag(imageInfo);
        // The adapter itself is the one listener shared by every item.
        clickView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Object object = v.getTag();
        // Tags that are not ImageInfo are ignored.
        if(object == null || !(object instanceof SingleImageInfo.ImageInfo))
            return;
        SingleImageInfo.ImageInfo imageInfo = (SingleImageInfo.ImageInfo)object;
        // Without a context the click does nothing.
        if(context != null) {
            Intent intent = new Intent(context, ShowSingRenderingsActivity.class);
            // Only the position is passed, under the key "index". The receiving activity must look
            // it up in its own data.
            intent.putExtra("index", imageInfo.postion);
            context.startActivity(intent);
        }
    }

    @Override
    protected CommonRecyclerAdapter.CommonRecyclerViewHolder getViewHolder() {
        return new CommonRecyclerAdapter.CommonRecyclerViewHolder(LayoutInflater.from(context).
                inflate(R.layout.item_staggered_single,null));
    }
}
