/*
 * Binds a list of Comment objects into comment rows, in one of two modes fixed at construction. In
 * details mode, row 0 shows the comment being viewed and later rows show replies with avatars. In
 * list mode, each row shows "useful" and reply counters. In list mode, each row's index is stored
 * as a view tag so that the single onClick can find its comment. Taps on the row or the reply
 * button open CommentDetailsActivity with captianName and pageId, which must be set beforehand.
 * The useful button posts a background request and, on success, toggles the comment's flag and
 * count before refreshing.
 */
package com.fenremex.master.business.common.adapter;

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
import com.fenremex.master.model.entity.BaseResuInfo;
import com.fenremex.master.model.entity.Comment;
import com.fenremex.master.support.http.HttpUtils;
import com.fenremex.master.support.http.ResultCode;
import com.fenremex.master.support.task.AsyncTask;
import com.fenremex.master.support.utils.ImageLoaderUtil;
import com.fenremex.master.support.utils.ToastUtil;
import com.fenremex.master.ui.activitys.captain.CommentDetailsActivity;
import com.fenremex.master.ui.activitys.captain.ImageFullScreenActivity;
import com.fenremex.master.ui.view.CommentImageLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentAdapter extends CommonAdapter<Comment> implements View.OnClickListener
{
    private List<ImageView> imgList = new ArrayList<ImageView>();

    /** 之前的请求任务 **/
    private AsyncTask<Map<String, Object>, Void, BaseResuInfo> task;
    /**
     * Only the three-argument constructor sets this; false selects list mode, with counters and
     * click listeners.
     */
    private boolean isDetails = false;
    private String captianName = "";
    private int pageId = 0;

    public CommentAdapter(Context context, List<Comment> datas)
    {
        super(context, datas);
    }

    public CommentAdapter(Context context, List<Comment> datas,boolean isDetails)
    {
        super(context, datas);
        this.isDetails=isDetails;
    }
    /**
     * Appends without calling notifyDataSetChanged, so the caller must refresh; if mDatas is null
     * the comment is dropped silently.
     */
    public void addObject(Comment mComment)
    {
        if (mDatas != null)
        {
            mDatas.add(mComment);
        }
    }

    public String getCaptianName(){
        return captianName;
    }

    public void setCaptianName(String captianName){
        this.captianName=captianName;
    }

    public void setPageId(int pageId){
        this.pageId = pageId;
    }

    @Override
    public void bindData(int position, ViewHolder holder)
    {
        Comment mComment = mDatas.get(position);
        TextView user_name = holder.getView(R.id.comment_username);
        TextView comment_time_tv = holder.getView(R.id.comment_time);
        TextView comment_content_tv = holder.getView(R.id.comment_content);
        TextView comment_comment_btn = holder.getView(R.id.comment_comment_btn);
        TextView comment_useful_btn = holder.getView(R.id.comment_useful_btn);
        View comment_item=holder.getView(R.id.comment_item);
        // Row 0 reads getUserName and getComment as the original comment, while reply rows read
        // getCreatorName and getContent and load the creator's avatar.
        if(isDetails){
            ImageView user_avatar=holder.getView(R.id.user_avatar);
            View bottom_layout = holder.getView(R.id.bottom_layout);
            if(position==0){
                user_avatar.setVisibility(View.GONE);
                bottom_layout.setVisibility(View.VISIBLE);
                user_name.setText(mComment.getUserName());
                comment_time_tv.setText(mComment.getCreateTime());
                comment_content_tv.setText(getCommentText(mComment.getComment()));
                bottom_layout.setVisibility(View.GONE);
            }else{
                user_avatar.setVisibility(View.VISIBLE);
                bottom_layout.setVisibility(View.GONE);
                user_name.setText(mComment.getCreatorName());
                comment_time_tv.setText(mComment.getCreateTime());
                comment_content_tv.setText(getCommentText(mComment.getContent()));
                ImageLoaderUtil.displayImage(mComment.getCreatorImg(),user_avatar,ImageLoaderUtil.getAvatarDisplayOptions());
            }
        }else{
            user_name.setText(mComment.getUserName());
            comment_time_tv.setText(mComment.getCreateTime());
            comment_content_tv.setText(getCommentText(mComment.getComment()));
            // The counters compare the string, not a number: a count of "0" shows the label text,
            // and "3" shows "3".
            comment_useful_btn.setText("0".equals(mComment.getUsefulCount()) ? "有用" : mComment.getUsefulCount());
            comment_comment_btn.setText("0".equals(mComment.getCount()) ? "评论" : mComment.getCount());
            // Listeners and position tags are set only in list mode, so details rows never reach
            // onClick through these views.
            comment_item.setOnClickListener(this);
            comment_comment_btn.setOnClickListener(this);
            comment_useful_btn.setOnClickListener(this);
            comment_comment_btn.setTag(position);
            comment_useful_btn.setTag(position);
            comment_item.setTag(position);
        }
        // The image strip is filled in both modes from the same buildImgs field.
        CommentImageLayout image_content = holder.getView(R.id.comment_image_content);
        initImageLayout(image_content, getImages(mComment.getBuildImgs()));
    }

    private String[] getImages(String str)
    {
        // For example, "a.jpg|b.jpg" gives two entries; the pipe is escaped because split takes a
        // regex. Null or empty input passes null to initData.
        return TextUtils.isEmpty(str) ? null : str.split("\\|");
    }

    private String getCommentText(String str)
    {
        // Removes every "##" marker from the text; null becomes an empty string so setText never
        // receives null.
        return str == null ? "" : str.replace("##", "");
    }

    private void initImageLayout(CommentImageLayout comment_image_content, String[] imgs)
    {
        comment_image_content.setOnImageClick(imgOnClickListener);
        comment_image_content.initData(imgs);
    }

    /**
     * Reads the image index from the tapped view's id and the full URL array from its tag, so it
     * relies on CommentImageLayout setting both; mContext must be an Activity for the cast.
     */
    View.OnClickListener imgOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int index = v.getId();
            String[] imgs = (String[]) v.getTag();
            ImageFullScreenActivity.start((Activity) mContext, index, imgs, v);
        }
    };

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_comment_item;
    }

    @Override
    public void onClick(View v)
    {
        // Reads the Integer row index stored by bindData; a negative index is ignored.
        int position = (int) v.getTag();
        if (position < 0)
            return;
        switch (v.getId())
        {
            case R.id.comment_item:
            case R.id.comment_comment_btn:
                CommentDetailsActivity.start(mContext, mDatas.get(position),getCaptianName(),pageId);
                break;
            case R.id.comment_useful_btn:
                adduseful(position);
                // The "praise" event is logged on every tap, before and regardless of the
                // request's result.
                MobclickAgent.onEvent(mContext,"praise");
                break;

            default:
                break;
        }
    }

    /**
     * Sends commentId and type for the comment at this position; on success the local counter is
     * adjusted rather than reloaded.
     */
    public void adduseful(final int position)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        Comment comment = mDatas.get(position);
        params.put("commentId", comment.getId());
        params.put("type", comment.getType());

        if (task != null)
            task.cancel(true);
        task = new AsyncTask<Map<String, Object>, Void, BaseResuInfo>()
        {
            @Override
            protected BaseResuInfo doInBackgroundSafely(Map<String, Object>... params) throws Exception
            {
                String rawJsonString = HttpUtils.doPost("http://main.service.example/main/shifu/useful", params[0]);
                // A null response gives a null result, which the post-execute step treats as a
                // failure and answers with a toast.
                return rawJsonString == null ? null : JSON.parseObject(rawJsonString, BaseResuInfo.class);
            }

            @Override
            protected void onPostExecuteSafely(BaseResuInfo baseInfo, Exception e) throws Exception
            {
                if (baseInfo != null && ResultCode.isSuccess(baseInfo.code))
                {
                    // Reads the comment at the same position again after the request. With useful
                    // "0" and count "4", the count becomes "5" and useful becomes "1"; otherwise
                    // "4" becomes "3" and useful returns to "0".
                    Comment comment = mDatas.get(position);
                    int count = Integer.valueOf(comment.getUsefulCount());
                    if ("0".equals(comment.getUseful()))
                    {
                        comment.setUsefulCount(count + 1 + "");
                        comment.setUseful("1");
                    }
                    else
                    {
                        comment.setUsefulCount(count - 1 + "");
                        comment.setUseful("0");
                    }
                    notifyDataSetChanged();
                }
                else
                {
                    ToastUtil.showCustomToast(mContext, "请求失败");
                }
            }
        };
        task.execute(params);
    }
}
