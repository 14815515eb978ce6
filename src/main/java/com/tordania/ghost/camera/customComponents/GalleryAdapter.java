/*
 * Feeds the sticker picker grid. Its count comes from the maxNumberOfStickers string resource, and
 * each cell is an ImageView that loads its sticker drawable by name.
 */
package com.tordania.ghost.camera.customComponents;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tordania.ghost.camera.R;

/**
 * The sticker grid: one cell per sticker, cell p showing sticker_(p+1).
 */
public class GalleryAdapter extends BaseAdapter {

    private final Context context;
    private final int count;

    public GalleryAdapter(Context context) {
        this.context = context;
        // Integer.parseInt throws NumberFormatException if the resource is not a plain integer; it
        // is read once, so the grid size is fixed for this adapter.
        count = Integer.parseInt(context.getString(R.string.maxNumberOfStickers));
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        // The item is the sticker's number, not its index: position 4 gives 5.
        return position + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView cell = (ImageView) convertView;
        // Size and scale type are set only on new cells; a recycled cell keeps them and only has
        // its image replaced.
        if (cell == null) {
            int size = context.getResources().getDimensionPixelSize(R.dimen.gridItemSize);
            cell = new ImageView(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
            cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        cell.setImageResource(context.getResources().getIdentifier(
                "sticker_" + (position + 1), "drawable", context.getPackageName()));
        return cell;
    }
}
