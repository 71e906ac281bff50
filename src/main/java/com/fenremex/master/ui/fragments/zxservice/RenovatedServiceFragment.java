/*
 * Renders the renovation-service home screen. It has a rolling banner fetched through a cached API
 * call, a local placeholder image shown until the banner images arrive, and a set of entry buttons
 * that open web pages or activities and send analytics events. onCreate subscribes to
 * network-state events, and afterView wires the listeners, shows the placeholder and starts the
 * banner request. processData fills the pager and unsubscribes once a response succeeds, and later
 * failures are retried when the network-state events arrive. Banner taps come back through
 * onPress, and visibility changes stop or restart the rolling.
 */
package com.fenremex.master.ui.fragments.zxservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.litesuits.android.async.AsyncTask;
import com.umeng.analytics.MobclickAgent;
import com.fenremex.master.R;
import com.fenremex.master.business.action.ApiAction;
import com.fenremex.master.business.common.event.NetStateEvent;
import com.fenremex.master.business.manager.EventBusManager;
import com.fenremex.master.business.manager.UserAccountManager;
import com.fenremex.master.model.entity.BannerInfo;
import com.fenremex.master.receiver.NetStateReceiver;
import com.fenremex.master.support.http.AnalyticsUtil;
import com.fenremex.master.support.task.CacheAsyncTask;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.account.Login_RegisterActivity;
import com.fenremex.master.ui.activitys.captain.DecorateActivity;
import com.fenremex.master.ui.activitys.captain.ValidateOrderUtil;
import com.fenremex.master.ui.activitys.common.WebViewActivity;
import com.fenremex.master.ui.activitys.renderings.ReneringsActivity;
import com.fenremex.master.ui.fragments.base.ABaseFragment;
import com.fenremex.master.ui.view.RollViewPager;
import com.fenremex.master.ui.widget.TitleBarLayout;
import com.fenremex.master.ui.widget.pagertransformer.AccordionTransformer;

import java.util.ArrayList;
import java.util.List;

public class RenovatedServiceFragment extends ABaseFragment implements View.OnClickListener, RollViewPager.IOnImagePressCallBack {
	@ViewInject(id = R.id.fragment_zxservice_native_iv)
	private ImageView nativeIv;

	@ViewInject(id=R.id.title_bar)
	private TitleBarLayout mTitleBarLayout;

	@ViewInject(id=R.id.fragment_zxservice_renderings)
	private View mRenderings;

	@ViewInject(id = R.id.fragment_zxservice_auto_viewpager)
	private RollViewPager fragment_zxservice_auto_viewpager;

	@ViewInject(id = R.id.fragment_dot_container_ll)
	private LinearLayout fragment_dot_container_ll;
	
	@ViewInject(id=R.id.fragment_zxservice_ecorationd_story)
	private View mDecorationStory;
	
	@ViewInject(id=R.id.fragment_zxservice_udgetb_and_program)
	private View mBudgetProgram;
	
	@ViewInject(id=R.id.fragment_zxservice_school_renovation)
	private View mSchoolRenovation;

	@ViewInject(id=R.id.fragment_zxservice_zx_loan)
	private View zxLoan;
	
	@ViewInject(id=R.id.fragment_zxservice_zxbao)
	private View mzxbao;

	@ViewInject(id=R.id.fragment_zxservice_0jiaquan)
	private View jiaquan;

	/**
	 * Cache time passed to CacheAsyncTask; 5 * 60 evaluates to 300.
	 */
	private int defaultCacheTime = 5 * 60;

	/**
	 * The last successful banner response. onPress reads its data list, and it is assigned before
	 * the pager callback is set.
	 */
	private BannerInfo mInfo;
	private AsyncTask asyncTask;

	/**
	 * Set once the banner loads and never cleared here. It gates network-event retries and tells
	 * onDestroy whether unregistering is still needed.
	 */
	private boolean loadSuccess;

