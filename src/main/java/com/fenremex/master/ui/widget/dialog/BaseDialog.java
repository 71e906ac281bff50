package com.fenremex.master.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenremex.master.R;

/**
 * Dialog with a title, a body and up to two buttons. The body is a message, or a layout given to
 * setContentView. Parts that are never set stay hidden. A button does not dismiss the dialog by
 * itself; its listener does.
 */
public class BaseDialog extends Dialog {

    private TextView mTitleTv;
    private FrameLayout mBody;
    private TextView mMessageTv;
    private View mButtonBar;
    private Button mButton1;
    private Button mButton2;

    public BaseDialog(Context context) {
        super(context, R.style.alert_dialog);
        super.setContentView(R.layout.base_dialog);
        mTitleTv = (TextView) findViewById(R.id.base_dialog_title_tv);
        mBody = (FrameLayout) findViewById(R.id.base_dialog_body_fl);
        mMessageTv = (TextView) findViewById(R.id.base_dialog_message_tv);
        mButtonBar = findViewById(R.id.base_dialog_button_ll);
        mButton1 = (Button) findViewById(R.id.base_dialog_button1);
        mButton2 = (Button) findViewById(R.id.base_dialog_button2);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mTitleTv.setText(title);
        mTitleTv.setVisibility(View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        mMessageTv.setText(message);
        mMessageTv.setVisibility(View.VISIBLE);
    }

    public void setMessageTextSize(int sp) {
        mMessageTv.setTextSize(sp);
    }

    /**
     * Puts the layout in place of the body; the title and the buttons stay.
     */
    @Override
    public void setContentView(int layoutResID) {
        mBody.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResID, mBody, true);
    }

    public void setButton1(String text, DialogInterface.OnClickListener listener) {
        setButton(mButton1, text, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    public void setButton2(String text, DialogInterface.OnClickListener listener) {
        setButton(mButton2, text, listener, DialogInterface.BUTTON_POSITIVE);
    }

    private void setButton(Button button, String text, final DialogInterface.OnClickListener listener, final int which) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        mButtonBar.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(BaseDialog.this, which);
                }
            }
        });
    }
}
