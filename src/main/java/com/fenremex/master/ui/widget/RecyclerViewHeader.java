package com.fenremex.master.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A header shown above a RecyclerView's content. It lies over the list, the list's top padding
 * makes room for it, and it scrolls away together with the first row. Working through padding
 * rather than item offsets keeps it usable with StaggeredGridLayoutManager, which would shrink
 * fixed-height items by their offsets.
 */
public class RecyclerViewHeader extends FrameLayout {

    private RecyclerView mRecyclerView;
    private int mBasePaddingTop;

    public RecyclerViewHeader(Context context) {
        super(context);
    }

    public static RecyclerViewHeader fromXml(Context context, int layoutRes) {
        RecyclerViewHeader header = new RecyclerViewHeader(context);
        View.inflate(context, layoutRes, header);
        return header;
    }

    /**
     * Puts the header over the recycler view. Its parent should be a FrameLayout or a
     * RelativeLayout; any other parent gets the list wrapped in a FrameLayout.
     */
    public void attachTo(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mBasePaddingTop = recyclerView.getPaddingTop();
        ViewParent parent = recyclerView.getParent();
        ViewGroup container;
        if (parent instanceof FrameLayout || parent instanceof RelativeLayout) {
            container = (ViewGroup) parent;
        } else {
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(recyclerView);
            ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
            group.removeView(recyclerView);
            container = new FrameLayout(getContext());
            container.addView(recyclerView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            group.addView(container, index, lp);
        }
        container.addView(this, container.indexOfChild(recyclerView) + 1,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Rows scroll through the padding area once the header has moved away
        recyclerView.setClipToPadding(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                follow();
            }
        });
        recyclerView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                follow();
            }
        });
    }

    /**
     * Places the header just above the first row, or hides it once that row has scrolled away.
     */
    private void follow() {
        RecyclerView rv = mRecyclerView;
        RecyclerView.Adapter adapter = rv.getAdapter();
        float top;
        if (adapter == null || adapter.getItemCount() == 0) {
            top = mBasePaddingTop;
        } else {
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(0);
            if (holder == null || rv.getLayoutManager() == null) {
                setVisibility(INVISIBLE);
                return;
            }
            top = rv.getLayoutManager().getDecoratedTop(holder.itemView) - getHeight();
        }
        setVisibility(VISIBLE);
        setTranslationY(rv.getTop() + top - getTop());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mRecyclerView != null && h != oldh) {
            // Posted to leave the layout pass this is called in
            post(new Runnable() {
                @Override
                public void run() {
                    RecyclerView rv = mRecyclerView;
                    boolean atTop = !rv.canScrollVertically(-1);
                    rv.setPadding(rv.getPaddingLeft(), mBasePaddingTop + getHeight(),
                            rv.getPaddingRight(), rv.getPaddingBottom());
                    // The layout manager keeps its rows where they were; put the first row below
                    // the header again
                    if (atTop) {
                        rv.scrollToPosition(0);
                    }
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mRecyclerView != null) {
            follow();
        }
    }
}
