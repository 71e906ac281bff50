/*
 * Feeds an expandable list in which each group is a RecordGroupInfo header and its children are
 * the OrderInfo rows at the same index in childList, so the two lists must stay index-aligned.
 * Each child row wires three handlers. Tapping the row opens the master detail screen. The phone
 * icon opens the dialer. The amountRoomText control and the comment icon either post the order to
 * the reservations event bus after confirmation, or open a comment dialog that submits on a worker
 * thread. Comment results go to the base-result event bus for the host screen, and the host's
 * shared loading dialog is shown and dismissed around that request.
 */
package com.fenremex.master.gui.record;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.fenremex.base.control.ImageLoaderManager;
import com.fenremex.base.util.Util;
import com.fenremex.base.view.MyDialog;
import com.fenremex.master.R;
import com.fenremex.master.gui.tab1.MasterDetailActivity;
import com.fenremex.master.locaEvent.LocalEventBusManager;
import com.fenremex.master.model.BaseResultInfo;
import com.fenremex.master.model.MasterInfo;
import com.fenremex.master.model.OrderInfo;
import com.fenremex.master.model.RecordGroupInfo;
import com.fenremex.master.net.CommentNet;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约记录列表adapter
 *
 */
@SuppressLint("InflateParams")
public class RecordListAdapter extends BaseExpandableListAdapter implements OnClickListener {
    private Context mContext;
    private List<RecordGroupInfo> groupList = new ArrayList<RecordGroupInfo>();
    /**
     * The outer index matches groupList, and each inner list holds the orders shown under that
     * group.
     */
    List<List<OrderInfo>> childList = new ArrayList<List<OrderInfo>>();
    public ImageLoaderManager mImageLoaderManager;
    public DisplayImageOptions options;
    /**
     * The loading dialog comes from the host. It is shown before a comment submission and
     * dismissed in doCommentData.
     */
    public Dialog dialog;
    /**
     * Holds the comment dialog opened most recently. doCommentData dismisses this one on success,
     * so opening another dialog changes which one that call closes.
     */
    private MyDialog myDialog;

    /**
     * Leaves the image loader, options and loading dialog null. A child with a non-empty logo, or
     * a comment submission, needs those fields set first, and the six-argument constructor sets
     * all of them.
     */
    public RecordListAdapter(Context context, List<RecordGroupInfo> groupList, List<List<OrderInfo>> childList) {
        this.mContext = context;
        this.groupList = groupList;
        this.childList = childList;
    }

    /**
     * Keeps the host's lists by reference, so the host can refill them and call
     * notifyDataSetChanged to update the rows.
     */
    public RecordListAdapter(Context context, List<RecordGroupInfo> groupList, List<List<OrderInfo>> childList, ImageLoaderManager mImageLoaderManager, DisplayImageOptions options, Dialog dialog) {
        this.mContext = context;
        this.groupList = groupList;
        this.childList = childList;
        this.mImageLoaderManager = mImageLoaderManager;
        this.options = options;
        this.dialog = dialog;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public List<RecordGroupInfo> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<RecordGroupInfo> groupList) {
        this.groupList = groupList;
    }

    public List<List<OrderInfo>> getChildList() {
        return childList;
    }

    public void setChildList(List<List<OrderInfo>> childList) {
        this.childList = childList;
    }

    public ImageLoaderManager getmImageLoaderManager() {
        return mImageLoaderManager;
    }

    public void setmImageLoaderManager(ImageLoaderManager mImageLoaderManager) {
        this.mImageLoaderManager = mImageLoaderManager;
    }

    public DisplayImageOptions getOptions() {
        return options;
    }

