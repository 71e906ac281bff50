package com.fenremex.master.ui.widget.pagertransformer;

import android.view.View;

/**
 * Pages fold like an accordion: the leaving page shrinks towards its right edge and the coming
 * page grows from its left edge, so together they always fill the pager.
 */
public class AccordionTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        view.setPivotX(position < 0 ? view.getWidth() : 0f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setScaleX(position < 0 ? 1f + position : 1f - position);
    }
}
