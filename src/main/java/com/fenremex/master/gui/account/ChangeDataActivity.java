/*
 * Lets the signed-in user change avatar and nickname, starting from the login info cached in
 * UserAccountManager. The avatar comes from the camera or gallery and is passed through the system
 * crop activity, with request codes 1, 2 and 3 linking those steps through onActivityResult.
 * Submit sends the data on a background thread, and the result returns on the UI thread. On
 * success the old mobile and sid are merged into the new record, which is saved to the cache and
 * the account manager and posted on the login event bus.
 */
package com.fenremex.master.gui.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.fenremex.base.control.CacheDataManager;
import com.fenremex.base.control.ImageLoaderManager;
import com.fenremex.base.util.Util;
import com.fenremex.base.view.DialogUtil;
import com.fenremex.base.view.MyDialog;
import com.fenremex.master.R;
import com.fenremex.master.control.UserAccountManager;
import com.fenremex.master.gui.main.BaseMainActivity;
import com.fenremex.master.locaEvent.LocalEventBusManager;
import com.fenremex.master.model.LoginInfo;
import com.fenremex.master.net.ChangeUserNet;
import com.fenremex.master.util.ImageChoiceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_change_data)
public class ChangeDataActivity extends BaseMainActivity {

	private LoginInfo mInfo;

	private Dialog dialog;

	public UserAccountManager mAccountManager;
	public ImageLoaderManager mImageLoaderManager;
	public DisplayImageOptions options;

	/**
	 * Holds either the URL of the current avatar or a Base64 PNG of a newly cropped one; while it
	 * is empty, submit refuses to send.
	 */
	private String headData = "";
	@ViewById(R.id.uNickNameText)
	public TextView nickNameText;
	@ViewById(R.id.headImageView)
	public ImageView headImageView;
	@ViewById(R.id.headImageText)
	public TextView headImageText;
	private CacheDataManager cacheDataManager;

	@AfterViews
	public void init() {
		dialog = DialogUtil.createLoadingDialog(this);
		mAccountManager = UserAccountManager.getInstance();
		mImageLoaderManager = ImageLoaderManager.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
		cacheDataManager = CacheDataManager.getInstance();
		mInfo = mAccountManager.getLoginInfo();
		// Only a non-empty avatar URL fills headData and hides the placeholder text, so a user
		// without one must pick an image before submitting.
		if (mInfo.getData().getHeadimg()!=null && !mInfo.getData().getHeadimg().equals("")) {
			mImageLoaderManager.displayImage(mInfo.getData().getHeadimg(), headImageView, options);
			headData = mInfo.getData().getHeadimg();
			headImageText.setVisibility(View.GONE);
		}
		nickNameText.setText(mInfo.getData().getName());
	}

	@Click(R.id.headImageView)
	void choiceHeadImage() {
		choiceImage();
	}

	public void choiceImage() {
		MyDialog myDialog = new MyDialog(this);
		myDialog.setContent(R.layout.activity_user_info_dialog);
		myDialog.findViewById(R.id.ll_camera).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The camera writes its photo to the fixed path ImageChoiceUtil.IMAGE_PATH, so the
				// parent directory is created first.
				File file = new File(ImageChoiceUtil.IMAGE_PATH).getParentFile();
				if (!file.exists()) {
					file.mkdirs();
				}
				Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ImageChoiceUtil.IMAGE_PATH)));
				startActivityForResult(intent, 1);
				myDialog.dismiss();
			}
		});

		myDialog.findViewById(R.id.ll_photos).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 2);
				myDialog.dismiss();
			}
		});
		myDialog.setCancel("取消", null);
		myDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks and crops fall through. The camera case reads back the file at
		// IMAGE_PATH that it was given as EXTRA_OUTPUT, while the gallery case takes the chosen
		// Uri from the returned intent.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				File file = new File(ImageChoiceUtil.IMAGE_PATH);
				Uri uri = Uri.fromFile(file);
				goCrop(uri);
				break;
			case 2:
				goCrop(data.getData());
				break;
			case 3:
				if (data != null)
					setPicToView(data);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the crop activity for a square 168 by 168 image returned inline as "data" in the result
	 * extras, which is what setPicToView reads.
	 */
	private void goCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 168);
		intent.putExtra("outputY", 168);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	// 处理BITMAP
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// PNG is lossless, so the quality of 100 has no effect; the compressed bytes are
			// Base64 encoded to become the new headData.
			Bitmap photo = (Bitmap) extras.getParcelable("data");
			headImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			headImageView.setImageBitmap(photo);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
			headData = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			headImageText.setVisibility(View.GONE);
		}
	}

	@Click(R.id.submitText)
	public void clickSubmitPassWord() {
		String nickName = nickNameText.getText().toString();

		// The avatar is checked before the nickname; the first empty field shows its toast and
		// nothing is sent.
		if (headData.equals("")) {
			Util.showToast(this, "用户头像不能为空");
		} else if (nickName.equals("")) {
			Util.showToast(this, "昵称不能为空");
		} else {
			// The loading dialog stays up until getChangeDataResult dismisses it.
			dialog.show();
			doChangeData(headData, nickName);
		}

	}

	@Background
	public void doChangeData(String headData, String nickName) {
		// The Background annotation runs this off the UI thread, and the network result, null
		// included, goes straight to the UI-thread callback.
		getChangeDataResult(ChangeUserNet.doChangeUser(headData, nickName));
	}

	@UiThread
	public void getChangeDataResult(LoginInfo resultInfo) {

		// The activity may be destroyed while the request runs; returning early keeps the callback
		// away from its dialog and views.
		if (isDestory == true) {
			return;
		}

		if (dialog.isShowing()) {
			dialog.dismiss();
		}

		if (resultInfo == null) {
			Util.showToast(getApplicationContext(), "网络错误，请稍后再试");
		} else if (!resultInfo.getCode().equals("SUCCESS")) {
			Util.showToast(getApplicationContext(), "修改资料失败，错误原因：" + resultInfo.getMsg());
		} else {
			// A success with no data only shows the server message and saves nothing.
			if (resultInfo.getData() == null) {
				Util.showToast(getApplicationContext(), resultInfo.getMsg());
			} else {
				// The new record keeps the mobile and sid from the current login, so they carry
				// over into the saved info.
				resultInfo.getData().setMobile(mInfo.getData().getMobile());
				resultInfo.getData().setSid(mInfo.getData().getSid());
				cacheDataManager.saveDataFile("userInfo", resultInfo.getData());
				// saveLoginInfo also sets the login flag and replaces the cached account record;
				// the event post lets subscribers refresh.
				UserAccountManager.getInstance().saveLoginInfo(resultInfo);
				LocalEventBusManager.getInstance().getLoginEventBus().post(resultInfo);
				createDialog();
			}

		}
	}

	public void createDialog() {
		MyDialog myDialog = new MyDialog(this);
		myDialog.setTitleText("修改资料");
		myDialog.setContentText("修改资料成功");
		myDialog.setOk("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		myDialog.show();
	}

	/**
	 * NEW_TASK lets this be called with a non-activity Context; the generated ChangeDataActivity_
	 * subclass is the class launched.
	 */
	public static void start(Context mContext) {
		Intent intent = new Intent();
		intent.setClass(mContext, ChangeDataActivity_.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
