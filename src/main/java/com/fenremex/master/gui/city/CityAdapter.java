/*
 * Wraps a list of CityModel rows for a list view and, once in the constructor, works out each
 * row's section letter from its nameSort, along with the first position of each letter. getView
 * shows the letter above a city only when that row's letter differs from the row before it. The
 * rows must therefore already be grouped by letter, or a letter will head more than one block. A
 * tap on a city name goes to the hosting context through OnSelect. The letter-to-position map is
 * exposed for code that jumps to a letter.
 */
package com.fenremex.master.gui.city;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenremex.master.R;
import com.fenremex.master.model.CityModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * City rows sorted by letter; the first row of each letter shows the letter above the city.
 */
public class CityAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<CityModel> mCityModels;
    // letter -> position of its first row
    private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
    // position -> letter of that row
    private String[] sections;

    /**
     * Both indexes are built once, here, from the list as passed in, so the list must not be null.
     * sections has the same length as the list.
     */
    public CityAdapter(Context context, ArrayList<CityModel> cityModels) {
        mContext = context;
        mCityModels = cityModels;
        sections = new String[cityModels.size()];
        for (int i = 0; i < cityModels.size(); i++) {
            String letter = getAlpha(cityModels.get(i).getNameSort());
            sections[i] = letter;
            // Only the first position of each letter is kept. For rows with letters B, B, C the
            // map becomes B->0 and C->2.
            if (!alphaIndexer.containsKey(letter)) {
                alphaIndexer.put(letter, i);
            }
        }
    }

    public HashMap<String, Integer> getAlphaIndexer() {
        return alphaIndexer;
    }

    public String[] getSections() {
        return sections;
    }

    /**
     * The nameSort is trimmed and its first character is upper-cased. " beijing" gives "B". Null,
     * blank, a digit or any non-Latin first character such as a Chinese one gives "#".
     */
    private static String getAlpha(String nameSort) {
        if (nameSort == null || nameSort.trim().length() == 0) {
            return "#";
        }
        char c = Character.toUpperCase(nameSort.trim().charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    @Override
    public int getCount() {
        return mCityModels.size();
    }

    @Override
    public Object getItem(int position) {
        return mCityModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as a tag, so the two findViewById lookups
        // run only for new rows.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.city_list_item, null);
            holder = new ViewHolder();
            holder.alpha = (TextView) convertView.findViewById(R.id.cityAlpha);
            holder.name = (TextView) convertView.findViewById(R.id.cityName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final String cityName = mCityModels.get(position).getCityName();
        holder.name.setText(cityName);
        // Position 0 is tested first so sections[-1] is never read. For letters A, A, B: row 0
        // shows A, row 1 hides its letter and row 2 shows B.
        if (position == 0 || !sections[position].equals(sections[position - 1])) {
            holder.alpha.setVisibility(View.VISIBLE);
            holder.alpha.setText(sections[position]);
        } else {
            holder.alpha.setVisibility(View.GONE);
        }
        // The listener is set again on every bind, so the captured cityName belongs to the row now
        // shown, even in a recycled view.
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the context does not implement OnSelect, the tap does nothing.
                if (mContext instanceof OnSelect) {
                    ((OnSelect) mContext).getSelectCity(cityName);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView alpha;
        TextView name;
    }
}
