/*
 * Collects a review of a crew lead: three star ratings, required text and up to three photos, sent
 * together in one background call. A photo slot click records the slot in currentImageViewIndex
 * and opens a gallery-or-camera dialog. Either result is passed to the system crop screen, and the
 * cropped bitmap comes back to encodeAndCompress. That method stores the slot's Base64 string and
 * reveals the next slot. Every callback in that chain reads currentImageViewIndex, so it must be
 * set before the dialog opens. On success the screen opens ReviewsSuccessActivity, finishes, and
 * posts a ReviewsSuccessEvent carrying the uid.
 */
package com.fenremex.master.ui.activitys.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.litesuits.android.async.AsyncTask;
import com.fenremex.master.R;
import com.fenremex.master.business.action.ApiAction;
import com.fenremex.master.business.common.event.ReviewsSuccessEvent;
import com.fenremex.master.business.manager.EventBusManager;
import com.fenremex.master.model.entity.BaseResuInfo;
import com.fenremex.master.support.utils.BitmapUtil;
import com.fenremex.master.support.utils.Log;
import com.fenremex.master.support.utils.SystemUtility;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.base.BaseActivity;
import com.fenremex.master.ui.widget.TitleBarLayout;
import com.fenremex.master.ui.widget.dialog.BaseDialog;

import java.io.File;

/**
 * 评价页面
 */
public class ReviewsActivity extends BaseActivity implements RatingBar.OnRatingBarChangeListener, View.OnClickListener {
	@ViewInject(id = R.id.activity_reviews_title_bar)
	private TitleBarLayout mTitleBar;

	@ViewInject(id = R.id.activity_reviews_constructio_ratingbar)
	private RatingBar mConstructioRatingBar;

	@ViewInject(id = R.id.activity_reviews_responsibility_ratingbar)
	private RatingBar mResponsibilityRatingBar;

	@ViewInject(id = R.id.activity_reviews_work_punctuality_ratingbar)
	private RatingBar mPunctualityRatingBar;

	@ViewInject(id = R.id.activity_reviews_photo_iv1)
	private ImageView mPhotoImageView1;

	@ViewInject(id = R.id.activity_reviews_photo_iv2)
	private ImageView mPhotoImageView2;

	@ViewInject(id = R.id.activity_reviews_photo_iv3)
	private ImageView mPhotoImageView3;

	@ViewInject(id = R.id.activity_reviews_define_btn)
	private Button mDefineBtn;
	
	@ViewInject(id = R.id.activity_reviews_count)
	private TextView mCountTextView;
	
	@ViewInject(id = R.id.activity_reviews_input_et)
	private EditText mEditTextView;
	
	@ViewInject(id = R.id.activity_reviews_photo_fl2)
	private View photoFl_2;
	
	@ViewInject(id = R.id.activity_reviews_photo_fl3)
	private View photoFl_3;
	
	private BaseDialog baseDialog;
	
	private AsyncTask asyncTask;
	
	/**
	 * Blocks a second submit while one is in flight; onPostExecuteSafely clears it whatever the
	 * outcome.
	 */
	private boolean isRequesting;
	
	/**
	 * Slot being filled, 1 to 3, or 0 before any slot is tapped; the camera listener,
	 * onActivityResult and encodeAndCompress all read it.
	 */
	private int currentImageViewIndex;
	
	private String uid;
	private String name;
	private String count;
	
	/**
	 * Base64 of each slot's cropped image; slots left null or empty are skipped by getPhotoBase64.
	 */
	private String imageBase64_1;
	private String imageBase64_2;
	private String imageBase64_3;
	
	/**
	 * Names of the files in the app cache folder that the camera writes into, one per slot.
	 */
	private String PHOTO_NAME_1;
	private String PHOTO_NAME_2;
	private String PHOTO_NAME_3;
	
	/**
	 * Each rating starts at 5, so a bar the user never moves is submitted as 5 stars.
	 */
	private int serveStar = 5;
	private int linkStar = 5;
	private int timeStar = 5;
	
