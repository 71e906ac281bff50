/*
 * Header view for a team leader's detail page: it inflates its layout, caches the child views, and
 * fills them from a MasterDetailsInfo in setData. Text fields are copied directly. Flag fields
 * equal to "1" select the checked icon and wording, and numeric strings drive the rating, progress
 * wheel and deposit state. A toggle shows or hides the extra info block and switches the
 * introduction between one line and full text. Taps on the team link and on the comment bar are
 * passed to an optional DetailsHeaderListener.
 */
package com.fenremex.master.ui.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenremex.master.R;
import com.fenremex.master.model.entity.Comment;
import com.fenremex.master.model.entity.MasterDetailsInfo;
import com.fenremex.master.model.entity.MasterInfo;
import com.fenremex.master.support.utils.ImageLoaderUtil;
import com.fenremex.master.ui.widget.NumWheel;

import java.util.List;

public class CaptainDetailHeader extends FrameLayout {
    private ImageView user_avatar;
    private TextView user_name;
    private RatingBar reputation_rb;
    private ImageView certifi, gold;
    private TextView workage_tv, comment_num_tv, volume_tv;
    private TextView info_place_tv, info_wage_tv, info_build_tv, info_area_tv, info_introduce_tv;
    private TextView info_normal_level_tv, info_level_deposit, info_level_craftcheck, info_level_accredited_tv;
    private TextView info_team_menber_tv, info_team_menber_show_tv;
    private TextView info_expand_more_tv;
    private RelativeLayout expandView;
    private View bar_right_layout;
    private NumWheel numWheelBar;
    private TextView newComment_tip;

    /**
     * Every constructor runs init, so views are bound however the header is created.
     */
    public CaptainDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CaptainDetailHeader(Context context, MasterInfo data) {
        super(context);
        init();
    }

    public CaptainDetailHeader(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout's views as children, so findViewById
        // below finds them.
        inflate(getContext(), R.layout.fragment_captain_detail_header, this);

        user_avatar = (ImageView) findViewById(R.id.user_avatar);
        certifi = (ImageView) findViewById(R.id.captain_item_certificate);
        gold = (ImageView) findViewById(R.id.captain_item_gold);
        reputation_rb = (RatingBar) findViewById(R.id.captain_item_reputation_rb);
        numWheelBar = (NumWheel) findViewById(R.id.captain_detail_numWheelBar);
        numWheelBar.setWheelWidth(2);

        user_name = findTextView(R.id.user_name);
        workage_tv = findTextView(R.id.captain_item_workage_tv);
        volume_tv = findTextView(R.id.captain_item_volume_tv);
        comment_num_tv = findTextView(R.id.captain_detail_comment_num);
        info_place_tv = findTextView(R.id.info_place);
        info_wage_tv = findTextView(R.id.info_wage);
        info_build_tv = findTextView(R.id.info_build);
        info_area_tv = findTextView(R.id.info_area);
        info_introduce_tv = findTextView(R.id.info_introduce);
        info_normal_level_tv = findTextView(R.id.info_normal_level);
        info_level_deposit = findTextView(R.id.info_level_deposit);
        info_level_craftcheck = findTextView(R.id.info_level_craftcheck);
        info_level_accredited_tv = findTextView(R.id.info_level_accredited);

        info_team_menber_tv = findTextView(R.id.info_team_menber);
        info_team_menber_show_tv = findTextView(R.id.info_team_menber_show);
        info_expand_more_tv = findTextView(R.id.info_expand_more);
        newComment_tip = findTextView(R.id.captain_details_newComment_tip);

        bar_right_layout = findViewById(R.id.bar_right_layout);
        expandView = (RelativeLayout) findViewById(R.id.expandView);
        // Starts collapsed: the extra block is hidden and the introduction is one line, matching
        // the first branch of expandClick.
        expandView.setVisibility(View.GONE);
        info_introduce_tv.setSingleLine(true);

        info_expand_more_tv.setOnClickListener(expandClick);
        // One listener serves both views and tells them apart by identity.
        info_team_menber_show_tv.setOnClickListener(showTeamClickAndMore);
        bar_right_layout.setOnClickListener(showTeamClickAndMore);
    }

