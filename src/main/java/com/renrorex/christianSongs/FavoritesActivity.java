/*
 * Lists the user's saved favorite hymns, each shown with its date and its title from HymnBook.
 * Records come from DatabaseHandler into allFavs, and a parallel display list, favorites, feeds
 * the adapter. Both lists are filled in the same order, so an adapter position indexes either one.
 * Tapping a row passes its hymn number to Methods.setDefaults and opens MainActivity.
 * Long-pressing offers a delete that updates the database, both lists and the adapter, and the
 * empty view appears once nothing remains.
 */
package com.renrorex.christianSongs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renrorex.christianSongs.util.ExceptionHandler;
import com.renrorex.christianSongs.util.FavouritesAdapter;
import com.renrorex.christianSongs.util.Methods;
import com.renrorex.christianSongs.util.classes.EmptyLayout;
import com.renrorex.christianSongs.util.classes.HymnBook;
import com.renrorex.christianSongs.util.classes.LangRowItem;
import com.renrorex.christianSongs.util.classes.favorites.DatabaseHandler;
import com.renrorex.christianSongs.util.classes.favorites.Favorite;

import java.util.ArrayList;
import java.util.List;

public class FavoritesActivity extends ActionBarActivity {

	/**
	 * Backing list of the adapter; it must stay index-aligned with allFavs.
	 */
	private List<LangRowItem> favorites = new ArrayList<LangRowItem>(); 
	private List<Favorite> allFavs = new ArrayList<Favorite>();
	private ListView listView;
	private FavouritesAdapter adapter;
	private EmptyLayout mEmptyLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites);
		
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		// Runs before the adapter is built, so the first draw already shows every favorite.
		initialiseList();
				
		final Vibrator vbr = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		listView = (ListView) findViewById(R.id.list_view);
		mEmptyLayout = new EmptyLayout(this, listView);
		adapter = new FavouritesAdapter(getApplicationContext(), R.layout.favorite_item, favorites);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// Rows were added in database order, so position indexes allFavs directly.
				Favorite f = allFavs.get(position);
				
				Intent ourIntent = new Intent(getApplicationContext(), MainActivity.class);
				Methods meth = new Methods(getApplicationContext());
				// A non-numeric hymn number would throw NumberFormatException here.
				meth.setDefaults(Integer.parseInt(f.getNumber()));
				
				startActivity(ourIntent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> a, View v, int i, long id) {
				vbr.vibrate(50);
				deleteFavorite(i);
				// Returning true consumes the long press, so the tap listener does not also fire.
				return true;
			}
		});
		
		if(allFavs.isEmpty()){
			mEmptyLayout.showEmpty();
		}
	}
	
	private void initialiseList() {
		DatabaseHandler db = new DatabaseHandler(getApplicationContext());

        allFavs = db.getAllFavorites();

        for (Favorite fav : allFavs) {
        	LangRowItem l = new LangRowItem(fav.getDate(), getHymnTitle(fav.getNumber()));
        	favorites.add(l);
        }
		db.close();
	}

	private void deleteFavorite(final int position) {
		CharSequence[] options = new CharSequence[] {getString(R.string.Delete),
				getString(R.string.Cancel)};

    	new AlertDialog.Builder(FavoritesActivity.this).setItems(options, new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int option) {
    			if (option == 0) {	// Delete
			    	DatabaseHandler db = new DatabaseHandler(getApplicationContext());
			    	// Only favorites changes before the database delete, so allFavs.get(position)
			    	// still returns this same record.
			    	Favorite f = allFavs.get(position);
			    	
			    	favorites.remove(position);
			    	
			    	db.deleteFavorite(allFavs.get(position));
			    	
			    	// Removes by object, after the database delete has used the record.
			    	allFavs.remove(f);
			    	// Called after both lists change, keeping the rows and the click positions
			    	// consistent.
			    	adapter.notifyDataSetChanged();
			    	
			    	if(allFavs.isEmpty()){
						mEmptyLayout.showEmpty();
					}
    			}
    		}
    	}).show();
	}
	private String getHymnTitle(String hymn) {
		HymnBook h = new HymnBook();
		// Hymn numbers start at 1 and the titles array at 0, so hymn "12" reads index 11; a number
		// outside the array's range throws.
		int i = Integer.parseInt(hymn);
		return h.getTitles()[i-1];
	}
	
	@Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	    // The home button is handled here, and any other item's result comes from the superclass.
	    boolean retVal = true;
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	onBackPressed();
	        	break;
	        default:
	        	retVal = super.onOptionsItemSelected(item);
	    }
	    return retVal;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
        finish();
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}
}
