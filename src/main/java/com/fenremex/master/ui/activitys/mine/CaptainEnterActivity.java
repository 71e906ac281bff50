/*
 * Gives two entry points, recommend and enter, each of which opens RecWebActivity with a title, a
 * page address carrying the current user's uid, and the uid as a separate extra. start launches
 * this screen from another activity. startWebViewActivity builds a WebViewActivity launch whose
 * address carries a session id and the device UUID.
 */
package com.fenremex.master.ui.activitys.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenremex.master.R;
import com.fenremex.master.app.config.AppProperty;
import com.fenremex.master.business.manager.UserAccountManager;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.base.BaseActivity;
import com.fenremex.master.ui.activitys.common.WebViewActivity;

/**
 *         船长入驻
 */
public class CaptainEnterActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(id = R.id.enter_want_recommend)
    TextView enter_want_recommend;
    @ViewInject(id = R.id.enter_want_enter)
    TextView enter_want_enter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enter_want_recommend.setOnClickListener(this);
        enter_want_enter.setOnClickListener(this);

    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_captain_enter;
    }

    @Override
    public void onClick(View v) {
        // The uid is read when the button is clicked, so it matches the account that is logged in
        // at that moment.
        String uid= UserAccountManager.getUser().uid;
        Intent intent = new Intent(this,RecWebActivity.class);
        // Only the two entry ids start an activity; a click from any other view builds the intent
        // but never launches it.
        switch (v.getId()) {
            case R.id.enter_want_recommend:
                intent.putExtra("Title", "我要推荐");
                intent.putExtra("Url","http://203.0.113.10:7085/selRecommendList!selRecommendList.action?uid="+uid);
                intent.putExtra("uid", uid);
                startActivity(intent);
                break;
            case R.id.enter_want_enter:
                intent.putExtra("Title", "我要入驻");
                intent.putExtra("Url","http://203.0.113.10:7085/downLoad!downLoad.action?uid="+uid);
                intent.putExtra("uid", uid);
                startActivity(intent);
                break;
        }


    }

    public static void start(Activity ctx) {
        Intent mIntent = new Intent(ctx, CaptainEnterActivity.class);
        ctx.startActivity(mIntent);
    }
      /**
       * The address query passes sid along with AppProperty.getUUID() as deviceId; the intent
       * comes from BaseActivity.getLaunchIntent.
       */
      private void startWebViewActivity(String title, String sid) {
        Intent intent = getLaunchIntent(WebViewActivity.class);
        intent.putExtra("Title", title);
        intent.putExtra("Url", "http://203.0.113.10:7085/index!index.action?sid=" + sid + "&deviceId=" + AppProperty.getUUID());
        startActivity(intent);
    }


}
