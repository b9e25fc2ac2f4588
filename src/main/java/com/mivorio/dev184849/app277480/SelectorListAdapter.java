/*
 * Takes the parent adapter's rows and gives each non-null row the light list selector as
 * background, set on every call because recycled views pass through too.
 */
package com.mivorio.dev184849.app277480;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class SelectorListAdapter extends ContextListAdapter {
    public SelectorListAdapter(Context context) {
        super(context);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view != null) view.setBackgroundResource(R.drawable.dash_list_selector_holo_light);
        return view;
    }
}
