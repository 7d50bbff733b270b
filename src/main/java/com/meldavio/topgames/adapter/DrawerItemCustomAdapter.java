/*
 * Binds each NavDrawerDataModel of a fixed array to one row of a list. The row layout given at
 * construction is inflated only when no recycled row is offered, and each call then fills that
 * row's icon and name from the item at the requested position.
 */
package com.meldavio.topgames.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavio.topgames.R;
import com.meldavio.topgames.model.NavDrawerDataModel;

public class DrawerItemCustomAdapter extends ArrayAdapter<NavDrawerDataModel> {

    /**
     * The layout used for each new row; it must contain the imageViewIcon and textViewName views
     * that getView looks up.
     */
    int layoutResourceId;

    public DrawerItemCustomAdapter(Context context, int layoutResourceId, NavDrawerDataModel[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so only its icon and name are overwritten below and
        // nothing else from its earlier item is reset.
        View listItem = convertView;
        if (listItem == null) {
            listItem = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        NavDrawerDataModel item = getItem(position);
        ((ImageView) listItem.findViewById(R.id.imageViewIcon)).setImageResource(item.icon);
        ((TextView) listItem.findViewById(R.id.textViewName)).setText(item.name);
        return listItem;
    }
}
