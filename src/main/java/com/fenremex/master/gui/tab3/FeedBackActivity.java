/*
 * Lets the user type feedback and submit it, showing a loading dialog while the request runs. The
 * submit click checks the text, shows the dialog and passes the text to a background method. That
 * method's result goes to a UI-thread method, which dismisses the dialog and then either reports
 * the failure or finishes the activity.
 */
package com.fenremex.master.gui.tab3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.fenremex.base.util.Util;
import com.fenremex.base.view.DialogUtil;
import com.fenremex.master.R;
import com.fenremex.master.model.BaseResultInfo;
import com.fenremex.master.net.FeedBackNet;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.old_activity_feedback)
public class FeedBackActivity extends Activity {
    @ViewById(R.id.feedbackEditText)
    public EditText mEditText;
    public Dialog mDialog;

    @AfterViews
    void init() {
        mDialog = DialogUtil.createLoadingDialog(this);
    }

    /**
     * 提交反馈
     */
    @Click(R.id.feedbackButton)
    public void sumbit() {
        // Only an exactly empty string is rejected; text made of spaces alone is still sent.
        if (mEditText.getText().toString().equals("")) {
            Util.showToast(this, "内容不能为空");
            return;
        }
        mDialog.show();
        doSumbit(mEditText.getText().toString());
    }

    @Background
    void doSumbit(String content) {
        getResult(FeedBackNet.doFeedBcak(content));
    }

    @UiThread
    void getResult(BaseResultInfo mBaseResultInfo) {
        mDialog.dismiss();
        // Null is taken as a network error; any code other than exactly SUCCESS shows the server's
        // message and keeps the screen open.
        if (mBaseResultInfo == null) {
            Util.showToast(this, "网络出错，请稍后再试");
            return;
        }
        if (!mBaseResultInfo.getCode().equals("SUCCESS")) {
            Util.showToast(this, "提交失败,错误原因：" + mBaseResultInfo.getMsg());
            return;
        }
        Util.showToast(this, "提交成功");
        finish();
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        // Starts the generated underscore subclass, which inflates the layout and binds the views;
        // the new-task flag lets any context start it.
        intent.setClass(context, FeedBackActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
