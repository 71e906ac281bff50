/*
 * Builds a reusable title bar by inflating base_title_bar into itself and keeping references to
 * its title, left and right icons and texts, two containers and a red-dot badge. Both constructors
 * call init() first, so every field is bound before the attribute constructor writes titlebar XML
 * values into those views. Tapping the left click area runs the listener given to setBackOnClick,
 * or finishes the hosting Activity when none is set. The public setters change text, images,
 * visibility and container contents at runtime, each skipping work when its target view was not
 * found.
 */
package com.fenremex.master.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenremex.master.R;

public class TitleBarLayout extends FrameLayout {
    private TextView titleTextView;
    private ImageView titleLeft;
    private TextView titleRightTextView;
    private TextView titleLeftText;
    private ImageView titleRightImageView;
    private RelativeLayout leftContainer;
    private FrameLayout rightContainer;
    /**
     * Back handler set by setBackOnClick; while it is null, the left click area finishes the
     * Activity instead.
     */
    private OnClickListener mBackOnClick;
    private RelativeLayout title_left_click_area_rl;
    private ImageView titleRedDot;

    public TitleBarLayout(Context context) {
        super(context);
        init();
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // Attributes are read only after init(), because their values go straight into the views
        // that init() just looked up.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.titlebar);
        int titleId = a.getResourceId(R.styleable.titlebar_barTitle, 0);
        int rightTextId = a.getResourceId(R.styleable.titlebar_rightText, 0);
        int leftImageId = a.getResourceId(R.styleable.titlebar_leftImage, 0);
        int rightImageId = a.getResourceId(R.styleable.titlebar_rightImage, 0);
        // Defaults to true, so the back area stays visible unless showBack is explicitly false.
        boolean backVisibility = a.getBoolean(R.styleable.titlebar_showBack, true);
        CharSequence title=null;
        CharSequence rightText=null;
        int color = context.getResources().getColor(R.color.white);
        try {
            // getResourceId yields 0 when the attribute is a literal rather than a reference:
            // barTitle="@string/home" takes this branch and loads the resource text, while
            // barTitle="Home" falls through to getString and yields "Home" directly.
            if (titleId>0){
                title = a.getResources().getText(titleId);
            }else {
                title=a.getString(R.styleable.titlebar_barTitle);
            }

            if (rightTextId>0){
                rightText = a.getResources().getText(rightTextId);
            }else {
                rightText = a.getString(R.styleable.titlebar_rightText);
            }
        } catch (Resources.NotFoundException ignored) {
            title=a.getString(R.styleable.titlebar_barTitle);
        }

        // A null title leaves the text from the inflated layout in place.
        if (title!=null) {
            titleTextView.setText(title);
        }
        if (backVisibility==false){
                title_left_click_area_rl.setVisibility(View.GONE);
        }
        
        // The right text view is made visible and given rightText whenever it exists, whether or
        // not rightText was set.
        if (titleRightTextView != null) {
            titleRightTextView.setVisibility(View.VISIBLE);
            titleRightTextView.setText(rightText);
        }
        if (leftImageId != 0 && titleLeft != null) {
            titleLeft.setImageResource(leftImageId);
        }
        if (rightImageId != 0 && titleRightImageView != null) {
            titleRightImageView.setVisibility(View.VISIBLE);
            titleRightImageView.setImageResource(rightImageId);
        }
        // Applied after super(context, attrs), so this colour resource replaces any background
        // given in XML.
        setBackgroundColor(color);
        a.recycle();
    }

