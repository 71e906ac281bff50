/*
 * City picker. After DBManager.init, init reads every T_city row ordered by CityName into
 * mCityNames and closes the database. It then shows the rows under two non-selectable headers, a
 * location header that starts its own request and a hot-city header. Both headers report a pick
 * through getSelectCity, which stores it in CacheCityManager and closes the screen. The side
 * SlideBar and list scrolling share the float_letter overlay, and mHandler hides it once touching
 * and scrolling have settled.
 */
package com.fenremex.master.gui.city;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.fenremex.base.view.LlistView;
import com.fenremex.master.R;
import com.fenremex.master.gui.city.view.CityHeaderView;
import com.fenremex.master.gui.city.view.HotCityHeaderLayout;
import com.fenremex.master.gui.city.view.SlideBar;
import com.fenremex.master.gui.main.BaseMainActivity;
import com.fenremex.master.model.CityModel;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 城市选择
 */
@EActivity(R.layout.activity_choice_city)
public class ChoiceCityActivity extends BaseMainActivity implements
        SlideBar.OnTouchLetterChangeListenner, AbsListView.OnScrollListener,OnSelect {

    @ViewById
    public LlistView mListView;
    @ViewById
    public TextView float_letter;
    @ViewById
    public SlideBar slideBar;
    private boolean isScrool = false;
    private Handler mHandler;

    public CityAdapter mAdapter;
    private ArrayList<CityModel> mCityNames;

    private CityHeaderView mCityHeaderView;
    private HotCityHeaderLayout mHotCityHeaderLayout;

    @AfterViews
    void init() {

        initHandler();
        // 从数据库中获取已排序的城市数据
        DBManager dbManager = new DBManager(this);
        dbManager.init();

        // Opened only after dbManager.init() and closed as soon as the city list is read, so the
        // adapter works from the in-memory list and not the database.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/china_city.db", null);

        mCityNames = getCityNames(db);
        db.close();
        mAdapter = new CityAdapter(this, mCityNames);

        mCityHeaderView = new CityHeaderView(this);
        mHotCityHeaderLayout = new HotCityHeaderLayout(this);
        // Passing false for isSelectable keeps the headers from being clicked as list items; these
        // two headers are why list positions sit 2 ahead of mCityNames indices.
        mListView.addHeaderView(mCityHeaderView, null, false);
        mListView.addHeaderView(mHotCityHeaderLayout, null, false);

        //列表
        mListView.setAdapter(mAdapter);
        // 触摸监听
        slideBar.setOnTouchLetterChangeListenner(this);
        // 滚动监听
        mListView.setOnScrollListener(this);

        mCityHeaderView.startRequest();

        mCityHeaderView.setOnSelectCityListener(this);

        mHotCityHeaderLayout.setOnSelectCityListener(this);
    }

    private void initHandler() {

        mHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);

                // Works as a debounce: message 0 cancels any pending hide check and schedules a
                // new one a second later. Message 1 hides the letter if scrolling has stopped and
                // otherwise posts 0 again, so the overlay disappears about one second after the
                // list comes to rest.
                if (msg.what == 0){

                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                }else if (msg.what == 1){

                    if (!isScrool) {
                        float_letter.setVisibility(View.GONE);
                    } else {
                        mHandler.sendEmptyMessage(0);
                    }
                }
            }
        };
    }

    private ArrayList<CityModel> getSelectCityNames(String keyword, SQLiteDatabase db) {

        ArrayList<CityModel> names = new ArrayList<CityModel>();

        // A keyword made up only of characters in this CJK ideograph range is matched by prefix
        // against AllNameSort; anything else, such as "bj", is matched against NameSort. An empty
        // keyword fails find() and becomes NameSort LIKE "%".
        String regex = "[\\u4e00-\\u9fa5]+";
        Pattern pattern = Pattern.compile(regex);
       Matcher matcher = pattern.matcher(keyword);
        String sqlString;
        if(matcher.find()&&matcher.group(0).equals(keyword)){
            sqlString = "SELECT * FROM "
                    + "T_city" + " WHERE "+ "AllNameSort LIKE ?" + " ORDER BY "
                    + "CityName";
        }else{
            sqlString = "SELECT * FROM "
                    + "T_city" + " WHERE "+ "NameSort LIKE ?" + " ORDER BY "
                    + "CityName";
        }


        // The keyword is bound as a parameter with "%" appended, which makes this a prefix search.
        Cursor cursor = db.rawQuery(sqlString, new String[]{keyword + "%"});
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            CityModel cityModel = new CityModel();
            cityModel.setCityName(cursor.getString(cursor.getColumnIndex("AllNameSort")));
            cityModel.setNameSort(cursor.getString(cursor.getColumnIndex("CityName")));
            names.add(cityModel);
        }
        cursor.close();
        return names;
    }

    private ArrayList<CityModel> getCityNames(SQLiteDatabase db) {

        ArrayList<CityModel> names = new ArrayList<CityModel>();

        String sqlString = "SELECT * FROM "
                + "T_city" + " ORDER BY " + "CityName";
        Cursor cursor = db.rawQuery(sqlString, null);
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            CityModel cityModel = new CityModel();
            cityModel.setCityName(cursor.getString(cursor.getColumnIndex("AllNameSort")));
            cityModel.setNameSort(cursor.getString(cursor.getColumnIndex("CityName")));
            names.add(cityModel);
        }
        cursor.close();
        return names;
    }

    public static void start(Context context) {

        Intent intent = new Intent();
        // Unlike the account screens, no NEW_TASK flag is set, so the screen opens in the caller's
        // task.
        intent.setClass(context, ChoiceCityActivity_.class);
        context.startActivity(intent);
    }

    /**
     * slideBar触摸事件回调
     */
    @Override
    public void onTouchLetterChange(MotionEvent event, String letter) {

        // 该字母首次出现的位置
        if (mAdapter.getAlphaIndexer().get(letter) != null) {

            int position = mAdapter.getAlphaIndexer().get(letter);
            // Indexer positions count only city rows, so the header count is added to land on the
            // right list row.
            mListView.setSelection(position + mListView.getHeaderViewsCount());
            float_letter.setVisibility(View.VISIBLE);
            float_letter.setText(mAdapter.getSections()[position]);
        }

        // On release or cancel the hide timer starts; while the finger moves, the letter stays
        // shown.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * 列表滚动的一些回调
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Idle starts the delayed hide and clears isScrool; any other state marks scrolling and
        // shows the overlay, which a pending hide check then keeps visible.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

            mHandler.sendEmptyMessage(0);
            isScrool = false;
        } else {
            isScrool = true;
            float_letter.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // firstVisibleItem counts the two headers: 0 is the location header, 1 the hot-city
        // header, and from 2 on it is the city at index firstVisibleItem − 2, so item 5 shows
        // mCityNames[3].
        if (firstVisibleItem == 0){
            float_letter.setText("定位");
        } else if (firstVisibleItem == 1) {
            float_letter.setText("热门");
        } else {
            float_letter.setText(mCityNames.get(firstVisibleItem - 2).getNameSort());
        }


    }

    @Override
    public void getSelectCity(String city) {
        // finish() runs whatever the value; CacheCityManager itself drops null, empty or "null"
        // names without saving them.
        CacheCityManager.getInstance().setLastCity(city);
        finish();
    }
}