    /**
     * getSynthe, getPraise and getEnsureMoney must hold numeric strings; Float.valueOf and
     * Double.valueOf throw on null or non-numeric text.
     */
    public void setData(MasterDetailsInfo data) {
        info_normal_level_tv.setText(data.getName());
        info_introduce_tv.setText(data.getDescription());
        info_area_tv.setText(data.getScopeArea());
        info_team_menber_tv.setText(getContext().getString(R.string.captain_details_memberCount, data.getSchemaCount()));
        // Hidden only for the exact string "0"; any other value, including null, shows the link.
        info_team_menber_show_tv.setVisibility("0".equals(data.getSchemaCount()) ? View.GONE : View.VISIBLE);
        float num = Float.valueOf(data.getSynthe());
        // The score is truncated, not rounded; "87.9" sets the wheel to 87.
        numWheelBar.setProcess((int) num);
        user_name.setText(data.getRegister());
        info_place_tv.setText(data.getNplace());
        volume_tv.setText(getContext().getString(R.string.captain_item_volume2, data.getSuccNum()));
        workage_tv.setText(getContext().getString(R.string.captain_item_workage, data.getWorkYears()));
        // Price is joined with a per-square-metre unit suffix; a null price would show as the text
        // "null".
        info_wage_tv.setText(data.getPrice() + "元/m²");
        comment_num_tv.setText(data.getCount() + "条");
        info_build_tv.setText(data.getBuildStr());

        reputation_rb.setRating(Float.valueOf(data.getPraise()));
        // Both badges appear only when the flag is exactly "1".
        certifi.setVisibility("1".equals(data.getAuthentication()) ? View.VISIBLE : View.GONE);
        gold.setVisibility("1".equals(data.getGold()) ? View.VISIBLE : View.GONE);

        info_normal_level_tv.setText("普通会员");

        if ("1".equals(data.getAuthentication())) {
            info_level_accredited_tv.setText("已认证");
            info_level_accredited_tv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_certificate_sel, 0, 0, 0);
        } else {
            info_level_accredited_tv.setText("未认证");
            info_level_accredited_tv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_certificate, 0, 0, 0);
        }

        Double ensureMoney = Double.valueOf(data.getEnsureMoney());
        // Any amount above zero counts as paid; "0" or "0.00" selects the unpaid text and icon.
        if (ensureMoney > 0) {
            info_level_deposit.setText("已交纳质量保证金");
            info_level_deposit.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_moneypng_sel, 0, 0, 0);
        } else {
            info_level_deposit.setText("未交纳质量保证金");
            info_level_deposit.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_moneypng, 0, 0, 0);
        }

        if ("1".equals(data.getCraftCheck())) {
            info_level_craftcheck.setText("已通过工艺审核");
            info_level_craftcheck.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_through_sel, 0, 0, 0);
        } else {
            info_level_craftcheck.setText("未通过工艺审核");
            info_level_craftcheck.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_through, 0, 0, 0);
        }

        List<Comment> list = data.getCommentList();
        // With no comments, the tip is shown and the bar that opens all comments is hidden, so
        // onShowAllComment cannot fire.
        if (list != null && list.size() > 0) {
            newComment_tip.setVisibility(View.GONE);
            bar_right_layout.setVisibility(View.VISIBLE);
        } else {
            newComment_tip.setVisibility(View.VISIBLE);
            bar_right_layout.setVisibility(View.GONE);
        }

        ImageLoaderUtil.displayImage(data.getLogo(), user_avatar, ImageLoaderUtil.getAvatarDisplayOptions());
    }

    /**
     * Casts without checking, so the id must name a TextView in the inflated layout.
     */
    public TextView findTextView(int id) {
        return (TextView) findViewById(id);
    }

    /**
     * Toggles on the current visibility of expandView. setCompoundDrawables uses the drawable's
     * own bounds, which is why each branch sets them from its minimum size first.
     */
    OnClickListener expandClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (expandView.getVisibility() == View.GONE) {
                Drawable drawable = new BitmapDrawable(getResources(),
                        BitmapFactory.decodeResource(getResources(), R.mipmap.icon_pack));
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                info_expand_more_tv.setCompoundDrawables(null, null, drawable, null);
                expandView.setVisibility(View.VISIBLE);
                info_introduce_tv.setSingleLine(false);
                info_expand_more_tv.setText(getContext().getString(R.string.expand_view_up_text));
            } else {
                expandView.setVisibility(View.GONE);
                info_introduce_tv.setSingleLine(true);
                Drawable drawable = new BitmapDrawable(getResources(),
                        BitmapFactory.decodeResource(getResources(), R.mipmap.icon_pack_expand));
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                info_expand_more_tv.setCompoundDrawables(null, null, drawable, null);
                info_expand_more_tv.setText(getContext().getString(R.string.expand_view_down_text));
            }
        }
    };

    /**
     * Callbacks for the header's two navigation taps.
     */
    public interface DetailsHeaderListener {
        void onShowTeam();

        void onShowAllComment();
    }

    /**
     * With no listener set, taps on either view do nothing.
     */
    OnClickListener showTeamClickAndMore = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == bar_right_layout) {
                if (mDetailsHeaderListener != null)
                    mDetailsHeaderListener.onShowAllComment();
            } else if (v == info_team_menber_show_tv) {
                if (mDetailsHeaderListener != null)
                    mDetailsHeaderListener.onShowTeam();
            }
        }
    };

    private DetailsHeaderListener mDetailsHeaderListener;

    public void setDetailsHeaderListener(DetailsHeaderListener mDetailsHeaderListener) {
        this.mDetailsHeaderListener = mDetailsHeaderListener;
    }

}
