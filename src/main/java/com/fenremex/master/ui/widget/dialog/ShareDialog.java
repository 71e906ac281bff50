/*
 * Presents a bottom-anchored sheet of share targets as a DialogFragment. Callers set the content,
 * link and image URL, then call showShare; onCreateView inflates share_dialog and registers this
 * fragment as the click listener on each target row and on the root view. onClick sends the stored
 * fields to the ShareUtil method matching the tapped id, then dismisses.
 */
package com.fenremex.master.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fenremex.master.R;
import com.fenremex.master.support.utils.ShareUtil;

/**
 * 描述:分享
 */

public class ShareDialog extends DialogFragment implements View.OnClickListener {
    private View view;
    private FrameLayout root;
    private String shareContent;
    /**
     * URLs default to empty strings, so share calls receive "" rather than null when unset;
     * shareContent has no default and can be null.
     */
    private String shareUrl = "";
    private String imageUrl = "";
    private Context ctx;
    private boolean isShowCollect;

    public ShareDialog() {
        // The translucent no-title theme lets the sheet sit over the screen without a dialog
        // frame.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent and returned as the fragment's content; findView reads this
        // field, so it only works once onCreateView has run.
        view = View.inflate(getActivity(), R.layout.share_dialog, null);
        root = (FrameLayout) view.findViewById(R.id.root);
        findView(R.id.layout_share).setVisibility(View.VISIBLE);
        initViewById(R.id.layout_share_weichat_friend);
        initViewById(R.id.layout_share_weichat_circle);
        initViewById(R.id.layout_share_qq);
        initViewById(R.id.layout_share_qq_zome);
        initViewById(R.id.layout_share_sina);
        // When isShowCollect is false the collect row is taken out of the layout with GONE.
        if (isShowCollect) {
            initViewById(R.id.layout_share_collect);
        } else {
            findView(R.id.layout_share_collect).setVisibility(View.GONE);
        }

        // The root view shares this listener, so a tap outside the rows reaches onClick, matches
        // no case and only dismisses.
        view.setOnClickListener(this);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setWindowAnimations(R.style.shareFragmentDialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        return dialog;
    }
    @Override
    public void setEnterTransition(Object transition) {
        super.setEnterTransition(transition);
    }

    // 显示分享的方法

    public void showShare(FragmentActivity activity) {
        if (activity != null) {
            // A null activity is ignored; "Share" is the tag the fragment is added under.
            show(activity.getSupportFragmentManager(), "Share");
        }
    }

    // 初始化点击事件

    public void initViewById(int id) {
        findView(id).setOnClickListener(this);
    }

    private View findView(int id) {
        return view.findViewById(id);
    }

    public String getShareContent() {
        return this.shareContent;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_share_weichat_friend:
                ShareUtil.shareWeiChat(shareContent, imageUrl, shareUrl);
                break;
            case R.id.layout_share_weichat_circle:
                ShareUtil.shareWeiChatCircle(shareContent, imageUrl, shareUrl);

                break;
            case R.id.layout_share_qq:
                ShareUtil.shareQQFriend(shareContent, imageUrl, shareUrl);

                break;
            case R.id.layout_share_qq_zome:
                ShareUtil.shareQQZone(shareContent, imageUrl, shareUrl);
                break;
            case R.id.layout_share_sina:
                // This call has no separate link argument, so the URL is appended to the text
                // after a space: content "Hi" and URL "u" become "Hi u".
                ShareUtil.shareSina(shareContent + " " + shareUrl, imageUrl);
                break;

        }
        // Runs after every branch, including ids that match no case.
        dismiss();
    }
}
