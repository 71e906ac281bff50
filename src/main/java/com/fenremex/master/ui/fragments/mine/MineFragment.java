package com.fenremex.master.ui.fragments.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.litesuits.android.async.AsyncTask;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.fenremex.master.R;
import com.fenremex.master.app.config.AppProperty;
import com.fenremex.master.business.action.ApiAction;
import com.fenremex.master.business.common.event.MessageReadEvent;
import com.fenremex.master.business.common.event.NetStateEvent;
import com.fenremex.master.business.common.event.NewVersionEvent;
import com.fenremex.master.business.manager.EventBusManager;
import com.fenremex.master.business.manager.UserAccountManager;
import com.fenremex.master.business.manager.VersionManager;
import com.fenremex.master.model.entity.NoReadMessageCountInfo;
import com.fenremex.master.model.entity.UserInfo;
import com.fenremex.master.receiver.NetStateReceiver;
import com.fenremex.master.support.utils.ImageLoaderUtil;
import com.fenremex.master.support.utils.Log;
import com.fenremex.master.support.utils.StringUtil;
import com.fenremex.master.support.utils.SystemUtility;
import com.fenremex.master.support.utils.inject.InjectUtility;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.account.Login_RegisterActivity;
import com.fenremex.master.ui.activitys.account.UserInfoSettingActivity;
import com.fenremex.master.ui.activitys.captain.DecorateActivity;
import com.fenremex.master.ui.activitys.captain.ValidateOrderUtil;
import com.fenremex.master.ui.activitys.common.WebViewActivity;
import com.fenremex.master.ui.activitys.mine.AppointmentRcordActivity;
import com.fenremex.master.ui.activitys.mine.CaptainEnterActivity;
import com.fenremex.master.ui.activitys.mine.FeedBackActivity;
import com.fenremex.master.ui.activitys.mine.InviteActivity;
import com.fenremex.master.ui.activitys.mine.MyCollectActivity;
import com.fenremex.master.ui.activitys.mine.SettingActivity;
import com.fenremex.master.ui.activitys.mine.SystemMessageActivity;
import com.fenremex.master.ui.fragments.base.ABaseFragment;
import com.fenremex.master.ui.widget.TitleBarLayout;
import com.fenremex.master.ui.widget.pulltozoom.PullToZoomScrollViewEx;

public class MineFragment extends ABaseFragment implements View.OnClickListener {

    @ViewInject(id = R.id.fragment_mine_title_bar)
    private TitleBarLayout mTitleBar;

    @ViewInject(id = R.id.fragment_mine_scroll_view)
    private PullToZoomScrollViewEx scrollViewEx;

    /**
     * 个人头像
     */
    @ViewInject(id = R.id.fragment_mine_head_iv)
    private ImageView mHeadIconIv;

    @ViewInject(id = R.id.fragment_mine_faver)
    private View mFraverView;

    @ViewInject(id = R.id.fragment_mine_coupons)
    private View mCouponsView;


    @ViewInject(id = R.id.fragment_mine_renovated)
    private View mRenovatedView;

    @ViewInject(id = R.id.fragment_mine_appointment)
    private View mppointmentView;

    @ViewInject(id = R.id.fragment_mine_settled)
    private View mSttledView;


    @ViewInject(id = R.id.fragment_mine_invitation)
    private View mInvitationView;

    @ViewInject(id = R.id.fragment_mine_feedback)
    private View mFeedbackView;

    @ViewInject(id = R.id.fragment_mine_praise)
    private View mPraiseView;


    @ViewInject(id = R.id.fragment_mine_set)
    private View mSettingView;

    @ViewInject(id = R.id.fragment_mine_name_tv)
    private TextView mNameOrStateTv;

    @ViewInject(id = R.id.activity_mine_vsersion_tip_iv)
    private ImageView mNewImageView;


