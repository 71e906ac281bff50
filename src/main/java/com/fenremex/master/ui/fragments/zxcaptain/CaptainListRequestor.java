/*
 * Fetches one page of the master list through a cached background task and turns the outcome into
 * LoadDataCallback calls. loadList builds the request map, cancels any earlier task that is still
 * running, and starts a CacheAsyncTask keyed by offset, city and sort code. The task posts the map
 * and parses the JSON reply into a MasterList. On completion a non-null callback gets onFinish
 * first, then exactly one of onEmpty, onSuccess or onError.
 */
package com.fenremex.master.ui.fragments.zxcaptain;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.litesuits.android.async.AsyncTask;
import com.fenremex.master.model.entity.MasterInfo;
import com.fenremex.master.model.entity.MasterList;
import com.fenremex.master.support.http.HttpUtils;
import com.fenremex.master.support.http.LoadDataCallback;
import com.fenremex.master.support.http.ResultCode;
import com.fenremex.master.support.task.CacheAsyncTask;
import com.fenremex.master.support.utils.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaptainListRequestor {

    private Context ctx;

    /**
     * Sent as pageSize; it stays 20 unless setPageSize changes it.
     */
    private int pageSize = 20;

    /**
     * Cache lifetime passed to CacheAsyncTask; CaptainFragment lowers it to 3.
     */
    private int cacheTime = 20;

    private CacheAsyncTask<Map<String, Object>, Void, MasterList> task;

    /**
     * May be null, and every call on it is guarded.
     */
    LoadDataCallback callback;

    public CaptainListRequestor(Context context, LoadDataCallback callback) {
        this.ctx = context;
        this.callback = callback;
    }

    public void setCacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
    }

    public void setPageSize(int size) {
        pageSize = size;
    }

    public void loadList(int index, String city, String mParams) {
        Map<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("pageIndex", index);
        requestParams.put("pageSize", pageSize);
        requestParams.put("city", city);
        requestParams.put("params", mParams);

        // Only one request runs at a time: a new refresh or page request cancels the one still
        // running.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
        // The key joins offset, city and sort code with no separator, so each combination is
        // cached separately: offset 20, a null city and "k1" give "MasterList#20nullk1".
        String key = "MasterList#" + index + city + mParams;
        Log.d("MasterList", "CachedTask key" + key);
        task = new CacheAsyncTask<Map<String, Object>, Void, MasterList>(ctx, key, cacheTime) {

            @Override
            protected MasterList doConnectNetwork(Map<String, Object>... params) throws Exception {
                String rawJsonString = HttpUtils.doPost("http://api.example/main/shifu/shifulist", params[0]);
                // A null reply yields a null MasterList, which ends in onError.
                return rawJsonString == null ? null : JSON.parseObject(rawJsonString, MasterList.class);
            }

            @Override
            protected void onPostExecuteSafely(MasterList responseData, Exception exception) throws Exception {

                if (callback != null) {
                    callback.onFinish();
                }

                // Success needs no exception, a parsed body and a success result code; anything
                // else goes to onError.
                if (exception == null && responseData != null && ResultCode.isSuccess(responseData.code)) {

                    List<MasterInfo> datas = responseData.getData();
                    // An empty data list leads to onEmpty rather than onSuccess, so callers handle
                    // the no-results case on its own.
                    if (datas.isEmpty()) {

                        if (callback != null) {
                            callback.onEmpty();
                        }

                        Log.d("MasterList", "onEmpty");

                    } else {

                        if (callback != null) {
                            callback.onSuccess(responseData);
                        }
                        Log.d("MasterList", "onSuccess");
                    }
                } else {

                    if (callback != null) {
                        // No error code or message is supplied, and the exception is null when the
                        // reply was parsed but its result code failed.
                        callback.onError("", "", exception);
                    }

                    Log.d("MasterList", "onError");

                }

            }
        };
        task.execute(requestParams);
    }


}
