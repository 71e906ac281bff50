/*
 * Shows one comment followed by its replies, and lets a logged-in user post a new reply. The root
 * Comment, the title and a page id arrive as Intent extras from start(). The comment becomes the
 * adapter's first row, and getCommment appends up to 200 replies from a single page. sentComment
 * posts the trimmed text and, on success, inserts a locally built Comment directly under the root.
 * It then posts a CommentListEvent carrying the page id, which makes CaptainDetailActivity reload.
 * The send button is enabled only while the input box holds text, through the TextWatcher
 * callbacks.
 */
package com.fenremex.master.ui.activitys.captain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.fenremex.master.R;
import com.fenremex.master.business.common.adapter.CommentAdapter;
import com.fenremex.master.business.manager.UserAccountManager;
import com.fenremex.master.model.entity.BaseResuInfo;
import com.fenremex.master.model.entity.Comment;
import com.fenremex.master.model.entity.CommentDetails;
import com.fenremex.master.support.http.HttpUtils;
import com.fenremex.master.support.http.ResultCode;
import com.fenremex.master.support.task.AsyncTask;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.account.Login_RegisterActivity;
import com.fenremex.master.ui.activitys.base.BaseActivity;
import com.fenremex.master.ui.widget.TitleBarLayout;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论详情列表
 */
public class CommentDetailsActivity extends BaseActivity implements View.OnClickListener,TextWatcher {

    @ViewInject(id = R.id.listView)
    ListView listView;
    //评论editText
    @ViewInject(id = R.id.comment_editText)
    EditText comment_editText;
    //评论发送按钮
    @ViewInject(id = R.id.comment_sent_btn)
    Button comment_sent_btn;
    //评论数据
    private List<Comment> mlist = new ArrayList<>();
    //评论对象
    private Comment comment;

    private CommentAdapter adapter;

    //评论标题栏
    @ViewInject(id = R.id.title_bar)
    TitleBarLayout title_bar;

