/*
 * Shows a one-choice list of decoration entries passed in by the caller and returns the tapped
 * entry as the activity result. startForResult packs the request code, the current entry name and
 * the list into the intent. onCreate reads them, finds the index of the current name and builds
 * the adapter. The adapter marks that index with a check icon and tags each row's text with its
 * position. It sends clicks back to onClick, which reads the tag to pick the entry, sets the
 * result and finishes.
 */
package com.fenremex.master.ui.activitys.captain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenremex.master.R;
import com.fenremex.master.business.common.adapter.base.CommonAdapter;
import com.fenremex.master.business.common.adapter.base.ViewHolder;
import com.fenremex.master.model.entity.DecorateTypeInfo;
import com.fenremex.master.support.utils.ImageLoaderUtil;
import com.fenremex.master.support.utils.inject.ViewInject;
import com.fenremex.master.ui.activitys.base.BaseActivity;
import com.fenremex.master.ui.widget.TitleBarLayout;

import java.util.ArrayList;
import java.util.List;

public class DecorateStyleActivity extends BaseActivity implements View.OnClickListener {
    public static final String TYPE = "type";
    public static final String TYPE_DATA = "data";
    public static final String TEXT_KEY = "key";
    public static final int CODE_STYLE = 1010;
    public static final int CODE_HOUSE = 1011;
    @ViewInject(id = R.id.title_bar)
    TitleBarLayout mTitleBarLayout;
    @ViewInject(id = R.id.decorate_choice_listview)
    ListView mListview;
    /**
     * Index of the entry whose name matched the incoming key, or -1 for none; set in onCreate
     * before the adapter exists and read by bindData to decide which row gets the check icon.
     */
    private int mPosition = -1;
    private DecorateChoiseAdpter adpter;
    /**
     * Only CODE_STYLE gets the style title and row images; any other value is treated as the house
     * list.
     */
    private int dataType;
    private List<DecorateTypeInfo.DecorateType> dataList = new ArrayList<DecorateTypeInfo.DecorateType>();

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_decorate_style_choice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // startForResult stores its request code under this key, so the request code also chooses
        // which kind of list is shown; with no extra it falls back to CODE_STYLE.
        dataType = getIntent().getIntExtra(TYPE, CODE_STYLE);
        mTitleBarLayout.setTitleText(dataType == CODE_STYLE ? getString(R.string.choice_style) : getString(R.string.choice_house));
        String keyStr = getIntent().getStringExtra(TEXT_KEY);
        DecorateTypeInfo mDecorateTypeInfo = (DecorateTypeInfo) getIntent().getSerializableExtra(TYPE_DATA);
        List<DecorateTypeInfo.DecorateType> data = mDecorateTypeInfo.getData();
        // When the passed info has no list, the empty list from the field initializer stays, so no
        // rows are shown and getCurrentPosition returns -1.
        if (data != null) {
            dataList = data;
        }
        mPosition = getCurrentPosition(keyStr);
        adpter = new DecorateChoiseAdpter(this, dataList);
        mListview.setAdapter(adpter);
    }

    /**
     * Linear scan for the first entry whose name equals key: with names A, B, C and key B it
     * returns 1, while a null key or no match gives -1.
     */
    public int getCurrentPosition(String key) {
        if (key != null) {
            int size = dataList.size();
            for (int i = 0; i < size; i++) {
                if (dataList.get(i).getName().equals(key)) {
                    return i;
                }
                System.out.println("getCurrentPosition i" + i);
            }
        }
        return -1;
    }

    /**
     * Builds a new list from the style string array when type is CODE_STYLE, otherwise from the
     * house array.
     */
    public List<String> getListData(int type) {
        List<String> list = new ArrayList<>();
        String[] names;
        if (type == CODE_STYLE) {
            names = getResources().getStringArray(R.array.decorate_style_array);
        } else {
            names = getResources().getStringArray(R.array.decorate_house_array);
        }
        if (names != null) {
            for (String str : names) {
                list.add(str);
            }
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        // bindData set the tag to the row position, so it indexes dataList directly.
        int position = (Integer) v.getTag();
        ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_choose, 0);
        Intent mIntent = new Intent();
        // The chosen entry goes back under the same key as TYPE, so the caller reads it with that
        // key.
        mIntent.putExtra("type", dataList.get(position));
        setResult(Activity.RESULT_OK, mIntent);
        finish();
    }

    public static void startForResult(Activity ctx, int requestCode, String curText,DecorateTypeInfo mDecorateTypeInfo) {
        Intent mIntent = new Intent(ctx, DecorateStyleActivity.class);
        mIntent.putExtra(TYPE, requestCode);
        mIntent.putExtra(TEXT_KEY, curText);
        mIntent.putExtra(TYPE_DATA, mDecorateTypeInfo);
        ctx.startActivityForResult(mIntent, requestCode);
    }

    public class DecorateChoiseAdpter extends CommonAdapter<DecorateTypeInfo.DecorateType> {

        public DecorateChoiseAdpter(Context context, List<DecorateTypeInfo.DecorateType> datas) {
            super(context, datas);
        }

        @Override
        public void bindData(int position, ViewHolder holder) {
            TextView textView = holder.getView(R.id.decorate_style_textView);
            textView.setText(mDatas.get(position).getName() + "");
            textView.setOnClickListener(DecorateStyleActivity.this);
            // Rows are reused, so the right-hand icon is cleared first; without this a reused row
            // could keep the check from another position.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if (mPosition == position) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_choose, 0);
            }
            textView.setTag(position);
            ImageView icon = holder.getView(R.id.decorate_style_icon);
            if(dataType ==CODE_STYLE){
                ImageLoaderUtil.displayImage(icon,mDatas.get(position).getField());
                ImageLoaderUtil.displayImage(mDatas.get(position).getField(),icon,ImageLoaderUtil.getCommentDisplayOptions());
            }else{
                icon.setVisibility(View.GONE);
            }
        }

        @Override
        public int getLayoutId() {
            return R.layout.activity_decorate_style_choice_item;
        }
    }
}
