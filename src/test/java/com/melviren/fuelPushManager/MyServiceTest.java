/*
 * Checks MyService's per-second behaviour by writing counters into TimeToNotify, creating the
 * service and advancing the main looper one second per tick. Each test calls start, then tick, and
 * reads results back through saved, the notification shadow or the static StopService and
 * isServiceActive flags. The expected arithmetic is that each tick lowers the first counter by
 * 1000 and the others by 1. Counter i posts notification id i + 1 only on the tick its value first
 * drops below zero.
 */
package com.melviren.fuelPushManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
	final Context app = RuntimeEnvironment.getApplication();
	final SharedPreferences settings = app.getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
	final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	final ShadowNotificationManager notifications = shadowOf(manager);

	/**
	 * Writes only as many keys as counters are given, in KEYS order. start() with no arguments
	 * writes nothing, so a new service resumes from whatever the previous one saved.
	 */
	MyService start(int... counters) {
		SharedPreferences.Editor editor = settings.edit();
		for (int i = 0; i < counters.length; i++) {
			editor.putInt(GameStart.KEYS[i], counters[i]);
		}
		editor.commit();
		return Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
	}

	void tick() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	int[] saved() {
		int[] values = new int[6];
		for (int i = 0; i < 6; i++) {
			// A default of 99 makes a key that was never written stand out in a failing assertion.
			values[i] = settings.getInt(GameStart.KEYS[i], 99);
		}
		return values;
	}

	@Test
	public void countsDownSavesAndResumes() {
		MyService service = start(5000, 10, 20, 30, 40, 50);
		assertArrayEquals(new int[] { 5000, 10, 20, 30, 40, 50 }, saved());
		tick();
		assertArrayEquals(new int[] { 4000, 9, 19, 29, 39, 49 }, saved());
		assertTrue(MyService.isServiceActive);
		tick();
		assertArrayEquals(new int[] { 3000, 8, 18, 28, 38, 48 }, saved());

		service.stopTimer();
		// The new service picks up 3000, 8, 18… and its next tick continues from there instead of
		// restarting.
		start();
		tick();
		assertArrayEquals(new int[] { 2000, 7, 17, 27, 37, 47 }, saved());
	}

	@Test
	public void notifiesEachCounterWithItsTextIconAndLaunchIntent() throws Exception {
		// 500 drops to -500 and every 0 reaches -1 on the first tick, so all six fire together.
		start(500, 0, 0, 0, 0, 0);
		tick();
		String[][] texts = {
				{ "Energy is Full", "Your energy is full. Lets take selfies in amazing locations of the White House" },
				{ "Come Back!", "President and First Lady is in the White House, best time to take selfie with them." },
				{ "Your purchase is complete", "Your purchase is complete" },
				{ "Your upgrade is complete", "Your upgrade is complete" },
				{ "Weekly competition has ended", "Click to Claim Your Rewards" },
				{ "Monthly competition has ended", "Click to Claim Your Rewards" } };
		// A non-zero app icon is required, otherwise the icon check below would pass trivially.
		int appIcon = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0).icon;
		assertNotEquals(0, appIcon);
		assertEquals(6, notifications.size());
		for (int id = 1; id <= 6; id++) {
			Notification notification = notifications.getNotification(id);
			assertEquals(texts[id - 1][0], notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals(texts[id - 1][1], notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertEquals(appIcon, notification.icon);
			assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
			assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notification.defaults);
			ShadowPendingIntent content = shadowOf(notification.contentIntent);
			assertTrue(content.isActivityIntent());
			// The request code equals the notification id, which keeps the six PendingIntents
			// distinct.
			assertEquals(id, content.getRequestCode());
			ComponentName launch = content.getSavedIntent().getComponent();
			// A fresh MyService is built only to read its PackageName field, the package the
			// launch intent targets.
			assertEquals(new MyService().PackageName, launch.getPackageName());
			assertEquals("game.LauncherActivity", launch.getClassName());
		}
	}

	@Test
	public void stopServiceSavesTheCountersAsDoneAndStopsUntilCreatedAgain() {
		MyService service = start(5000, 10, 20, 30, 40, 50);
		tick();
		MyService.StopService = true;
		tick();
		// Stopping writes these fixed done values rather than the next countdown step, and later
		// ticks leave them unchanged.
		int[] done = { -2000, -2, -2, -2, -2, -2 };
		assertArrayEquals(done, saved());
		assertFalse(MyService.isServiceActive);
		assertTrue(shadowOf(service).isStoppedBySelf());
		tick();
		assertArrayEquals(done, saved());

		// The flag is still set, but a service created again clears it and counts on; the counters
		// the game leaves unset stay done and post nothing.
		settings.edit().putInt("ReminderCallDuration", 10).commit();
		service = start();
		tick();
		// The done values fall one more step (-2000 to -3000, -2 to -3). They are already
		// negative, so they post nothing, while ReminderCallDuration counts 10 to 9.
		assertArrayEquals(new int[] { -3000, 9, -3, -3, -3, -3 }, saved());
		assertEquals(0, notifications.size());
		assertFalse(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void endsByItselfOnceAllAreDoneAndPostsNoMore() {
		MyService service = start(1000, 0, 0, 0, 0, 0);
		tick();
		// Clearing before each tick makes size() count only what the next tick posts.
		manager.cancelAll();
		tick();
		// Only energy fires at -1000, and it is not past its window yet, so the service goes on.
		assertEquals(1, notifications.size());
		assertNotNull(notifications.getNotification(1));
		assertFalse(shadowOf(service).isStoppedBySelf());
		manager.cancelAll();
		tick();
		// On this tick energy is at -2000 and the rest at -3, and the service stops itself.
		assertTrue(shadowOf(service).isStoppedBySelf());
		tick();
		assertEquals(0, notifications.size());
		// The tick after stopping posted nothing and changed none of these values.
		assertArrayEquals(new int[] { -2000, -3, -3, -3, -3, -3 }, saved());
	}

	@Test
	public void energyFiresOnlyOnTheTickThatCrossesZero() {
		start(1000, 50, 50, 50, 50, 50);
		tick();
		// 1000 reaches exactly 0 on the first tick, which does not post. The drop to -1000 on the
		// second tick does.
		assertNull(notifications.getNotification(1));
		tick();
		assertNotNull(notifications.getNotification(1));
		manager.cancelAll();
		tick();
		assertNull(notifications.getNotification(1));
	}

	@Test
	public void tickCounterFiresOnlyOnTheTickThatReachesMinusOne() {
		// MonthlyLeaderBoardTimer is never written, so it reads as done and posts nothing.
		start(50000, 1, 0, 1, 1);
		tick();
		// Only healthTimer goes from 0 to -1. The counters set to 1 only reach 0.
		assertEquals(1, notifications.size());
		assertNotNull(notifications.getNotification(3));
		manager.cancelAll();
		tick();
		// Ids 2, 4 and 5 now reach -1, and healthTimer, already negative, does not post again.
		assertEquals(3, notifications.size());
		assertNull(notifications.getNotification(3));
		manager.cancelAll();
		tick();
		assertEquals(0, notifications.size());
	}
}
