/*
 * Counts down six notification timers kept in the "TimeToNotify" preferences, once per second on
 * the service's Handler, and posts a notification when each one runs out. onCreate schedules the
 * first tick. updateTime loads the counters on its first run, then decrements and saves them on
 * every tick, so a restarted service resumes from the saved values. It calls showPush for each
 * counter that has just crossed zero, and reschedules itself until every counter is past its
 * firing window or the static StopService flag is set.
 */
package com.melviren.fuelPushManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class MyService extends Service {
	/**
	 * Package whose icon and launch intent showPush uses for every notification.
	 */
	public final String PackageName = "com.gs.stickman.whitehouseescape";
	/**
	 * Set to true by the first tick once the counters are loaded from preferences, and reset to
	 * false in onCreate, so a recreated service reloads them.
	 */
	public static boolean isServiceActive = false;
	public static boolean StopService = false;
	public static  String EnergyText;
	public static  String ReminderText;
	/**
	 * The energy counter is in milliseconds and drops by 1000 per tick; the other five are in
	 * ticks and drop by 1.
	 */
	int energyPushTimeLeft,reminderTimeLeft,healthTimeLeft,dailyTimeLeft,weeklyTimeLeft,monthlyTimeLeft;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private final Handler mHandler = new Handler();

	Runnable mUpdateTime = new Runnable() {
		public void run() {
			try {
				updateTime();
			} catch (Exception e) {
				// Any exception thrown by a tick ends the service, and no further tick is posted.
				stopSelf();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		isServiceActive = false;
		StopService =false;
		// Clears any tick still queued on the Handler before posting the first one, so only one
		// loop runs.
		stopTimer();
		Log.e("", " Service Start");
		mHandler.postDelayed(mUpdateTime, 1000);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {


		// START_STICKY lets the system recreate the service after it is killed; onCreate then
		// restarts the loop from the saved counters.
		return START_STICKY;
	}
	void updateTime() {

		Log.e("", " timer started ");
		if (StopService) {
			mHandler.removeCallbacks(mUpdateTime);
			Log.e("", " pause service called");
			SharedPreferences settings = getApplicationContext()
					.getSharedPreferences("TimeToNotify", MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = settings.edit();
			// Saves each counter as done, past its firing window, as an unset one reads, so a later
			// start notifies only for the counters the game sets again.
			prefEditor.putInt("TimeInMilis", -2000);
			prefEditor.commit();
			prefEditor.putInt("ReminderCallDuration", -2);
			prefEditor.commit();
			prefEditor.putInt("healthTimer", -2);
			prefEditor.commit();
			prefEditor.putInt("dailyLeaderBoardTimer", -2);
			prefEditor.commit();
			prefEditor.putInt("weaklyLeaderBoardTimer", -2);
			prefEditor.commit();
			prefEditor.putInt("MonthlyLeaderBoardTimer", -2);
			prefEditor.commit();
			isServiceActive = false;
			stopSelf();
		} else {
			// Preferences are read only once per service instance; after that the fields are the
			// working copy and are written back every tick.
			if (!isServiceActive) {
				isServiceActive = true;
				SharedPreferences settings = getSharedPreferences(
						 "TimeToNotify", MODE_PRIVATE);
				// A missing key yields -2000 or -2, already past the firing window, so the first
				// tick notifies nothing for it.
				int energyPushTime = settings.getInt("TimeInMilis",
						-2000);
				 Log.e("", " energyPushTime = "
				 + energyPushTime);
				int timeReminder = settings.getInt(
						 "ReminderCallDuration", -2);
				 Log.e("", " timeReminder = " + timeReminder);
				energyPushTimeLeft = energyPushTime;
				reminderTimeLeft = timeReminder;
				healthTimeLeft = settings.getInt("healthTimer", -2);
				dailyTimeLeft = settings.getInt("dailyLeaderBoardTimer", -2);
				weeklyTimeLeft = settings.getInt("weaklyLeaderBoardTimer", -2);
				monthlyTimeLeft = settings.getInt("MonthlyLeaderBoardTimer", -2);

			}

			// Count down each timer, save it, and notify when one runs out
			
			energyPushTimeLeft = energyPushTimeLeft - 1000;
			Log.e("", "" + energyPushTimeLeft);
			SharedPreferences settings = getApplicationContext()
					.getSharedPreferences("TimeToNotify", MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = settings.edit();
			prefEditor.putInt("TimeInMilis", energyPushTimeLeft);
			
			prefEditor.commit();
			reminderTimeLeft = reminderTimeLeft - 1;
			Log.e("", "" + reminderTimeLeft);
			prefEditor.putInt("ReminderCallDuration", reminderTimeLeft);
			prefEditor.commit();
			healthTimeLeft = healthTimeLeft - 1;
			Log.e("Health Time Left", "" + healthTimeLeft);
			prefEditor.putInt("healthTimer", healthTimeLeft);
			prefEditor.commit();
			dailyTimeLeft = dailyTimeLeft - 1;
			Log.e("Daily Time Left", "" + dailyTimeLeft);
			prefEditor.putInt("dailyLeaderBoardTimer", dailyTimeLeft);
			prefEditor.commit();
			weeklyTimeLeft = weeklyTimeLeft - 1;
			Log.e("Weekly Time Left", "" + weeklyTimeLeft);
			prefEditor.putInt("weaklyLeaderBoardTimer", weeklyTimeLeft);
			prefEditor.commit();
			monthlyTimeLeft = monthlyTimeLeft - 1;
			Log.e("Monthly Time Left", "" + monthlyTimeLeft);
			prefEditor.putInt("MonthlyLeaderBoardTimer", monthlyTimeLeft);
			prefEditor.commit();

			// The window fires exactly once per countdown: for example 1500 becomes 500, then -500
			// (notifies), then -1500 (outside the window).
			if (energyPushTimeLeft < 0 && energyPushTimeLeft >= -1000 ) {
				showPush("Energy is Full", "Your energy is full. Lets take selfies in amazing locations of the White House",1);
			}
			
			// Same one-tick window for the tick counters: 1 becomes 0, then -1 (notifies), then
			// -2.
			if (reminderTimeLeft < 0 && reminderTimeLeft >= -1) {
				showPush("Come Back!", "President and First Lady is in the White House, best time to take selfie with them.", 2);
			}
			
			if (healthTimeLeft < 0 && healthTimeLeft >= -1) {
				showPush("Your purchase is complete", "Your purchase is complete", 3);
			}
			if (dailyTimeLeft < 0 && dailyTimeLeft >= -1) {
				showPush("Your upgrade is complete", "Your upgrade is complete", 4);
			}
			if (weeklyTimeLeft < 0 && weeklyTimeLeft >= -1) {
				showPush("Weekly competition has ended", "Click to Claim Your Rewards", 5);
			}
			if (monthlyTimeLeft < 0 && monthlyTimeLeft >= -1) {
				showPush("Monthly competition has ended", "Click to Claim Your Rewards", 6);
			}
			
			
			// Stops only when every counter is below its window, so no pending notification can be
			// skipped; if all keys were unset, this happens on the first tick.
			if (monthlyTimeLeft < -1 && weeklyTimeLeft < -1 && dailyTimeLeft < -1 && healthTimeLeft < -1 && reminderTimeLeft < -1 && energyPushTimeLeft < -1000){
				Log.e("", " Stopping Service ");
				stopSelf();
			} else

				mHandler.postDelayed(mUpdateTime, 1000);
		}

	}

	void showPush(CharSequence title, CharSequence text, int id) {

		Log.e("showPush", title.toString());
		NotificationManager notificationManager;
		int icon;
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			try {
				// Takes the icon from the target package's application info, and falls back to its
				// "app_icon" drawable when that package is not found.
				icon = getPackageManager().getApplicationInfo(PackageName, 0).icon;

			} catch (PackageManager.NameNotFoundException e1) {
				icon = getResources().getIdentifier("app_icon", "drawable", PackageName);
				e1.printStackTrace();
			}			
		
		Notification notification = new Notification(icon, title,
				System.currentTimeMillis());
		Intent intent;
		intent = getPackageManager().getLaunchIntentForPackage(PackageName);
		// When the package has no launch activity, an empty Intent still gives the notification a
		// content intent.
		if (intent == null) {
			intent = new Intent();
		}
		
		// Using id as the request code keeps a separate PendingIntent per notification kind, and
		// FLAG_CANCEL_CURRENT replaces any earlier one with the same id.
		PendingIntent contentIntent = PendingIntent.getActivity(this, id,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		notification.setLatestEventInfo(this, title, text,
				contentIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		if (notificationManager != null) {
			// Notifying with the same id replaces an earlier notification of that kind instead of
			// stacking a second one.
			notificationManager.notify(id, notification);
		}
	}

	public void stopTimer() {
		try {
			mHandler.removeCallbacks(mUpdateTime);
		} catch (Exception e) {

		}
	}

}
