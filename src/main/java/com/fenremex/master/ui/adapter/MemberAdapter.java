/*
 * Flattens department groups of members into one list and renders each entry as an optional
 * department header plus either a member card or a "no member" placeholder. setDataToMember fills
 * mDatas with per-entry flags (header shown, icon, remaining count) that bindData later reads, so
 * data must pass through it before rows are bound. nodeMap, filled once in the constructor, turns
 * group icon keys into drawable resources.
 */
package com.fenremex.master.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenremex.master.R;
import com.fenremex.master.business.common.adapter.base.CommonAdapter;
import com.fenremex.master.business.common.adapter.base.ViewHolder;
import com.fenremex.master.model.entity.Member;
import com.fenremex.master.model.entity.MemberInfo;
import com.fenremex.master.support.utils.ImageLoaderUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberAdapter extends CommonAdapter<Member> {

    /**
     * Keys are the icon strings carried by each group; values are mipmap resource ids used as
     * header icons.
     */
    Map<String, Integer> nodeMap = new HashMap<String, Integer>();

    public MemberAdapter(Context context, List<Member> datas) {
        super(context, datas);
        initNodeIcon();
    }

    private void initNodeIcon() {
        nodeMap.put("icon_sd", R.mipmap.icon_team_sd);
        nodeMap.put("icon_ng", R.mipmap.icon_team_ng);
        nodeMap.put("icon_mg", R.mipmap.icon_team_mg);
        nodeMap.put("icon_yq", R.mipmap.icon_team_yq);
        nodeMap.put("icon_qt", R.mipmap.icon_team_qt);
        nodeMap.put("icon_cq", R.mipmap.icon_team_cq);
        nodeMap.put("icon_team_by", R.mipmap.icon_team_by);
    }

    @Override
    public void bindData(int position, ViewHolder holder) {
        View nodeLayout = holder.getView(R.id.member_node_layout);
        ImageView node_iv = (ImageView) holder.getView(R.id.member_node_iv);
        TextView node_name = (TextView) holder.getView(R.id.member_node_name);
        View member_line = holder.getView(R.id.member_line);
        TextView member_username = (TextView) holder.getView(R.id.member_username);
        ImageView user_avatar = (ImageView) holder.getView(R.id.user_avatar);
        TextView member_nplace_tv = (TextView) holder.getView(R.id.member_nplace_tv);
        TextView member_workyear_tv = (TextView) holder.getView(R.id.member_workyear_tv);
        TextView member_age_tv = (TextView) holder.getView(R.id.member_age_tv);
        TextView no_menber = (TextView) holder.getView(R.id.no_menber);
        View member_content_layout = holder.getView(R.id.member_content_layout);
        Member member = mDatas.get(position);
        // Only the first member of a group has isShowNode set, so the department header appears
        // once, at the top of each group.
        if (member.isShowNode()) {
            nodeLayout.setVisibility(View.VISIBLE);
            node_name.setText(member.getNode());
            node_iv.setImageResource(member.getNodeIcon());
        } else {
            nodeLayout.setVisibility(View.GONE);
        }

        // A count of zero marks the placeholder entry made for a group with a null member list.
        if (member.getMemberCount() > 0) {
            member_content_layout.setVisibility(View.VISIBLE);
            no_menber.setVisibility(View.GONE);
            // memberCount is the number of members left in the group including this one, so it is
            // 1 only on the group's last row and the divider is dropped there; for a group of
            // three the counts are 3, 2, 1 and the line shows under the first two rows.
            member_line.setVisibility(member.getMemberCount() == 1 ? View.GONE : View.VISIBLE);
            member_username.setText(member.getName());
            member_nplace_tv.setText(member.getProvince());
            member_workyear_tv.setText(member.getWordDate());
            member_age_tv.setText(member.getAge());
            ImageLoaderUtil.displayImage(member.getUserImage(), user_avatar,ImageLoaderUtil.getAvatarDisplayOptions());
        } else {
            no_menber.setVisibility(View.VISIBLE);
            member_content_layout.setVisibility(View.GONE);
            member_line.setVisibility(View.GONE);
        }
    }

    /**
     * Appends to mDatas without clearing it, so entries from earlier calls stay. A group whose
     * list is non-null but empty adds no entries at all; only a null list yields the placeholder.
     */
    public void setDataToMember(List<MemberInfo.MemberList> data) {
        for (MemberInfo.MemberList list : data) {
            List<Member> members = list.getList();
            String iconKey = list.getIcon();
            // unknown icon keys fall back to the default team icon
            Integer iconValue = nodeMap.get(iconKey);
            // A key missing from nodeMap gives null, which becomes 0 and then takes the fallback
            // below.
            int iconId = iconValue != null ? iconValue : 0;
            if (iconId <= 0) {
                iconId = R.mipmap.icon_team_qt;
            }
            if (members != null) {
                int size = members.size();
                for (int i = 0; i < size; i++) {
                    Member member = members.get(i);
                    if (i == 0) {
                        member.setNode(list.getDept());
                        member.setNodeIcon(iconId);
                        member.setIsShowNode(true);
                    } else {
                        member.setIsShowNode(false);
                    }
                    // With size 4 the counts set are 4, 3, 2, 1 for i = 0 to 3.
                    member.setMemberCount(size - i);
                    mDatas.add(member);
                }
            } else {
                // Placeholder entry so the department still shows its header, with count 0
                // selecting the empty layout in bindData.
                Member member = new Member();
                member.setNode(list.getDept());
                member.setNodeIcon(iconId);
                member.setIsShowNode(true);
                member.setMemberCount(0);
                mDatas.add(member);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_member_item;
    }

}
