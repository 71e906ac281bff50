/*
 * Binds grouped image sets into a staggered grid with a title under each picture. Each image view
 * is sized from the picture's stored width and height. A tap opens ShowSetRenderingsActivity at
 * the tapped index.
 */
package com.fenremex.master.common.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.fenremex.master.R;
import com.fenremex.master.business.common.adapter.base.CommonRecyclerAdapter;
import com.fenremex.master.model.entity.SetImageInfo;
import com.fenremex.master.ui.activitys.renderings.ShowSetRenderingsActivity;
import com.fenremex.master.ui.fragments.zxservice.renderings.ABaseRenderingFragment;
import com.fenremex.master.support.utils.ImageLoaderUtil;

/**
 * 组图适配器
 */
public class SetAdapter extends ABaseRenderingFragment.RenderingsAdapter<SetImageInfo.ImageInfo> implements View.OnClickListener {

    public SetAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(CommonRecyclerAdapter.CommonRecyclerViewHolder holder, int position) {
        // datas comes from RenderingsAdapter; a null entry leaves the recycled row as it was.
        SetImageInfo.ImageInfo imageInfo = datas.get(position);
        if (imageInfo != null) {
            ImageView imageView = holder.getView(R.id.item_staggered_iv);
            layoutParams = imageView.getLayoutParams();
            // The height is set before the image loads, through the inherited calculateHeight,
            // from the stored width and height.
            layoutParams.height = calculateHeight(imageInfo.width,imageInfo.height);
            imageView.setLayoutParams(layoutParams);
            ImageLoaderUtil.displayImage(imageInfo.smallImg,imageView,defaultOptions);

            holder.setText(R.id.item_staggered_tv,imageInfo.title);

            View view = holder.getView(R.id.item_staggered_fl);
            // The position is written onto the item because the click handler only receives the
            // tag, and it becomes the index extra.
            imageInfo.position = position;
            view.setTag(imageInfo);
            view.setOnClickListener(this);
        }
    }

    /**
     * 点击事件的回调
     * @param v
     */
    @Override
    public void onClick(View v) {
        Object obj = v.getTag();
        // instanceof rejects null too, so untagged views do nothing, and a null context skips the
        // launch.
        if(obj != null && obj instanceof SetImageInfo.ImageInfo){
            SetImageInfo.ImageInfo info = (SetImageInfo.ImageInfo)obj;
            if(context != null){
                Intent intent = new Intent(context,ShowSetRenderingsActivity.class);
                intent.putExtra("index", info.position);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Every row uses item_staggered, inflated through View.inflate with a null parent, so the
     * root's own layout params are not applied.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected CommonRecyclerAdapter.CommonRecyclerViewHolder getViewHolder() {
        View view = View.inflate(context, R.layout.item_staggered, null);
        return new CommonRecyclerAdapter.CommonRecyclerViewHolder(view);
    }

}
