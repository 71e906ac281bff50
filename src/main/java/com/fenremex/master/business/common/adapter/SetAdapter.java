/*
 * Recycler adapter for set renderings, shown as staggered cards with an image and a title. Each
 * card's image height comes from the base calculateHeight using the image's own width and height.
 * The bound position is stored on the ImageInfo, which is set as the card's tag. A tap reads the
 * tag back and opens ShowSetRenderingsActivity with that position as the "index" extra.
 */
package com.fenremex.master.business.common.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.fenremex.master.R;
import com.fenremex.master.business.common.adapter.base.CommonRecyclerAdapter;
import com.fenremex.master.model.entity.SetImageInfo;
import com.fenremex.master.support.utils.ImageLoaderUtil;
import com.fenremex.master.ui.activitys.renderings.ShowSetRenderingsActivity;
import com.fenremex.master.ui.fragments.zxservice.renderings.ABaseRenderingFragment;

public class SetAdapter extends ABaseRenderingFragment.RenderingsAdapter<SetImageInfo.ImageInfo> implements View.OnClickListener {
    public SetAdapter(Context context) {
        super(context);
    }


    @Override
    public void onBindViewHolder(CommonRecyclerAdapter.CommonRecyclerViewHolder holder, int position) {
        SetImageInfo.ImageInfo imageInfo = datas.get(position);

        if (imageInfo == null)
            return;
        ImageView imageView = holder.getView(R.id.item_staggered_iv);
        // layoutParams is a field inherited from the base adapter and reused on every bind; the
        // height is set before the image loads so the card keeps its size.
        layoutParams = imageView.getLayoutParams();

        layoutParams.height = calculateHeight(imageInfo.width,imageInfo.height);

        imageView.setLayoutParams(layoutParams);

        ImageLoaderUtil.displayImage(imageInfo.smallImg, imageView, defaultOptions);
        holder.setText(R.id.item_staggered_tv,imageInfo.title);
        View view = holder.getView(R.id.item_staggered_fl);
        // The position is written onto the item because onClick only has the tag, not the holder.
        imageInfo.position=position;
        view.setTag(imageInfo);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Object obj = v.getTag();
        // Taps on views without an ImageInfo tag are ignored.
        if (obj == null || !(obj instanceof SetImageInfo.ImageInfo))
            return;
        SetImageInfo.ImageInfo imageInfo = (SetImageInfo.ImageInfo) obj;

        if(context!=null){
            Intent intent = new Intent(context, ShowSetRenderingsActivity.class);
            intent.putExtra("index",imageInfo.position);
            context.startActivity(intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected CommonRecyclerAdapter.CommonRecyclerViewHolder getViewHolder(){
        // Inflates with a null parent, so the root layout parameters come from the recycler, not
        // the XML.
        View view = View.inflate(context,R.layout.item_staggered, null);
        return new CommonRecyclerAdapter.CommonRecyclerViewHolder(view);
    }

}