    public void setOptions(DisplayImageOptions options) {
        this.options = options;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Neither index is bounds-checked here, unlike getChildrenCount and getGroup, which guard
        // the group index.
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, consistent with hasStableIds returning false.
        return (long) childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parentView) {

        // Each call inflates a new row and ignores convertView, so listeners, tags and visibility
        // are set from scratch every time.
        View view = LayoutInflater.from(mContext).inflate(R.layout.listview_record_item, null);
        RelativeLayout listRelative = (RelativeLayout) view.findViewById(R.id.listRelative);
        ImageView headImageView = (ImageView) view.findViewById(R.id.headImageView);
        TextView userNameText = (TextView) view.findViewById(R.id.userNameText);
        TextView amountRoomText = (TextView) view.findViewById(R.id.amountRoomText);
        ImageView phoneImageView = (ImageView) view.findViewById(R.id.phoneImageView);
        ImageView commentImageView = (ImageView) view.findViewById(R.id.commentImageView);
        TextView dateTimeText = (TextView) view.findViewById(R.id.dateTimeText);


        OrderInfo orderInfo = childList.get(groupPosition).get(childPosition);

        // Appends the fixed suffix only when the name lacks it, so it never appears twice. A null
        // name is left as is.
        String name = orderInfo.getSfName();
        if (name != null) {
            if (!name.contains("队长")) {
                name += "队长";
            }
        }


        userNameText.setText(name);
        // Loads the logo only when it is non-null and non-empty. Because rows are freshly
        // inflated, the layout's default image shows otherwise.
        if (orderInfo.getSfLogo() != null && !orderInfo.getSfLogo().equals("")) {
            mImageLoaderManager.displayImage(orderInfo.getSfLogo(), headImageView, options);
        }
        dateTimeText.setText(orderInfo.getCreateTimeStr());


        listRelative.setOnClickListener(this);
        // The row's tag carries the whole order, and onClick builds a MasterInfo from it.
        listRelative.setTag(orderInfo);

        amountRoomText.setOnClickListener(amountRoomClick);
        amountRoomText.setTag(orderInfo);

        phoneImageView.setOnClickListener(phoneClick);
        // This tag is only the phone string, which phoneClick reads back.
        phoneImageView.setTag(orderInfo.getSfPhone());

        //如果已经量完房 不显示量房按钮
        if (orderInfo.getClassify() == 1) {
            amountRoomText.setVisibility(View.GONE);
        } else {
            // Any classify value other than 1 hides the comment icon with INVISIBLE, which still
            // reserves its space, while the amountRoomText control stays visible.
            commentImageView.setVisibility(View.INVISIBLE);
        }

        commentImageView.setOnClickListener(commentClick);
        // The order uid becomes the comment target. If the uid is null, commentClick does nothing.
        commentImageView.setTag(orderInfo.getUid());

        return view;

    }

    @Override
    public void onClick(View v) {
        // The tag set in getChildView holds this row's OrderInfo.
        OrderInfo orderInfo = (OrderInfo) v.getTag();

        // Copies the master fields from the order into a new MasterInfo. Note that the order's
        // memberId becomes its id.
        MasterInfo info = new MasterInfo();
        info.setUid(orderInfo.getUid());
        info.setLogo(orderInfo.getSfLogo());
        info.setRegister(orderInfo.getSfName());
        info.setRegisterMobile(orderInfo.getSfPhone());
        info.setId(orderInfo.getMemberId());
        MasterDetailActivity.start(mContext, info);
    }


