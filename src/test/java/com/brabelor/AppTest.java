package com.brabelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brabelor.downloadmanager.android.DownloadActivity;
import com.brabelor.downloadmanager.android.DownloadManager;
import com.brabelor.myfavouritenurseryrhymes.MyFavouriteNurseryRhymesActivity;
import com.brabelor.stubs.Device;
import com.brabelor.stubs.MediaServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test starts as a fresh process would: no download manager, no catalogue, storage mounted,
 * wifi up and the stub media server behind Constant.RHYMES_URL.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected MediaServer server;

	@Before
	public void freshProcess() throws Exception {
		ReflectionHelpers.setStaticField(DownloadManager.class, "sInstance", null);
		ReflectionHelpers.setStaticField(DownloadManager.class, "downloadView", null);
		ReflectionHelpers.setStaticField(DownloadManager.class, "isDialogVisible", false);
		DownloadActivity.resetView();
		MyFavouriteNurseryRhymesActivity.Rhymes = null;
		server = Device.start();
	}

	/** A finger put down on the middle of the view and lifted, through the activity. */
	public static void tap(Activity activity, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		touch(activity, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
		touch(activity, MotionEvent.ACTION_UP, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
	}

	public static void touch(Activity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		return Device.waitFor(condition);
	}
}
