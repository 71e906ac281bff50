package com.fenremex.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenremex.base.R;

/**
 * Message dialog: a title, a text (or a layout of the caller's) and OK / Cancel buttons. A button
 * is shown once it is set; a null listener just dismisses the dialog.
 */
public class MyDialog extends Dialog {

    private TextView titleText;
    private TextView contentText;
    private ViewGroup contentLayout;
    private TextView okButton;
    private TextView cancelButton;

    public MyDialog(Context context) {
        super(context, R.style.my_dialog);
        setContentView(R.layout.base_layout_my_dialog);
        titleText = (TextView) findViewById(R.id.myDialogTitle);
        contentLayout = (ViewGroup) findViewById(R.id.myDialogContent);
        contentText = (TextView) findViewById(R.id.myDialogText);
        okButton = (TextView) findViewById(R.id.myDialogOk);
        cancelButton = (TextView) findViewById(R.id.myDialogCancel);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
    }

    public void setContentText(String text) {
        contentText.setText(text);
    }

    /** Puts the layout into the body in place of the text. */
    public void setContent(int layoutRes) {
        contentLayout.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, contentLayout, true);
    }

    public void setOk(String text, View.OnClickListener listener) {
        setButton(okButton, text, listener);
    }

    public void setCancel(String text, View.OnClickListener listener) {
        setButton(cancelButton, text, listener);
    }

    private void setButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
    }
}
