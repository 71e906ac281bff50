/*
 * Shows appointment records in an expandable list with up to two sections. Each section has a
 * group row with an icon and a label, and each record is a child row with an avatar, a name, a
 * time, two badges, and call and review buttons. setData fills groupDatas and childrenDatas as
 * parallel lists, notifies the list, and then expands every group through the ExpandableListView
 * given to the constructor. Tapping a child row opens a detail screen, while the call and review
 * buttons share this adapter's onClick, which reads the record from the view tag. onRevewsSuccess
 * lowers a record's dptimes and recomputes its dptype; if anything throws, it asks
 * AppointmentRcordActivity to reload.
 */
package com.fenremex.master.business.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.fenremex.master.R;
import com.fenremex.master.business.common.adapter.base.ViewHolder;
import com.fenremex.master.model.entity.AppointmentRcordInfo.AppointmentRcord;
import com.fenremex.master.model.entity.MasterInfo;
import com.fenremex.master.support.utils.ImageLoaderUtil;
import com.fenremex.master.ui.activitys.captain.CaptainDetailActivity;
import com.fenremex.master.ui.activitys.mine.AppointmentRcordActivity;
import com.fenremex.master.ui.activitys.mine.ReviewsActivity;

import java.util.ArrayList;
import java.util.List;

