/*
 * Collects a decoration request of a style, a house type and an optional area, then posts it as an
 * order. onCreate loads both option lists through getDecorateTypeData into data, keyed by the
 * DecorateStyleActivity codes. Tapping a row opens DecorateStyleActivity with its list, and the
 * choice returns through onActivityResult into params. clickSubmit checks both choices and the
 * area, then submitInfo posts the order and on success opens GuessLikeActivity and closes this
 * screen. With an "id" extra the order targets that uid as type "1" and uses the find analytics
 * events; without it the order is type "2".
 */
package com.fenremex.master.ui.activitys.captain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.fenremex.master.R;
import com.fenremex.master.business.manager.CacheManager;
import com.fenremex.master.business.manager.LocationControlManager;
import com.fenremex.master.business.manager.UserAccountManager;
import com.fenremex.master.model.entity.DecorateTypeInfo;
import com.fenremex.master.model.entity.SetImageInfo;
import com.fenremex.master.model.entity.UserInfo;
import com.fenremex.master.support.http.AnalyticsUtil;
import com.fenremex.master.support.http.HttpUtils;
import com.fenremex.master.support.http.ResultCode;
import com.fenremex.master.support.task.AsyncTask;
import com.fenremex.master.support.utils.ACache;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class DecorateActivity extends BaseActivity implements View.OnClickListener {


    @ViewInject(id = R.id.item_style)
    View item_style;
    @ViewInject(id = R.id.item_house)
    View item_house;

    @ViewInject(id = R.id.decorate_area)
    EditText area_et;
    @ViewInject(id = R.id.decorate_style)
    TextView style_tv;
    @ViewInject(id = R.id.decorate_house)
    TextView house_tv;

    @ViewInject(id = R.id.btn_submit)
    Button btn_submit;

    private ACache cache;
    /**
     * Target uid from the "id" extra, or null when opened by startWantDecorate; it picks the order
     * type and the analytics events.
     */
    private String id;

    /**
     * Loaded option lists keyed by CODE_STYLE or CODE_HOUSE; an entry appears only after a
     * successful load.
     */
    private Map<Integer, DecorateTypeInfo> data = new HashMap<Integer, DecorateTypeInfo>();
    /**
     * The user's picks, keyed the same way, filled by onActivityResult and read by clickSubmit.
     */
    private Map<Integer, DecorateTypeInfo.DecorateType> params = new HashMap<Integer, DecorateTypeInfo.DecorateType>();

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_decorate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        id = getIntent().getStringExtra("id");

        btn_submit.setOnClickListener(this);
        item_style.setOnClickListener(this);
        item_house.setOnClickListener(this);

        cache = CacheManager.getInstance().mExternalACache;
        // Both lists load without a dialog so the rows can open at once when tapped later.
        getDecorateTypeData(DecorateStyleActivity.CODE_STYLE, false);
        getDecorateTypeData(DecorateStyleActivity.CODE_HOUSE, false);

        if (id != null)
            MobclickAgent.onEvent(this, "findFitment");
        else
            MobclickAgent.onEvent(this, "fitment");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_style: {
                // If the style list has not loaded, this tap only reloads it with a dialog; the
                // picker opens on a later tap once data holds the list.
                DecorateTypeInfo styleTypeInfo = data.get(DecorateStyleActivity.CODE_STYLE);
                if (styleTypeInfo != null) {
                    String curText = style_tv.getText().toString();
                    DecorateStyleActivity.startForResult(this, DecorateStyleActivity.CODE_STYLE, curText, styleTypeInfo);
                } else
                    getDecorateTypeData(DecorateStyleActivity.CODE_STYLE, true);
                break;
            }
            case R.id.item_house: {
                DecorateTypeInfo houseTypeInfo = data.get(DecorateStyleActivity.CODE_HOUSE);
                if (houseTypeInfo != null) {
                    String curText = house_tv.getText().toString();
                    DecorateStyleActivity.startForResult(this, DecorateStyleActivity.CODE_HOUSE, curText, houseTypeInfo);
                } else
                    getDecorateTypeData(DecorateStyleActivity.CODE_HOUSE, true);
                break;
            }
            case R.id.btn_submit:
                clickSubmit();
                break;
        }
    }

    private void clickSubmit() {

        String areaVal = area_et.getEditableText().toString().trim();

        DecorateTypeInfo.DecorateType style = params.get(DecorateStyleActivity.CODE_STYLE);
        DecorateTypeInfo.DecorateType houseType = params.get(DecorateStyleActivity.CODE_HOUSE);

        // Style is checked before house type, so only the first missing choice is reported.
        if (style == null)
            showToast(getString(R.string.choice_style));
        else if (houseType == null)
            showToast(getString(R.string.choice_house));
        else {
            if (!TextUtils.isEmpty(areaVal)) {
                // Any area starting with 0, such as "0.5" or "05", is rejected; an empty area is
                // sent as "0".
                if (areaVal.startsWith("0") || areaVal.startsWith("0.")) {
                    showToast(getString(R.string.input_areaVal_tip));
                    return;
                }
            } else {
                areaVal = "0";
            }
            UserInfo.User user = UserAccountManager.getUser();
            // The order is sent only with a logged-in user, whose name and mobile go into the
            // request.
            if (user != null)
                submitInfo(user, style.getId(), houseType.getId(), areaVal);
            else
                showToast(getString(R.string.please_login));
            // Analytics and the confirm event are sent once both choices and the area pass,
            // whether or not a user was found.
            AnalyticsUtil.sent(AnalyticsUtil.pageDecorate("1"));
            if (id != null)
                MobclickAgent.onEvent(this, "findFitment_ok");
            else
                MobclickAgent.onEvent(this, "wantfitment_ok");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or a missing type leaves the earlier choice and text unchanged.
        if (resultCode == RESULT_OK) {
            DecorateTypeInfo.DecorateType type = (DecorateTypeInfo.DecorateType) data.getSerializableExtra("type");
            switch (requestCode) {
                case DecorateStyleActivity.CODE_STYLE:
                    if (type != null) {
                        params.put(DecorateStyleActivity.CODE_STYLE, type);
                        style_tv.setText(type.getName());
                    }
                    break;
                case DecorateStyleActivity.CODE_HOUSE:
                    if (type != null) {
                        params.put(DecorateStyleActivity.CODE_HOUSE, type);
                        house_tv.setText(type.getName());
                    }
                    break;
            }
        }

    }

    public void getDecorateTypeData(int type, final boolean isShowDialog) {

        if (isShowDialog)
            showLoadingDialog();

        // curType and fromNetwork live on each task instance, set in the background step and read
        // after it, so the two concurrent list loads don't mix.
        AsyncTask<Integer, Void, DecorateTypeInfo> task = new AsyncTask<Integer, Void, DecorateTypeInfo>() {

            int curType = 0;
            boolean fromNetwork;

            @Override
            protected DecorateTypeInfo doInBackgroundSafely(Integer... integers) throws Exception {

                DecorateTypeInfo cacheObject = null;
                curType = integers[0];
                String url;

                if (DecorateStyleActivity.CODE_STYLE == curType) {
                    url = "http://api.decor-service.example/main/order/selzxStyle";
                } else {
                    url = "http://api.decor-service.example/main/order/selzxType";
                }

                // The cache is read first; only a miss triggers the request, and fromNetwork marks
                // that case.
                cacheObject = (DecorateTypeInfo) cache.getAsObject("DecorateType#" + curType);
                if (cacheObject == null) {
                    fromNetwork = true;
                    String rawJsonString = HttpUtils.doPost(url, null);
                    cacheObject = rawJsonString == null ? null : JSON.parseObject(rawJsonString, DecorateTypeInfo.class);
                }
                return cacheObject;
            }

            @Override
            protected void onPostExecuteSafely(DecorateTypeInfo baseResuInfo, Exception e) throws Exception {
                // The dialog is dismissed whatever the result, matching the show above.
                if (isShowDialog) {
                    dismissLoadingDialog();
                }
                // Only a successful result with data is kept; otherwise data stays empty for this
                // type and the next row tap loads again.
                if (baseResuInfo != null && ResultCode.isSuccess(baseResuInfo.code)
                        && baseResuInfo.getData() != null) {
                    data.put(curType, baseResuInfo);
                    // Only network results are written back with an expiry, so a cache hit is not
                    // rewritten.
                    if (fromNetwork)
                        cache.put("DecorateType#" + curType, baseResuInfo, 604800);

                }
            }
        };
        task.execute(type);
    }

    public void submitInfo(UserInfo.User user, String style, String houseType, String areaVal) {

        showLoadingDialog();

        Map<String, Object> map = new HashMap<String, Object>();
        // uid is null in want mode; orderType "1" marks an order for that uid, "2" one without.
        map.put("uid", id);

        map.put("name", user.name);
        map.put("telephone", user.mobile);
        map.put("orderType", id != null ? "1" : "2");
        map.put("style", style);
        map.put("areaVal", areaVal);
        map.put("houseType", houseType);

        // Province, city and area come from the last values held by LocationControlManager.
        LocationControlManager locationControlManager = LocationControlManager.getInstance();
        map.put("province", locationControlManager.getLastProvince());
        map.put("city", locationControlManager.getLastCity());
        map.put("area", locationControlManager.getLastArea());

        AsyncTask<Map<String, Object>, Void, SetImageInfo> task = new AsyncTask<Map<String, Object>, Void, SetImageInfo>() {
            @Override
            protected SetImageInfo doInBackgroundSafely(Map<String, Object>... maps) throws Exception {
                String rawJsonString = HttpUtils.doPost("https://api.decor-service.example/main/order/v/addBid", maps[0]);
                return rawJsonString == null ? null : JSON.parseObject(rawJsonString, SetImageInfo.class);
            }

            @Override
            protected void onPostExecuteSafely(SetImageInfo baseResuInfo, Exception e) throws Exception {

                dismissLoadingDialog();

                // On success the response goes to GuessLikeActivity and this screen finishes; on
                // failure the server message is shown, or a network error when there was no
                // response.
                if (baseResuInfo != null && ResultCode.isSuccess(baseResuInfo.code)) {
                    GuessLikeActivity.start(DecorateActivity.this, baseResuInfo);
                    finish();
                } else {
                    showToast(baseResuInfo != null ? baseResuInfo.msg : getString(R.string.network_error));
                }
            }
        };

        task.execute(map);
    }

    /**
     * Opens the form without an id, in want mode.
     */
    public static void startWantDecorate(Activity ctx) {
        Intent mIntent = new Intent(ctx, DecorateActivity.class);
        ctx.startActivity(mIntent);
    }

    /**
     * Opens the form with a target uid, in find mode, as CommentListActivity does after the order
     * check.
     */
    public static void startFindDecorate(Activity ctx, String uid) {
        Intent mIntent = new Intent(ctx, DecorateActivity.class);
        mIntent.putExtra("id", uid);
        ctx.startActivity(mIntent);
    }
}
