/*
 * Drives MainActivity and the screens it opens under Robolectric, using menu clicks, dialog
 * buttons, touches and looper idling, and asserts what each screen shows and stores. The helpers
 * wrap the recurring moves. start seeds the saved hymn before launching. next follows the last
 * started intent. swipeTo and pageText find the page on screen, and click and press idle the main
 * looper because the app's reactions are posted there. Within one test, preferences and the
 * favourites database carry over between activities, which the settings and favourites tests rely
 * on.
 */
package com.renrorex.christianSongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorex.christianSongs.util.classes.HymnBook;
import com.renrorex.christianSongs.util.classes.LangRowItem;
import com.renrorex.christianSongs.util.classes.RowItem;
import com.renrorex.christianSongs.util.classes.favorites.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** One test a job of ../shared/jobs.md, each from MainActivity's start, plus the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	/**
	 * The store holding curr_hymn, night and font_size, which the tests write before a launch and
	 * read back after it.
	 */
	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * commit writes synchronously, so MainActivity's creation already sees the hymn. start(12)
	 * opens on hymn 12.
	 */
	private MainActivity start(int hymn) {
		prefs().edit().putInt("curr_hymn", hymn).commit();
		return open(MainActivity.class, null);
	}

	/**
	 * intent may be null for a bare launch. Idling after setup runs what the lifecycle posted, so
	 * assertions see the settled screen.
	 */
	private <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Opens the screen that the last menu action or tap started, checking that it is of that type. */
	private <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so each call yields the next one,
		// or null when none is left.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Throws NullPointerException if nothing was started.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	private MenuItem item(Activity activity, int id) {
		// The menu lives on the support Toolbar with id action_bar, so items are read there for
		// their enabled state and icon.
		Toolbar bar = (Toolbar) activity.findViewById(R.id.action_bar);
		return bar.getMenu().findItem(id);
	}

	private void click(Activity activity, int id) {
		// clickMenuItem routes to the activity's item handling; idling lets anything it posted
		// finish before the asserts.
		shadowOf(activity).clickMenuItem(id);
		ShadowLooper.idleMainLooper();
	}

	private int icon(MenuItem item) {
		// Icons are compared by the resource id the drawable was created from, since drawables
		// have no value equality.
		return shadowOf(item.getIcon()).getCreatedFromResId();
	}

	private String title(MainActivity activity) {
		// For example "  Hymns: 12": two spaces, a label and the current hymn number.
		return activity.getSupportActionBar().getTitle().toString();
	}

	private TextView pageText(MainActivity activity) {
		// The page shown is the child whose left edge equals the pager's scroll offset; off-screen
		// neighbours are children too.
		ViewPager pager = (ViewPager) activity.findViewById(R.id.home_pannels_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return (TextView) pager.getChildAt(i).findViewById(R.id.hym_text);
			}
		}
		// Reached if the scroll stopped between pages, which swipeTo avoids by finishing the
		// scroll.
		throw new AssertionError("no page on screen");
	}

	private void swipeTo(MainActivity activity, int hymn) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.home_pannels_pager);
		// Items are 0-based, so hymn n is item n-1: swipeTo(activity, 13) selects item 12.
		pager.setCurrentItem(hymn - 1);
		// Lets the smooth scroll and the page-change callbacks run, so title, subtitle and audio
		// state follow the new page.
		settle();
		// The host draws no frames, so the pager's scroll is finished by hand.
		pager.computeScroll();
	}

	/** Lets the main looper run for a second, so animations end. */
	private void settle() {
		// A second is well beyond the pager's and action bar's animations.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void readsHymnsFromTheSavedOneAndSwipes() {
		// The saved hymn 12 must be restored as the current page, with title, subtitle and page
		// text all agreeing.
		MainActivity activity = start(12);
		assertEquals("  Hymns: 12", title(activity));
		assertEquals("  О, велики Боже наш", activity.getSupportActionBar().getSubtitle().toString());
		assertEquals("12. О, велики Боже наш", pageText(activity).getText().toString());
		// The adapter serves exactly 300 hymns, one page each.
		assertEquals(300, ((ViewPager) activity.findViewById(R.id.home_pannels_pager)).getAdapter().getCount());

		// A swipe must update the action bar as well as the page.
		swipeTo(activity, 13);
		assertEquals("  Hymns: 13", title(activity));
		assertEquals("  О, Боже, безцен е небесний Твой дар", activity.getSupportActionBar().getSubtitle().toString());
		assertEquals("13. О, Боже, безцен е небесний Твой дар", pageText(activity).getText().toString());
	}

	@Test
	public void subtitleDropsOneTwoOrThreeDigitNumbersAndEveryHymnHasText() {
		// The subtitle is the hymn text with its leading "n. " removed. Hymns 5 and 123 cover one-
		// and three-digit numbers, and hymn 12 above covers two.
		MainActivity activity = start(5);
		assertEquals("  Както еленът за вода студена", activity.getSupportActionBar().getSubtitle().toString());
		swipeTo(activity, 123);
		assertEquals("  Ще запея аз песен за мила земя", activity.getSupportActionBar().getSubtitle().toString());

		// Every page's text must equal HymnBook's title at the same 0-based index, for all 300
		// hymns.
		String[] titles = new HymnBook().getTitles();
		for (int i = 0; i < 300; i++) {
			// A fresh adapter per index reads the text without scrolling. MyPagerAdapter is an
			// inner class, so the activity serves as its outer instance.
			assertEquals(titles[i], activity.new MyPagerAdapter(activity).getHymnText(i));
		}
	}

	/** A dialog's button runs its listener through the main looper. */
	private void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private AlertDialog keypad(MainActivity activity) {
		// The num_picker item shows an AlertDialog, and the shadow keeps the latest one shown.
		click(activity, R.id.num_picker);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private String key(AlertDialog keypad, int row, int key) {
		// Rows first to fourth each hold a left, middle and right key. The display is read back
		// after each press.
		keypad.findViewById(row).findViewById(key).performClick();
		return ((TextView) keypad.findViewById(R.id.tvDisplay)).getText().toString();
	}

	@Test
	public void keypadJumpsToANumber() {
		MainActivity activity = start(1);
		AlertDialog dialog = keypad(activity);
		// Builds 125; a further press, third row's right key, leaves the display at three digits,
		// 125.
		key(dialog, R.id.first, R.id.key_left);
		key(dialog, R.id.first, R.id.key_middle);
		key(dialog, R.id.second, R.id.key_middle);
		assertEquals("125", key(dialog, R.id.third, R.id.key_right));
		// Confirming jumps to 125, and the title follows.
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("  Hymns: 125", title(activity));

		dialog = keypad(activity);
		// Three presses of the third row's right key show 300; the fourth row's right key then
		// removes one digit per press, down to an empty display.
		key(dialog, R.id.third, R.id.key_right);
		key(dialog, R.id.third, R.id.key_right);
		assertEquals("300", key(dialog, R.id.third, R.id.key_right));
		assertEquals("30", key(dialog, R.id.fourth, R.id.key_right));
		key(dialog, R.id.fourth, R.id.key_right);
		assertEquals("", key(dialog, R.id.fourth, R.id.key_right));
		// Confirming an empty display changes nothing: the hymn stays 125.
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("  Hymns: 125", title(activity));

		dialog = keypad(activity);
		// The fourth row's middle key shows 0, which is no hymn, so confirming it also leaves 125.
		assertEquals("0", key(dialog, R.id.fourth, R.id.key_middle));
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("  Hymns: 125", title(activity));
		// Back saves the current hymn under curr_hymn.
		activity.onBackPressed();
		assertEquals(125, prefs().getInt("curr_hymn", 0));
	}

	@Test
	public void playsAndStopsAHymnsMidi() {
		// Every data source gets a 1000 ms duration and no preparation delay, so preparing any
		// asset succeeds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects each MediaPlayer the app creates, in order, so older ones can be checked for
		// release.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		MainActivity activity = start(1);
		MenuItem audio = item(activity, R.id.audio);
		// Hymn 1 has audio: the item is enabled and shows the volume-on icon.
		assertTrue(audio.isEnabled());
		assertEquals(R.drawable.ic_action_volume_on, icon(audio));

		// Playing switches the icon to stop and shows no error toast; a second click stops and
		// restores the icon.
		click(activity, R.id.audio);
		assertEquals(R.drawable.ic_action_stop, icon(audio));
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		click(activity, R.id.audio);
		assertEquals(R.drawable.ic_action_volume_on, icon(audio));

		// Hymn 2 has its MIDI as S002.MID; leaving a playing hymn stops it.
		click(activity, R.id.audio);
		// Each play releases the player before it.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 2)).getState());
		// Leaving hymn 1 while it plays stops it, so hymn 2 starts with the volume-on icon.
		swipeTo(activity, 2);
		assertTrue(audio.isEnabled());
		assertEquals(R.drawable.ic_action_volume_on, icon(audio));
		click(activity, R.id.audio);
		assertEquals(R.drawable.ic_action_stop, icon(audio));

		// Hymn 5 has no MIDI, so audio is disabled and shows the muted icon; the search list also
		// marks hymn 5 muted.
		swipeTo(activity, 5);
		assertFalse(audio.isEnabled());
		assertEquals(R.drawable.ic_action_volume_muted, icon(audio));
	}

	private void addFavorite(MainActivity activity, int hymn, int button) {
		// Swipes to the hymn, opens the add-favourite confirmation and answers it with the given
		// dialog button.
		swipeTo(activity, hymn);
		click(activity, R.id.favorite);
		press((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), button);
	}

	@Test
	public void favouritesAreAddedListedOpenedAndDeleted() {
		MainActivity activity = start(7);
		// The confirmation quotes the hymn's title without its number; confirming stores hymn 7
		// and shows a toast.
		click(activity, R.id.favorite);
		assertEquals("Добави \"Хвалете Бога от днес до века\" към любими?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		press((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Добавено към любими", ShadowToast.getTextOfLatestToast());
		// A hymn already in favourites has the favourite item disabled.
		assertFalse(item(activity, R.id.favorite).isEnabled());
		// Declining adds nothing: the table still holds one row.
		addFavorite(activity, 12, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, new DatabaseHandler(activity).getAllFavorites().size());
		addFavorite(activity, 12, AlertDialog.BUTTON_POSITIVE);

		click(activity, R.id.go_to_fav);
		FavoritesActivity favorites = next(activity, FavoritesActivity.class);
		ListView list = (ListView) favorites.findViewById(R.id.list_view);
		// Rows come in insertion order, hymn 7 at 0 and hymn 12 at 1, and each title carries its
		// number.
		assertEquals(2, list.getAdapter().getCount());
		LangRowItem row = (LangRowItem) list.getAdapter().getItem(1);
		assertEquals("12. О, велики Боже наш", row.getTitle());
		assertFalse(row.getDate().isEmpty());

		// Opening row 1 starts MainActivity on hymn 12.
		list.performItemClick(null, 1, 1);
		assertEquals("  Hymns: 12", title(next(favorites, MainActivity.class)));

		// Deletes the first row twice through the first item of its long-press dialog; the list
		// and the table shrink together, to 1 and then 0.
		for (int left = 1; left >= 0; left--) {
			list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			assertEquals(left, list.getAdapter().getCount());
			assertEquals(left, new DatabaseHandler(favorites).getAllFavorites().size());
		}
		// With no rows left, the empty view shows and the list is hidden.
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	/** Descriptors, such as an asset's, that are open and not closed yet, as the host tracks them. */
	private long openDescriptors() {
		// The search test compares a count taken before and after, so anything left open while
		// starting the app cancels out.
		return ShadowCloseGuard.getErrors().stream()
				.filter(t -> t.getMessage().contains("'close'")).count();
	}

	@Test
	public void searchesByTitleAndByWords() {
		MainActivity main = start(1);
		long open = openDescriptors();
		click(main, R.id.search);
		SearchActivity search = next(main, SearchActivity.class);
		ListView list = (ListView) search.findViewById(R.id.list_view);
		// Title mode lists all 300 hymns, each with an audio icon: hymn 1 has audio and hymn 5
		// does not.
		assertEquals(300, list.getAdapter().getCount());
		assertEquals(R.drawable.volume_on, ((RowItem) list.getAdapter().getItem(0)).getImageId());
		assertEquals(R.drawable.volume_muted, ((RowItem) list.getAdapter().getItem(4)).getImageId());

		TextView input = (TextView) search.findViewById(R.id.inputSearch);
		// Title search ignores case: the lower-case word finds 18 titles, and the first shows its
		// capitalised match in gold.
		input.setText("боже");
		ShadowLooper.idleMainLooper();
		assertEquals(18, list.getAdapter().getCount());
		Spanned first = (Spanned) ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.hymn_title)).getText();
		ForegroundColorSpan gold = first.getSpans(0, first.length(), ForegroundColorSpan.class)[0];
		assertEquals(search.getResources().getColor(R.color.gold), gold.getForegroundColor());
		assertEquals("Боже", first.subSequence(first.getSpanStart(gold), first.getSpanEnd(gold)).toString());
		// The title shows with one space after "132.", so two match nothing.
		input.setText("132.  п");
		ShadowLooper.idleMainLooper();
		assertEquals(0, list.getAdapter().getCount());

		// In word mode a fragment of a word finds nothing, while the whole word finds only hymn 5.
		search.findViewById(R.id.radio_words).performClick();
		input.setText("елен");
		assertEquals(0, list.getAdapter().getCount());
		input.setText("еленът");
		assertEquals(1, list.getAdapter().getCount());
		RowItem found = (RowItem) list.getAdapter().getItem(0);
		assertEquals("5. Както еленът за вода студена", found.getTitle());
		assertEquals(R.drawable.volume_muted, found.getImageId());
		// Checking each hymn for audio leaves no asset open.
		assertEquals(open, openDescriptors());

		// Tapping a result opens MainActivity on that hymn.
		list.performItemClick(null, 0, 0);
		assertEquals("  Hymns: 5", title(next(search, MainActivity.class)));
	}

	@Test
	public void sharesTheHymnsPlainText() throws Exception {
		MainActivity activity = start(3);
		click(activity, R.id.file);
		// The share provider hands its intent to ActivityChooserModel under the default history
		// file name. Reflection reads it back from there, since the provider exposes no getter.
		Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
		Method get = model.getMethod("get", android.content.Context.class, String.class);
		Method getIntent = model.getMethod("getIntent");
		get.setAccessible(true);
		getIntent.setAccessible(true);
		Intent share = (Intent) getIntent.invoke(
				get.invoke(null, activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("Hymns", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text is the hymn's plain text with its number, as the page shows it.
		assertEquals("3. В Твое име сме събрани", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void feedbackOpensAChooserForAMail() {
		MainActivity activity = start(1);
		click(activity, R.id.feedback);
		// Feedback wraps a mailto SENDTO intent in a chooser, and the subject carries the app's
		// version.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@example.com", mail.getDataString());
		assertEquals("Hymns v. 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void settingsChangeNightModeAndFontSize() {
		MainActivity main = start(1);
		click(main, R.id.settings);
		// Setting preferences through the screen writes them to shared preferences at once, so a
		// newly started MainActivity reads night on and the fourth font size.
		PreferenceActivity settings = next(main, SettingsActivity.class);
		((CheckBoxPreference) settings.findPreference("night")).setChecked(true);
		ListPreference size = (ListPreference) settings.findPreference("font_size");
		size.setValue(size.getEntryValues()[3].toString());

		MainActivity after = start(1);
		TextView text = pageText(after);
		// Night mode means white text on a black pager.
		assertEquals(Color.WHITE, text.getCurrentTextColor());
		assertEquals(Color.BLACK, ((ColorDrawable) after.findViewById(R.id.home_pannels_pager).getBackground()).getColor());
		// getTextSize is in pixels; dividing by scaledDensity gives sp, which must be 30 for the
		// fourth entry value.
		assertEquals(30f, text.getTextSize() / text.getResources().getDisplayMetrics().scaledDensity, 0.01);
	}

	private void tap(View view, long down) {
		// Down and up come 50 ms apart at the same point, both timed from down, so a gesture
		// detector sees a quick tap.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void doubleTapGoesFullScreenAndBackLeavesIt() {
		MainActivity activity = start(4);
		long now = SystemClock.uptimeMillis();
		// Two taps 150 ms apart fall within the platform's double-tap timeout and count as a
		// double tap.
		tap(pageText(activity), now);
		tap(pageText(activity), now + 150);
		// Full screen hides the action bar and sets FLAG_FULLSCREEN on the window.
		assertFalse(activity.getSupportActionBar().isShowing());
		int fullScreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		assertEquals(fullScreen, activity.getWindow().getAttributes().flags & fullScreen);

		// The first back leaves full screen without leaving the app, so nothing is started.
		activity.onBackPressed();
		settle();
		assertTrue(activity.getSupportActionBar().isShowing());
		assertEquals(0, activity.getWindow().getAttributes().flags & fullScreen);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		swipeTo(activity, 6);
		// Back outside full screen saves the current hymn and starts the home screen.
		activity.onBackPressed();
		assertEquals(6, prefs().getInt("curr_hymn", 0));
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void uncaughtExceptionRestartsWithAReport() {
		MainActivity activity = start(1);
		// The default handler read after MainActivity starts is the one under test.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		SecurityManager previous = System.getSecurityManager();
		// The handler ends by calling System.exit. A manager that allows every permission but
		// refuses exit turns that call into a SecurityException the test can catch, without ending
		// the JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// Called directly on this thread with a made-up exception, as if a page had thrown.
			handler.uncaughtException(Thread.currentThread(), new IllegalStateException("broken page"));
			throw new AssertionError("the handler did not end the process");
		} catch (SecurityException e) {
			assertEquals("exit 10", e.getMessage());
		} finally {
			// Restored even when an assert fails, so later tests run without the refusing manager.
			System.setSecurityManager(previous);
		}
		// Before exiting, the handler starts MainActivity with the exception's toString as
		// error_cause and its stack trace as error; the trace includes this test's frame.
		Intent report = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("java.lang.IllegalStateException: broken page", report.getStringExtra("error_cause"));
		assertTrue(report.getStringExtra("error").contains("at com.renrorex.christianSongs.JobsTest"));
	}
}