public class AppointmentRcordAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

    /**
     * Index i of groupDatas describes the header for the child list at index i of childrenDatas.
     * Both stay null until the first non-empty setData call runs initContainer.
     */
    public List<GroupBean> groupDatas;
    public List<List<AppointmentRcord>> childrenDatas;

    private Context context;
    private ExpandableListView expandableListView;
    /**
     * Built once in the constructor and reused for every avatar in getChildView.
     */
    private DisplayImageOptions defaultOptions;

    public AppointmentRcordAdapter(Context context, ExpandableListView listView) {
        this.context = context;
        this.expandableListView = listView;

        // The same default head mipmap is set for loading, for an empty URI and for failure, so a
        // placeholder shows in all three cases.
        defaultOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.icon_defualt_head)          // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.icon_defualt_head)  // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.icon_defualt_head)       // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)                          // 设置下载的图片是否缓存在SD卡中
                .build();                                   // 构建完成
    }

    @Override
    public int getGroupCount() {
        // The null check lets the list ask for counts before setData has ever run.
        return groupDatas == null ? 0 : groupDatas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Guards against a group index past the end and against a null child list, but it expects
        // childrenDatas to exist. setData creates childrenDatas before any group is added.
        return groupPosition < childrenDatas.size()
                ? (childrenDatas.get(groupPosition) != null ? childrenDatas.get(groupPosition).size() : 0) : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition < groupDatas.size() ? groupDatas.get(groupPosition) : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null only when the group index is out of range. A bad childPosition reaches the
        // inner list's get unchecked.
        return groupPosition < childrenDatas.size() ? childrenDatas.get(groupPosition).get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are plain positions, so they are unique only within one group, and
        // hasStableIds reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is passed in. A reused row just gets a
            // new icon and label.
            convertView = View.inflate(context, R.layout.item_rcord_group, null);
        }
        GroupBean bean = groupDatas.get(groupPosition);
        if(bean != null) {
            ((ImageView) convertView.findViewById(R.id.item_rcord_group_icon)).setImageResource(bean.iconId);
            ((TextView) convertView.findViewById(R.id.item_rcord_group_name)).setText(bean.groupName);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.getViewHolder(context, childPosition, convertView, parent, R.layout.item_rcord_child_layout);
        final AppointmentRcord rcord = childrenDatas.get(groupPosition).get(childPosition);

        if (rcord != null) {
            ImageLoaderUtil.displayImage(rcord.sfLogo, (ImageView) viewHolder.getView(R.id.item_sf_head),
                    defaultOptions);
            // Appends the 师傅 suffix to the master's name.
            viewHolder.setText(R.id.item_sf_name, rcord.sfName + "师傅")
                    .setText(R.id.item_rcord_time, rcord.createTimeStr);

            // Only "0" hides a badge; any other value, null included, shows it. Each branch sets
            // visibility explicitly, so a recycled row never keeps the previous record's badge
            // state.
            if("0".equals(rcord.authentication)){ // 没认证
                viewHolder.getView(R.id.item_is_auth).setVisibility(View.GONE);
            } else {
                viewHolder.getView(R.id.item_is_auth).setVisibility(View.VISIBLE);
            }
            if("0".equals(rcord.gold)){ // 非金牌工长
                viewHolder.getView(R.id.item_is_gold).setVisibility(View.GONE);
            } else {
                viewHolder.getView(R.id.item_is_gold).setVisibility(View.VISIBLE);
            }

            // A fresh listener is attached on every bind and captures this row's record, so a
            // recycled row opens the right master. sfName becomes the register, uid stays uid,
            // memberId becomes id, and the object travels as the "Info" extra.
            viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MasterInfo masterInfo = new MasterInfo();
                    masterInfo.setRegister(rcord.sfName);
                    masterInfo.setUid(rcord.uid);
                    masterInfo.setId(rcord.memberId);
                    Intent intent = new Intent(context, CaptainDetailActivity.class);
                    intent.putExtra("Info", masterInfo);
                    context.startActivity(intent);
                }
            });

            // The record is stored as the tag so the shared onClick can recover it without knowing
            // the row position.
            View callView = viewHolder.getView(R.id.item_rcord_call);
            callView.setTag(rcord);
            callView.setOnClickListener(this);

            View messageView = viewHolder.getView(R.id.item_rcord_message);
            // When dptype is "2", the review button is removed from use. INVISIBLE keeps its
            // space, so the row layout does not shift. The other branch makes it visible again
            // because a recycled row may have been hidden earlier.
            if("2".equals(rcord.dptype)){
                messageView.setOnClickListener(null);
                messageView.setVisibility(View.INVISIBLE);
            } else {
                if(messageView.getVisibility() != View.VISIBLE){
                    messageView.setVisibility(View.VISIBLE);
                }
                messageView.setTag(rcord);
                messageView.setOnClickListener(this);
            }
        }
        return viewHolder.getConvertView();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onClick(View v) {
        // The cast relies on the only views wired to this listener being the call and message
        // views, both tagged with an AppointmentRcord.
        AppointmentRcord rcord = (AppointmentRcord)v.getTag();
        Uri uri = null;
        Intent mIntent = null;
        switch (v.getId()) {
            case R.id.item_rcord_call:

                if(rcord != null) {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call itself.
                    uri = Uri.parse("tel:" + rcord.sfPhone);
                    mIntent = new Intent(Intent.ACTION_DIAL, uri);
                    context.startActivity(mIntent);
                }
                break;
            case R.id.item_rcord_message:
                if(rcord != null) {
                    Intent intent = new Intent(context, ReviewsActivity.class);
                    intent.putExtra("uid", rcord.uid);
                    intent.putExtra("count", rcord.dptimes);
                    intent.putExtra("type", rcord.dptype);
                    intent.putExtra("name", rcord.sfName);
                    context.startActivity(intent);
                }
                break;
        }
    }

    /**
     * Each group is scanned for the first child whose uid matches. The break leaves only the inner
     * loop, so one match per group can be updated, with a notify after each. Worked cases: dptimes
     * "3" becomes 2 and dptype "1"; "1" becomes 0 and dptype "2"; "2" becomes 1 and dptype is left
     * unchanged.
     */
    public void onRevewsSuccess(String uid) {
        try {
            if(childrenDatas != null) {
                for (int i = 0; i < childrenDatas.size(); i++) {
                    // The child count is read once per group; the loop only edits fields and never
                    // adds or removes children.
                    int count = childrenDatas.get(i).size();
                    for (int j = 0; j < count; j++) {
                        if (uid.equals(childrenDatas.get(i).get(j).uid)) {
                            int result = Integer.parseInt(childrenDatas.get(i).get(j).dptimes) - 1;
                            childrenDatas.get(i).get(j).dptimes = String.valueOf(result);
                            if (result < 3 && result > 1) {
                                childrenDatas.get(i).get(j).dptype = "1";
                            } else if (result < 1) {
                                childrenDatas.get(i).get(j).dptype = "2";
                            }
                            notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A non-numeric dptimes, a null uid or a null record throws and lands here. The screen
            // is then reloaded through AppointmentRcordActivity when that activity is the context.
            if (context instanceof AppointmentRcordActivity){
                ((AppointmentRcordActivity) context).requestData();
            }
        }
    }

    /**
     * The lists are cleared in place, not set to null. Passing refreshUI false lets a caller clear
     * without an immediate redraw.
     */
    public void clearData(boolean refreshUI){

        if(groupDatas != null){
            groupDatas.clear();
        }
        if(childrenDatas != null){
            childrenDatas.clear();
        }
        if(refreshUI) {
            notifyDataSetChanged();
        }
    }

    /**
     * If only one list is null, it becomes an empty list, so the branches below never meet null.
     * If both are null or both are empty, the method returns before clearing, and whatever is on
     * screen stays.
     */
    public void setData(List<AppointmentRcord> zxDatas, List<AppointmentRcord> tjDatas){
        // One null list counts as empty.
        if(zxDatas == null && tjDatas != null){
            zxDatas = new ArrayList<>();
        }
        if(tjDatas == null && zxDatas != null){
            tjDatas = new ArrayList<>();
        }
        if((zxDatas == null && tjDatas == null) ||(tjDatas.isEmpty() && zxDatas.isEmpty())){
            return;
        }
        // The caller's lists are added to childrenDatas by reference, so onRevewsSuccess edits the
        // same record objects the caller passed in.
        clearData(true);
        initContainer();

        // When both lists have items, 找他装修 is group 0 and 平台推荐 is group 1. With only one list,
        // that list becomes group 0.
        if(!zxDatas.isEmpty() && !tjDatas.isEmpty()) {
            groupDatas.add(new GroupBean("找他装修", R.mipmap.icon_decorate));
            groupDatas.add(new GroupBean("平台推荐", R.mipmap.icon_recommend));

            childrenDatas.add(zxDatas);
            childrenDatas.add(tjDatas);
        } else if(!zxDatas.isEmpty()){
            groupDatas.add(new GroupBean("找他装修", R.mipmap.icon_decorate));
            childrenDatas.add(zxDatas);
        } else if(!tjDatas.isEmpty()){
            groupDatas.add(new GroupBean("平台推荐",R.mipmap.icon_recommend));
            childrenDatas.add(tjDatas);
        }

        notifyDataSetChanged();
        // getGroupCount is read after the lists are rebuilt, so every new group is opened
        // expanded.
        for(int i = 0; i < getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }
    }

    /**
     * Creates the containers only once. Later calls reuse the lists that clearData emptied.
     */
    private void initContainer() {
        if(groupDatas == null){
            groupDatas = new ArrayList<>();
        }
        if(childrenDatas == null){
            childrenDatas = new ArrayList<>();
        }
    }


    /**
     * Holds the label and drawable resource id that getGroupView puts into a group row.
     */
    public class GroupBean {
        public String groupName;
        public int iconId;

        public GroupBean(String name, int id){
            groupName = name;
            iconId = id;
        }
    }
}
