/*
 * Seeds the TimeToNotify preferences that MyService works from, then steps the service under
 * Robolectric's simulated clock until it finishes. What it prints traces how the counters and
 * notifications change. Position i of -Dtimers, and of each printed saved array, belongs to
 * KEYS[i]. The static StopService flag is the only way it steers the service while it runs.
 */
package com.melviren.fuelPushManager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The start: does the game's part. Writes the six counters given as -Dtimers, starts MyService,
 * and lets Android's main looper run one second at a time until the service stops itself. Sets
 * StopService after -Dstop seconds when given. Prints each notification as it is posted and the
 * saved counters after each second.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	/**
	 * The order is fixed: MyServiceTest indexes this same array to write and read the counters by
	 * position.
	 */
	static final String[] KEYS = { "TimeInMilis", "ReminderCallDuration", "healthTimer",
			"dailyLeaderBoardTimer", "weaklyLeaderBoardTimer", "MonthlyLeaderBoardTimer" };

	@Test
	public void run() {
		Context app = RuntimeEnvironment.getApplication();
		// With no -Dtimers the first key gets 2500 and the rest get 0 to 4. At least six
		// comma-separated integers are needed, and any beyond six are ignored.
		String[] timers = System.getProperty("timers", "2500,0,1,2,3,4").split(",");
		// The default of -1 never equals a loop second, so without -Dstop the flag is never set.
		int stop = Integer.getInteger("stop", -1);
		SharedPreferences settings = app.getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		for (int i = 0; i < KEYS.length; i++) {
			editor.putInt(KEYS[i], Integer.parseInt(timers[i].trim()));
		}
		// commit writes synchronously, so the values are stored before the service is created just
		// below.
		editor.commit();

		ServiceController<MyService> controller = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Index 0 is unused because ids run 1 to 6, so each notification prints once, on the first
		// second it appears.
		boolean[] shown = new boolean[7];
		// Stops after 86400 simulated seconds (one day) if the service never stops itself.
		for (int second = 1; second <= 86400 && !shadowOf(controller.get()).isStoppedBySelf(); second++) {
			if (second == stop) {
				MyService.StopService = true;
				System.out.println("StopService set");
			}
			// Moves the paused main looper's clock forward one second and runs every task that
			// falls due in it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			for (int id = 1; id <= 6; id++) {
				Notification notification = notifications.getNotification(id);
				if (notification != null && !shown[id]) {
					shown[id] = true;
					System.out.println("notification " + id + ": " + notification.extras.get(Notification.EXTRA_TITLE)
							+ " - " + notification.extras.get(Notification.EXTRA_TEXT));
				}
			}
			int[] saved = new int[KEYS.length];
			for (int i = 0; i < KEYS.length; i++) {
				saved[i] = settings.getInt(KEYS[i], 0);
			}
			System.out.println(second + "s saved " + Arrays.toString(saved));
		}
		System.out.println(shadowOf(controller.get()).isStoppedBySelf() ? "service stopped" : "service still running");
	}
}
