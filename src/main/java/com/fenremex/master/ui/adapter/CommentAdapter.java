/*
 * Binds Comment records in two modes and sends a "useful" vote for a comment. In list mode each
 * row shows author, time, text and useful/comment counts, and its item and buttons carry position
 * tags so onClick can open CommentDetailsActivity or call adduseful. In details mode row 0 is
 * shown from the comment fields and later rows from the creator fields with an avatar, and no
 * click handlers are set. Every row passes its "|"-separated image addresses to
 * CommentImageLayout, whose taps open ImageFullScreenActivity. adduseful posts the vote and, on
 * success, flips the local useful flag and count and refreshes the list.
 */
package com.fenremex.master.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.fenremex.master.R;
import com.fenremex.master.business.common.adapter.base.CommonAdapter;
import com.fenremex.master.business.common.adapter.base.ViewHolder;
import com.fenremex.master.support.http.HttpUtils;
import com.fenremex.master.common.net.ResultCode;
import com.fenremex.master.support.task.AsyncTask;
import com.fenremex.master.model.entity.BaseResuInfo;
import com.fenremex.master.model.entity.Comment;
import com.fenremex.master.ui.activitys.captain.CommentDetailsActivity;
import com.fenremex.master.ui.activitys.captain.ImageFullScreenActivity;
import com.fenremex.master.ui.view.CommentImageLayout;
import com.fenremex.master.support.utils.ImageLoaderUtil;
import com.fenremex.master.support.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentAdapter extends CommonAdapter<Comment> implements View.OnClickListener {

    private List<ImageView> imgList = new ArrayList<ImageView>();
    /**
     * Holds the latest useful request; starting a new one cancels the one before it.
     */
    private AsyncTask<Map<String, Object>, Void, BaseResuInfo> task;
    private boolean isDetails = false;
    /**
     * Passed through unchanged to CommentDetailsActivity with pageId.
     */
    private String captianName = "";
    private int pageId = 0;

    public CommentAdapter(Context context, List<Comment> datas) {
        super(context, datas);
    }

    public CommentAdapter(Context context, List<Comment> datas, boolean isDetails) {
        super(context, datas);
        this.isDetails = isDetails;
    }


    /**
     * Appends without notifying the list; the caller has to call notifyDataSetChanged for the row
     * to appear.
     */
    public void addObject(Comment mComment) {
        if (mDatas != null) {
            mDatas.add(mComment);
        }
    }

    public String getCaptianName() {
        return captianName;
    }

    public void setCaptianName(String captianName) {
        this.captianName = captianName;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    @Override
    public void bindData(final int position, ViewHolder holder) {
        Comment mComment = mDatas.get(position);
        //昵称
        TextView user_name = (TextView) holder.getView(R.id.comment_username);
        //评论日期
        TextView comment_time_tv = (TextView) holder.getView(R.id.comment_time);
        //评论内容
        TextView comment_content_tv = (TextView) holder.getView(R.id.comment_content);

        TextView comment_comment_btn = (TextView) holder.getView(R.id.comment_comment_btn);
        TextView comment_useful_btn = (TextView) holder.getView(R.id.comment_useful_btn);
        View comment_item = holder.getView(R.id.comment_item);

        // Only list mode sets tags and listeners, so in details mode onClick is never reached
        // through these views.
        if (isDetails) {
            //头像
            ImageView user_avatar = (ImageView) holder.getView(R.id.user_avatar);
            View bottom_layout = holder.getView(R.id.bottom_layout);

            // Row 0 in details mode is the comment that heads the thread and has no avatar; later
            // rows are replies.
            if (position == 0) {
                user_avatar.setVisibility(View.GONE);
                bottom_layout.setVisibility(View.VISIBLE);
                user_name.setText(mComment.getUserName());
                comment_time_tv.setText(mComment.getCreateTime());
                comment_content_tv.setText(getCommentText(mComment.getComment()));
                bottom_layout.setVisibility(View.GONE);
            } else {
                user_avatar.setVisibility(View.VISIBLE);
                bottom_layout.setVisibility(View.GONE);
                user_name.setText(mComment.getCreatorName());
                comment_time_tv.setText(mComment.getCreateTime());
                comment_content_tv.setText(getCommentText(mComment.getContent()));
                ImageLoaderUtil.displayImage(mComment.getCreatorImg(), user_avatar, ImageLoaderUtil.getAvatarDisplayOptions());

            }
        } else {
            user_name.setText(mComment.getUserName());
            comment_time_tv.setText(mComment.getCreateTime());
            comment_content_tv.setText(getCommentText(mComment.getComment()));
            // A count of "0" shows the label instead of the number.
            comment_useful_btn.setText("0".equals(mComment.getUsefulCount()) ? "有用" : mComment.getUsefulCount());
            comment_comment_btn.setText("0".equals(mComment.getCount()) ? "评论" : mComment.getCount());

            comment_item.setOnClickListener(this);
            comment_comment_btn.setOnClickListener(this);
            comment_useful_btn.setOnClickListener(this);
            comment_comment_btn.setTag(position);
            comment_useful_btn.setTag(position);
            comment_item.setTag(position);

        }

        //评论图片
        CommentImageLayout image_content = (CommentImageLayout) holder.getView(R.id.comment_image_content);
        // The image area is rebuilt on every bind; a comment with no images passes null.
        initImageLayout(image_content, getImages(mComment.getBuildImgs()));


    }


    /**
     * The clicked view's id is used as the image index and its tag as the String[] of addresses;
     * mContext must be an Activity for the cast to succeed.
     */
    View.OnClickListener imgOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = v.getId();
            String[] imgs = (String[]) v.getTag();
            ImageFullScreenActivity.start((Activity) mContext, index, imgs, v);
        }
    };

    /**
     * 拿到Imgs
     *
     * @param str 以 | 分隔的图片地址
     * @return 图片地址数组，str 为空时返回 null
     */
    private String[] getImages(String str) {

        // split takes a regex, so the pipe is escaped: "a.jpg|b.jpg" gives two addresses, while
        // null or "" gives null.
        return TextUtils.isEmpty(str) ? null : str.split("\\|");
    }

    /**
     * 去掉评论内容中的 ## 标记
     *
     * @param str 评论内容
     * @return 处理后的内容，str 为 null 时返回空串
     */
    private String getCommentText(String str) {

        // "##" markers are removed from the text, and null becomes "" so setText never receives
        // null.
        return str == null ? "" : str.replace("##", "");
    }

    private void initImageLayout(CommentImageLayout comment_image_content,
                                 String[] Imgs) {

        comment_image_content.setOnImageClick(imgOnClickListener);
        comment_image_content.initData(Imgs);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_comment_item;
    }


    @Override
    public void onClick(View v) {
        // The tag set in bindData; non-negative positions are the only ones acted on.
        int position = (int) v.getTag();
        if (position >= 0) {
            switch (v.getId()) {
                case R.id.comment_item:
                case R.id.comment_comment_btn: {//跟评
                    CommentDetailsActivity.start(mContext, mDatas.get(position), getCaptianName(), pageId);
                }
                break;
                case R.id.comment_useful_btn:
                    adduseful(position);
                    MobclickAgent.onEvent(mContext, "praise");

                    break;
            }
        }
    }

    /**
     * Sends the comment's id and type; the counter changes only after the server reports success.
     */
    public void adduseful(final int position) {

        Map<String, Object> params = new HashMap<String, Object>();
        Comment comment = mDatas.get(position);
        params.put("commentId", comment.getId());
        params.put("type", comment.getType());
        if (task != null) {
            task.cancel(true);
        }
        task = new AsyncTask<Map<String, Object>, Void, BaseResuInfo>() {
            @Override
            protected BaseResuInfo doInBackgroundSafely(Map<String, Object>... params) throws Exception {
                String rawJsonString = HttpUtils.doPost("http://app.example/main/shifu/useful", params[0]);
                // A null response becomes a null result, which ends in the failure toast.
                return rawJsonString == null ? null : JSON.parseObject(rawJsonString, BaseResuInfo.class);
            }

            @Override
            protected void onPostExecuteSafely(BaseResuInfo baseResuInfo, Exception e) throws Exception {
                if (baseResuInfo != null && ResultCode.isSuccess(baseResuInfo.code)) {
                    Comment comment = mDatas.get(position);
                    // Toggles the vote on the comment at the same position: with count "3" and
                    // useful "0" it becomes "4" and "1", and pressing again returns it to "3" and
                    // "0".
                    int count = Integer.valueOf(comment.getUsefulCount());
                    if ("0".equals(comment.getUseful())) {
                        comment.setUsefulCount((count + 1) + "");
                        comment.setUseful("1");
                    } else {
                        comment.setUsefulCount((count - 1) + "");
                        comment.setUseful("0");
                    }
                    notifyDataSetChanged();
                } else {
                    ToastUtil.showCustomToast(mContext, "请求失败");
                }
            }
        };
        task.execute(params);
    }

}
