/*
 * Page transformer that holds incoming pages in place while the current page slides away.
 */
package com.fenremex.master.common.widget.pagertransformer;

import android.view.View;

import com.fenremex.master.ui.widget.pagertransformer.ABaseTransformer;
import com.nineoldandroids.view.ViewHelper;

/**
 * Stack PageTransformer
 */
public class StackTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        // Example: with width 1000 and position 0.5 this gives -500, which cancels ViewPager's own
        // offset.
        ViewHelper.setTranslationX(view, position < 0 ? 0f : -view.getWidth() * position);
    }
}