    private void init() {
        // Passing this as the root attaches the inflated views as children, which is what lets the
        // findViewById calls below find them.
        inflate(getContext(), R.layout.base_title_bar, this);
        titleTextView = (TextView) findViewById(R.id.title);
        titleLeft = (ImageView) findViewById(R.id.title_left_iv);
        titleRightTextView = (TextView) findViewById(R.id.title_right_tv);
        titleLeftText = (TextView) findViewById(R.id.title_left_tv);
        titleRightImageView = (ImageView) findViewById(R.id.title_right_iv);
        leftContainer = (RelativeLayout) findViewById(R.id.title_left_container_rl);
        rightContainer = (FrameLayout) findViewById(R.id.title_right_container_fl);
        title_left_click_area_rl = (RelativeLayout) findViewById(R.id.title_left_click_area_rl);
        titleRedDot=(ImageView)findViewById(R.id.title_red_dot);

        title_left_click_area_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBackOnClick != null) {
                    // The custom handler receives the whole click area, not the back icon, as its
                    // view argument.
                    mBackOnClick.onClick(title_left_click_area_rl);
                } else {
                    Context context = getContext();
                    // When the Context is not an Activity, for example a wrapper, the tap does
                    // nothing.
                    if (context instanceof Activity)
                        ((Activity) context).finish();
                }
            }
        });
    }

    /**
     * get the back view
     */
    public ImageView getBackView() {
        return titleLeft;
    }

    /**
     * get the right image view
     */
    public ImageView getRightImageView() {
        return titleRightImageView;
    }

    /**
     * get the right text view
     */
    public TextView getRightTextView() {
        return titleRightTextView;
    }

    public TextView getLeftTextView() {
        return titleLeftText;
    }

    public void setTitleText(String text) {
        if (text != null) {
            titleTextView.setText(text);
        }
    }
    /**
     * Takes a string resource id; unlike the String overload it guards on the view rather than the
     * argument, and getString throws Resources.NotFoundException for an unknown id.
     */
    public void setTitleText(int text) {
        if (titleTextView != null) {
            titleTextView.setText(getContext().getString(text));
        }
    }
    public void hideRedDot(){
        if (titleRedDot!=null) {
            // INVISIBLE keeps the dot's space in the layout, so showing and hiding it does not
            // shift neighbouring views.
            titleRedDot.setVisibility(INVISIBLE);
        }
    }
    public void showRedDot(){
        if (titleRedDot!=null) {
            titleRedDot.setVisibility(VISIBLE);
        }
    }
    public void setLeftImage(int resourceId) {
        if (titleLeft != null) {
            titleLeft.setImageResource(resourceId);
        }
    }

    /**
     * Setting an image also forces the view visible in case the layout left it hidden; setLeftText
     * and setRightText follow the same pattern.
     */
    public void setRightImage(int resourceId) {
        if (titleRightImageView != null) {
            if (titleRightImageView.getVisibility() != View.VISIBLE) {
                titleRightImageView.setVisibility(View.VISIBLE);
            }
            titleRightImageView.setImageResource(resourceId);
        }
    }

    public void setLeftText(int resourceId) {
        if (titleLeftText != null) {
            if (titleLeftText.getVisibility() != View.VISIBLE) {
                titleLeftText.setVisibility(View.VISIBLE);
            }
            titleLeftText.setText(resourceId);
        }
    }

    public void setRightText(int resourceId) {
        if (titleRightTextView != null) {
            if (titleRightTextView.getVisibility() != View.VISIBLE) {
                titleRightTextView.setVisibility(View.VISIBLE);
            }
            titleRightTextView.setText(resourceId);
        }
    }

    /**
     * With toReset true the existing children are removed first, so passing null with true just
     * empties the container; with toReset false the view is appended beside earlier ones.
     */
    public void setLeftContainer(View view, boolean toReset) {
        if (toReset) {
            leftContainer.removeAllViews();
        }

        if (view != null) {
            leftContainer.addView(view);
        }
    }

    public void setRightContainer(View view, boolean toReset) {
        if (toReset) {
            rightContainer.removeAllViews();
        }

        if (view != null) {
            rightContainer.addView(view);
        }
    }

    public void setBackOnClick(OnClickListener mBackOnClick) {
        this.mBackOnClick = mBackOnClick;
    }
}
