// Stand-in for the device around the app under Robolectric: it mounts external storage, connects
// a network and keeps the sticky connectivity broadcast a device keeps, points Constant.RHYMES_URL
// at the stub media server and Constant.DB_PATH at the app's own database folder, and launches the
// launcher activity as a device does.
package com.brabelor.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import org.robolectric.RuntimeEnvironment;

import com.brabelor.data.Constant;
import com.brabelor.myfavouritenurseryrhymes.ASplashscreen;
import com.brabelor.myfavouritenurseryrhymes.MyFavouriteNurseryRhymesActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class Device {
	public static MediaServer server;

	public static MediaServer start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (server == null)
			server = new MediaServer(new File("stubs/media"));
		Constant.RHYMES_URL = server.catalogueUrl();
		File databases = app.getDatabasePath("NurseryRhymes.sqlite").getParentFile();
		databases.mkdirs();
		Constant.DB_PATH = databases + "/";
		network(ConnectivityManager.TYPE_WIFI);
		return server;
	}

	/** Connects wifi or cellular (ConnectivityManager.TYPE_*), or no network for -1. */
	public static void network(int type) {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		shadowOf(cm).setActiveNetworkInfo(type == -1 ? null : info);
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the launcher and follows it to the home screen. */
	public static ActivityController<MyFavouriteNurseryRhymesActivity> launch() {
		ASplashscreen splash = Robolectric.buildActivity(ASplashscreen.class).setup().get();
		Intent home = shadowOf(splash).getNextStartedActivity();
		return Robolectric.buildActivity(MyFavouriteNurseryRhymesActivity.class, home).setup();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}
}
