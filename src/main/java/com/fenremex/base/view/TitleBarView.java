/*
 * Inflates a title bar layout into itself, holding a title text and a back image. A back click
 * runs the listener set through setOnBackClickListener, or else finishes the hosting Activity when
 * the context is one. The XML constructor also applies the title_bar text and bgColor attributes,
 * accepting either resource references or literal values.
 */
package com.fenremex.base.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenremex.base.R;

/**
 * 主要的标题Bar，显示当前页面的功能
 */

public class TitleBarView extends RelativeLayout {

    TextView tvTitle;
    ImageView ivBack;

    public TitleBarView(Context context) {
        super(context);
        init();
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init runs first because the attribute handling writes into tvTitle.
        init();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.title_bar);
        CharSequence text = null;

        int res = typedArray.getResourceId(R.styleable.title_bar_text, 0);
        // When the attribute is missing or a literal colour, the fallback Color.GRAY is returned;
        // as an opaque ARGB int it is negative, so bgres > 0 fails and the colour is read directly
        // with green as its default.
        int bgres = typedArray.getResourceId(R.styleable.title_bar_bgColor, Color.GRAY);
        int defaultColor = Color.GREEN;

        try {
            if (res > 0) {
                text = typedArray.getResources().getText(res);
            } else {
                text = typedArray.getString(R.styleable.title_bar_text);
            }

            if (bgres > 0) {
                defaultColor = typedArray.getResources().getColor(bgres);
            } else {
                defaultColor = typedArray.getColor(R.styleable.title_bar_bgColor, defaultColor);
            }

        } catch (Resources.NotFoundException e) {
            // A reference that cannot be resolved falls back to reading both values directly.
            text = typedArray.getString(R.styleable.title_bar_text);

            defaultColor = typedArray.getColor(R.styleable.title_bar_bgColor, defaultColor);
        }

        if (text != null) {
            tvTitle.setText(text);
        }

        // Always applied here, so through XML the init background is replaced, by green if no
        // bgColor is given.
        setBackgroundColor(defaultColor);

        typedArray.recycle();
    }

    void init() {

        inflate(getContext(), R.layout.title_bar, this);
        setBackgroundColor(Color.parseColor("#18ad8f"));
        tvTitle = (TextView) findViewById(R.id.bar_title);
        ivBack = (ImageView) findViewById(R.id.back);
        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (backClickListener != null) {
                    backClickListener.onClick(ivBack);
                } else {
                    Context context = getContext();
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            }
        });
    }

    public void setTitleText(String text) {
        tvTitle.setText(text);
    }

    OnClickListener backClickListener;

    public void setOnBackClickListener(OnClickListener back) {
        backClickListener = back;
    }
}
