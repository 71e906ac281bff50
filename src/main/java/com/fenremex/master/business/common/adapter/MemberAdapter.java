/*
 * Flattens department groups into one list of Member rows for a team screen. setDataToMember marks
 * the first member of each department to carry the department header, with its name and icon. A
 * department with a null list gets one placeholder row with count 0. bindData then shows either
 * the header, the member details or the "no member" view from these flags. Icon keys are resolved
 * through nodeMap, which the constructor fills before any data arrives.
 */
package com.fenremex.master.business.common.adapter;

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

/**
 * Member Adapter
 */
public class MemberAdapter extends CommonAdapter<Member>
{
    /**
     * Maps a department icon key from the data to a drawable id; keys absent here fall back to
     * icon_team_qt in setDataToMember.
     */
    Map<String,Integer> nodeMap = new HashMap<String,Integer>();

    public MemberAdapter(Context context, List<Member> datas)
    {
        super(context, datas);
        initNodeIcon();
    }

    private void initNodeIcon(){
        nodeMap.put("icon_sd", R.mipmap.icon_team_sd);
        nodeMap.put("icon_ng", R.mipmap.icon_team_ng);
        nodeMap.put("icon_mg", R.mipmap.icon_team_mg);
        nodeMap.put("icon_yq", R.mipmap.icon_team_yq);
        nodeMap.put("icon_qt", R.mipmap.icon_team_qt);
        nodeMap.put("icon_cq", R.mipmap.icon_team_cq);
        nodeMap.put("icon_team_by", R.mipmap.icon_team_by);

    }

    @Override
    public void bindData(int position, ViewHolder holder)
    {
        View nodeLayout = holder.getView(R.id.member_node_layout);
        ImageView node_iv = holder.getView(R.id.member_node_iv);
        TextView node_name = holder.getView(R.id.member_node_name);
        View member_line = holder.getView(R.id.member_line);
        TextView member_username = holder.getView(R.id.member_username);
        ImageView user_avatar = holder.getView(R.id.user_avatar);
        TextView member_nplace_tv = holder.getView(R.id.member_nplace_tv);
        TextView member_workyear_tv = holder.getView(R.id.member_workyear_tv);
        TextView member_age_tv = holder.getView(R.id.member_age_tv);
        TextView no_menber = holder.getView(R.id.no_menber);
        View member_content_layout = holder.getView(R.id.member_content_layout);


        Member member = mDatas.get(position);
        // Only the first row of each department has isShowNode set, so the header appears once
        // above that department's members.
        if(member.isShowNode()) {
            nodeLayout.setVisibility(View.VISIBLE);
            node_name.setText(member.getNode());
            node_iv.setImageResource(member.getNodeIcon());
        }else{
            nodeLayout.setVisibility(View.GONE);
        }

        // memberCount is the number of rows left in the department, counting this one; 0 marks a
        // placeholder for an empty department.
        if(member.getMemberCount()>0) {
            member_content_layout.setVisibility(View.VISIBLE);
            no_menber.setVisibility(View.GONE);
            // For a department of three members the counts run 3, 2, 1, so the divider is hidden
            // under the last member only.
            member_line.setVisibility(member.getMemberCount() == 1 ? View.GONE : View.VISIBLE);
            member_username.setText(member.getName());
            member_nplace_tv.setText(member.getProvince());
            member_workyear_tv.setText(member.getWordDate());
            member_age_tv.setText(member.getAge());
            ImageLoaderUtil.displayImage(member.getUserImage(),user_avatar,ImageLoaderUtil.getAvatarDisplayOptions());
        }else{
            no_menber.setVisibility(View.VISIBLE);
            member_content_layout.setVisibility(View.GONE);
            member_line.setVisibility(View.GONE);
        }
    }

    /**
     * Appends to mDatas without clearing or notifying, so calling it twice duplicates rows and the
     * caller must call notifyDataSetChanged.
     */
    public void setDataToMember(List<MemberInfo.MemberList> data){
        for(MemberInfo.MemberList department:data){
            List<Member> members = department.getList();
            String iconKey = department.getIcon();
            Integer mappedIcon = nodeMap.get(iconKey);
            // A missing key gives 0, which the next check replaces with the icon_team_qt fallback.
            int iconId = mappedIcon == null ? 0 : mappedIcon;
            if(iconId<=0){
                iconId=R.mipmap.icon_team_qt;
            }
            if(members!=null){
                int size = members.size();
                for(int i=0;i<size;i++){
                    Member member = members.get(i);
                    if(i==0){
                        member.setNode(department.getDept());
                        member.setNodeIcon(iconId);
                        member.setIsShowNode(true);
                    }else{
                        member.setIsShowNode(false);
                    }
                    // Counts down from the department size, giving the remaining-row value that
                    // bindData uses to hide the last divider.
                    member.setMemberCount(size-i);
                    mDatas.add(member);
                }
            }else{
                // A null member list still produces one row, so the department header and its "no
                // member" text are shown.
                Member member = new Member();
                member.setNode(department.getDept());
                member.setNodeIcon(iconId);
                member.setIsShowNode(true);
                member.setMemberCount(0);
                mDatas.add(member);
            }
        }
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_member_item;
    }

}