	/**
	 * Request codes that let onActivityResult tell the gallery, camera and crop results apart.
	 */
	private final int CAMERA = 1;
	private final int PHOTO = 2;
	private final int ZOOM = 3;

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_reviews;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uid = getIntent().getStringExtra("uid");
		name = getIntent().getStringExtra("name");
		count = getIntent().getStringExtra("count");
		String type = getIntent().getStringExtra("type");
		// Restores the slot and the camera file names so a CAMERA result arriving in a recreated
		// activity can rebuild the file path.
		if (savedInstanceState != null) {
			currentImageViewIndex = savedInstanceState.getInt("currentImageViewIndex");
			PHOTO_NAME_1 = savedInstanceState.getString("PHOTO_NAME_1");
			PHOTO_NAME_2 = savedInstanceState.getString("PHOTO_NAME_2");
			PHOTO_NAME_3 = savedInstanceState.getString("PHOTO_NAME_3");
		}
		// A missing or empty uid closes the screen before any listener is attached.
		if(TextUtils.isEmpty(uid)){
			finish();
		}else{
			mTitleBar.setTitleText(name + "队长");
			// Only type "1" touches the count text: count "1" becomes 一 and "2" becomes 两, and any
			// other count leaves the number out.
			if(!"0".equals(type)){
				if("1".equals(type)){
					mCountTextView.setVisibility(View.VISIBLE);
					mCountTextView.setText("您还有" + ("1".equals(count) ? "一" : ("2".equals(count) ? "两" : "")) + "次追评机会");
				}
			}
			initEvent();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The camera or crop app may outlive this process; their results need the slot and the file name.
		outState.putInt("currentImageViewIndex", currentImageViewIndex);
		outState.putString("PHOTO_NAME_1", PHOTO_NAME_1);
		outState.putString("PHOTO_NAME_2", PHOTO_NAME_2);
		outState.putString("PHOTO_NAME_3", PHOTO_NAME_3);
		super.onSaveInstanceState(outState);
	}

