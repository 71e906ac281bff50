/*
 * Draws the pull-to-refresh header for the cube ptr library as an icon with a text label, centred
 * across the screen width. The library's callbacks set a state code and request a redraw. onDraw
 * picks the bitmap and label from that state. While refreshing, onDraw alternates two frames and
 * schedules its own next redraw, which gives a simple animation. Position changes switch between
 * the pull hint and the release hint when the drag crosses the refresh offset under touch.
 */
package com.fenremex.master.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.fenremex.master.R;
import com.fenremex.master.support.utils.SystemUtility;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class CustomPtrHeader extends View implements PtrUIHandler {

    /**
     * State codes used by onDraw. RELEASE shows the completion text, and PULL_TO_REFRESH shows the
     * release hint.
     */
    private final int REFRESING = 2;
    private final int RELEASE = 3;
    private final int PULL = 1;
    private final int PULL_TO_REFRESH = 4;

    private Bitmap pullingBitmap;
    private Bitmap refresh_1;
    private Bitmap refresh_2;
    private Paint mTextPaint;
    private int height;
    private int width;
    private int state = PULL;
    private int padding;
    private int textMargin;
    private String pull = "下拉刷新";
    private String refresh = "正在刷新";
    private String complete = "刷新完成";
    private String pullToRefresh = "释放刷新";
    /**
     * Flipped on each draw while refreshing, to choose which of the two refresh frames appears.
     */
    private boolean drawSecondFrame;
    public CustomPtrHeader(Context context) {
        this(context, null);
    }

    public CustomPtrHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomPtrHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Converts 15 dp of vertical padding and a 5 dp gap between icon and text into pixels for
        // this display.
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
        textMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
        pullingBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.pulling);
        refresh_1 = BitmapFactory.decodeResource(context.getResources(), R.mipmap.refresh_1);
        refresh_2 = BitmapFactory.decodeResource(context.getResources(), R.mipmap.refresh_2);
        mTextPaint = new Paint();
        mTextPaint.setColor(context.getResources().getColor(R.color.pull_text));
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics()));
        rect = new Rect();
        // Centring uses the screen width, not the measured width, so the header is expected to
        // span the full screen.
        width = SystemUtility.getScreenWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the pulling icon plus padding above and below. For example, a 60 px icon with
        // 45 px padding gives 150.
        height = pullingBitmap.getHeight() + 2 * padding;
        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * Reused for each text measurement so that onDraw does not allocate.
     */
    Rect rect;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == PULL) {
            getTextBound(pull, rect);
            canvas.drawBitmap(pullingBitmap, getBitmapLeft(pullingBitmap, rect), getBitmapTop(pullingBitmap), null);
            // The text starts right after the icon and the gap. Its baseline sits half the text
            // height below the vertical centre, which roughly centres the glyphs.
            canvas.drawText(pull, getBitmapLeft(pullingBitmap, rect) + pullingBitmap.getWidth() + textMargin, height / 2
                    + (rect.height()) / 2, mTextPaint);
        } else if (state == REFRESING) {
            getTextBound(refresh, rect);
            canvas.drawText(refresh, getBitmapLeft(refresh_1, rect) + refresh_1.getWidth() + textMargin, height / 2
                    + (rect.height()) / 2, mTextPaint);
            // 两张图片交替绘制形成刷新动画
            if (drawSecondFrame) {
                drawSecondFrame = false;
                canvas.drawBitmap(refresh_2, getBitmapLeft(refresh_2, rect), getBitmapTop(refresh_2), null);
            } else {
                canvas.drawBitmap(refresh_1, getBitmapLeft(refresh_1, rect), getBitmapTop(refresh_1), null);
                drawSecondFrame = true;
            }
            // Schedules the next frame 300 ms ahead. Once the state leaves REFRESING, the next
            // draw does not schedule another, so the loop stops by itself.
            postInvalidateDelayed(300);
        } else if (state == RELEASE) {
            getTextBound(complete, rect);
            canvas.drawBitmap(pullingBitmap, getBitmapLeft(pullingBitmap, rect), getBitmapTop(pullingBitmap), null);
            canvas.drawText(complete, getBitmapLeft(pullingBitmap, rect) + pullingBitmap.getWidth() + textMargin, height / 2
                    + (rect.height()) / 2, mTextPaint);
        } else if (state == PULL_TO_REFRESH) {
            getTextBound(pullToRefresh, rect);
            canvas.drawBitmap(pullingBitmap, getBitmapLeft(pullingBitmap, rect), getBitmapTop(pullingBitmap), null);
            canvas.drawText(pullToRefresh, getBitmapLeft(pullingBitmap, rect) + pullingBitmap.getWidth() + textMargin, height / 2
                    + (rect.height()) / 2, mTextPaint);
        }
    }

    private void getTextBound(String text, Rect rect) {
        mTextPaint.getTextBounds(text, 0, text.length(), rect);
    }

    private int getBitmapLeft(Bitmap b, Rect rect) {
        // Centres the icon, gap and text as one group. For example, width 1080, icon 60, gap 15
        // and text 200 give 540 - 275 / 2 = 403.
        return width / 2 - ((b.getWidth() + textMargin + rect.width()) / 2);
    }

    private int getBitmapTop(Bitmap b) {
        // Centres the bitmap vertically within the measured header height.
        return height / 2 - (b.getHeight() / 2);
    }

    @Override
    public void onUIReset(PtrFrameLayout ptrFrameLayout) {
        state = PULL;
        invalidate();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout ptrFrameLayout) {
        state = PULL;
        invalidate();
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        state = REFRESING;
        invalidate();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout ptrFrameLayout) {
        state = RELEASE;
        invalidate();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // Acts only on the move that crosses the refresh offset, and only while touched in the
        // prepare status. Moving back above it shows the pull hint again, and moving below it
        // shows the release hint.
        int mOffsetToRefresh = frame.getOffsetToRefresh();
        int currentPos = ptrIndicator.getCurrentPosY();
        int lastPos = ptrIndicator.getLastPosY();
        if (currentPos < mOffsetToRefresh && lastPos >= mOffsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                crossRotateLineFromBottomUnderTouch(frame);
            }
        } else if (currentPos > mOffsetToRefresh && lastPos <= mOffsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                crossRotateLineFromTopUnderTouch(frame);
            }
        }
    }

    private void crossRotateLineFromTopUnderTouch(PtrFrameLayout frame) {
        // In pull-to-refresh mode the refresh starts without a release, so the release hint is not
        // shown.
        if (!frame.isPullToRefresh()) {
            state = PULL_TO_REFRESH;
            invalidate();
        }
    }

    private void crossRotateLineFromBottomUnderTouch(PtrFrameLayout frame) {
        state = PULL;
        invalidate();
    }
}
