/*
 * Array adapter that shows each RowItem's HTML-decoded title and audio icon, reusing row views
 * through a ViewHolder tag. The constructor takes a snapshot of the items into originalList.
 * TitleFilter always searches that snapshot, case-insensitively, against each title with its HTML
 * removed. publishResults replaces the shown rows and records the query, and getView then draws
 * the first match in each title in gold.
 */
package com.renrorex.christianSongs.util;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorex.christianSongs.R;
import com.renrorex.christianSongs.util.classes.RowItem;

import java.util.ArrayList;
import java.util.List;

public class CustomListViewAdapter extends ArrayAdapter<RowItem> {
     
    Context context;
    private List<RowItem> items;
    private TitleFilter filter;
    /**
     * Copied once in the constructor, so every filter pass starts from the full set the adapter
     * was built with, not from earlier filtered results.
     */
    private ArrayList<RowItem> originalList = new ArrayList<RowItem>();
    /**
     * Stays null until the first filter result is published; from then on getView highlights
     * matches.
     */
    private String query = null;
     
    public CustomListViewAdapter(Context context, int resourceId,
            List<RowItem> items) {
        super(context, resourceId, items);
        this.context = context;
        this.items = items;
        originalList.addAll(items);
    }
     
    /*private view holder class*/
    private class ViewHolder {
        ImageView imageView;
        TextView txtTitle;
    }
     
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        RowItem rowItem = items.get(position);
         
        LayoutInflater mInflater = (LayoutInflater) 
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates only when there is no recycled view; the tag stores the view lookups so
        // recycled rows skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item, null);
            holder = new ViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.hymn_title);
            holder.imageView = (ImageView) convertView.findViewById(R.id.audio_icon);
             
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
         
        // Before any filtering, titles keep their HTML formatting; after filtering, getSpans shows
        // plain text with the tags stripped and the match highlighted.
        if(query == null) {
        	holder.txtTitle.setText(Html.fromHtml(rowItem.getTitle()));
        } else {
        	holder.txtTitle.setText(getSpans(rowItem.getTitle(), query));
        }
        
        holder.imageView.setImageResource(rowItem.getImageId());
         
        return convertView;
    }
    
    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new TitleFilter();
        return filter;
    }
    
    private Spannable getSpans(String hymn_title, String query) {
		String title = Html.fromHtml(hymn_title).toString();
    	
    	int queryLength = query.length();
        Spannable spannableTitle = new SpannableString(title);
        // Finds the first match case-insensitively: for title "Amazing Grace" and query "grace",
        // start is 8 and the span covers characters 8 to 13.
        int start = title.toLowerCase().indexOf(query.toLowerCase());
         
        spannableTitle.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gold)), start, start + queryLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
		return spannableTitle;
	}
    
    private class TitleFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
             
            // Lower-casing once here and comparing with lower-cased titles makes the contains
            // check case-insensitive.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            // An empty constraint returns the whole original snapshot.
            if(constraint != null && constraint.toString().length() > 0)
            {
                 ArrayList<RowItem> filteredItems = new ArrayList<RowItem>();
                 
                 for(int i = 0, l = originalList.size(); i < l; i++)
                 {
                	 RowItem rowItem = originalList.get(i);
                     if(Html.fromHtml(rowItem.getTitle()).toString().toLowerCase().contains(constraint))
                          filteredItems.add(rowItem);
                 }
                 result.count = filteredItems.size();
                 result.values = filteredItems;
            }
            else
            {
                synchronized(this)
                {
                    result.values = originalList;
                    result.count = originalList.size();
                }
            }
            return result;
        }
 
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
             
            query = constraint.toString();
            
            // getView reads rows from items by position, so it must point at the published result.
            items = (ArrayList<RowItem>)results.values;
            notifyDataSetChanged();
            clear();
            for(int i = 0, l = items.size(); i < l; i++)
                add(items.get(i));
            notifyDataSetInvalidated();
        }
    }
}
