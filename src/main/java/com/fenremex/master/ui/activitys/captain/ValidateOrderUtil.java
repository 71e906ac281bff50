/*
 * Asks the server in the background whether an order may be placed for a given uid and reports the
 * outcome once through a callback.
 */
package com.fenremex.master.ui.activitys.captain;

import com.alibaba.fastjson.JSON;
import com.fenremex.master.model.entity.BaseResuInfo;
import com.fenremex.master.model.entity.CommentDetails;
import com.fenremex.master.support.http.HttpUtils;
import com.fenremex.master.support.http.ResultCode;
import com.fenremex.master.support.task.AsyncTask;

import java.util.HashMap;
import java.util.Map;

public class ValidateOrderUtil {

    public static void validate(final String uid, final ValidateResult mValidateResult) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        AsyncTask<Map<String, Object>, Void, BaseResuInfo> task = new AsyncTask<Map<String, Object>, Void, BaseResuInfo>() {
            @Override
            protected BaseResuInfo doInBackgroundSafely(Map<String, Object>... params) throws Exception {
                String rawJsonString = HttpUtils.doPost("http://server.example/main/order/v/validateOrder", params[0]);
                // The reply is parsed as CommentDetails and then read only through the
                // BaseResuInfo fields code and msg.
                return rawJsonString == null ? null : JSON.parseObject(rawJsonString, CommentDetails.class);
            }

            @Override
            protected void onPostExecuteSafely(BaseResuInfo baseResuInfo, Exception e) throws Exception {
                // There are three outcomes: a success code gives true with an empty message, any
                // other code gives false with the server's msg, and an exception or an empty reply
                // gives false with a fixed message. A null callback is skipped in each case.
                if (baseResuInfo != null && e == null) {
                    if (ResultCode.isSuccess(baseResuInfo.code)) {
                        if (mValidateResult != null) {
                            mValidateResult.onValidate(true, "");
                        }
                    } else {
                        if (mValidateResult != null) {
                            mValidateResult.onValidate(false, baseResuInfo.msg);
                        }
                    }
                } else {
                    if (mValidateResult != null) {
                        mValidateResult.onValidate(false, "网络异常");
                    }
                }
            }
        };
        // The task is not kept anywhere, so callers cannot cancel it.
        task.execute(params);
    }

    public interface ValidateResult {
        void onValidate(boolean isSuccess, String msg);
    }
}
