/*
 * Adapts a Playlist to a list view, with one row per item inflated from the given layout and
 * reused when recycled. Each row's title view shows the item title. Its status view shows the
 * label of the item's cache state, looked up by URI, or is cleared when no CacheStore is set.
 * Swapping the playlist or the store notifies the list so it redraws.
 */
package com.mivorio.dev184849.app277480;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One row per playlist item: its title and, while a cache store is set, its cache state.
 */
public class PodcastListAdapter extends BaseAdapter {
	private final Context context;
	private final int rowLayout;
	private Playlist playlist;
	private CacheStore cacheStore;

	public PodcastListAdapter(Context context, Playlist playlist, CacheStore cacheStore, int rowLayout) {
		this.context = context;
		this.playlist = playlist;
		this.cacheStore = cacheStore;
		this.rowLayout = rowLayout;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	void setCacheStore(CacheStore cacheStore) {
		this.cacheStore = cacheStore;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null playlist gives an empty list, and getItem then returns null.
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id names a different item after the playlist changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(rowLayout, parent, false);
		}

		AudioItem item = (AudioItem) getItem(position);
		// The row layout must contain title and status views.
		TextView title = (TextView) row.findViewById(R.id.title);
		TextView status = (TextView) row.findViewById(R.id.status);
		// Both views are set only for a non-null item, so a recycled row would keep its old text
		// otherwise.
		if (item != null) {
			title.setText(item.getTitle());
			if (cacheStore != null) {
				status.setText(cacheStore.getState(item.getUri()).getLabel(context));
			} else {
				status.setText("");
			}
		}
		return row;
	}
}
