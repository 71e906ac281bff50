/*
 * Shows a modal loading indicator from the dialog_loading layout, with a message line the caller
 * can change. Callers set the text through either setMsg overload, and dismiss() puts the default
 * loading text back so the next show starts with it.
 */
package com.fenremex.master.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.fenremex.master.R;
import com.fenremex.master.ui.widget.ProgressWheel;

/**
 * Custom Dialog To indicate loading
 * 
 */
public class LoadingDialog extends Dialog {
    private ProgressWheel progressWheel;
    private TextView msgTextView;
    private Context context;

    public LoadingDialog(Context context) {
        this(context, R.style.alert_dialog);
    }

    private LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        setContentView(R.layout.dialog_loading);
        initViews();
        // The back key cancels the dialog, but taps outside it do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

    }

    /**
     * Init view.
     */
    private void initViews() {
        progressWheel = (ProgressWheel) findViewById(R.id.dialog_prrogress_wheel);
        msgTextView = (TextView) findViewById(R.id.dialog_msg);
    }

    public void setMsg(String msg) {
        // Null or empty strings are ignored, so the current text stays in place.
        if (!TextUtils.isEmpty(msg) && msgTextView != null) {
            msgTextView.setText(msg);
        }
    }

    public void setMsg(int msgId  ) {
        if (  msgTextView!=null) {
            msgTextView.setText(msgId);
        }
    }

    @Override
    public void dismiss() {
        if (msgTextView!=null){
            // The text is reset before super.dismiss() so a reused dialog does not show the
            // previous caller's message.
            msgTextView.setText(context.getString(R.string.loading));
        }

        super.dismiss();
    }
}
