/*
 * Binds LangRowItem values into rows of a layout the caller chooses. A row the ListView hands back
 * for reuse is filled again; otherwise a new one is inflated.
 */
package com.renrorex.christianSongs.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renrorex.christianSongs.R;
import com.renrorex.christianSongs.util.classes.LangRowItem;

import java.util.List;

/**
 * Shows each favourite as its date above its title.
 */
public class FavouritesAdapter extends ArrayAdapter<LangRowItem> {

	/**
	 * The row layout. It must contain fav_date and fav_title views; otherwise findViewById returns
	 * null and setText throws.
	 */
	private int resourceId;

	public FavouritesAdapter(Context context, int resourceId, List<LangRowItem> items) {
		super(context, resourceId, items);
		this.resourceId = resourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the parent with attach set to false gives the row the parent's layout params
			// without adding it; the ListView adds rows itself.
			convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
		}
		LangRowItem item = getItem(position);
		((TextView) convertView.findViewById(R.id.fav_date)).setText(item.getDate());
		((TextView) convertView.findViewById(R.id.fav_title)).setText(item.getTitle());
		return convertView;
	}
}
