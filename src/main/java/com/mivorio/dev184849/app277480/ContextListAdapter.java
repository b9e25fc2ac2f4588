/*
 * An ArrayAdapter on the platform simple_list_item_1 layout, which shows each item's toString() in
 * one text row. It starts with no items.
 */
package com.mivorio.dev184849.app277480;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * A list adapter made from a context alone: its items show as simple text rows.
 */
public class ContextListAdapter extends ArrayAdapter {
    public ContextListAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }
}
