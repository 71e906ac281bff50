/*
 * Page transformer that shrinks pages as they move away from the centre and hides pages more than
 * one position away.
 */
package com.fenremex.master.ui.widget.pagertransformer;

import android.view.View;

/**
 * ZoomIn .
 */
public class ZoomInTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {

        // Example: positions -0.5, 0.5 and 1.5 all give a scale of 0.5.
        float scale = position < 0 ? position + 1f : Math.abs(1f - position);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setAlpha(position < -1f || position > 1f ? 0f : 1f - (scale - 1f));
    }

}