    private UserAccountManager userAccountManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusManager.getInstance().getGlobaEventBus().register(this);
        EventBusManager.getInstance().getCommonEventBus().register(this);
    }


    @Override
    protected View initRootView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_mine, null);
    }

    @Override
    protected void afterView(View view, Bundle savedInstanceState) {

        scrollViewEx.setZoomView(View.inflate(mContext, R.layout.layout_profile_zoom_view, null));

        View headerView = View.inflate(mContext, R.layout.layout_mine_header, null);
        View contentView = View.inflate(mContext, R.layout.layout_mine_content_view, null);

        InjectUtility.initInjectedView(this,headerView);
        InjectUtility.initInjectedView(this,contentView);

        scrollViewEx.setHeaderView(headerView);
        scrollViewEx.setScrollContentView(contentView);


        userAccountManager = UserAccountManager.getInstance();
        setData();
        initEvent();
        checkVersion();

    }

    private void checkVersion() {
        if (VersionManager.getInstance().hasNewVersion(mActivity)) {
            mNewImageView.setVisibility(View.VISIBLE);
        } else {
            mNewImageView.setVisibility(View.INVISIBLE);
        }

    }

    private void setData() {
        if (userAccountManager.isLogined()) {
            setLoginData();
            checkMessage();
        } else {
            setNoLoginData();

        }
    }

    private void setLoginData() {
        UserInfo userInfo = userAccountManager.getUserInfo();
        if (userInfo == null || userInfo.data == null) {
            userAccountManager.saveLoginOutInfo();
            setNoLoginData();
            return;
        }

        UserInfo.User data = userInfo.data;
        loadUserIcon(data.headImg);

        mNameOrStateTv.setText(data.name);

    }


    private boolean loadUserIconSuccess;

    private void loadUserIcon(String icon) {
        Log.e(this, "url = " + icon);
        if (icon != null && StringUtil.isUrl(icon)) {
            ImageLoaderUtil.displayImage(icon, mHeadIconIv, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    loadUserIconSuccess = false;

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    ((ImageView) view).setImageBitmap(bitmap);
                    loadUserIconSuccess = true;
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    loadUserIconSuccess = false;

                }
            });

        }
    }

    private void setNoLoginData() {
        mNameOrStateTv.setText(R.string.click_login);
        mHeadIconIv.setImageResource(R.mipmap.icon_defualt_head);

        mTitleBar.hideRedDot();
    }


    /**
     * 初始化事件
     */
    private void initEvent() {
        mFraverView.setOnClickListener(this);
        mCouponsView.setOnClickListener(this);
        mppointmentView.setOnClickListener(this);
        mRenovatedView.setOnClickListener(this);
        mSttledView.setOnClickListener(this);
        mInvitationView.setOnClickListener(this);
        mFeedbackView.setOnClickListener(this);
        mPraiseView.setOnClickListener(this);
        mSettingView.setOnClickListener(this);
        mHeadIconIv.setOnClickListener(this);
        mNameOrStateTv.setOnClickListener(this);

        mTitleBar.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userAccountManager.isLogined()) {
                    startActivity(mActivity.getLaunchIntent(SystemMessageActivity.class));
                } else {
                    mActivity.startActivity(mActivity.getLaunchIntent(Login_RegisterActivity.class));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.fragment_mine_faver://我的关注
                if (userAccountManager.isLogined()) {
                    startActivity(mActivity.getLaunchIntent(MyCollectActivity.class));
                } else {
                    mActivity.startActivity(mActivity.getLaunchIntent(Login_RegisterActivity.class));
                }
                break;

            case R.id.fragment_mine_coupons://我的优惠券
                if (userAccountManager.isLogined()) {
                    String sid = UserAccountManager.getSid();
                    Intent intent = new Intent(getActivity(), com.fenremex.master.ui.activitys.common.WebViewActivity.class);
                    intent.putExtra("Title", "我的优惠券");
                    intent.putExtra("Url", "https://203.0.113.1:7085/selMycouPon!selMycouPon.action" +
                            "?sid=" + sid
                            + "&deviceId=" + AppProperty.getUUID()
                    );
                    startActivity(intent);
                } else {
                    mActivity.startActivity(mActivity.getLaunchIntent(Login_RegisterActivity.class));
                }
                break;


            case R.id.fragment_mine_appointment:
                if (userAccountManager.isLogined()) {
                    mActivity.startActivity(mActivity.getLaunchIntent(AppointmentRcordActivity.class));
                } else {
                    mActivity.startActivity(mActivity.getLaunchIntent(Login_RegisterActivity.class));
                }
                MobclickAgent.onEvent(mActivity, "appointment");
                break;

            case R.id.fragment_mine_renovated:
                if (userAccountManager.isLogined()) {
                    validateOrder();
                } else {
                    mActivity.startActivity(mActivity.getLaunchIntent(Login_RegisterActivity.class));
                }
                break;

            case R.id.fragment_mine_settled:
                if (userAccountManager.isLogined()) {
                    CaptainEnterActivity.start(mActivity);
                } else {
                    mActivity.startActivity(mActivity.getLaunchIntent(Login_RegisterActivity.class));
                }
                break;



            case R.id.fragment_mine_invitation:
                if (userAccountManager.isLogined()) {
                    InviteActivity.start(mActivity);
                } else {
                    mActivity.startActivity(mActivity.getLaunchIntent(Login_RegisterActivity.class));
                }
                break;

            case R.id.fragment_mine_feedback://意见反馈
                FeedBackActivity.start(mActivity);
                MobclickAgent.onEvent(mActivity, "feedback");
                break;
            case R.id.fragment_mine_praise://赞一下
                openMarket();
                break;
            case R.id.fragment_mine_set://设置
                startActivity(mActivity.getLaunchIntent(SettingActivity.class));
                MobclickAgent.onEvent(mActivity, "register");
                break;
            case R.id.fragment_mine_head_iv:
            case R.id.fragment_mine_name_tv:
                showMyInfo();
                MobclickAgent.onEvent(mActivity, "modifyInformation");
                break;
            default:
                break;
        }
    }

    private void validateOrder() {
        showLoadingDialog();
        ValidateOrderUtil.validate("", new ValidateOrderUtil.ValidateResult() {
            @Override
            public void onValidate(boolean success, String msg) {
                dismissLoadingDialog();
                if (success) {
                    DecorateActivity.startWantDecorate(mActivity);
                } else  {
                    showToast(msg);
                }
            }
        });
    }

    /**
     * 到应用市场点赞
     */
    private void openMarket() {
        Uri uri = Uri.parse("market://details?id=" + SystemUtility.getPackage(mActivity));
        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
        goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(goMarket);
        } catch (Exception e) {
        }
    }

    /**
     * 打开用户资料界面
     */
    private void showMyInfo() {
        if (!userAccountManager.isLogined()) {
            mActivity.startActivity(mActivity.getLaunchIntent(Login_RegisterActivity.class));
        } else {
            mActivity.startActivity(mActivity.getLaunchIntent(UserInfoSettingActivity.class));
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.getInstance().getGlobaEventBus().unregister(this);
        EventBusManager.getInstance().getCommonEventBus().unregister(this);
    }


    public void onEventMainThread(UserInfo userInfo) {
        setData();
    }

    private AsyncTask checkTask;

    private void checkMessage() {

        cancelTask(checkTask);
        checkTask = new com.fenremex.master.support.task.AsyncTask<Void, Void, NoReadMessageCountInfo>() {
            @Override
            protected NoReadMessageCountInfo doInBackgroundSafely(Void... params) throws Exception {
                return ApiAction.getNoReadMessageCount();
            }

            @Override
            protected void onPostExecuteSafely(NoReadMessageCountInfo result, Exception e) throws Exception {
                super.onPostExecuteSafely(result, e);
                if (result == null || TextUtils.isEmpty(result.data)) {
                    return;
                }
                try {
                    int count = Integer.parseInt(result.data);
                    if (count > 0) {
                        mTitleBar.showRedDot();
                    } else {
                        mTitleBar.hideRedDot();
                    }
                } catch (NumberFormatException e2) {
                }
            }

        }.execute();
    }


    public void onEventMainThread(NetStateEvent event) {
        if (event.state != NetStateReceiver.STATUS_ERROR) {
            Log.e(this, "loadUserIconSuccess = " + loadUserIconSuccess);
            if (!loadUserIconSuccess && userAccountManager.isLogined()
                    && userAccountManager.getUserInfo() != null
                    && userAccountManager.getUserInfo().data != null) {

                mHeadIconIv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadUserIcon(userAccountManager.getUserInfo().data.headImg);
                        Log.e(this, "loadUserIconSuccess = " + loadUserIconSuccess
                                + "     loadUserIcon(userAccountManager.getUserInfo().data.headImg);");
                    }
                }, 1000L);
            }
        }

    }

    public void onEventMainThread(NewVersionEvent event) {
        checkVersion();
    }

    public void onEventMainThread(MessageReadEvent event) {
        if (mTitleBar != null) {
            if (event.hasNoRead) {
                mTitleBar.showRedDot();
            } else {
                mTitleBar.hideRedDot();
                checkMessage();
            }
        }
    }
}
