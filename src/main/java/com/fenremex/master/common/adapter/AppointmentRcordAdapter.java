/*
 * Shows appointment records in an ExpandableListView split into up to two groups, 找他装修 and 平台推荐.
 * setData fills two parallel lists, groupDatas and childrenDatas, whose indexes must match, and
 * then expands every group. Each child row shows a record's avatar, name, time and badges. Taps on
 * a row open the master detail screen, the dialer or the review screen. After a review,
 * onRevewsSuccess lowers the record's dptimes in place and refreshes the list. If that fails, it
 * falls back to a reload through the activity.
 */
package com.fenremex.master.common.adapter;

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
import com.fenremex.master.model.entity.AppointmentRcordInfo;
import com.fenremex.master.model.entity.MasterInfo;
import com.fenremex.master.ui.activitys.captain.CaptainDetailActivity;
import com.fenremex.master.ui.activitys.mine.AppointmentRcordActivity;
import com.fenremex.master.ui.activitys.mine.ReviewsActivity;
import com.fenremex.master.support.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class AppointmentRcordAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

    private ExpandableListView expandableListView;
    private DisplayImageOptions defaultOptions; // 默认图片属性
    /**
     * Parallel to childrenDatas: entry i names the group whose children are childrenDatas.get(i).
     * Both lists stay null until the first non-empty setData.
     */
    public List<GroupBean> groupDatas;
    public List<List<AppointmentRcordInfo.AppointmentRcord>> childrenDatas;

    private Context context;

    public AppointmentRcordAdapter(Context context, ExpandableListView expandableListView) {
        this.context = context;
        this.expandableListView = expandableListView;
        defaultOptions = new DisplayImageOptions.Builder().showStubImage(R.mipmap.icon_defualt_head) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.icon_defualt_head) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.icon_defualt_head) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .build(); // 构建完成
    }

    @Override
    public int getGroupCount() {
        return groupDatas == null ? 0 : groupDatas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Out-of-range or null groups count as empty rather than throwing.
        return (groupPosition >= childrenDatas.size()||childrenDatas.get(groupPosition) == null) ? 0 : childrenDatas.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition >= groupDatas.size() ? null : groupDatas.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null for any out-of-range position, using getChildrenCount as the child bound.
        return (groupPosition >= childrenDatas.size() || childPosition >= getChildrenCount(groupPosition)) ? null : childrenDatas.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds reports false: after the data
        // changes, the same id may point at another row.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Reuses the recycled row when one is given and inflates only when there is none.
            convertView = View.inflate(context, R.layout.item_rcord_group, null);
        }

        GroupBean bean = groupDatas.get(groupPosition);
        if (bean != null) {
            ((ImageView) convertView.findViewById(R.id.item_rcord_group_icon)).setImageResource(bean.iconId);
            ((TextView) convertView.findViewById(R.id.item_rcord_group_name)).setText(bean.groupName);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The holder may wrap a recycled row, so every visibility and listener below is set on
        // each bind to clear what the last record left.
        ViewHolder commonViewHolder = ViewHolder.getViewHolder(context, childPosition, convertView, parent, R.layout.item_rcord_child_layout);

        //获取预约纪录
        final AppointmentRcordInfo.AppointmentRcord rcord = childrenDatas.get(groupPosition).get(childPosition);
        if (rcord != null) {
            //加载头像
            ImageLoaderUtil.displayImage(rcord.sfLogo, (ImageView) commonViewHolder.getView(R.id.item_sf_head), defaultOptions);
            //设置姓名,接单时间
            commonViewHolder.setText(R.id.item_sf_name, rcord.sfName + "师傅").setText(R.id.item_rcord_time, rcord.createTimeStr);
            //判断是否实名认证
            if ("0".equals(rcord.authentication)) {
                // Only the exact string 0 hides the badge; null or any other value shows it. The
                // gold badge below follows the same rule.
                commonViewHolder.getView(R.id.item_is_auth).setVisibility(View.GONE);
            } else commonViewHolder.getView(R.id.item_is_auth).setVisibility(View.VISIBLE);
            //判断是否金牌会员
            if ("0".equals(rcord.gold)) {
                commonViewHolder.getView(R.id.item_is_gold).setVisibility(View.GONE);
            } else commonViewHolder.getView(R.id.item_is_gold).setVisibility(View.VISIBLE);

            //点击条目进入师傅详情
            commonViewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MasterInfo masterInfo = new MasterInfo();
                    masterInfo.setRegister(rcord.sfName);
                    masterInfo.setUid(rcord.uid);
                    masterInfo.setId(rcord.memberId);

                    Intent intent = new Intent(context, CaptainDetailActivity.class);
                    intent.putExtra("Info",masterInfo);
                    context.startActivity(intent);
                }
            });

            View callView = commonViewHolder.getView(R.id.item_rcord_call);
            // The tag lets the one shared onClick find which record was tapped.
            callView.setTag(rcord);
            callView.setOnClickListener(this);

            //获取评论的View
            View messageView = commonViewHolder.getView(R.id.item_rcord_message);
            //判断dptype的值
            if("2".equals(rcord.dptype)){
                messageView.setOnClickListener(null);
                //隐藏
                messageView.setVisibility(View.INVISIBLE);

            }else{
                // Restores the button on a recycled row that a dptype 2 record had hidden.
                if(messageView.getVisibility() != View.VISIBLE)messageView.setVisibility(View.VISIBLE);
                messageView.setTag(rcord);
                messageView.setOnClickListener(this);
            }
        }
        return commonViewHolder.getConvertView();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    //点击电话,点击评论,分类处理
    @Override
    public void onClick(View v) {
        AppointmentRcordInfo.AppointmentRcord rcord = (AppointmentRcordInfo.AppointmentRcord) v.getTag();
        // Both buttons share this handler: the view id picks the action, and the tag set at bind
        // time supplies the record.
        switch (v.getId()) {
            case R.id.item_rcord_call:
                if(rcord != null) {
                    //调用系统拨打电话的界面
                    Uri uri = Uri.parse("tel:" + rcord.sfPhone);
                    // ACTION_DIAL only opens the dialer with the number filled in and leaves the
                    // user to place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    context.startActivity(intent);
                }
                break;
            case R.id.item_rcord_message:
                if(rcord != null) {
                    //传递uid(师傅id),dptimes,dptype
                    Intent intent = new Intent(context,ReviewsActivity.class);
                    // Passes the record's uid, dptimes, dptype and sfName under the keys uid,
                    // count, type and name.
                    intent.putExtra("uid",rcord.uid);
                    intent.putExtra("count",rcord.dptimes);
                    intent.putExtra("type",rcord.dptype);
                    intent.putExtra("name",rcord.sfName);
                    context.startActivity(intent);
                }
                break;
        }
    }

    //点击评价成功回调
    public void onRevewsSuccess(String uid) {

        // Lowers dptimes by one for the record with this uid and resets dptype from the new value.
        // A value of 3 becomes 2 with dptype 1, and 1 becomes 0 with dptype 2. A new value of 1,
        // or of 3 or more, leaves dptype as it was.
        try {
            if(childrenDatas != null) {
                for (int i = 0; i < childrenDatas.size(); i++) {
                    //循环遍历拿到uid
                    int count = childrenDatas.get(i).size();
                    for (int j = 0; j < count; j++) {
                        if (uid.equals(childrenDatas.get(i).get(j).uid)) {
                            int result = Integer.parseInt(childrenDatas.get(i).get(j).dptimes) - 1;
                            //转回
                            childrenDatas.get(i).get(j).dptimes = String.valueOf(result);
                            if (result < 3 && result > 1) {
                                childrenDatas.get(i).get(j).dptype = "1";
                            }
                            else if (result < 1) {
                                //取消评价
                                childrenDatas.get(i).get(j).dptype = "2";
                            }
                            //刷新数据
                            notifyDataSetChanged();
                            // Leaves only the inner loop, so the remaining groups are still
                            // scanned and a uid present in both groups is lowered in each.
                            break;
                        }
                    }
                }
            }
        }catch(Exception e){
            // Any failure, such as a dptimes that is not an integer or a null uid, is dropped. The
            // whole list is then requested again when the context is an AppointmentRcordActivity.
            if(context instanceof AppointmentRcordActivity){
                ((AppointmentRcordActivity)context).requestData();
            }
        }

    }

    //清空集合
    public void clearData(boolean notify) {
        // Clears the lists in place rather than replacing them, so setData reuses the same list
        // objects.
        if (groupDatas != null) groupDatas.clear();
        if (childrenDatas != null) childrenDatas.clear();
        if (notify) notifyDataSetChanged();
    }

    //设置新的数据
    public void setData(List<AppointmentRcordInfo.AppointmentRcord> zxDatas,
                        List<AppointmentRcordInfo.AppointmentRcord> tjDatas) {
        // If both lists are null, or both are empty, the current data is left untouched.
        if ((zxDatas == null) && (tjDatas == null)) return;
        // One null list counts as empty.
        if (zxDatas == null) zxDatas = new ArrayList<>();
        if (tjDatas == null) tjDatas = new ArrayList<>();
        if (tjDatas.isEmpty() && zxDatas.isEmpty()) return;
        // Clearing first keeps the two lists aligned; initContainer then creates them on the first
        // call.
        clearData(true);
        initContainer();
        // Groups are added only for non-empty lists. For example, with zxDatas empty and tjDatas
        // holding 3 records, the adapter shows one group, 平台推荐, at index 0.
        if (!zxDatas.isEmpty() && !tjDatas.isEmpty()) {
            groupDatas.add(new GroupBean("找他装修", R.mipmap.icon_decorate));
            groupDatas.add(new GroupBean("平台推荐", R.mipmap.icon_recommend));
            // The caller's lists are added as they are, not copied, so later changes to them show
            // up in the adapter.
            childrenDatas.add(zxDatas);
            childrenDatas.add(tjDatas);
        } else if (!zxDatas.isEmpty()) {
            groupDatas.add(new GroupBean("找他装修", R.mipmap.icon_decorate));
            childrenDatas.add(zxDatas);
        } else if (!tjDatas.isEmpty()) {
            groupDatas.add(new GroupBean("平台推荐", R.mipmap.icon_recommend));
            childrenDatas.add(tjDatas);
        }
        notifyDataSetChanged();
        // Expanding runs after notifyDataSetChanged so the list already knows the new group count.
        for (int i = 0; i < getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }
    }

    private void initContainer() {
        if (groupDatas == null) groupDatas = new ArrayList<>();
        if (childrenDatas == null) childrenDatas = new ArrayList<>();
    }

    /**
     * Header data for one group: the title text and the drawable id shown beside it.
     */
    public class GroupBean{
        public String groupName;
        public int iconId;

        public GroupBean(String groupName, int iconId) {
            this.groupName = groupName;
            this.iconId = iconId;
        }
    }
}