	private TextView rightTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so that a network-state change can retry the banner load. processData
		// unregisters after the first successful load, onDestroy otherwise.
		EventBusManager.getInstance().getCommonEventBus().register(this);
	}

	@Override
	protected View initRootView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_zxservice, null);
	}

	@Override
	protected void afterView(View view, Bundle savedInstanceState) {
		mRenderings.setOnClickListener(this);
		fragment_zxservice_auto_viewpager.setPageTransformer(true, new AccordionTransformer());
		mBudgetProgram.setOnClickListener(this);
		mSchoolRenovation.setOnClickListener(this);
		mDecorationStory.setOnClickListener(this);
		mzxbao.setOnClickListener(this);
		zxLoan.setOnClickListener(this);
		jiaquan.setOnClickListener(this);
		// The title bar's right text becomes the "want to renovate" button, handled by the
		// title_right_tv case of onClick.
		rightTextView = mTitleBarLayout.getRightTextView();
		rightTextView.setText(R.string.want_renovate);
		rightTextView.setOnClickListener(this);
		fragment_zxservice_auto_viewpager.setImageLoadedCallBack(new RollViewPager.IOnImageLoadedCallBack() {
			@Override
			public void onloaded() {
				// Once the pager reports its images loaded, the placeholder is hidden 6000 ms
				// later.
				nativeIv.postDelayed(new Runnable() {
					@Override
					public void run() {
						nativeIv.setVisibility(View.GONE);
					}
				}, 6000);
			}
		});

		initNative();
		requestData();
	}

	/** 分配图片 */
	private void initNative() {
		// The local image covers the banner area until then, and tapping it opens a web page.
		nativeIv.setImageResource(R.mipmap.banner_native);
		nativeIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startWebViewActivity("图说装修", "http://m.homerepair.example/seepic/");
			}
		});
	}

	/** 请求banner网络数据 */
	private void requestData() {
		// Any earlier banner request is cancelled first, so repeated network events do not stack
		// requests.
		cancelTask(asyncTask);
		// Cached under this class's name, with doConnectNetwork used for the actual fetch. The
		// parent's onPostExecuteSafely runs before processData.
		asyncTask = new CacheAsyncTask<Void, Void, BannerInfo>(mActivity, getClass().getName(), defaultCacheTime) {
			@Override
			protected BannerInfo doConnectNetwork(Void... params) throws Exception {
				return ApiAction.getBannerImage();
			}
			@Override
			protected void onPostExecuteSafely(BannerInfo result, Exception e) throws Exception {
				super.onPostExecuteSafely(result, e);
				processData(result);
			}
		}.execute();
	}

	public void onEventMainThread(NetStateEvent event) {
		// Any state but STATUS_ERROR triggers a reload, but only while no banner has loaded.
		if (event.state != NetStateReceiver.STATUS_ERROR) {
			if (!loadSuccess) {
				requestData();
			}
		}
	}

	/** 处理banner数据 */
	private void processData(BannerInfo result) {
		// Only the exact code "SUCCESS" with non-null data counts. Any other result leaves
		// loadSuccess false, so the next non-error network event retries.
		if (result != null && "SUCCESS".equals(result.code)&&result.data!=null) {
			loadSuccess = true;
			EventBusManager.getInstance().getCommonEventBus().unregister(this);
			mInfo = result;
			fragment_zxservice_auto_viewpager.setData(crateImagesUrlArr(result.data), fragment_dot_container_ll);
			// The tap callback is attached only here, after mInfo is set, so onPress can read
			// mInfo.data.
			fragment_zxservice_auto_viewpager.setCallBack(this);
		}
	}

	/**  创建图片地址的拼装 */
	private List<String> crateImagesUrlArr(List<BannerInfo.Banner> list) {
		// Keeps the list order, so a page's index in onPress picks the same entry in mInfo.data.
		List<String> urls = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			urls.add(list.get(i).img);
		}
		return urls;
	}

	/** 功能入口与标题栏按钮的点击事件 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_right_tv:
			// 我要装修，判断是否由用户
			if (UserAccountManager.getInstance().isLogined()) {
				validateOrder(null, getActivity());// 检验是否装过修
			} else {
				mActivity.startActivity(mActivity.getLaunchIntent(Login_RegisterActivity.class));
			}
			break;
		// Web entries call startWebViewActivity, which itself sends page "9". Cases that also send
		// their own page id therefore send two analytics events per tap.
		case R.id.fragment_zxservice_0jiaquan:
			startWebViewActivity("0甲醛", "http://act.loanpartner.example/jq/");
	        AnalyticsUtil.sent(AnalyticsUtil.pageHelper("23"));
			break;
		case R.id.fragment_zxservice_renderings:
			mActivity.startActivity(mActivity.getLaunchIntent(ReneringsActivity.class));
	        AnalyticsUtil.sent(AnalyticsUtil.pageHelper("5"));
			MobclickAgent.onEvent(mActivity, "effect_picture");
			break;
		case R.id.fragment_zxservice_udgetb_and_program:
			startWebViewActivity(getString(R.string.udgetb_and_program), "http://m.homerepair.example/bjfa/");
	        AnalyticsUtil.sent(AnalyticsUtil.pageHelper("8"));
			break;
		case R.id.fragment_zxservice_school_renovation:
			startWebViewActivity(getString(R.string.school_renovation), "http://m.homerepair.example/article/");
	        AnalyticsUtil.sent(AnalyticsUtil.pageHelper("6"));
			MobclickAgent.onEvent(mActivity, "learn_fitment");
			break;
		case R.id.fragment_zxservice_ecorationd_story:
			startWebViewActivity(getString(R.string.ecorationd_story), "http://m.homerepair.example/zxgs/");
	        AnalyticsUtil.sent(AnalyticsUtil.pageHelper("7"));
			MobclickAgent.onEvent(mActivity, "fitment_story");
			break;
		case R.id.fragment_zxservice_zx_loan:
			startWebViewActivity("装修信贷", "http://m.loanpartner.example/zxxd/");
	        AnalyticsUtil.sent(AnalyticsUtil.pageHelper("22"));
			break;
		case R.id.fragment_zxservice_zxbao:
			// This entry only shows a toast.
			showToast(R.string.stay_tuned);
			break;
		default:
			break;
		}
	}
	
	/** 检验是否装过修 */
	private void validateOrder(String uid, Activity mContext) {
		// The loading dialog stays up until the validation callback dismisses it. Success opens
		// the decorate flow, and failure shows the returned message.
		showLoadingDialog();
		ValidateOrderUtil.validate(uid, new ValidateOrderUtil.ValidateResult() {

			@Override
			public void onValidate(boolean isSuccess, String msg) {
				dismissLoadingDialog();
				if (isSuccess) {
					DecorateActivity.startWantDecorate(getActivity());
				} else {
					showToast(msg);
				}
			}
		});
	}


	@Override
	protected void onInvisible() {
		super.onInvisible();
		// Rolling stops while the fragment is hidden and restarts when it becomes visible again.
		if(fragment_zxservice_auto_viewpager!=null){
			fragment_zxservice_auto_viewpager.stopRoll();
		}
	}

	@Override
	protected void onVisible() {
		super.onVisible();
		if(fragment_zxservice_auto_viewpager!=null){
		 	fragment_zxservice_auto_viewpager.reStartRoll();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters only when processData has not already done so.
		if(!loadSuccess){
			EventBusManager.getInstance().getCommonEventBus().unregister(this);
		}
		if(fragment_zxservice_auto_viewpager!=null){
			fragment_zxservice_auto_viewpager.onRecycler();
		}
	}

	@Override
	public void onPress(int index) {
		// An index with no matching entry opens nothing, but the tap is still counted.
		if(index<mInfo.data.size()){			
			// Opens the tapped banner's page with sharing on, passing its title, content and image
			// for the share.
			Intent intent = mActivity.getLaunchIntent(WebViewActivity.class);;
			intent.putExtra("Title", mInfo.data.get(index).title);
			intent.putExtra("Url", mInfo.data.get(index).url);
			intent.putExtra("showShare", true);
			intent.putExtra("shareContent", mInfo.data.get(index).content);
			intent.putExtra("shareImageUrl", mInfo.data.get(index).img);
			mActivity.startActivity(intent);
		}
        AnalyticsUtil.sent(AnalyticsUtil.pageHelper("9"));
		MobclickAgent.onEvent(mActivity, "picture_fitment");
	}

	private void startWebViewActivity(String Title, String Url) {
		// Every call also sends the page "9" analytics event, the same one a banner tap sends.
		Intent intent = mActivity.getLaunchIntent(WebViewActivity.class);;
		intent.putExtra("Title", Title);
		intent.putExtra("Url", Url);
        AnalyticsUtil.sent(AnalyticsUtil.pageHelper("9"));
		mActivity.startActivity(intent);
	}
}
