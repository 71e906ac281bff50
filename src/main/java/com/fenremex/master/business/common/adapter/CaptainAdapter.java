/*
 * Binds each MasterInfo to a captain card showing an avatar, a name, two badges, formatted stats
 * and a star rating taken from praise. The adapter itself listens for clicks on three views, each
 * tagged with its row position. A tap on the card opens the captain detail screen. A tap on the
 * stats area or the comment text opens the comment list when the comment count parses to a
 * positive number, and shows a toast otherwise.
 */
package com.fenremex.master.business.common.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenremex.master.R;
import com.fenremex.master.business.common.adapter.base.CommonAdapter;
import com.fenremex.master.business.common.adapter.base.ViewHolder;
import com.fenremex.master.model.entity.MasterInfo;
import com.fenremex.master.support.http.AnalyticsUtil;
import com.fenremex.master.support.utils.ImageLoaderUtil;
import com.fenremex.master.support.utils.ToastUtil;
import com.fenremex.master.ui.activitys.captain.CaptainDetailActivity;
import com.fenremex.master.ui.activitys.captain.CommentListActivity;

import java.util.List;

/**
 * 工长Fragment里面的item的adapter
 */
public class CaptainAdapter extends CommonAdapter<MasterInfo> implements View.OnClickListener {

    public CaptainAdapter(Context context, List<MasterInfo> datas) {
        super(context, datas);
    }

    @Override
    public void bindData(int position, ViewHolder holder) {
        // Tagging with the position lets the shared onClick map a click back to mDatas without
        // keeping a holder reference.
        View captain_item = holder.getView(R.id.captain_item);
        captain_item.setTag(position);
        captain_item.setOnClickListener(this);

        ImageView user_avatar = (ImageView) holder.getView(R.id.user_avatar);
        TextView user_name = (TextView) holder.getView(R.id.user_name);
        ImageView certificate = (ImageView) holder.getView(R.id.captain_item_certificate);
        ImageView gold = (ImageView) holder.getView(R.id.captain_item_gold);

        TextView place_tv = (TextView) holder.getView(R.id.captain_item_place_tv);
        TextView volume_tv = (TextView) holder.getView(R.id.captain_item_volume_tv);
        TextView workage_tv = (TextView) holder.getView(R.id.captain_item_workage_tv);
        TextView wage_tv = (TextView) holder.getView(R.id.captain_item_wage_tv);
        TextView comment_tv = (TextView) holder.getView(R.id.captain_item_comment_tv);
        TextView build_tv = (TextView) holder.getView(R.id.captain_item_build_tv);
        RatingBar reputation_rb = (RatingBar) holder.getView(R.id.captain_item_reputation_rb);
        MasterInfo mMasterInfo = mDatas.get(position);
        user_name.setText(mMasterInfo.getRegister());
        // Each stat goes through a string resource with one format argument, so wording and units
        // live in resources.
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
        // praise must be numeric text; "4.5" gives four and a half stars. Float.valueOf throws on
        // null or non-numeric text, which stops this row's binding before the badges and avatar
        // are set.
        float star = Float.valueOf(praise);
        reputation_rb.setRating(star);
        // Here a badge shows only for "1". That is the reverse default of AppointmentRcordAdapter,
        // where only "0" hides it.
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
            case R.id.captain_item:
                // The tag was stored as an autoboxed Integer in bindData, so the int cast unboxes
                // it.
                int position = (int) v.getTag();
                MasterInfo mMasterInfo = mDatas.get(position);
                CaptainDetailActivity.start(mContext, mMasterInfo);
                break;
            case R.id.captain_item_stat_ll:
            // The stats area falls through to this case, so both views share one handler.
            case R.id.captain_item_comment_tv: {
                int itemPosition = (int) v.getTag();
                MasterInfo info = mDatas.get(itemPosition);
                try {
                    // "12" opens the list and sends analytics page "3", "0" shows the no-comment
                    // toast, and text such as "" throws NumberFormatException, which is caught and
                    // ignored.
                    if (Integer.parseInt(info.getCommentCount()) > 0) {
                        CommentListActivity.start(mContext, info.getUid(), info.getRegister());
                        AnalyticsUtil.sent(AnalyticsUtil.pageHelper("3"));
                    } else {
                        ToastUtil.showCustomToast(mContext, R.string.no_comment);
                    }
                } catch (Exception e) {
                    // unparsable comment count: do nothing
                }
            }
            break;
        }
    }
}
