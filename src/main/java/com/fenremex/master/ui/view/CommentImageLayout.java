/*
 * Shows up to three thumbnails in one horizontal row for a list of image URLs. init sizes the
 * cells and builds the row once; initData then shows, hides and loads each of the three fixed
 * ImageViews, and the whole layout goes GONE when there is nothing to show. A tag set through
 * setTag is kept in a field rather than as the view's own tag, and it is copied onto each visible
 * image. Without such a tag, the image array itself becomes each image's tag, so a click listener
 * set with setOnImageClick can read it from the clicked view.
 */
package com.fenremex.master.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenremex.master.R;
import com.fenremex.master.support.utils.ImageLoaderUtil;

/**
 * @class describe 问题图片显示自定义控件
 *
 */
public class CommentImageLayout extends LinearLayout {
    private LinearLayout.LayoutParams imageLayoutParams;
    private SparseArray<ImageView> imageViews = new SparseArray<>();
    private DisplayMetrics displayMetrics;
    private int imageSize;
    private int marginSize;
    private View.OnClickListener onImageClick;
    private String[] imgs;
    private Object tag;

    public CommentImageLayout(Context context) {
        super(context);
        init();
    }

    public CommentImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        displayMetrics = getContext().getResources().getDisplayMetrics();
        // Converts density-independent sizes to pixels; at a density of 2.0 the cell is 190 px
        // square and the margin is 4 px.
        imageSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, displayMetrics);
        marginSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, displayMetrics);

        // One LayoutParams instance is shared by all three image views, so changing it changes
        // every cell.
        imageLayoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);

        imageLayoutParams.setMargins(marginSize, marginSize, marginSize, marginSize);

        initImageView();

    }

    private void initImageView() {
        LinearLayout mLinearLayout = new LinearLayout(getContext());
        mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < 3; i++) {
            ImageView mImageView = new ImageView(getContext());
            mImageView.setLayoutParams(imageLayoutParams);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Ids 0 to 2 match the keys in imageViews, which lets initData fetch each view with
            // get(i).
            mImageView.setId(i);
            mImageView.setBackgroundResource(R.drawable.loading_image_bg);
            mLinearLayout.addView(mImageView);
            imageViews.append(i, mImageView);
        }
        addView(mLinearLayout);
    }

    /**
     * Images past the third are ignored. For imgs of length 2, cells 0 and 1 show their URLs, and
     * cell 2 is hidden with its listener and tag cleared.
     */
    public void initData(String[] imgs) {
        if (imgs == null || imgs.length == 0) {
            for (int i = 0; i < imageViews.size(); i++) {
                imageViews.get(i).setVisibility(View.GONE);
                imageViews.get(i).setOnClickListener(null);
            }
            setVisibility(View.GONE);
            return;
        } else {
            setVisibility(View.VISIBLE);
        }
        int count = imgs.length;
        for (int i = 0; i < 3; i++) {
            ImageView image = imageViews.get(i);
            if (i < count) {
                image.setVisibility(View.VISIBLE);
                // A listener is only attached when one has been set, so setOnImageClick has to be
                // called before initData for the images to receive it.
                if (onImageClick != null) {
                    image.setOnClickListener(onImageClick);
                }
                if (tag != null) {
                    image.setTag(tag);
                } else {
                    image.setTag(imgs);
                }
                ImageLoaderUtil.displayImage(imgs[i], image, ImageLoaderUtil.getCommentDisplayOptions());
            } else {
                image.setVisibility(View.GONE);
                image.setOnClickListener(null);
                image.setTag(null);
            }
        }
    }

    public OnClickListener getOnImageClick() {
        return onImageClick;
    }

    public void setOnImageClick(OnClickListener onImageClick) {
        this.onImageClick = onImageClick;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

}
