package com.brabelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brabelor.downloadmanager.android.DownloadActivity;
import com.brabelor.downloadmanager.android.DownloadManager;
import com.brabelor.downloadmanager.android.Downloader;
import com.brabelor.myfavouritenurseryrhymes.MyFavouriteNurseryRhymesActivity;
import com.brabelor.stubs.Device;
import com.brabelor.stubs.MediaServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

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
		ReflectionHelpers.setStaticField(DownloadManager.class, "networkType", -1);
		ReflectionHelpers.setStaticField(DownloadManager.class, "stat", 0);
		DownloadActivity.resetView();
		MyFavouriteNurseryRhymesActivity.Rhymes = null;
		server = Device.start();
	}

	/** Workers still running would report into the next test: each is let finish first. */
	@After
	public void workersFinish() throws Exception {
		java.util.List<Downloader> downloads = ReflectionHelpers.getStaticField(DownloadManager.class, "mDownloadList");
		for (Downloader download : new java.util.ArrayList<Downloader>(downloads)) {
			Thread worker = ReflectionHelpers.getField(download, "thread");
			if (worker != null)
				worker.join(20000);
		}
		idle();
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

	/** The file a download of the app's folder is written to. */
	public static File stored(String name) {
		return new File(Environment.getExternalStorageDirectory() + "/.My Favorite Nursery Rhymes/" + name);
	}

	/** The drawable resource an image view shows. */
	public static int image(View view) {
		return shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId();
	}

	public static boolean workerEnded(Downloader download) {
		return !((Thread) ReflectionHelpers.getField(download, "thread")).isAlive();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		return Device.waitFor(condition);
	}

	/**
	 * Serves one file of the media folder under any name, honouring Range; it sends the bytes up to
	 * half the file at once and the rest only after release().
	 */
	public static class HeldServer {
		public final byte[] body;
		final HttpServer http;
		final CountDownLatch gate = new CountDownLatch(1);

		public HeldServer(File file) throws Exception {
			body = Files.readAllBytes(file.toPath());
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			http.setExecutor(Executors.newCachedThreadPool());
			http.createContext("/", exchange -> {
				String range = exchange.getRequestHeaders().getFirst("Range");
				int start = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
				exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - start);
				OutputStream out = exchange.getResponseBody();
				int half = Math.max(start, body.length / 2);
				out.write(body, start, half - start);
				out.flush();
				try {
					gate.await(20, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				out.write(body, half, body.length - half);
				exchange.close();
			});
			http.start();
		}

		public String url(String name) {
			return "http://127.0.0.1:" + http.getAddress().getPort() + "/" + name;
		}

		public void release() {
			gate.countDown();
		}
	}
}
