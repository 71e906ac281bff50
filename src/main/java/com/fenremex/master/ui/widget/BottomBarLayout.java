/*
 * Shows a three-tab bottom bar inflated from a layout, where the selected tab is marked by setting
 * its TextView selected. Tapping a tab maps the row's id to an index (1 service, 2 caption, 3
 * mine). If the index is new, the bar clears all marks, tells the listener, and marks the new tab.
 * The current index is saved with the view state and applied again on restore, without calling the
 * listener. A red dot can also be shown or hidden.
 */
package com.fenremex.master.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenremex.master.R;

public class BottomBarLayout extends FrameLayout implements View.OnClickListener{
	/**
	 * Starts at 1, so the service tab is marked during construction without any listener call.
	 */
	private int currentTab = 1;
	private RelativeLayout bottom_caption_rl;
	private RelativeLayout bottom_service_rl;
	private RelativeLayout bottom_mine_rl;
	private TextView bottom_caption_tv;
	private TextView bottom_service_tv;
	private TextView bottom_mine_tv;
    private View bottom_red_dot;

    private OnItemSelectedListener itemSelectedListener;
	/**
	 * Bundle keys that keep the parent state and the tab index separate in the saved state.
	 */
	private String INSTANCE_STATUS = "INSTANCE_STATUS";
	private String CURRENT_TAB = "CURRENT_TAB";

	public BottomBarLayout(Context context) {
		this(context, null);
	}

	public BottomBarLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BottomBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
        // Must run before init, because findViewById only finds the rows once the layout has been
        // inflated into this view.
        View.inflate(context, R.layout.layout_bottom_bar, this);
		init();
		setListener();
		setCurrentState(currentTab);
	}

	private void setListener() {
		bottom_caption_rl.setOnClickListener(this);
		bottom_service_rl.setOnClickListener(this);
		bottom_mine_rl.setOnClickListener(this);
	}

	private void init() {
		bottom_caption_rl = (RelativeLayout) findViewById(R.id.bottom_caption_rl);
		bottom_service_rl= (RelativeLayout) findViewById(R.id.bottom_service_rl);
		bottom_mine_rl = (RelativeLayout) findViewById(R.id.bottom_mine_rl);
		bottom_caption_tv = (TextView) findViewById(R.id.bottom_caption_tv);
		bottom_service_tv = (TextView) findViewById(R.id.bottom_service_tv);
		bottom_mine_tv = (TextView) findViewById(R.id.bottom_mine_tv);
        bottom_red_dot = findViewById(R.id.bottom_red_dot);
	}

	public void setItemSelectedListener(OnItemSelectedListener itemSelectedListener) {
		this.itemSelectedListener = itemSelectedListener;
	}

	@Override
	public void onClick(View v) {
		// Only the three rows have this class as their click listener, and each maps to the index
		// that setCurrentState uses for the same tab.
		int tempIndex =-1;
		switch (v.getId()) {
		case R.id.bottom_service_rl:
			tempIndex = 1;
			break;
		case R.id.bottom_caption_rl:
			tempIndex = 2;
			break;
		case R.id.bottom_mine_rl:
			tempIndex = 3;
			break;
		default:
			break;
		}
		// Tapping the tab that is already current does nothing and sends no callback.
		if(currentTab!=tempIndex){
			currentTab = tempIndex;
			resetState();
			// The listener gets the new index and the clicked row before the new tab is marked.
			setSetSelection(currentTab, v);
			setCurrentState(currentTab);
		}
	}

	private void resetState() {
		bottom_caption_tv.setSelected(false);
		bottom_service_tv.setSelected(false);
		bottom_mine_tv.setSelected(false);
	}

	// 1: service, 2: caption, 3: mine
	private void setCurrentState(int index) {
		switch (index) {
		case 1:
			bottom_service_tv.setSelected(true);
			break;
		case 2:
			bottom_caption_tv.setSelected(true);
			break;
		case 3:
			bottom_mine_tv.setSelected(true);
			break;
		default:
			break;
		}
	}

	private void setSetSelection(int index ,View v) {
		if(itemSelectedListener != null){
			itemSelectedListener.onOnItemSelected(index, v);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable(INSTANCE_STATUS, super.onSaveInstanceState());
		bundle.putInt(CURRENT_TAB, currentTab);
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			// Restoring sets the tab marks directly, so a listener sees no selection event after a
			// configuration change.
			currentTab = bundle.getInt(CURRENT_TAB);
			resetState();
			setCurrentState(currentTab);
			super.onRestoreInstanceState(bundle.getParcelable(INSTANCE_STATUS));
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	public interface OnItemSelectedListener {
		public void onOnItemSelected(int position, View v);
	}

    public void showRedDot() {
        if (bottom_red_dot != null) {
            bottom_red_dot.setVisibility(View.VISIBLE);
        }
    }

    public void hideRedDot() {
        if (bottom_red_dot != null) {
            // INVISIBLE keeps the dot's space in the layout, so showing and hiding it does not
            // shift the tab contents.
            bottom_red_dot.setVisibility(View.INVISIBLE);
        }
    }
}
