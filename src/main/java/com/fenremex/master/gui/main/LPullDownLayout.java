/*
 * A FrameLayout that places a 300-pixel button header, added in init as the first child, just
 * above its own top edge, and lays the next child out from nowTop downward. A ViewDragHelper is
 * built over this layout with a callback that captures no view. Touch interception is left to
 * FrameLayout. canChildScrollUp reports whether mTarget is scrolled away from its top.
 */
package com.fenremex.master.gui.main;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;

public class LPullDownLayout extends FrameLayout {

    private Button headerView;

    private ViewDragHelper.Callback mCallback;

    private ViewDragHelper mDragHelper;// 用来实现拖动

    private View mTarget;
    private int mTouchSlop;
    private int nowTop = 0;

    public LPullDownLayout(Context context) {
        super(context);
        init(getContext());
    }

    public LPullDownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(getContext());
    }

    public LPullDownLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(getContext());
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * 当View中所有的子控件均被映射成xml后触发
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = new Button(context);
        headerView.setText("我是下拉头");
        headerView.setHeight(300);
        initViewDragHelperCallBack();
        // The callback must exist before create is called, which is why initViewDragHelperCallBack
        // runs first. 1.0f is the normal touch sensitivity.
        mDragHelper = ViewDragHelper.create(this, 1.0f, mCallback);
        // Because it is added during construction, the header is child 0, ahead of any children
        // inflated from XML, and onLayout counts on that position.
        addView(headerView);
    }

    public void initViewDragHelperCallBack() {
        mCallback = new ViewDragHelper.Callback() {

            @Override
            public boolean tryCaptureView(View view, int pointerId) {
                return false;
            }
        };
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (i == 0) {
                // Child 0 spans from minus its measured height to 0, so a 300-pixel header sits
                // from -300 to 0, above the visible area. Children past index 1 are not laid out
                // here.
                child.layout(0, -child.getMeasuredHeight(), child.getMeasuredWidth(), 0);
            } else if (i == 1) {
                child.layout(0, nowTop, child.getMeasuredWidth(), nowTop + child.getMeasuredHeight());
            }
        }
    }

    public boolean canChildScrollUp() {
        // Before Ice Cream Sandwich, a list counts as scrolled when its first visible item is past
        // 0 or its first child's top sits above the top padding; any other view is judged by its
        // scrollY. Newer versions ask ViewCompat with direction -1, meaning upward.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (mTarget instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) mTarget;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return mTarget.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(mTarget, -1);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }
}