    /**
     * Page id from the launching screen, passed back unchanged in CommentListEvent; it is 0 when
     * the extra is absent.
     */
    private int mPageId;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The injected views are used right after this call, so they must be bound by then.
        super.onCreate(savedInstanceState);
        //获取页面传递过来的数据
        comment = (Comment) getIntent().getSerializableExtra("comment");
        comment_sent_btn.setOnClickListener(this);
        title_bar.setTitleText(getIntent().getStringExtra("captainName"));
        //监听editText输入框内容
        comment_editText.addTextChangedListener(this);
        // The button starts disabled; afterTextChanged enables it once text is typed.
        comment_sent_btn.setEnabled(false);
        //设置listView数据
        adapter = new CommentAdapter(this, mlist,true);
        // The root comment is row 0, and replies are placed after it.
        adapter.addObject(comment);
        listView.setAdapter(adapter);
        mPageId = getIntent().getIntExtra("pageId", 0);
        //listView的数据
        getCommment(0);
    }

    /**
     * 获取展开的评论列表
     */
    public void getCommment(int index) {
        Map<String, Object> params = new HashMap<>();
        // Without the "comment" extra no request is made, and the list keeps only the row added in
        // onCreate.
        if (comment == null)
            return;
        params.put("commentId", comment.getId());
        params.put("type", comment.getType());
        // Only index 0 is ever requested, so at most the first 200 replies are shown.
        params.put("pageSize",200);
        params.put("pageIndex", index);
        AsyncTask<Map<String, Object>,Void,CommentDetails> task = new AsyncTask<Map<String, Object>,Void, CommentDetails>() {
            @Override
            protected CommentDetails doInBackgroundSafely(Map<String, Object>... params) throws Exception {
                String url = "http://main.example/main/shifu/commentext";
                String rawJsonString = HttpUtils.doPost(url,params[0]);
                return rawJsonString == null ? null: JSON.parseObject(rawJsonString, CommentDetails.class);
            }

            @Override
            protected void onPostExecuteSafely(CommentDetails commentDetails, Exception e) throws Exception {
                // Failures and exceptions leave the list unchanged, with no message to the user.
                if(commentDetails != null && ResultCode.isSuccess(commentDetails.code)){
                    CommentDetailsActivity.this.adapter.addData(commentDetails.getData());
                }
            }
        };
        task.execute(params);
    }

    /**
     * 发送评论
     */
    public void sentComment(final String content) {

        Map<String, Object> params = new HashMap<>();
        // comment is not null-checked here, so sending requires the "comment" extra.
        params.put("commentId", comment.getId());
        params.put("content", content);
        params.put("type",comment.getType());
        // The dialog is dismissed in onPostExecuteSafely on every outcome.
        showLoadingDialog();
        AsyncTask<Map<String, Object>,Void,BaseResuInfo> task = new AsyncTask<Map<String, Object>, Void, BaseResuInfo>() {
            @Override
            protected BaseResuInfo doInBackgroundSafely(Map<String, Object>... params) throws Exception {
                String url = "http://main.example/main/shifu/v/addcommentext";
                String rawJsonString = HttpUtils.doPost(url,params[0]);
                return rawJsonString == null ? null: JSON.parseObject(rawJsonString, CommentDetails.class);
            }

            @Override
            protected void onPostExecuteSafely(BaseResuInfo baseResuInfo, Exception e) throws Exception {
                dismissLoadingDialog();
                if(baseResuInfo != null && ResultCode.isSuccess(baseResuInfo.code)){
                    // Inserting at index 1 puts the new reply right below the root at index 0,
                    // newest first; this needs the root row to be present. The row is built
                    // locally rather than read back from the server.
                    List<Comment> comments = CommentDetailsActivity.this.adapter.getmDatas();
                    //新加评论
                    comments.add(1, CommentDetailsActivity.this.getCommentObject(content));
                    CommentDetailsActivity.this.adapter.notifyDataSetChanged();
                    //通知
                    CommentListEvent commentListEvent = new CommentListEvent();
                    commentListEvent.setPageId(mPageId);
                    EventBus.getDefault().post(commentListEvent);
                }else{
                    // An exception shows the network error; a null or failing response shows the
                    // send error.
                    if(e != null){
                        showToast(getString(R.string.network_error));
                    }else{
                        showToast(getString(R.string.sent_error));
                    }
                }
            }
        };
        task.execute(params);
    }

    /**
     *  评论对象
     * @param content
     * @return
     */
    private Comment getCommentObject(String content) {
        // The local copy takes the current user's name and avatar, which is safe to read because
        // onClick only sends when logged in. The time uses the device's default zone, so 2:05 PM
        // ends in "14:05".
        Comment myComment = new Comment();
        myComment.setCommentId(comment.getId());
        myComment.setContent(content);
        myComment.setType(comment.getType());
        myComment.setCreatorName(UserAccountManager.getInstance().getUser().name);
        myComment.setCreatorImg(UserAccountManager.getInstance().getUser().headImg);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        myComment.setCreateTime(format.format(new Date()));
        return myComment;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_comment_details;
    }

    /**
     * 跳转目的当前页面
     *
     * @param ctx
     * @param comment
     */
    public static void start(Context ctx, Comment comment, String captainName, int pageId) {
        // The extra keys must match the reads in onCreate: "comment", "captainName" and "pageId".
        Intent intent = new Intent();
        intent.setClass(ctx, CommentDetailsActivity.class);
        intent.putExtra("comment", comment);
        intent.putExtra("captainName", captainName);
        intent.putExtra("pageId", pageId);
        ctx.startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        // Recorded on every tap, before the login check.
        MobclickAgent.onEvent(this, "comment");
        // A logged-out tap opens the login screen and leaves the typed text in place.
        if (!UserAccountManager.getInstance().isLogined()) {
            startActivity(getLaunchIntent(Login_RegisterActivity.class));
        } else {
            //添加评论
            String text = comment_editText.getEditableText().toString().trim();
            // Trimming keeps whitespace-only input from being sent, even though spaces enable the
            // button.
            if (text.length() > 0) {
                sentComment(text);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Uses the untrimmed length, so typing only spaces also enables the button.
        if(s.toString().length() > 0){
            comment_sent_btn.setEnabled(true);
        }else{
            comment_sent_btn.setEnabled(false);
        }
    }
}
