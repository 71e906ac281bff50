/*
 * Collects feedback text plus an optional contact, which may be a phone number or an email, and
 * shows a live character count. onClick validates the input, then sentFeedback shows a loading
 * dialog and posts the fields with HttpUtils on a background task. The JSON reply is parsed into
 * BaseResuInfo and its outcome is shown as a toast.
 */
package com.fenremex.master.ui.activitys.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenremex.master.R;
import com.fenremex.master.model.entity.BaseResuInfo;
import com.fenremex.master.support.http.HttpUtils;
import com.fenremex.master.support.http.ResultCode;
import com.fenremex.master.support.task.AsyncTask;
import com.fenremex.master.support.utils.StringUtil;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 *         意见反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    @ViewInject(id = R.id.feedback_content)
    EditText feedback_content;
    @ViewInject(id = R.id.feedback_user_phone)
    EditText feedback_phone;
    @ViewInject(id = R.id.feedback_sent_btn)
    Button sent_btn;
    @ViewInject(id = R.id.feedback_input_count)
    TextView input_count;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sent_btn.setOnClickListener(this);
        feedback_content.addTextChangedListener(this);


    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_feedback;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String content = s.toString();
        // The counter shows the current length against 200, e.g. 37 characters becomes "37/200".
        input_count.setText(content.length() + "/200");


    }

    @Override
    public void onClick(View v) {
        // The content is not trimmed, so text made only of spaces passes the empty check, while
        // the contact is trimmed.
        String content = feedback_content.getEditableText().toString();
        String phone = feedback_phone.getEditableText().toString().trim();

        if (TextUtils.isEmpty(content)) {
            showToast("请输入内容");
        } else {
            // The contact is optional: when it is empty the format check is skipped and an empty
            // string is sent; when it is filled it must pass either StringUtil.isMobile or
            // isEmail.
            if (!TextUtils.isEmpty(phone)) {
                boolean isPhone = StringUtil.isMobile(phone);
                boolean isEmail = StringUtil.isEmail(phone);
                if (!isPhone && !isEmail) {
                    showToast("联系方式格式有误");
                } else {
                    showToast("反馈");
                    sentFeedback(content, phone);
                }
            } else {
                sentFeedback(content, phone);
            }

        }
    }

    public void sentFeedback(String content, String email) {
        showLoadingDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("content", content);
        // The contact is sent under the "email" key whether it is a phone number or an email
        // address.
        params.put("email", email);
        AsyncTask<Map<String, Object>, Void, BaseResuInfo> task = new AsyncTask<Map<String, Object>, Void, BaseResuInfo>() {
            @Override
            protected BaseResuInfo doInBackgroundSafely(Map<String, Object>... params) throws Exception {
                String rawJsonString = HttpUtils.doPost("http://service.example/main/user/feedback", params[0]);
                // A null response body becomes a null result, which onPostExecuteSafely reports as
                // a network error.
                return rawJsonString == null ? null : JSON.parseObject(rawJsonString, BaseResuInfo.class);
            }


            @Override
            protected void onPostExecuteSafely(BaseResuInfo baseResuInfo, Exception e) throws Exception {
                dismissLoadingDialog();

                // Success follows ResultCode.isSuccess. An exception or a missing result shows a
                // network error, and any other failure shows the server's msg.
                if (baseResuInfo != null && ResultCode.isSuccess(baseResuInfo.code)) {
                    showToast("反馈成功");
                } else {
                    if (e != null || baseResuInfo == null) {
                        showToast("网络异常");
                    } else {
                        showToast(baseResuInfo.msg);
                    }
                }
            }


        };
        // The map is passed as the single varargs element, which doInBackgroundSafely reads as
        // params[0].
        task.execute(params);
    }

    public static void start(Activity ctx) {
        Intent mIntent = new Intent(ctx, FeedBackActivity.class);
        ctx.startActivity(mIntent);
    }
}
