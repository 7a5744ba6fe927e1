/*
 * Shows every hymn title from HymnBook with an icon that marks whether a MIDI asset exists for
 * that hymn, and lets the user narrow the list by typing. A radio choice picks the mode: title
 * mode hands the text to the adapter's filter, and word mode runs searchByWords, which
 * regex-searches each hymn's string resource and rebuilds the adapter. Tapping a row maps its
 * title back to a hymn number, stores that number through Methods.setDefaults, and starts
 * MainActivity. Hymn numbers are 1-based throughout, so songs[i] is hymn i+1.
 */
package com.renrorex.christianSongs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.devspark.robototextview.widget.RobotoEditText;
import com.renrorex.christianSongs.util.ConvertHymns;
import com.renrorex.christianSongs.util.CustomListViewAdapter;
import com.renrorex.christianSongs.util.ExceptionHandler;
import com.renrorex.christianSongs.util.Methods;
import com.renrorex.christianSongs.util.classes.HymnBook;
import com.renrorex.christianSongs.util.classes.RowItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchActivity extends ActionBarActivity {
	
	Methods methods;
	/**
	 * This list backs the adapter; searchByWords clears and refills it in place before building a
	 * new adapter from it.
	 */
	List<RowItem> rowItems;
	private ListView lv;
	private CustomListViewAdapter adapter;
	private String[] songs;
	/**
	 * Starts in title mode; onRadioButtonClicked switches it, and onTextChanged reads it on every
	 * keystroke.
	 */
	private Boolean byTitle = true;
	/**
	 * Indexed by whatsMyImage: 0 for a hymn with no MIDI asset, 1 for a hymn that has one.
	 */
	private Integer[] images = { 
    		R.drawable.volume_muted,
    		R.drawable.volume_on
    };
	RobotoEditText inputSearch;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		// Installed for all threads, so any uncaught exception is routed to ExceptionHandler's
		// report instead of the default crash.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		methods = new Methods(getApplicationContext());
		songs = new HymnBook().getTitles();
		
		rowItems = new ArrayList<RowItem>();
        for(int i = 0; i < songs.length; i++) {
            // The i+1 turns the array index into the hymn number, and hasAudio opens assets, so
            // building the list probes the assets once per title.
            RowItem item = new RowItem(images[whatsMyImage(i+1)], songs[i]);
            rowItems.add(item);
        }
        
        lv = (ListView) findViewById(R.id.list_view);
        adapter = new CustomListViewAdapter(this, R.layout.list_item, rowItems);
        lv.setAdapter(adapter);
        inputSearch = (RobotoEditText) findViewById(R.id.inputSearch);
        
        inputSearch.addTextChangedListener(new TextWatcher() {
			
			// This method is called to notify you that, within s,
			// the count characters beginning at start are about to be replaced
			// by new text with length after.
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			// This method is called to notify you that, within s,
			// the count characters beginning at start have just replaced old text that had length before.
			// It is an error to attempt to make changes to s from this callback.
			@Override
			public void onTextChanged(CharSequence cs, int start, int before, int count) {
				
				// Empty text does nothing in either mode, so clearing the box leaves the last
				// result list on screen.
				if(byTitle){
					if (!TextUtils.isEmpty(cs)) {
						adapter.getFilter().filter(cs.toString());
					}
				} else {
					if (!TextUtils.isEmpty(cs)) {
						// Word mode swaps in a new adapter on each keystroke, so any title filter
						// applied to the old adapter is discarded.
						searchByWords(cs);
					}
				}
			}
			
			// This method is called to notify you that,
			// somewhere within s, the text has been changed.
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        
        inputSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	boolean handled = false;
            	// Only the Done action is consumed; any other action returns false so the default
            	// handling still runs.
            	if(actionId == EditorInfo.IME_ACTION_DONE){
            		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            		handled = true;
            	}
            	return handled;
            }
        });
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
	        @Override  
	        public void onItemClick(AdapterView<?> parent, View view,int position, long id) {  
	            // Reads from the current adapter rather than rowItems because the adapter's
	            // positions match the rows that are visible after filtering.
	            RowItem rowItem = (RowItem) adapter.getItem(position); 
	            openHymn(rowItem.getTitle());
	        }   
	    });
	}
	
	public void onRadioButtonClicked(View view) {
	    // An unchecked event or any other view id leaves byTitle as it was.
	    boolean checked = ((RadioButton) view).isChecked();

	    switch(view.getId()) {
	        case R.id.radio_title:
	            if (checked)
	                byTitle = true;
	            break;
	        case R.id.radio_words:
	            if (checked)
	            	byTitle = false;
	            break;
	    }
	}
	
	private boolean hasAudio(int currentHymnNum) {
		boolean result = true;
		// Zero-pads to three digits: hymn 7 gives "S007" and hymn 42 gives "S042"; a number above
		// 999 keeps all its digits, so 1234 gives "S1234".
		String hymn = "S" + String.format("%03d", currentHymnNum);
		
		try {
			// The descriptor is closed at once because only existence matters; the lower-case
			// extension is tried first, then upper-case, and only failing both gives false.
			getAssets().openFd("midis/" + hymn + ".mid").close();
		} catch (IOException e) {
			try {
				getAssets().openFd("midis/" + hymn + ".MID").close();
			} catch (IOException e1) {
				result = false;
			}
		}
		
		return result;
	}
	
	public void openHymn(String s) {
		// Matching is by exact title; a title that is not in songs opens nothing.
		for (int i = 0; i < songs.length; i++) {
		    if(songs[i].equals(s)){
		    	// The chosen number is passed through the "curr_hymn" preference, because the
		    	// Intent below carries no extras.
		    	methods.setDefaults(i + 1);
		    	
		    	Intent ourIntent = new Intent(this, MainActivity.class);
				startActivity(ourIntent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		    }
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        // The Up arrow behaves exactly like Back, including its transition.
	        onBackPressed();
	        return true;

	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	public void searchByWords(CharSequence word) {
		String search = word.toString();
		String text;
		String converted;
		List<String> values = new ArrayList<String>();
		List<Integer> numbers = new ArrayList<Integer>();
			

    	// Hymns run from 1 to songs.length; ConvertHymns spells each number as words, so hymn 12
    	// becomes "onetwo" and its resource is looked up as "bulgaria_onetwo".
    	for (int i = 1; i <= songs.length; i++) {
    		converted = new ConvertHymns().convertHymn(""+i);
			text = getStringResourceByName(converted);
			
			// The \b on both sides forces a whole-word match: "love" finds "Love me" but not
			// "beloved"; Pattern.quote makes any regex characters the user types literal.
			Pattern pattern = Pattern.compile("\\b" + Pattern.quote(search) + "\\b", Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(text);
			
			if (matcher.find()){
        		values.add(getTitle(""+i));
        		// numbers is kept parallel to values so each result row gets the icon for its own
        		// hymn number.
        		numbers.add(i);
			}
		}
    	
    	rowItems.clear();
    	for(int i = 0; i < values.size(); i++) {
            RowItem item = new RowItem(images[whatsMyImage(numbers.get(i))], values.get(i));
            rowItems.add(item);
        }
    	
    	// A fresh adapter is needed so that its snapshot of the original list becomes the word
    	// results.
    	adapter = new CustomListViewAdapter(this, R.layout.list_item, rowItems);
    	lv.setAdapter(adapter);
	}
	
	private void searchByTitle(CharSequence word) {
		String search = word.toString();
		String text;
		List<String> values = new ArrayList<String>();
		List<Integer> numbers = new ArrayList<Integer>();

	    	for (int i = 0; i < songs.length; i ++) {
	    		text = songs[i];
				
				Pattern pattern = Pattern.compile(".*"+ Pattern.quote(search) + ".*", Pattern.CASE_INSENSITIVE);
				Matcher matcher = pattern.matcher(text);
				
				if (matcher.find()){
					values.add(songs[i]);
					numbers.add(i+1);
				}
			}
	    	
	    	rowItems.clear();
	    	for(int i = 0; i < values.size(); i++) {
	            RowItem item = new RowItem(images[whatsMyImage(numbers.get(i))], values.get(i));
	            rowItems.add(item);
	        }
	    	
	    	adapter = new CustomListViewAdapter(this, R.layout.list_item, rowItems);
	    	lv.setAdapter(adapter);
	}
	
	public String getStringResourceByName(String aString) {
		  String packageName = getApplicationContext().getPackageName();
		  // If no string resource has this name, getIdentifier returns 0 and getString then throws
		  // Resources.NotFoundException.
		  int resId = getResources().getIdentifier("bulgaria_" + aString, "string", packageName);
		  return getString(resId);
	}
	
	private String getTitle (String hymn) {
		for (int i = 0; i < songs.length; i++) {
		    // Returns songs[n-1] for n from 1 to songs.length and "" for any other number;
		    // parseInt throws NumberFormatException on text that is not an integer.
		    if(Integer.parseInt(hymn) == i+1){
		    	return songs[i];
		    }
		}
		return "";
	}
	
	private int whatsMyImage(int hymn) {
		if (hasAudio(hymn))
			return 1;
		else
			return 0;
	}
	
	 @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The custom transition replaces the default one for this exit.
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }
}
