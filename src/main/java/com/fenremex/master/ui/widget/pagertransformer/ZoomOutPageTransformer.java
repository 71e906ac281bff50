/*
 * Shrinks pages to no less than 85% as they move off centre and fades them to half opacity. It
 * also shifts them towards the centre by their shrunk margin, and hides pages more than one width
 * away.
 */
package com.fenremex.master.ui.widget.pagertransformer;

import android.view.View;

/**
 * Pages shrink and fade as they move away from the centre, and are drawn closer together.
 */
public class ZoomOutPageTransformer extends ABaseTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    protected void onTransform(View view, float position) {
        if (position < -1f || position > 1f) {
            view.setAlpha(0f);
            return;
        }
        float scale = Math.max(MIN_SCALE, 1f - Math.abs(position));
        float vertMargin = view.getHeight() * (1f - scale) / 2f;
        float horzMargin = view.getWidth() * (1f - scale) / 2f;
        if (position < 0) {
            view.setTranslationX(horzMargin - vertMargin / 2f);
        } else {
            view.setTranslationX(-horzMargin + vertMargin / 2f);
        }
        view.setScaleX(scale);
        view.setScaleY(scale);
        // Example: position 0.1 gives scale 0.9 and alpha 0.5 + 0.05 / 0.15 * 0.5 ≈ 0.67.
        view.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1f - MIN_SCALE) * (1f - MIN_ALPHA));
    }
}
