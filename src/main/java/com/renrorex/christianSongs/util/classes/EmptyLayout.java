/*
 * Builds a centred TextView holding the no-favourites string and adds it to the list's parent so
 * that it fills it. It is then registered as the list's empty view, so the ListView swaps between
 * itself and the message as the adapter count reaches zero.
 */
package com.renrorex.christianSongs.util.classes;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorex.christianSongs.R;

/**
 * Shows a plain "no favourites" message where an empty list stands.
 */
public class EmptyLayout {

	private Activity activity;
	private ListView listView;

	public EmptyLayout(Activity activity, ListView listView) {
		this.activity = activity;
		this.listView = listView;
	}

	/**
	 * The list must already sit in a ViewGroup. Each call adds another TextView to that parent.
	 */
	public void showEmpty() {
		TextView empty = new TextView(activity);
		empty.setText(R.string.no_favorites);
		empty.setGravity(Gravity.CENTER);
		((ViewGroup) listView.getParent()).addView(empty, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		listView.setEmptyView(empty);
	}
}
