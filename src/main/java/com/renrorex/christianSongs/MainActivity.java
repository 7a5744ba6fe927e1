/*
 * Shows a hymn book as a horizontal pager with one page per hymn, and the action bar shows the
 * hymn number and its trimmed title. The current hymn number is read from default shared
 * preferences at creation and handed to Methods.setDefaults before leaving for other screens or
 * the home screen. Each page change updates currentHymnNum, stops playback and re-checks for a
 * MIDI asset through hasAudio, which also leaves the descriptor open for audioPlay. Menu actions
 * cover audio, favorites kept through DatabaseHandler, sharing, search, settings, feedback email
 * and a number-pad dialog, whose digits go through sendValue and deleteChar. A double tap toggles
 * the action bar together with fullscreen mode.
 */
package com.renrorex.christianSongs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorex.christianSongs.util.ConvertHymns;
import com.renrorex.christianSongs.util.ExceptionHandler;
import com.renrorex.christianSongs.util.Methods;
import com.renrorex.christianSongs.util.animations.ZoomOutPageTransformer;
import com.renrorex.christianSongs.util.classes.HymnBook;
import com.renrorex.christianSongs.util.classes.favorites.DatabaseHandler;
import com.renrorex.christianSongs.util.classes.favorites.Favorite;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class MainActivity extends ActionBarActivity {

	private ViewPager myPager;
	private MyPagerAdapter adapter;
	private String[] songs;
	private ActionBar bar;
	public TextView textItem;
	private GestureDetectorCompat gDetector;
	/**
	 * One-based number of the page last selected in the pager. It is used to restore the title
	 * when playback stops and in the error toast.
	 */
	private int pageNum;
	private static final String TAG = "Hymns";
	private MediaPlayer mMediaPlayer;
	private ShareActionProvider mShareActionProvider;
	private Methods methods;
	/**
	 * One-based number of the current hymn. The title, the share text and the audio asset name all
	 * read it, and it is handed to Methods.setDefaults whenever the activity leaves.
	 */
	private int currentHymnNum = 1;
	private MenuItem headphones;
	private MenuItem favItem;
	private Vibrator vbr;
	private Handler mHandler = new Handler();
	Context context;
	/**
	 * Descriptor opened by hasAudio for the current hymn's MIDI asset and read by audioPlay. It is
	 * replaced, and the previous one closed, on every hasAudio call.
	 */
	private AssetFileDescriptor afd;
	private CharSequence mTitle;

	/**
	 * Digit display of the number-pad dialog. It is reassigned each time startNumPicker inflates a
	 * new pad, and sendValue and deleteChar act on it.
	 */
	private TextView display;

	/**
	 * Number of pages in the pager and also the highest number the number pad accepts.
	 */
	private int lastHymn = 300;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Installed first, so that failures during the rest of onCreate already reach the handler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        gDetector = new GestureDetectorCompat(this, new MyGestureListener());
		mMediaPlayer = new MediaPlayer();
		vbr = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		context = getApplicationContext();
		methods = new Methods(context);
		// Must run before the pager's first item is set below, because it loads currentHymnNum.
		getDefaults();

        bar = getSupportActionBar();
        adapter = new MyPagerAdapter(getApplicationContext());
		myPager = (ViewPager) findViewById(R.id.home_pannels_pager);
        myPager.setAdapter(adapter);

		// This is only possible in Honeycomb and higher
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			myPager.setPageTransformer(true, new ZoomOutPageTransformer());
		}

		// Pager items are zero-based, so a saved hymn 12 opens item 11.
		myPager.setCurrentItem(currentHymnNum - 1);
		// Fills songs, which setActionbarTitle indexes at the end of onCreate.
		setTitlesLanguage();
        pageNum = currentHymnNum;
		// The listener is attached after setCurrentItem, so the first page's title comes from the
		// explicit setActionbarTitle call below.
		myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

				pageNum = position + 1;
				bar.setSubtitle(null);
                currentHymnNum = pageNum;
				// Any exception here is swallowed, for example headphones still being null before
				// the menu has been created, and in that case the title is not refreshed.
				try {
					// Leaving a page stops any hymn that is still playing, before the icon is set
					// for the new page.
					pause();

					if (!hasAudio()) {
						headphones
								.setIcon(R.drawable.ic_action_volume_muted);
						headphones.setEnabled(false);
					} else {

						headphones.setIcon(R.drawable.ic_action_volume_on);
						headphones.setEnabled(true);

					}

					bar.setDisplayShowTitleEnabled(true);
					setActionbarTitle(position);

				} catch (Exception e) {

				}

			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}

		});

		setActionbarTitle(currentHymnNum - 1);

	}

	/**
	 * Reads "curr_hymn" and falls back to hymn 1 when nothing has been stored.
	 */
	private void getDefaults() {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(MainActivity.this);
		currentHymnNum = sharedPref.getInt("curr_hymn", 1);

	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mif = getMenuInflater();
		mif.inflate(R.menu.main_menu, menu);

		MenuItem itemShare = menu.findItem(R.id.share);

		// The share intent is attached only in prepareMenu, when the file item is chosen.
		mShareActionProvider = (ShareActionProvider) MenuItemCompat
				.getActionProvider(itemShare);

		headphones = menu.findItem(R.id.audio);
		// Only the no-audio state is applied here; otherwise the item keeps the icon and enabled
		// state from the menu resource.
		if (!hasAudio()) {
			headphones.setIcon(R.drawable.ic_action_volume_muted);
			headphones.setEnabled(false);
		}

		favItem = menu.findItem(R.id.favorite);

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Runs each time the menu is shown and disables the favorite item when the current hymn is
		// already stored, so the same hymn cannot be offered twice.
		favItem = menu.findItem(R.id.favorite);
		try {
			if (isInFavorites(myPager.getCurrentItem() + 1)) {
				favItem.setEnabled(false);
			} else {
				favItem.setEnabled(true);
			}
		} catch (Exception e) {

		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Converts the current hymn's HTML text to plain text and sends it with the app name as the
	 * subject.
	 */
	private Intent getDefaultIntent() {
		String shareBody = Html.fromHtml(
				adapter.getHymnText(currentHymnNum - 1))
				.toString();
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

		return sharingIntent;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.audio:
			// One item acts as both play and stop, depending on whether the player is running.
			if (!mMediaPlayer.isPlaying()) {
				this.audioPlay();
			} else {
				this.pause();
				setActionbarTitle(pageNum - 1);

				headphones.setIcon(getResources().getDrawable(
						R.drawable.ic_action_volume_on));
			}
			return true;

		case R.id.favorite:
			// Checked again here because the item may have been enabled before the hymn was added.
			if (!isInFavorites(myPager.getCurrentItem() + 1)) {
				addToFavorites();
			}
			return true;

		case R.id.go_to_fav:
			this.pause();
			// The current hymn is handed over before switching screens, so the position can be
			// kept while this activity is away.
			methods.setDefaults(currentHymnNum);
			startActivity(new Intent(getApplicationContext(),
					FavoritesActivity.class));
			overridePendingTransition(R.anim.open_next, R.anim.close_main);
			return true;

		case R.id.file:
			// Refreshes the share intent and the favorite item's state for the hymn now shown.
			prepareMenu();
			return true;

		case R.id.search:
			this.pause();

			Intent ourIntent = new Intent(context, SearchActivity.class);
			startActivity(ourIntent);
			overridePendingTransition(R.anim.open_next, R.anim.close_main);
			return true;

		case R.id.feedback:
			this.pause();
			sendEmail();
			return true;

		case R.id.num_picker:
			startNumPicker();
			return true;

		case R.id.settings:
			this.pause();
			methods.setDefaults(currentHymnNum);
			Intent intent = new Intent(context, SettingsActivity.class);
			startActivity(intent);

			overridePendingTransition(R.anim.open_next, R.anim.close_main);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Opens a mailto chooser whose subject is the app name followed by the package versionName, or
	 * "N/A" if the package lookup fails.
	 */
	private void sendEmail() {
		String version;
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			version = pInfo.versionName;
		} catch (Exception e) {
			version = "N/A";
		}
		String subject = getString(R.string.app_name) + " v. " + version;
		Intent email = new Intent(android.content.Intent.ACTION_SENDTO);
		email.setData(Uri.parse("mailto:" + getString(R.string.feedback_email)));
		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		startActivity(Intent.createChooser(email, getString(R.string.choose_email_client)));

	}

	/**
	 * The share intent is built from currentHymnNum at the moment this runs, so it reflects the
	 * page that was shown when the file item was chosen.
	 */
	private void prepareMenu() {
		mShareActionProvider.setShareIntent(getDefaultIntent());

		try {
			if (isInFavorites(myPager.getCurrentItem() + 1)) {
				favItem.setEnabled(false);
			} else {
				favItem.setEnabled(true);
			}
		} catch (Exception e) {

		}
	}

	public void displayError(String ex) {
		Context context = getApplicationContext();
		CharSequence text = ex;
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();

	}

	private boolean hasAudio() {

		boolean hasAudio = false;
		// Builds the asset name from the hymn number padded to three digits, e.g. hymn 7 gives
		// "midis/S007.mid". The lowercase extension is tried first, then ".MID". As a side effect
		// this stores the opened descriptor in afd, after closing the one before, which audioPlay
		// reads, so this must run for the current hymn before playing.
		String hymn = "S" + String.format("%03d", currentHymnNum);
		// Closing the previous descriptor keeps no more than one open descriptor per call.
		if (afd != null) {
			try {
				afd.close();
			} catch (IOException e) {
			}
		}
		try {

			afd = getAssets().openFd("midis/" + hymn + ".mid");
			hasAudio = true;
		} catch (IOException e) {
			try {

				afd = getAssets().openFd("midis/" + hymn + ".MID");

				hasAudio = true;
			} catch (IOException e2) {
				hasAudio = false;
			}
		}

		return hasAudio;
	}

	public void audioPlay() {
		// A fresh player is created on each play, using the descriptor left in afd by the last
		// hasAudio call. The previous player is released first.
		mMediaPlayer.release();
		mMediaPlayer = new MediaPlayer();

		try {
			mMediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			mMediaPlayer.prepare();

			headphones.setIcon(getResources().getDrawable(
					R.drawable.ic_action_stop));
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						public void onCompletion(MediaPlayer mp) {

							setActionbarTitle(pageNum - 1);

							headphones.setIcon(getResources().getDrawable(
									R.drawable.ic_action_volume_on));
						}
					});

		} catch (Exception e) {
			// Any failure, including a hymn that has no asset, shows a toast naming pageNum.
			displayError("Hymn " + pageNum + " is Not Available");

		}

		// Playback begins only from the prepared callback, which posts start to mHandler.
		mMediaPlayer
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					public void onPrepared(MediaPlayer mp) {
						mHandler.post(new Runnable() {
							public void run() {
								mMediaPlayer.start();
							}
						});

					}
				});

	}


	/**
	 * The player is stopped and released together with the activity.
	 */
	protected void onDestroy() {
		super.onDestroy();
		mMediaPlayer.stop();
		mMediaPlayer.release();
	}

	/**
	 * Stops instead of pausing; since audioPlay builds a new player each time, the next play
	 * starts from the beginning.
	 */
	private void pause() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
			    mMediaPlayer.stop();
				headphones.setIcon(getResources().getDrawable(
						R.drawable.ic_action_volume_on));
            }
		}

	}

	@Override
	public void onBackPressed() {

		// The first back press only leaves fullscreen when the bar is hidden. Otherwise playback
		// stops, the hymn is handed to Methods.setDefaults and the home screen is opened rather
		// than finishing the activity.
		if (!bar.isShowing()) {
			bar.show();

			getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		} else {
			pause();
			headphones.setIcon(getResources().getDrawable(
					R.drawable.ic_action_volume_on));
			methods.setDefaults(currentHymnNum);
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/**
	 * Only a double tap acts; the other overrides just consume their events.
	 */
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent ev) {
			return true;
		}

        @Override public boolean onDoubleTapEvent(MotionEvent event) {
            return true;
        }

		@Override
		public boolean onDoubleTap(MotionEvent ev) {
			toggleActionBar();

			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return true;
		}

		/**
		 * Hiding the bar and setting FLAG_FULLSCREEN are done as a pair, and showing the bar
		 * clears the flag, so the two states stay matched.
		 */
		private void toggleActionBar() {
			if (bar != null) {
				if (bar.isShowing()) {
					bar.hide();

					getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				} else {
					bar.show();

					getWindow().setFlags(0,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}

		}

	}

	/**
	 * Supplies one inflated text page per hymn, with the hymn's HTML string resource, the font
	 * size preference and night mode applied.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public int getCount() {

			// The pager holds as many hymns as the number picker allows.
			return lastHymn;
		}

		private Context context;
		private String hymnNum;
		private boolean isNightMode = false;
		private SharedPreferences sharedPref;

		public int textSize = 20;

		public MyPagerAdapter(Context ct) {
			context = ct;
		}

		@Override
		public Object instantiateItem(View container, int position) {

			// Pages use the pager's own context for inflating and for resources instead of the
			// application context passed to the constructor.
			context = container.getContext();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View rootView = inflater.inflate(R.layout.hymn_view, null);
			// The activity field textItem is overwritten by every page built, so it refers to the
			// page instantiated most recently, which need not be the one visible.
			textItem = (TextView) rootView.findViewById(R.id.hym_text);

			// Must be set before detectScreenSize, which reads the font size from it.
			sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

			detectScreenSize();

			textItem.setText(Html.fromHtml(getHymnText(position)));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				textItem.setTextIsSelectable(true);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				rootView.setTranslationX(rootView.getWidth() * -1 * position);

			}

			isNightMode = sharedPref.getBoolean("night", false);

			// Night mode only sets black and white; the default colors come from the layout.
			if (isNightMode) {
				container.setBackgroundColor(Color.BLACK);
				textItem.setTextColor(Color.WHITE);

			}

			((ViewPager) container).addView(rootView, 0);

			// Touches are passed to the gesture detector for double taps, and false is returned so
			// the text view still handles selection itself.
			textItem.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent m) {
					gDetector.onTouchEvent(m);
					return false;

				}
			});

			return rootView;
		}

		@Override
		public void destroyItem(View container, int position, Object view) {
			((ViewPager) container).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}

		/**
		 * Returning null saves no adapter state.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		/**
		 * Turns the zero-based position into a one-based number, passes it through ConvertHymns,
		 * and looks up the string resource named "bulgaria_" plus the result. getIdentifier
		 * returns 0 when no such resource exists, and getString then throws.
		 */
		public String getHymnText(int position) {
			String p = "" + (position + 1);
			hymnNum = new ConvertHymns().convertHymn(p);

			int id = context.getResources().getIdentifier(
					"bulgaria" + "_" + hymnNum, "string",
					context.getPackageName());
			return context.getString(id);

		}

		/**
		 * Sets the page text size in sp from the "font_size" preference. The default is 30 on
		 * xlarge screens and 20 on large, normal and undefined ones, while small screens keep the
		 * layout's size. A non-numeric value makes parseInt throw.
		 */
		private void detectScreenSize() {
			if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {

				textSize = Integer.parseInt(sharedPref.getString("font_size",
						"20"));

				textItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

			} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {

				textSize = Integer.parseInt(sharedPref.getString("font_size",
						"30"));
				textItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

			} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_UNDEFINED) {
				textSize = Integer.parseInt(sharedPref.getString("font_size",
						"20"));
				textItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

			} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {

				textSize = Integer.parseInt(sharedPref.getString("font_size",
						"20"));
				textItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

			} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {

			}

		}

	}

	/**
	 * songs is indexed by zero-based position, matching the pager items.
	 */
	private void setTitlesLanguage() {
		HymnBook source = new HymnBook();
		songs = source.getTitles();

	}

	private void setActionbarTitle(int hymnnum) {

		// The title takes the number from currentHymnNum while the subtitle indexes songs with the
		// zero-based argument, so callers pass currentHymnNum - 1 or the equivalent position.
		setTitle("  " + getString(R.string.app_name) + ": " + currentHymnNum);
		bar.setSubtitle("  " + Html.fromHtml(trimTitle(songs[hymnnum])));
	}

	/**
	 * Removes the leading number prefix, assuming a dot after it and one following character. "7.
	 * Abc" has '.' at index 1 and gives "Abc"; "12. Abc" has '.' at index 2 and gives
	 * substring(4); any other title, such as "123. Abc", loses five characters.
	 */
	private String trimTitle(String str) {
		if (str.charAt(1) == '.') {
			return str.substring(3);
		} else if (str.charAt(2) == '.') {
			return str.substring(4);
		} else {
			return str.substring(5);
		}

	}

	/**
	 * Loads every favorite and compares each stored number string against the decimal form of
	 * hymnNum, stopping at the first match.
	 */
	private boolean isInFavorites(int hymnNum) {

		boolean result = false;
		DatabaseHandler db = new DatabaseHandler(getApplicationContext());

		List<Favorite> favs = db.getAllFavorites();

		for (Favorite fav : favs) {
			if (fav.getNumber().equals("" + hymnNum)) {
				result = true;
				break;
			}

		}

		return result;

	}

	private void addToFavorites() {
		// Captured as final so that the confirm listener stores the hymn that was shown when the
		// dialog opened, even if the pager moves.
		final int hym = myPager.getCurrentItem() + 1;
		String msg = "Добави " + "\"" + trimTitle(songs[hym - 1]) + "\"" + " към любими?";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(getResources().getDrawable(R.drawable.ic_launcher))
				.setMessage(Html.fromHtml(msg))
				.setNegativeButton(getString(R.string.Cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						})
				.setPositiveButton(getString(R.string.Yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								// A favorite stores the hymn number as a string, the language code
								// "eng", and today's date in the default locale's date format.
								DateFormat df = DateFormat.getDateInstance();
								Favorite fav = new Favorite();
								fav.setLanguage_code("eng");
								fav.setNumber("" + hym);
								fav.setDate(df.format(new Date()));

								DatabaseHandler db = new DatabaseHandler(
										getApplicationContext());

								db.addFavorite(fav);
								db.close();
								displayError(getString(R.string.added_to_favorites));
								favItem.setEnabled(false);

							}
						});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Builds the number pad. Every row reuses the same key ids, so each button is looked up inside
	 * its own row layout; the zero key keeps its text from the layout.
	 */
	private void startNumPicker() {
		LayoutInflater inflater = getLayoutInflater();
		View v = inflater.inflate(R.layout.number_picker_view, null);
		display = ((TextView) v.findViewById(R.id.tvDisplay));

		LinearLayout l1 = (LinearLayout) v.findViewById(R.id.first);
		Button b1 = (Button) l1.findViewById(R.id.key_left);
		b1.setText("1");
		Button b2 = (Button) l1.findViewById(R.id.key_middle);
		b2.setText("2");
		Button b3 = (Button) l1.findViewById(R.id.key_right);
		b3.setText("3");

		LinearLayout l2 = (LinearLayout) v.findViewById(R.id.second);
		Button b4 = (Button) l2.findViewById(R.id.key_left);
		b4.setText("4");
		Button b5 = (Button) l2.findViewById(R.id.key_middle);
		b5.setText("5");
		Button b6 = (Button) l2.findViewById(R.id.key_right);
		b6.setText("6");

		LinearLayout l3 = (LinearLayout) v.findViewById(R.id.third);
		Button b7 = (Button) l3.findViewById(R.id.key_left);
		b7.setText("7");
		Button b8 = (Button) l3.findViewById(R.id.key_middle);
		b8.setText("8");
		Button b9 = (Button) l3.findViewById(R.id.key_right);
		b9.setText("9");

		LinearLayout l4 = (LinearLayout) v.findViewById(R.id.fourth);
		Button b0 = (Button) l4.findViewById(R.id.key_middle);

		// On small screens the display and digits are enlarged to 30.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {

			display.setTextSize(30);

			b1.setTextSize(30);
			b2.setTextSize(30);
			b3.setTextSize(30);

			b4.setTextSize(30);
			b5.setTextSize(30);
			b6.setTextSize(30);

			b7.setTextSize(30);
			b8.setTextSize(30);
			b9.setTextSize(30);

			b0.setTextSize(30);

		}

		new AlertDialog.Builder(MainActivity.this)
				.setView(v)
				.setNegativeButton(getString(R.string.Cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						})
				.setPositiveButton(getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// Empty input is ignored and 0 is rejected by the check below; the
								// upper limit is already enforced by sendValue. Moving the pager
								// fires onPageSelected when the page changes, which refreshes the
								// title and the audio icon.
								if (!TextUtils.isEmpty(display.getText())) {
									String text = display.getText().toString();
									int hymn = Integer.parseInt(text);

									if (hymn > 0) {
										currentHymnNum = hymn;
										myPager.setCurrentItem(currentHymnNum - 1);
									}
								}
							}
						}).show();
	}

	/**
	 * Appends the pressed button's text while fewer than three digits are shown, then clamps to
	 * lastHymn; for example 3, 5, 0 gives "350", which becomes "300". A short vibration confirms
	 * each accepted press, and any exception is ignored.
	 */
	public void sendValue(View v) {
		try {

			Button b = (Button) v;
			String btnText = b.getText().toString();

			if (display.getText().length() < 3) {
				display.append(btnText);

				if (Integer.parseInt(display.getText().toString()) > lastHymn) {
					display.setText("" + lastHymn);

				}
				vbr.vibrate(50);
			}

		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Removes the last digit, leaving an empty display when only one was left.
	 */
	public void deleteChar(View v) {
		StringBuilder sb;
		String curr = display.getText().toString();
		if (!curr.equals("")) {
			int size = curr.length();
			if (size == 1) {
				display.setText("");
			} else {
				sb = new StringBuilder(curr);
				sb.deleteCharAt(size - 1);
				display.setText(sb.toString());
			}

		}
	}

    /**
     * Touches outside the page text also reach the gesture detector, so a double tap toggles the
     * bar anywhere on the screen.
     */
    @Override  public boolean onTouchEvent(MotionEvent event) {
        this.gDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
