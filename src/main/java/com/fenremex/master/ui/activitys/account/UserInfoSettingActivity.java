/*
 * Shows the signed-in user's avatar, nickname and mobile number, and lets the user replace the
 * avatar or open a rename screen. An avatar change runs as a chain of activity results: a dialog
 * launches either the gallery picker (PHOTO) or the camera, which writes to a timestamped cache
 * file (CAMERA). Either result is handed to a crop intent (ZOOM), whose returned bitmap is
 * compressed, encoded to a string and uploaded in a background task. On success the new image URL
 * is saved in the account manager, the cropped bitmap replaces the shown one, and the updated user
 * info is posted on the global event bus.
 */
package com.fenremex.master.ui.activitys.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.litesuits.android.async.AsyncTask;
import com.fenremex.master.R;
import com.fenremex.master.business.action.ApiAction;
import com.fenremex.master.business.manager.EventBusManager;
import com.fenremex.master.business.manager.UserAccountManager;
import com.fenremex.master.model.entity.UpdataUserDataInfo;
import com.fenremex.master.model.entity.UserInfo;
import com.fenremex.master.support.utils.BitmapUtil;
import com.fenremex.master.support.utils.ImageLoaderUtil;
import com.fenremex.master.support.utils.StringUtil;
import com.fenremex.master.support.utils.SystemUtility;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.base.BaseActivity;
import com.fenremex.master.ui.widget.TitleBarLayout;
import com.fenremex.master.ui.widget.dialog.BaseDialog;

import java.io.File;

