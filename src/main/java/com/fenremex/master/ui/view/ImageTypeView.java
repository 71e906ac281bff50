/*
 * A bar of four filter tabs (style, apartment, area and colour), each a frame holding a title text
 * and an icon. A tap clears the selected state of all tabs, selects the tapped pair and reports a
 * type index from 0 to 3 to the registered listener. Titles are updated later through setTypeTitle
 * or onIndexChange. Views are bound by annotation injection in init, and the three-argument
 * constructor runs init before initEvent because the click listeners need the injected views.
 */
package com.fenremex.master.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenremex.master.R;
import com.fenremex.master.support.utils.inject.InjectUtility;
import com.fenremex.master.support.utils.inject.ViewInject;

/**
 * @class describe 装修效果图界面风格、户型等选择器布局
 *
 */
public class ImageTypeView extends FrameLayout implements View.OnClickListener {
    @ViewInject(id = R.id.layout_image_style_tv)
    private TextView styleTextView;

    @ViewInject(id = R.id.layout_image_style_iv)
    private ImageView styleImageView;

    @ViewInject(id = R.id.layout_image_apartment_tv)
    private TextView apartmentTextView;

    @ViewInject(id = R.id.layout_image_apartment_iv)
    private ImageView apartmentImageView;


    @ViewInject(id = R.id.layout_image_area_tv)
    private TextView areaTextView;
    @ViewInject(id = R.id.layout_image_area_iv)
    private ImageView areaImageView;

    @ViewInject(id = R.id.layout_image_color_tv)
    private TextView colorTextView;

    @ViewInject(id = R.id.layout_image_color_iv)
    private ImageView colorImageView;

    @ViewInject(id = R.id.layout_image_style_fl)
    private View style;

    @ViewInject(id = R.id.layout_image_color_fl)
    private View color;

    @ViewInject(id = R.id.layout_image_area_fl)
    private View area;

    @ViewInject(id = R.id.layout_image_apartment_fl)
    private View apartment;

    /** 当前的选项卡下标 */
    private int currentIndex = 0;

    public ImageTypeView(Context context) {
        this(context, null);
    }

    public ImageTypeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initEvent(){
        style.setOnClickListener(this);
        apartment.setOnClickListener(this);
        area.setOnClickListener(this);
        color.setOnClickListener(this);
    }

    public ImageTypeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        initEvent();
    }

    private void init(final Context context){
        View view = View.inflate(context,R.layout.layout_image_type,this);
        InjectUtility.initInjectedView(this, view);
    }

    @Override
    public void onClick(View v) {
        // Stays -1 if the clicked view is not one of the four frames, and -1 is then still passed
        // to the listener.
        int showType = -1;
        resetState();
        switch (v.getId()) {
            case R.id.layout_image_style_fl:
                showType = 0;
                styleImageView.setSelected(true);
                styleTextView.setSelected(true);
                break;
            case R.id.layout_image_apartment_fl:
                showType = 1;
                apartmentImageView.setSelected(true);
                apartmentTextView.setSelected(true);
                break;
            case R.id.layout_image_area_fl:
                showType = 2;
                areaImageView.setSelected(true);
                areaTextView.setSelected(true);
                break;
            case R.id.layout_image_color_fl:
                showType = 3;
                colorImageView.setSelected(true);
                colorTextView.setSelected(true);
                break;
            default:
                break;
        }
        if(iOnTypeSelectedLinster != null){
            iOnTypeSelectedLinster.onTypeSelected(showType);
        }

    }

    /**
     * Unselects both the text and the icon of every tab; onClick calls this first, so at most one
     * tab ends up selected.
     */
    public void resetState(){
        styleImageView.setSelected(false);
        apartmentImageView.setSelected(false);
        areaImageView.setSelected(false);
        colorImageView.setSelected(false);

        styleTextView.setSelected(false);
        apartmentTextView.setSelected(false);
        areaTextView.setSelected(false);
        colorTextView.setSelected(false);
    }

    /**
     * Types 4 to 7 address the same tabs as 0 to 3 (type minus 4), so both 1 and 5 set the
     * apartment title, for example. Other values and a null title change nothing.
     */
    public void setTypeTitle(int showType, String title){
        if(title != null){
            switch (showType){
                case 0:
                case 4:
                    styleTextView.setText(title);
                    break;
                case 1:
                case 5:
                    apartmentTextView.setText(title);
                    break;
                case 2:
                case 6:
                    areaTextView.setText(title);
                    break;
                case 3:
                case 7:
                    colorTextView.setText(title);
                    break;
            }
        }
    }

    private IOnTypeSelectedLinster iOnTypeSelectedLinster;

    public void  setiOnTypeSelectedLinster(IOnTypeSelectedLinster typeSelectedLinster){
        iOnTypeSelectedLinster = typeSelectedLinster;
    }

    /**
     * Expects at least four entries, in the order style, apartment, area, colour; a shorter array
     * throws ArrayIndexOutOfBoundsException.
     */
    public void onIndexChange(String [] tag){
        styleTextView.setText(tag[0]);
        apartmentTextView.setText(tag[1]);
        areaTextView.setText(tag[2]);
        colorTextView.setText(tag[3]);
    }

    /**
     * Only unselects the tabs; the titles are kept.
     */
    public void onHide(){
        resetState();
    }

    /**
     * Receives the tab index from onClick: 0 for style, 1 apartment, 2 area, 3 colour, or -1 for
     * an unknown view.
     */
    public interface IOnTypeSelectedLinster{
        void onTypeSelected(int showType);
    }

}
