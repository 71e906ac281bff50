/*
 * Binds MasterInfo records into captain list rows and handles taps on them. bindData fills the
 * texts and badges, loads the avatar, and stores the row position as a tag on the whole item, the
 * comment count and the stats area, with this adapter as their shared click listener. onClick
 * reads that tag back. A tap on the item opens CaptainDetailActivity, and a tap on the comment
 * count or stats opens CommentListActivity only when the comment count parses to more than zero;
 * otherwise it shows a toast.
 */
package com.fenremex.master.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenremex.master.R;
import com.fenremex.master.business.common.adapter.base.CommonAdapter;
import com.fenremex.master.business.common.adapter.base.ViewHolder;
import com.fenremex.master.model.entity.MasterInfo;
import com.fenremex.master.ui.activitys.captain.CaptainDetailActivity;
import com.fenremex.master.ui.activitys.captain.CommentListActivity;
import com.fenremex.master.support.utils.ImageLoaderUtil;
import com.fenremex.master.support.utils.ToastUtil;

import java.util.List;

public class CaptainAdapter extends CommonAdapter<MasterInfo> implements View.OnClickListener {

    public CaptainAdapter(Context context, List<MasterInfo> datas) {
        super(context, datas);
    }

    @Override
    public void bindData(int position, ViewHolder holder) {
        // One listener serves every row, so the position travels in the tag; it is reset on each
        // bind because row views are reused for other positions.
        View captain_item = holder.getView(R.id.captain_item);
        captain_item.setTag(position);
        captain_item.setOnClickListener(this);

        //头像
        ImageView user_avatar = (ImageView) holder.getView(R.id.user_avatar);

        //名字
        TextView user_name = (TextView) holder.getView(R.id.user_name);
        //证书
        ImageView certificate = (ImageView) holder.getView(R.id.captain_item_certificate);
        //金牌
        ImageView gold = (ImageView) holder.getView(R.id.captain_item_gold);

        //地点
        TextView place_tv = (TextView) holder.getView(R.id.captain_item_place_tv);
        //成交量
        TextView volume_tv = (TextView) holder.getView(R.id.captain_item_volume_tv);
        //工龄
        TextView workage_tv = (TextView) holder.getView(R.id.captain_item_workage_tv);

        //工资
        TextView wage_tv = (TextView) holder.getView(R.id.captain_item_wage_tv);
        //评论数
        TextView comment_tv = (TextView) holder.getView(R.id.captain_item_comment_tv);

        //施工量字符
        TextView build_tv = (TextView) holder.getView(R.id.captain_item_build_tv);
        //评分
        RatingBar reputation_rb = (RatingBar) holder.getView(R.id.captain_item_reputation_rb);

        MasterInfo mMasterInfo = mDatas.get(position);
        user_name.setText(mMasterInfo.getRegister());

        // Each line fills a string-resource format with one field of the record.
        place_tv.setText(mContext.getString(R.string.captain_item_place, mMasterInfo.getNplace()));
        volume_tv.setText(mContext.getString(R.string.captain_item_volume, mMasterInfo.getSuccNum()));
        workage_tv.setText(mContext.getString(R.string.captain_item_workage, mMasterInfo.getWorkYears()));
        wage_tv.setText(mContext.getString(R.string.captain_item_wage, mMasterInfo.getPrice()));
        comment_tv.setText(mContext.getString(R.string.captain_item_comment, mMasterInfo.getCommentCount()));
        comment_tv.setTag(position);
        comment_tv.setOnClickListener(this);
        View stat_ll = holder.getView(R.id.captain_item_stat_ll);
        stat_ll.setTag(position);
        stat_ll.setOnClickListener(this);

        build_tv.setText(mContext.getString(R.string.captain_item_build, mMasterInfo.getBuildStr()));

        String praise = mMasterInfo.getPraise();

        // praise must be a numeric string; Float.valueOf throws on anything else and the bind
        // stops there.
        float star = Float.valueOf(praise);
        reputation_rb.setRating(star);

        // Only the exact value "1" shows a badge; any other value, null included, hides it.
        certificate.setVisibility("1".equals(mMasterInfo.getAuthentication()) ? View.VISIBLE : View.GONE);
        gold.setVisibility("1".equals(mMasterInfo.getGold()) ? View.VISIBLE : View.GONE);

        ImageLoaderUtil.displayImage(mMasterInfo.getLogo(), user_avatar, ImageLoaderUtil.getAvatarDisplayOptions());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_captain_item;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.captain_item: {
                // The Integer tag written in bindData is unboxed to find the record.
                int position = (int) v.getTag();
                MasterInfo mMasterInfo = mDatas.get(position);
                CaptainDetailActivity.start(mContext, mMasterInfo);
            }
            break;
            case R.id.captain_item_comment_tv:
            // The comment count and the stats area share one action.
            case R.id.captain_item_stat_ll: {
                int position = (int) v.getTag();


                MasterInfo info = mDatas.get(position);

                // A comment count that fails to parse is caught and ignored, so the tap does
                // nothing.
                try {
                    if (Integer.parseInt(info.getCommentCount()) > 0) {
                        CommentListActivity.start(mContext, info.getUid(), info.getRegister());
                    } else {
                        ToastUtil.showCustomToast(mContext, R.string.no_comment);
                    }
                } catch (Exception e) {

                }
            }
            break;
            default:
                break;
        }
    }
}
