/*
 * Lists a fixed palette of eleven standard Android colors in a BaseAdapter, one row per color
 * showing a swatch. The palette is a static list shared by every instance, and its order defines
 * row positions. indexOfColor performs the reverse lookup from color to position. Rows are
 * recycled through a view holder stored in each row's tag.
 */
package com.pririto.custom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririto.liuying.R;

import java.util.ArrayList;
import java.util.List;

public class ColorFilterAdapter extends BaseAdapter {

    /**
     * Static and shared by all instances; insertion order is the row order, so reordering these
     * lines changes every position.
     */
    private static List<Integer> COLORS = new ArrayList<Integer>();

    static {
        COLORS.add(Color.BLACK);
        COLORS.add(Color.DKGRAY);
        COLORS.add(Color.GRAY);
        COLORS.add(Color.LTGRAY);
        COLORS.add(Color.WHITE);
        COLORS.add(Color.RED);
        COLORS.add(Color.GREEN);
        COLORS.add(Color.BLUE);
        COLORS.add(Color.YELLOW);
        COLORS.add(Color.CYAN);
        COLORS.add(Color.MAGENTA);
    }

    private Context context;
    private LayoutInflater inflater;

    private static class FilterItem {
        public final int color;
        public final String name;
        public boolean selected = true;

        public FilterItem(int color, String name) {
            this.color = color;
            this.name = name;
        }
    }

    private static class ColorItemViewHolder {
        ImageView swatch;
        TextView label;
    }

    public ColorFilterAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Linear search returning the first matching position, or -1 when the color is not in the
     * palette. Example: Color.RED gives 5.
     */
    public int indexOfColor(int color){
        int index=0;
        for (int c:COLORS) {
            if(c==color){
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Returns null for positions at or past the end instead of throwing.
     */
    public Integer getItem(int position) {
        return position >= COLORS.size() ? null : COLORS.get(position);
    }

    public void onPositionSelected(int position) {

    }

    public int getCount() {
        return COLORS.size();
    }

    /**
     * Row ids are simply positions, since the palette never changes.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * A new row is inflated only when no recycled view is given; otherwise the holder is recovered
     * from the view's tag.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ColorItemViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.filter_list_item, parent, false);
            holder = new ColorItemViewHolder();
            holder.swatch = (ImageView) convertView.findViewById(R.id.fliter_list_item_image);
            holder.label = (TextView) convertView.findViewById(R.id.fliter_list_item_text);
            convertView.setTag(holder);
        } else {
            holder = (ColorItemViewHolder) convertView.getTag();
        }

        Integer color = COLORS.get(position);
        // Only the swatch is updated; the label keeps whatever the inflated layout provides.
        holder.swatch.setBackgroundColor(color);
        return convertView;
    }
}