	private void initEvent() {
		mConstructioRatingBar.setOnRatingBarChangeListener(this);
		mResponsibilityRatingBar.setOnRatingBarChangeListener(this);
		mPunctualityRatingBar.setOnRatingBarChangeListener(this);
		mDefineBtn.setOnClickListener(this);
		mPhotoImageView1.setOnClickListener(this);
		mPhotoImageView2.setOnClickListener(this);
		mPhotoImageView3.setOnClickListener(this);
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		// The bar's id selects which score to update; fromUser is not checked, so changes made in
		// code are recorded too.
		int resId = ratingBar.getId();
		switch (resId) {
		case R.id.activity_reviews_constructio_ratingbar: // 施工
			serveStar = parseRaing(rating);
			break;
		case R.id.activity_reviews_responsibility_ratingbar: // 联系
			linkStar = parseRaing(rating);
			break;
		case R.id.activity_reviews_work_punctuality_ratingbar: // 时间
			timeStar = parseRaing(rating);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 解析获取评分
	 * @param rating
	 * @return
	 */
	private int parseRaing(float rating){
		// Rounds half up to a whole star from 1 to 5: 0 and 1.4 give 1, 2.5 gives 3, and 4.5 or
		// more gives 5.
		int star = 1;
		if (rating < 1.5) {
			star = 1;
		} else if (rating >= 1.5 && rating < 2.5) {
			star = 2;
		} else if (rating >= 2.5 && rating < 3.5) {
			star = 3;
		} else if (rating >= 3.5 && rating < 4.5) {
			star = 4;
		} else if (rating >= 4.5) {
			star = 5;
		}
		
		Log.e(this, "评分 = " + star);
		return star;
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch (resId) {
		case R.id.activity_reviews_photo_iv1:
			// The slot is recorded before the dialog opens because later results only know which
			// slot to fill from this field.
			currentImageViewIndex = 1;
			showChosePictureDialog();
			break;
		case R.id.activity_reviews_photo_iv2:
			currentImageViewIndex = 2;
			showChosePictureDialog();
			break;
		case R.id.activity_reviews_photo_iv3:
			currentImageViewIndex = 3;
			showChosePictureDialog();
			break;
		case R.id.activity_reviews_define_btn: // 提交
			doSubmit();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交
	 */
	private void doSubmit() {
		if (isRequesting) {
			return;
		}
		
		// The photo string is built before the text check, but only the text is required; photos
		// are optional.
		final String base64 = getPhotoBase64();
		final String content = mEditTextView.getText().toString().trim();
		// Content is trimmed, so text made only of spaces counts as empty and shows the prompt.
		if(TextUtils.isEmpty(content)){
			showToast(R.string.please_input_something);
		}else{
			// The flag is set before the task starts, so a fast second tap returns at the top of
			// doSubmit.
			isRequesting = true;
			showLoadingDialog("正在提交...");
			asyncTask = new com.fenremex.master.support.task.AsyncTask<Void, Void, BaseResuInfo>() {
				@Override
				protected BaseResuInfo doInBackgroundSafely(Void... params) throws Exception {
					// The three ratings are read when the background call runs, not when the
					// button was tapped.
					return ApiAction.doReviews(uid, content, base64, linkStar, serveStar, timeStar);
				}

				@Override
				protected void onPostExecuteSafely(BaseResuInfo result, Exception e) throws Exception {
					super.onPostExecuteSafely(result, e);
					// The flag and the loading dialog are reset before the outcome is checked, so
					// failures allow another tap.
					isRequesting = false;
					dismissLoadingDialog();
					if (result != null) {
						// On "SUCCESS" the reviewer's name is forwarded to the success screen and
						// the uid is broadcast on the global event bus; other codes show the
						// server's msg.
						if ("SUCCESS".equals(result.code)) {
							Intent mIntent = getLaunchIntent(ReviewsSuccessActivity.class);
							mIntent.putExtra("name", name);
							startActivity(mIntent);
							finish();
							EventBusManager.getInstance().getGlobaEventBus().post(new ReviewsSuccessEvent(uid));
						} else {
							showToast(result.msg);
						}
					} else {
						// A null result is reported as a network error.
						showToast(R.string.net_error);
					}
				}
			}.execute();
		}
	}
	
	/**
	 * 用逗号拼接已编码的图片Base64字符串
	 * @return
	 */
	private String getPhotoBase64(){
		// Joins the non-empty slots with commas; for example, slots 1 and 2 holding "A" and "B"
		// give "A,B", and no photos give an empty string.
		StringBuilder builder = new StringBuilder();
		if(!TextUtils.isEmpty(imageBase64_1)){
			builder.append(imageBase64_1);
		}
		
		if(!TextUtils.isEmpty(imageBase64_2)){
			builder.append(",").append(imageBase64_2);
		}
		
		if(!TextUtils.isEmpty(imageBase64_3)){
			builder.append(",").append(imageBase64_3);
		}
		
		return builder.toString();
	}
	
	/**
	 * 显示拍照或从相册中获取的对话框
	 */
	private void showChosePictureDialog() {
		initDialog();
		baseDialog.setContentView(R.layout.dialog_set_head);
		// The gallery option picks from external images; its result arrives with request code
		// PHOTO.
		baseDialog.findViewById(R.id.dialog_ll_photos).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				baseDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, PHOTO);
			}
		});
		baseDialog.findViewById(R.id.dialog_ll_camera).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				baseDialog.dismiss();
				// Each capture gets a fresh name from the current time in milliseconds, so a
				// retake writes a new file.
				Intent intentCamera = new Intent("android.media.action.IMAGE_CAPTURE");
				File temp = null;
				switch (currentImageViewIndex) {
				case 1:
					PHOTO_NAME_1 = System.currentTimeMillis() + ".png";
					temp = new File(SystemUtility.getAppCachePath(), PHOTO_NAME_1);
					break;
				case 2:
					PHOTO_NAME_2 = System.currentTimeMillis() + ".png";
					temp = new File(SystemUtility.getAppCachePath(), PHOTO_NAME_2);
					break;
				case 3:
					PHOTO_NAME_3 = System.currentTimeMillis() + ".png";
					temp = new File(SystemUtility.getAppCachePath(), PHOTO_NAME_3);
					break;

				default:
					break;
				}
				// EXTRA_OUTPUT makes the camera write to the file, which is why the CAMERA branch
				// ignores the returned data.
				intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
				startActivityForResult(intentCamera, CAMERA);
			}
		});
		baseDialog.show();
	}

	/**
	 * 初始化DIALOG
	 */
	private void initDialog() {
		// The dialog is created once and reused; its content view and listeners are set again on
		// every show.
		if (baseDialog == null) {
			baseDialog = new BaseDialog(this);
			baseDialog.setCanceledOnTouchOutside(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not read. A cancelled capture is recognised by the missing file, and a
		// cancelled pick or crop by null data.
		switch (requestCode) {
		case CAMERA:
			File temp = null;
			switch (currentImageViewIndex) {
			case 1:
				temp = new File(SystemUtility.getAppCachePath(), PHOTO_NAME_1);
				break;
			case 2:
				temp = new File(SystemUtility.getAppCachePath(), PHOTO_NAME_2);
				break;
			case 3:
				temp = new File(SystemUtility.getAppCachePath(), PHOTO_NAME_3);
				break;

			default:
				break;
			}
			// Crops only if the camera actually wrote the file for the current slot.
			if (temp.exists()) {
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;
		case PHOTO:
			if (data != null) {
				// The gallery returns the chosen image's Uri in data, which goes straight to the
				// crop screen.
				startPhotoZoom(data.getData());
			} else {
				// Returning here skips the super call below.
				return;
			}
			break;
		case ZOOM:
			if (data != null) {
				// The crop result carries the small bitmap that encodeAndCompress stores.
				encodeAndCompress(data);
			} else {
				return;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 将bitmap进行Base64编码并且压缩
	 * @param data
	 */
	private void encodeAndCompress(Intent data) {
		Bundle extras = data.getExtras();
		// With return-data set, the crop screen puts the bitmap in the extras under "data".
		if (extras != null && extras.getParcelable("data") != null) {
			Bitmap photo = extras.getParcelable("data");
			// The bitmap returned by compressImage is both the one encoded and the one displayed.
			Bitmap result = BitmapUtil.compressImage(photo, 100);
			if (currentImageViewIndex == 1) {
				imageBase64_1 = BitmapUtil.bitmapToString(result);
				Log.e(this, "imageBase64_1=" + imageBase64_1);
				mPhotoImageView1.setImageBitmap(result);
				// Filling slot 1 reveals frame 2 and filling slot 2 reveals frame 3, so slots open
				// in order; slot 3 reveals nothing.
				if(photoFl_2.getVisibility() != View.VISIBLE){
					photoFl_2.setVisibility(View.VISIBLE);
				}
			} else if (currentImageViewIndex == 2) {
				imageBase64_2 = BitmapUtil.bitmapToString(result);
				Log.e(this, "imageBase64_2" + imageBase64_2);
				mPhotoImageView2.setImageBitmap(result);
				if(photoFl_3.getVisibility() != View.VISIBLE){
					photoFl_3.setVisibility(View.VISIBLE);
				}
			} else if (currentImageViewIndex == 3) {
				imageBase64_3 = BitmapUtil.bitmapToString(result);
				mPhotoImageView3.setImageBitmap(result);
				Log.e(this, "imageBase64_3" + imageBase64_3);
			}
			
			// Recycles the bitmap from the crop screen after encoding.
			if(!photo.isRecycled()){
				photo.recycle();
			}
		}
	}
	
	/**
	 * 图片剪裁
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks for a square 1:1 crop of 150 by 150 pixels, returned inline in the result intent
		// under request code ZOOM.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 剪裁框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, ZOOM);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hands the submit task, which may still be running, to cancelTask when the screen is
		// destroyed.
		cancelTask(asyncTask);
	}
}
