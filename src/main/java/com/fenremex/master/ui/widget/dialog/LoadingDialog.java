/*
 * Shows a modal progress dialog with a spinning wheel and a message line, built from
 * dialog_loading in the private constructor under the alert_dialog style. The setMsg overloads
 * change the message, and dismiss resets it to the loading string so a reused instance starts from
 * the default text.
 */
package com.fenremex.master.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.fenremex.master.R;
import com.fenremex.master.ui.widget.ProgressWheel;

public class LoadingDialog extends Dialog {

    private Context context;
    private TextView msgTextView;
    private ProgressWheel progressWheel;

    public LoadingDialog(Context context) {
        this(context, R.style.alert_dialog);
    }

    private LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        setContentView(R.layout.dialog_loading);
        initViews();
        // The back key can cancel it, but touches outside the window cannot.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }
    private void initViews() {
        progressWheel=(ProgressWheel)findViewById(R.id.dialog_prrogress_wheel);
        msgTextView = (TextView) findViewById(R.id.dialog_msg);
    }
    public void setMsg(String msg) {
        // Null or empty strings are ignored, leaving the previous message shown.
        if (!TextUtils.isEmpty(msg) && msgTextView!=null) {
            msgTextView.setText(msg);
        }
    }

    public void setMsg(int msgId) {
        if(msgTextView!=null){
            msgTextView.setText(msgId);
        }
    }

    @Override
    public void dismiss() {
        if(msgTextView!=null){
            msgTextView.setText(context.getString(R.string.loading));
        }
        super.dismiss();
    }
}
