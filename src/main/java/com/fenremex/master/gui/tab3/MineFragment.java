/*
 * Shows the signed-in user's avatar, name and phone, or a logged-out placeholder, and routes taps
 * to other screens. loadData calls init, which gets the shared managers, builds the image options
 * and loading dialog, registers for login events and fills the header from the current login
 * state. Logout runs on a background thread and returns to a UI-thread handler that clears the
 * header on success. A LoginInfo posted on the login bus refills the header, and onDestroy undoes
 * the registration.
 */
package com.fenremex.master.gui.tab3;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.fenremex.base.control.ImageLoaderManager;
import com.fenremex.base.util.Util;
import com.fenremex.base.view.DialogUtil;
import com.fenremex.master.R;
import com.fenremex.master.control.UserAccountManager;
import com.fenremex.master.gui.account.ChangeDataActivity;
import com.fenremex.master.gui.account.LoginActivity;
import com.fenremex.master.gui.decorate.DecorateActivity;
import com.fenremex.master.gui.main.BaseTabFragment;
import com.fenremex.master.gui.record.ReservationRecordActivity;
import com.fenremex.master.locaEvent.LocalEventBusManager;
import com.fenremex.master.model.BaseResultInfo;
import com.fenremex.master.model.LoginInfo;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.old_fragment_mine)
public class MineFragment extends BaseTabFragment {
    @ViewById
    public TextView exitText, loginText, nameTextView, phoneTextView;
    @ViewById
    public LinearLayout userLayout;
    @ViewById
    public ImageView headImageView;
    public UserAccountManager mAccountManager;
    public ImageLoaderManager mImageLoaderManager;
    private LocalEventBusManager mLocalEventBusManager;
    public DisplayImageOptions options;
    public Dialog mDialog;

    @Override
    protected void loadData() {
        init();
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before loadData ever ran init, when nothing
        // was registered.
        if (mLocalEventBusManager != null)
            mLocalEventBusManager.getLoginEventBus().unregister(this);
        super.onDestroy();
    }

    public void init() {
        mAccountManager = UserAccountManager.getInstance();
        mImageLoaderManager = ImageLoaderManager.getInstance();
        // Avatars are cached in memory and on disk and drawn with rounded corners of radius 100.
        options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
                .displayer(new RoundedBitmapDisplayer(100)).build();
        mDialog = DialogUtil.createLoadingDialog(getActivity());
        mLocalEventBusManager = LocalEventBusManager.getInstance();
        // From here on, LoginInfo events posted on the login bus reach onEventMainThread.
        mLocalEventBusManager.getLoginEventBus().register(this);
        if (UserAccountManager.getInstance().isLogined()) {
            setLoginInfo(UserAccountManager.getInstance().getLoginInfo());
        } else {
            reSetData();
        }
    }

    @Click(R.id.logoutbutton)
    void clickLoginOutButton() {
        mDialog.show();
        doLoginout();
    }

    @Background
    void doLoginout() {
        getLogoutResult(UserAccountManager.getInstance().doLoginOut());
    }

    @UiThread
    void getLogoutResult(BaseResultInfo mBaseResultInfo) {
        // Checked first so a dialog that is already closed is not dismissed again.
        if (mDialog.isShowing())
            mDialog.dismiss();
        if (mBaseResultInfo == null) {
            Util.showToast(getActivity(), "网络异常，退出登录失败");
            return;
        }
        // A non-null result counts as success only when its code equals SUCCESS exactly; otherwise
        // the header is left as it was.
        if (!mBaseResultInfo.getCode().equals("SUCCESS")) {
            Util.showToast(getActivity(), "退出登录失败,错误原因：" + mBaseResultInfo.getMsg());
            return;
        }
        Util.showToast(getActivity(), "退出登录成功");
        reSetData();
    }

    /**
     * EventBus calls this on the main thread for each LoginInfo posted on the login bus this
     * fragment registered with in init.
     */
    public void onEventMainThread(LoginInfo mInfo) {
        setLoginInfo(mInfo);
    }

    public void setLoginInfo(LoginInfo mInfo) {
        userLayout.setVisibility(View.VISIBLE);
        loginText.setVisibility(View.GONE);
        exitText.setVisibility(View.VISIBLE);
        // The visibility switches above happen even when data is null, so the logged-in layout
        // then shows whatever text it already had.
        if (mInfo.getData() != null) {
            // The avatar loads only for a non-empty URL, and clearing the padding undoes the
            // 10-pixel top padding that reSetData gives the placeholder.
            if (mInfo.getData().getHeadimg() != null
                    && !mInfo.getData().getHeadimg().equals("")) {
                mImageLoaderManager.displayImage(mInfo.getData().getHeadimg(), headImageView, options);
                headImageView.setPadding(0, 0, 0, 0);
            }
            nameTextView.setText(mInfo.getData().getName());
            // For example, mobile 123 is shown as +123.
            phoneTextView.setText("+" + mInfo.getData().getMobile());
        }
    }

    public void reSetData() {
        exitText.setVisibility(View.GONE);
        phoneTextView.setText("");
        nameTextView.setText("");
        // Restores the placeholder icon with 10 pixels of top padding, which setLoginInfo clears
        // once a real avatar loads.
        headImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_header));
        headImageView.setPadding(0, 10, 0, 0);
        loginText.setVisibility(View.VISIBLE);
        userLayout.setVisibility(View.GONE);
    }

    /**
     * 设置icon
     */
    @Click(R.id.setLayout)
    void clickSetting() {
        SettingActivity.start(getActivity());
    }

    @Click(R.id.recordLayout)
    void clickAppointment() {
        // Reservation records need a signed-in user; otherwise the login screen opens instead.
        if (mAccountManager.isLogined())
            ReservationRecordActivity.start(getActivity());
        else
            LoginActivity.start(getActivity());
    }

    /**
     * 装修指南
     */
    @Click(R.id.decorateLayout)
    void clickDecorate() {
        DecorateActivity.start(getActivity(), null);
    }

    /**
     * 个人资料
     */
    @Click(R.id.headImageView)
    void clickUserImage() {
        // Same gate as the records entry: profile editing when signed in, login otherwise.
        if (mAccountManager.isLogined())
            ChangeDataActivity.start(getActivity());
        else
            LoginActivity.start(getActivity());
    }

    @Click(R.id.loginText)
    void clickLoginButton() {
        LoginActivity.start(getActivity());
    }

    @Click(R.id.feedbackLayout)
    void clickFeedback() {
        FeedBackActivity.start(getActivity());
    }
}