    /**
     * 点评事件
     */
    private OnClickListener commentClick = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // A null tag (no uid) opens no dialog.
            if (view.getTag() != null) {
                // A fresh dialog is built on each tap and stored in the field so that
                // doCommentData can close it later.
                myDialog = new MyDialog(mContext);
                myDialog.setCanceledOnTouchOutside(false);
                myDialog.setContentView(R.layout.view_record_comment);
                myDialog.show();
                ImageView closeImage = (ImageView) myDialog.findViewById(R.id.closeImage);
                Button okButton = (Button) myDialog.findViewById(R.id.okButton);
                final EditText commentText = (EditText) myDialog.findViewById(R.id.commentText);

                final String uid = view.getTag().toString();


                closeImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                    }
                });

                okButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String comment = commentText.getText().toString();
                        // Empty input only shows a toast and keeps the dialog open.
                        // Whitespace-only text is not treated as empty and is sent.
                        if (comment.equals("")) {
                            Util.showToast(mContext, "请输入评论内容");
                        } else {
                            // The loading dialog is shown on the UI thread. The blocking network
                            // call then runs on a new plain thread.
                            dialog.show();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    doCommentData(comment, uid);
                                }
                            }).start();
                        }
                    }
                });
            }
        }
    };

    /**
     * 电话事件
     */
    private OnClickListener phoneClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            // A missing tag or an empty phone does nothing. Otherwise the dialer opens prefilled
            // through a tel: URI, without placing the call.
            String phone = tag == null ? null : tag.toString();
            if (phone != null && !phone.equals("")) {
                Uri uri = Uri.parse("tel:" + phone);
                Intent mIntent = new Intent(Intent.ACTION_DIAL, uri);
                mContext.startActivity(mIntent);
            }

        }
    };

    /**
     * 量房事件
     */
    private OnClickListener amountRoomClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                // Passes this row's order to the confirmation dialog. Only confirming there posts
                // it on.
                createDecorateDialog((OrderInfo) view.getTag());
            }
        }
    };


    /**
     * Runs on the worker thread started by the OK button. A non-null result is posted to the
     * base-result bus whatever its code. The comment dialog closes only when the code is SUCCESS,
     * so after a failure the text stays for another try. The loading dialog is dismissed in every
     * case, including a null result.
     */
    void doCommentData(String content, String uid) {
        BaseResultInfo baseResultInfo = CommentNet.doComment(content, "2", uid);
        if (baseResultInfo != null) {
            LocalEventBusManager.getInstance().getBaseResultEventBus().post(baseResultInfo);
            if (myDialog.isShowing() && baseResultInfo.getCode().equals("SUCCESS")) {
                myDialog.dismiss();
            }
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        // A group index past the end reports zero children instead of throwing.
        if (groupPosition < childList.size()) {
            count = childList.get(groupPosition).size();
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        RecordGroupInfo info = null;
        // A group index past the end returns null.
        if (groupPosition < groupList.size()) {
            info = groupList.get(groupPosition);
        }
        return info;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    @Override
    public View getGroupView(int position, boolean isExpanded, View convertView, ViewGroup parentView) {

        // Group rows are also inflated fresh on each call. Here the index is not bounds-checked,
        // because groupList.get is called directly.
        View view = LayoutInflater.from(mContext).inflate(R.layout.listview_record_group_item, null);
        ImageView imageView1 = (ImageView) view.findViewById(R.id.imageView1);
        TextView textView1 = (TextView) view.findViewById(R.id.textView1);

        RecordGroupInfo groupInfo = groupList.get(position);

        imageView1.setImageResource(groupInfo.getImage());
        textView1.setText(groupInfo.getTitle());

        return view;
    }

    @Override
    public boolean hasStableIds() {

        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Lets every child row be selected.
        return true;
    }

    /**
     * Uses its own local MyDialog, which is separate from the myDialog field. Only the confirm
     * button posts the order to the reservations bus, where the host sends the request. Cancel
     * just closes the dialog.
     */
    public void createDecorateDialog(final OrderInfo order) {
        final MyDialog myDialog = new MyDialog(mContext);
        myDialog.setTitleText("装修");
        myDialog.setContentText("感谢您挑选我们的装修队长为您免费量房。点击确定，装修队长将会和您联系确定量房时间");
        myDialog.setOk("确定", new OnClickListener() {

            @Override
            public void onClick(View v) {
                LocalEventBusManager.getInstance().getReservationsBus().post(order);
                myDialog.dismiss();
            }
        });
        myDialog.setCancel("取消", new OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }
}
