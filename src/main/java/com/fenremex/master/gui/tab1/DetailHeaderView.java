/*
 * Inflates view_introduction into itself and fills it from a MasterInfo: counts with unit
 * suffixes, a price per square metre, a certification label, a star rating and a rounded avatar.
 * Every constructor calls init, which must run before setInfo because setInfo writes to the views
 * and image options that init sets up. setInfo also installs two click handlers, one toggling the
 * description between a short and a long line limit and one opening the avatar full screen.
 */
package com.fenremex.master.gui.tab1;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.fenremex.base.control.ImageLoaderManager;
import com.fenremex.master.R;
import com.fenremex.master.model.MasterInfo;

public class DetailHeaderView extends FrameLayout {
    public ImageView headImageView;
    public RatingBar ratingBar;
    public TextView nplace;
    public TextView price;
    public TextView descriptionTextView;
    public TextView distanceTextView;
    public TextView succNum;
    public TextView workYears;
    public TextView total;
    public TextView orderNum;
    public TextView authent;


    public DetailHeaderView(Context context) {
        super(context);
        init();
    }

    public DetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public DetailHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**控制简介展开*/
    public int MAX_SHOW_LINE = 20;
    /**
     * nowLine holds the current description limit; each tap swaps it between DEFULT_LINE and
     * MAX_SHOW_LINE.
     */
    public int DEFULT_LINE = 3;
    public int nowLine = DEFULT_LINE;

    public void init() {
        View view = View.inflate(getContext(), R.layout.view_introduction, null);
        // The lookups below search this FrameLayout after addView, so they find views inside the
        // inflated layout.
        addView(view);
        this.descriptionTextView = (TextView) findViewById(R.id.description);
        this.succNum = (TextView) findViewById(R.id.succNum);
        this.workYears = (TextView) findViewById(R.id.workYears);
        this.total = (TextView) findViewById(R.id.total);
        this.nplace = (TextView) findViewById(R.id.nplace);
        this.price = (TextView) findViewById(R.id.price);
        this.distanceTextView = (TextView) findViewById(R.id.distanceTextView);
        this.headImageView = (ImageView) findViewById(R.id.headImageView);
        this.ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        // The field named orderNum is bound to the canNum view.
        this.orderNum = (TextView) findViewById(R.id.canNum);
        this.authent = (TextView) findViewById(R.id.authent);
        mImageLoaderManager = ImageLoaderManager.getInstance();
        options = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .showStubImage(R.drawable.icon_header)
                .displayer(new RoundedBitmapDisplayer(120))
                .build();
    }

    public ImageLoaderManager mImageLoaderManager;
    public DisplayImageOptions options;


    public void setInfo(final MasterInfo masterInfo) {
        descriptionTextView.setText(masterInfo.getDescription());
        // The first limit shown is 4 lines while nowLine still reads 3, so the first tap goes to
        // 20 lines and the second drops to 3, not back to 4.
        this.descriptionTextView.setMaxLines(4);
        this.succNum.setText(masterInfo.getSuccNum() + "单");
        this.workYears.setText(masterInfo.getWorkYears() + "年");
        this.total.setText(masterInfo.getTotal());
        this.nplace.setText(masterInfo.getNplace());
        this.price.setText(masterInfo.getPrice() + "元/㎡");
        this.orderNum.setText(masterInfo.getOrderNum() + "单");
        // Only an authentication value of 0 gets the not-certified label; any other value is shown
        // as certified.
        if (masterInfo.getAuthentication() == 0) {
            authent.setText("未认证");
        } else {
            authent.setText("已认证");
        }
        float rating = 0;
        // An empty praise string leaves the rating at 0; otherwise the string is parsed, so "4.5"
        // gives a rating of 4.5.
        if (!masterInfo.getPraise().equals("")) {
            rating = Float.parseFloat(masterInfo.getPraise());
        }
        ratingBar.setRating(rating);
        mImageLoaderManager.displayImage(masterInfo.getLogo(), headImageView, options);
        // Calling setInfo again replaces both listeners; the avatar click uses the logo of the
        // masterInfo from the latest call.
        descriptionTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nowLine = nowLine == DEFULT_LINE ? MAX_SHOW_LINE : DEFULT_LINE;
                descriptionTextView.setMaxLines(nowLine);
            }
        });
        headImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageFullScreenActivity.start(getContext(), masterInfo.getLogo());
            }
        });
    }
}
