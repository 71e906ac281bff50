/*
 * Builds a loading dialog whose whole content is an image playing a loading animation, styled with
 * the library's dialog theme.
 */
package com.fenremex.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.fenremex.base.R;

public class DialogUtil {

    public static Dialog createLoadingDialog(Context context) {

        return new cDialog(context);
    }


    public static class cDialog extends Dialog {

        public cDialog(Context context) {
            this(context, R.style.my_dialog);
        }

        public cDialog(Context context, int theme) {
            super(context, theme);
            image = new ImageView(context);
            image.setImageResource(R.drawable.loading);
            loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
            // The back key cannot dismiss it, so callers must call dismiss.
            setCancelable(false);
            setContentView(image);
        }

        Animation loadingAnimation;
        ImageView image;

        @Override
        public void show() {
            // Restarted on every show, so a reused dialog animates again.
            image.startAnimation(loadingAnimation);
            super.show();
        }
    }
}
