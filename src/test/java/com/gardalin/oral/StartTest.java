/*
 * Runs the launcher twice within one test under Robolectric, so whatever the first run leaves
 * behind decides where the second run goes. On the first launch the start screen must hand off to
 * the guide, and the guide's start button must lead home. On the second launch the start screen
 * must go straight home, where the menu shows three labelled rows.
 */
package com.gardalin.oral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.gardalin.oral.activity.GuideActivity;
import com.gardalin.oral.activity.MainActivity;
import com.gardalin.oral.activity.StartActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher's path: start page, first-run guide, home screen. */
public class StartTest extends AppTestBase {

	/**
	 * Sets up the start screen, then advances the main looper in two steps. Nothing has started at
	 * 1900 ms, but by 2100 ms the screen is finishing and has started the intent this returns,
	 * which pins the hand-off inside that window.
	 */
	private Intent launch() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(null, shadowOf(start).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(start.isFinishing());
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsGuideThenHomeLaterRunsGoHome() {
		Intent guide = launch();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		GuideActivity g = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		// The home intent captured here is reused at the later build; the second launch's intent
		// is only checked for its target class.
		g.findViewById(R.id.gardalin_guide_start).performClick();
		Intent home = next(g, MainActivity.class);
		System.out.println("first run: StartActivity -> GuideActivity -> MainActivity");

		// The same launch sequence must now skip the guide, because it depends on what the first
		// run did.
		Intent again = launch();
		assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
		MainActivity m = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		ListView menu = (ListView) m.findViewById(R.id.lv);
		// Each row's label is read by building a fresh row view with getView (no recycled view)
		// and looking up its text view.
		assertEquals(3, menu.getAdapter().getCount());
		String[] entries = new String[3];
		for (int i = 0; i < 3; i++) {
			entries[i] = ((TextView) menu.getAdapter().getView(i, null, menu)
					.findViewById(R.id.gardalin_celan_wenzi)).getText().toString();
		}
		assertEquals("已完成测评 我的任务 设置", String.join(" ", entries));
		System.out.println("later run: StartActivity -> MainActivity, menu: " + String.join(", ", entries));
	}
}
