/*
 * Resolves the launcher activity through the package manager instead of naming it, and drives it
 * through its full lifecycle. It then drains the main looper, finds the ViewPager child on screen
 * and prints the action bar's title and subtitle with that page's hymn text.
 */
package com.renrorex.christianSongs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric, its host here, as a launcher would: the activity that the
 * manifest declares for ACTION_MAIN / CATEGORY_LAUNCHER, then prints what the screen shows.
 * Not a test: it asserts nothing and is left out of the default run (mvn test -Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// get(0) throws if the manifest declares no launcher activity. If there are several, it
		// takes the first the package manager returns.
		ResolveInfo info = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		// setup() runs the activity through create, start, resume and visible, as a launch would.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Runs whatever the activity posted to the main looper during setup before the screen is
		// read.
		ShadowLooper.idleMainLooper();

		// The cast assumes the launcher is an AppCompatActivity.
		ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.home_pannels_pager);
		// Stays null if no child starts at the scroll offset, and the last println then throws
		// NullPointerException.
		TextView text = null;
		// ViewPager keeps neighbouring pages as children too, so every child must be checked.
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page on screen is the one that starts where the pager is scrolled to.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				text = (TextView) pager.getChildAt(i).findViewById(R.id.hym_text);
			}
		}
		System.out.println("Started " + info.activityInfo.name);
		System.out.println("Title:    " + bar.getTitle());
		System.out.println("Subtitle: " + bar.getSubtitle());
		System.out.println("Text:     " + text.getText());
	}
}
