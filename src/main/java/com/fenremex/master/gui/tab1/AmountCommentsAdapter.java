/*
 * Binds a list of AmountCommens records to list rows, each showing an avatar, a user name, a time
 * string and the comment text. The adapter keeps the list it is given by reference, so a caller
 * that changes that list and then calls notifyDataSetChanged sees the change here. getCount treats
 * a null list as empty. Rows are recycled through a ViewHolder stored as the view's tag.
 */
package com.fenremex.master.gui.tab1;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.fenremex.base.control.ImageLoaderManager;
import com.fenremex.master.R;
import com.fenremex.master.model.AmountCommens;

import java.util.List;

/**
 * 点评item;
 */
public class AmountCommentsAdapter extends BaseAdapter {

    /**
     * Rows read from this list directly; it stays null until setAmountCommensList is called.
     */
    private List<AmountCommens> amountCommensList;

    public List<AmountCommens> getAmountCommensList() {
        return amountCommensList;
    }

    public void setAmountCommensList(List<AmountCommens> amountCommensList) {
        this.amountCommensList = amountCommensList;
    }


    /**
     * Caches the four child views of one row, so a recycled row is filled without looking them up
     * again.
     */
    public class ViewHolder {
        private ImageView headImageView;
        private TextView userNameText;
        private TextView dateTimeText;
        private TextView contentText;

        public void init(View baseView) {
            headImageView = (ImageView) baseView.findViewById(R.id.headImageView);
            userNameText = (TextView) baseView.findViewById(R.id.userNameText);
            dateTimeText = (TextView) baseView.findViewById(R.id.dateTimeText);
            contentText = (TextView) baseView.findViewById(R.id.contentText);
        }

        public ViewHolder(View baseView) {
            init(baseView);
        }
    }

    @Override
    public int getCount() {
        return amountCommensList == null ? 0 : amountCommensList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the record; getView reads the record from the
        // list instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public ImageLoaderManager mImageLoaderManager = ImageLoaderManager.getInstance();
    /**
     * Shared by every row: images are cached in memory and on disc, a stub header icon shows while
     * an image loads, and the displayer rounds the bitmap's corners.
     */
    public DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory()
            .cacheOnDisc()
            .showStubImage(R.drawable.icon_header)
            .displayer(new RoundedBitmapDisplayer(120))
            .build();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Only a new row inflates the layout and attaches a holder; a recycled row reuses the
        // holder from its tag. Every field below must therefore be set on each call, or the
        // recycled row would keep the previous record's values.
        if (convertView == null) {
            System.out.println(position);
            convertView = View.inflate(parent.getContext(), R.layout.listview_captain_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AmountCommens amountComment = amountCommensList.get(position);
        holder.contentText.setText(amountComment.getComment());
        holder.dateTimeText.setText(amountComment.getCreateTimeStr());
        holder.userNameText.setText(amountComment.getUsername());
        mImageLoaderManager.displayImage(amountComment.getLogo(), holder.headImageView, options);
        holder.headImageView.setBackgroundResource(R.drawable.head_shape);
        return convertView;
    }
}