public class UserInfoSettingActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(id = R.id.activity_user_info_title_bar)
    private TitleBarLayout mTitleBar;
    @ViewInject(id = R.id.activity_user_info_head)
    private View mHeadView;
    @ViewInject(id = R.id.activity_user_info_head_iv)
    private ImageView mHeadImageView;
    @ViewInject(id = R.id.activity_user_info_nickname_rl)
    private View mNicknameView;
    @ViewInject(id = R.id.activity_user_info_nickname_tv)
    private TextView mNicknameTextView;
    @ViewInject(id = R.id.activity_user_info_register_number_tv)
    private TextView mRegisterTextView;
    /**
     * Request code for the rename screen, kept apart from the avatar codes 1–3 so onActivityResult
     * can tell the flows apart.
     */
    private final int REQUEST_CODE = 1001;
    private AsyncTask asyncTask;
    private BaseDialog baseDialog;
    private final int CAMERA = 1;
    private final int PHOTO = 2;
    private final int ZOOM = 3;
    /**
     * Bitmap currently shown in mHeadImageView after a successful upload; it is recycled when a
     * newer one replaces it and in onDestroy.
     */
    private Bitmap oldHead;
    /**
     * Encoded form of result; it is set in encodeAndCompress and read later on the background
     * thread by the upload.
     */
    private String headBase64Result;
    /**
     * Compressed crop, kept from encoding until the upload finishes so onPostExecuteSafely can
     * display it.
     */
    private Bitmap result;
    /**
     * Blocks a second upload while one is running; it is cleared only in onPostExecuteSafely.
     */
    private boolean isUpdataing;

    /**
     * Not final: each dialog opening switches it to a name such as "<millis>headi_icon.jpg", and
     * the CAMERA result reads the file back by this name.
     */
    private String PHOTO_NAME = "headi_icon.jpg";

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_user_info_setting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUserData();
        initEvent();
    }

    private void setUserData() {
        UserInfo.User user = UserAccountManager.getInstance().getUserInfo().data;
        // Only a value that StringUtil.isUrl accepts is loaded; otherwise the layout's default
        // image stays.
        if (user.headImg != null && StringUtil.isUrl(user.headImg)) {
            ImageLoaderUtil.displayImage(mHeadImageView, user.headImg);
        }
        mNicknameTextView.setText(user.name);
        mRegisterTextView.setText(user.mobile);
    }

    private void initEvent() {
        mHeadView.setOnClickListener(this);
        mNicknameView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_user_info_head:
                showChosePictureDialog();
                break;
            case R.id.activity_user_info_nickname_rl:
                // The rename screen replies under REQUEST_CODE and passes the new name in a "NAME"
                // extra.
                startActivityForResult(getLaunchIntent(ChangeNameActivity.class), REQUEST_CODE);
                break;
        }
    }

    /**
     * Creates the dialog on first use; later openings reuse the same instance and refill its
     * content.
     */
    private void initDialog() {
        if (baseDialog == null) {
            baseDialog = new BaseDialog(this);
            baseDialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * 显示选择头像的对话框
     */
    private void showChosePictureDialog() {
        initDialog();
        // Deletes the previous attempt's capture file before a fresh name is chosen, so a new
        // capture always goes to a path that does not exist yet.
        new File(SystemUtility.getAppCachePath(), PHOTO_NAME).delete();
        PHOTO_NAME = System.currentTimeMillis() + "headi_icon.jpg";
        baseDialog.setTitle("设置头像");
        baseDialog.setContentView(R.layout.dialog_set_head);
        //从相册中选择
        baseDialog.findViewById(R.id.dialog_ll_photos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // The gallery result arrives under PHOTO, with the chosen image's Uri in
                // data.getData().
                startActivityForResult(intent, PHOTO);
            }
        });
        //拍照
        baseDialog.findViewById(R.id.dialog_ll_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                //创建临时文件
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SystemUtility.getAppCachePath(), PHOTO_NAME)));
                // The camera writes the full image to the file given as EXTRA_OUTPUT, so the
                // CAMERA case checks that file rather than the returned Intent.
                startActivityForResult(intent, CAMERA);
            }
        });
        baseDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CAMERA:
                // A cancelled capture leaves the fresh timestamped file absent, so nothing is
                // cropped in that case.
                File temp = new File(SystemUtility.getAppCachePath(), PHOTO_NAME);
                if (temp.exists()) {
                    startPhotoZoom(Uri.fromFile(temp));
                }
                break;
            case PHOTO:
                if (data != null) {
                    startPhotoZoom(data.getData());
                } else {
                    // Returning early for a null Intent skips super.onActivityResult for the PHOTO
                    // and ZOOM cases.
                    return;
                }
                break;
            case ZOOM:
                if (data != null) {
                    encodeAndCompress(data);
                } else {
                    return;
                }
                break;
            case REQUEST_CODE:
                // The label changes only when the rename screen reports RESULT_OK and supplies a
                // non-null name.
                if (resultCode == RESULT_OK && data != null) {
                    String name = data.getStringExtra("NAME");
                    if (name != null) {
                        mNicknameTextView.setText(name);
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 编码压缩图片修改头像
     */
    private void encodeAndCompress(Intent data) {
        // The crop was requested with return-data true, so the cropped bitmap comes back as the
        // "data" parcelable extra.
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            result = BitmapUtil.compressImage(photo, 100);
            headBase64Result = BitmapUtil.bitmapToString(result);
            // The upload starts only when encoding produced a string.
            if (headBase64Result != null) {
                doUpdataHeadInco();
            }
            // The raw crop is recycled here whatever the upload's outcome.
            if (photo != null && !photo.isRecycled()) {
                photo.recycle();
            }
        }
    }

    /**
     * 修改头像
     */
    private void doUpdataHeadInco() {
        // A repeated call while isUpdataing is true does nothing.
        if (!isUpdataing) {
            isUpdataing = true;
            asyncTask = new com.fenremex.master.support.task.AsyncTask<Void, Void, UpdataUserDataInfo>() {
                @Override
                protected void onPreExecuteSafely() throws Exception {
                    super.onPreExecuteSafely();
                    showLoadingDialog("正在上传头像...");
                }

                @Override
                protected UpdataUserDataInfo doInBackgroundSafely(Void... voids) throws Exception {
                    // Runs off the main thread and sends the field as it stands when the task
                    // runs.
                    return ApiAction.updataHeadIcon(headBase64Result);
                }

                @Override
                protected void onPostExecuteSafely(UpdataUserDataInfo baseResuInfo, Exception e) throws Exception {
                    super.onPostExecuteSafely(baseResuInfo, e);
                    isUpdataing = false;
                    dismissLoadingDialog();
                    // A null result means the request failed and shows net_error; a non-SUCCESS
                    // code shows the server's msg instead.
                    if (baseResuInfo != null) {
                        if ("SUCCESS".equals(baseResuInfo.code)) {
                            // The URL is saved before posting, so the UserInfo sent on the event
                            // bus already carries the new image.
                            UserAccountManager.getInstance().saveUserHeadIcon(baseResuInfo.data.headimg);
                            setPicToView(result);
                            EventBusManager.getInstance().getGlobaEventBus().post(UserAccountManager.getInstance().getUserInfo());

                        } else {
                            showToast(baseResuInfo.msg);
                        }
                    } else {
                        showToast(R.string.net_error);
                    }
                }
            }.execute();
        }
    }


    /**
     * 剪切图片
     */
    public void startPhotoZoom(Uri uri) {
        // Requests a square (aspectX = aspectY = 1), 150×150 crop returned inline, and delivers
        // the result under ZOOM.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, ZOOM);
    }

    /**
     * 设置头像
     */
    private void setPicToView(Bitmap photo) {
        // The new bitmap is set on the view before the old one is recycled, so the view never
        // shows a recycled bitmap.
        if (photo != null) {
            mHeadImageView.setImageBitmap(photo);
            if (oldHead != null && !oldHead.isRecycled()) {
                oldHead.recycle();
            }
            oldHead = photo;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the bitmap from the view before recycling it.
        mHeadImageView.setImageBitmap(null);
        if (oldHead != null && !oldHead.isRecycled()) {
            oldHead.recycle();
        }
        // After a successful upload result and oldHead can be the same object; the isRecycled
        // check prevents recycling it twice.
        if (result != null && !result.isRecycled()) {
            result.recycle();
        }
        cancelTask(asyncTask);
    }
}
