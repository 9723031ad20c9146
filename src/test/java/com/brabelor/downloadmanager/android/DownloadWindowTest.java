/*
 * Drives the download window from the home activity under Robolectric: the floating indicator, its
 * tabbed popup, per-download rows, settings, stats, the folder list, network changes, dragging,
 * zip unpacking and the public calls. launch waits for the catalogue and takes the activity's own
 * DownloadManager, and rhyme points a catalogue entry at the URL about to be added. HeldServer
 * instances freeze a download at exactly half the file until release(), so states can be checked
 * mid-download; waitFor polls what worker threads change, and idle runs posted main-thread work.
 */
package com.brabelor.downloadmanager.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brabelor.AppTest;
import com.brabelor.downloadmanager.android.Downloader.DownloadStatus;
import com.brabelor.myfavouritenurseryrhymes.MyFavouriteNurseryRhymesActivity;
import com.brabelor.stubs.Device;
import com.brabelor.stubs.MediaServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DownloadWindowTest extends AppTest {
	/**
	 * The stub media file that each server from held() serves under any name.
	 */
	static final String MEDIA = "Humpty_Dumpty.mp4";

	ActivityController<MyFavouriteNurseryRhymesActivity> controller;
	MyFavouriteNurseryRhymesActivity home;
	/**
	 * Set by each launch; a relaunch replaces all three.
	 */
	DownloadManager manager;

	void launch() throws Exception {
		controller = Device.launch();
		home = controller.get();
		assertTrue(waitFor(() -> MyFavouriteNurseryRhymesActivity.Rhymes != null));
		// The manager the activity owns, so rows and views match what the screen shows.
		manager = home.getDownloadManager();
	}

	/** The home screen handles downloads of its own rhymes, so each URL used stands in for one. */
	static String rhyme(int index, String url) {
		// Overwrites the URL of the catalogue entry at index, which must be below the catalogue
		// size; publicCallsAnswerAndObeyTheirRules uses indexes 0 to 5.
		MyFavouriteNurseryRhymesActivity.Rhymes.get(index).RhymeUrl = url;
		return url;
	}

	HeldServer held() throws Exception {
		// A fresh server with its own gate on each call, so releasing one leaves the others held.
		return new HeldServer(new File(server.folder, MEDIA));
	}

	PopupWindow openWindow() {
		tap(home, home.findViewById(R.id.CircularProgressBarView));
		// Tapping the indicator opens the popup, and the latest popup the application created is
		// taken as the window.
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		return window;
	}

	@Test
	public void indicatorOpensTheTabbedWindowAndMinimiseClosesIt() throws Exception {
		launch();
		HeldServer held = held();
		// Both URLs reach the same held server under different names, so each download stops at
		// half the file.
		manager.addToDownloadList(rhyme(0, held.url("a.mp4")));
		manager.addToDownloadList(rhyme(1, held.url("b.mp4")));
		idle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.xrellayDMLayout).getVisibility());
		openWindow();
		// Opening the window hides the indicator and lists one row per download, with the home tab
		// highlighted.
		assertEquals(View.GONE, home.findViewById(R.id.xrellayDMLayout).getVisibility());
		assertEquals(2, manager.linlayScrollView.getChildCount());
		assertEquals(R.drawable.home_blue_hover, image(manager.imgHome));

		// Download 1 is paused only after it reaches half, so its state is fixed before the click;
		// the button then shows the resume icon.
		assertTrue(waitFor(() -> manager.getDownload(1).getDownloadedSize() == held.body.length / 2));
		manager.btnPauseResume.performClick();
		assertEquals(DownloadStatus.PAUSED, manager.getDownload(1).getStatus());
		assertEquals(R.drawable.resume_icon, image(manager.btnPauseResume));
		held.release();
		// After release the first download runs to its end; the second click resumes, and the list
		// empties once both downloads finish.
		assertTrue(waitFor(() -> workerEnded(manager.getDownload(0))));
		manager.btnPauseResume.performClick();
		assertTrue(waitFor(() -> manager.getDownloadList().isEmpty()));

		manager.linlaySettingTab.performClick();
		// Each tab click puts its own view first in linlayDetails.
		assertEquals(manager.vwSettings, manager.linlayDetails.getChildAt(0));
		manager.linlayFolderTab.performClick();
		assertEquals(manager.vwFolder, manager.linlayDetails.getChildAt(0));
		manager.linlayHomeTab.performClick();
		assertEquals(manager.vwHome, manager.linlayDetails.getChildAt(0));
		manager.linlayStatsTab.performClick();
		// Switching to stats moves the highlight from the home icon to the stats icon.
		assertEquals(R.drawable.stats_blue_hover, image(manager.imgStats));
		assertEquals(R.drawable.home, image(manager.imgHome));
		// Minimise closes the popup and brings the indicator back.
		manager.vwStats.findViewById(R.id.xbtn_minimise).performClick();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals(View.VISIBLE, home.findViewById(R.id.xrellayDMLayout).getVisibility());
	}

	@Test
	public void rowShowsProgressAndPausesResumesAndCancels() throws Exception {
		launch();
		HeldServer held = held();
		String url = rhyme(0, held.url(MEDIA));
		manager.addToDownloadList(url);
		Downloader row = manager.getDownload(0);
		View view = row.getView();
		TextView percentage = view.findViewById(R.id.download_txt_Percentage);
		// The row is updated from the worker, so the text is polled until it reads 50%, matching
		// half the file at the gate.
		assertTrue(waitFor(() -> percentage.getText().toString().equals("50%")));
		assertEquals(50, ((android.widget.ProgressBar) view.findViewById(R.id.download_progressBar)).getProgress());
		// The completed size reads downloaded / total, both formatted by showFileSize.
		assertEquals(DownloadManager.showFileSize(held.body.length / 2) + " / " + DownloadManager.showFileSize(held.body.length),
				((TextView) view.findViewById(R.id.download_txt_CompletedSize)).getText().toString());
		assertEquals("DOWNLOADING", ((TextView) view.findViewById(R.id.download_txt_status)).getText().toString());
		for (int id : new int[] { R.id.download_progressBar, R.id.download_txt_Percentage, R.id.download_btn_pause, R.id.download_btn_close })
			assertEquals(View.VISIBLE, view.findViewById(id).getVisibility());

		// The first click pauses, and the status text follows once posted work has run.
		view.findViewById(R.id.download_btn_pause).performClick();
		idle();
		assertEquals("PAUSED", ((TextView) view.findViewById(R.id.download_txt_status)).getText().toString());
		view.findViewById(R.id.download_btn_pause).performClick();
		idle();
		// The second click resumes; the worker is still alive because it was blocked reading from
		// the held server.
		assertFalse(workerEnded(row));
		assertEquals(DownloadStatus.DOWNLOADING, row.getStatus());
		// The third click pauses again; after release the worker ends with the file shorter than
		// the media, so the rest was not written while paused.
		view.findViewById(R.id.download_btn_pause).performClick();
		idle();
		held.release();
		assertTrue(waitFor(() -> workerEnded(row)));
		assertTrue(stored(MEDIA).length() < held.body.length);
		// The fourth click resumes with a ranged request; the gate is already open, so the server
		// sends the remainder at once and the joined file must equal the media.
		view.findViewById(R.id.download_btn_pause).performClick();
		assertTrue(waitFor(() -> manager.getStatus(url) == DownloadManager.Status.COMPLETE));
		assertTrue(java.util.Arrays.equals(held.body, Files.readAllBytes(stored(MEDIA).toPath())));

		HeldServer other = held();
		String cancelled = rhyme(1, other.url("Jack_and_Jill.mp4"));
		manager.addToDownloadList(cancelled);
		// The new download is at index 0 because the completed one has left the list.
		assertTrue(waitFor(() -> manager.getDownload(0).getDownloadedSize() == other.body.length / 2));
		// Closing a row mid-download removes the download and its view, and the URL then reads
		// INCOMPLETE.
		manager.getDownload(0).getView().findViewById(R.id.download_btn_close).performClick();
		idle();
		assertTrue(manager.getDownloadList().isEmpty());
		assertEquals(0, manager.linlayScrollView.getChildCount());
		assertEquals(DownloadManager.Status.INCOMPLETE, manager.getStatus(cancelled));
		// Releasing lets the held exchange finish writing.
		other.release();

		HttpServer whole = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// This server ignores Range and always answers 200 with the whole body.
		whole.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, held.body.length);
			exchange.getResponseBody().write(held.body);
			exchange.close();
		});
		whole.start();
		// Half the media is pre-written where this download will be stored; the result must equal
		// the media, so the full reply must not be appended after the half.
		Files.write(stored("whole.mp4").toPath(), java.util.Arrays.copyOf(held.body, held.body.length / 2));
		String ignoresRange = rhyme(2, "http://127.0.0.1:" + whole.getAddress().getPort() + "/whole.mp4");
		manager.addToDownloadList(ignoresRange);
		assertTrue(waitFor(() -> manager.getStatus(ignoresRange) == DownloadManager.Status.COMPLETE));
		assertArrayEquals(held.body, Files.readAllBytes(stored("whole.mp4").toPath()));
		whole.stop(0);
	}

	@Test
	public void settingsAreStoredRestoredAndObeyed() throws Exception {
		launch();
		// Unchecking AutoStart shows a toast with the new state; background downloads are switched
		// off too, while cellular stays at its seeded false.
		manager.chkAutostart.performClick();
		assertEquals("AutoStart disabled", ShadowToast.getTextOfLatestToast());
		manager.chkBackgroundDownload.performClick();
		controller.pause().stop().destroy();
		// Destroying the activity and resetting the statics mimics a new process, so the
		// checkboxes below can only come from the stored settings.
		freshProcess();
		launch();
		assertFalse(manager.chkAutostart.isChecked());
		assertFalse(manager.chkCellular.isChecked());
		assertFalse(manager.chkBackgroundDownload.isChecked());

		String waiting = server.url("Jack_and_Jill.mp4");
		// With AutoStart off a new download waits paused and creates no file; enabling it and
		// resuming the row completes it.
		manager.addToDownloadList(waiting);
		idle();
		assertEquals(DownloadStatus.PAUSED, manager.getDownload(0).getStatus());
		assertFalse(stored("Jack_and_Jill.mp4").exists());
		manager.chkAutostart.performClick();
		manager.getDownload(0).resume("resume");
		assertTrue(waitFor(() -> manager.getStatus(waiting) == DownloadManager.Status.COMPLETE));

		// On a mobile network with cellular downloads off, a new download waits paused until the
		// cellular box is ticked.
		Device.network(ConnectivityManager.TYPE_MOBILE);
		String cellular = server.url("Humpty_Dumpty.mp4");
		manager.addToDownloadList(cellular);
		idle();
		assertEquals(DownloadStatus.PAUSED, manager.getDownload(0).getStatus());
		manager.chkCellular.performClick();
		assertTrue(waitFor(() -> manager.getStatus(cellular) == DownloadManager.Status.COMPLETE));

		HeldServer held = held();
		manager.addToDownloadList(rhyme(0, held.url("c.mp4")));
		assertTrue(waitFor(() -> manager.getDownload(0).getDownloadedSize() == held.body.length / 2));
		// With background downloads off, pausing the activity pauses a running download.
		controller.pause();
		assertEquals(DownloadStatus.PAUSED, manager.getDownload(0).getStatus());
		held.release();
	}

	@Test
	public void statsCountDownloadsAndMeasureSpeed() throws Exception {
		launch();
		HeldServer held = held();
		manager.addToDownloadList(rhyme(0, held.url("a.mp4")));
		idle();
		// The current count reads 1 once posted work has run.
		assertEquals("1", manager.txtCurrentDownloads.getText().toString());
		assertTrue(waitFor(() -> manager.getDownload(0).getDownloadedSize() == held.body.length / 2));
		// Two seconds of main-looper time let the periodic stats update run after half the file
		// has arrived, so a non-zero maximum speed and 50 percent progress must show.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNotEquals("0 KB/s", manager.txtMaximumSpeed.getText().toString());
		assertEquals(50, DownloadManager.currentProgress);
		assertTrue(manager.txtSpeed.getText().toString().endsWith("/s"));
		held.release();
		assertTrue(waitFor(() -> manager.getDownloadList().isEmpty()));
		// After completion the current count drops to 0 and the total matches the manager's static
		// counter.
		assertEquals("0", manager.txtCurrentDownloads.getText().toString());
		assertEquals(String.valueOf(DownloadManager.TotalDownloadsNumber), manager.txtTotalDownloads.getText().toString());
	}

	@Test
	public void foldersListFinishedDownloadsUntilClearAll() throws Exception {
		launch();
		String url = server.url(MEDIA);
		manager.addToDownloadList(url);
		assertTrue(waitFor(() -> manager.getDownloadList().isEmpty()));
		manager.linlayFolderTab.performClick();
		// The finished download is the only row, showing its name, its size formatted from the
		// source file's length and a date.
		assertEquals(1, manager.DownloadFiles.getAdapter().getCount());
		View row = manager.DownloadFiles.getAdapter().getView(0, null, manager.DownloadFiles);
		assertEquals(MEDIA, ((TextView) row.findViewById(R.id.xtxtFileName)).getText().toString());
		assertEquals(DownloadManager.showFileSize(new File(server.folder, MEDIA).length()),
				((TextView) row.findViewById(R.id.xtxtFileSize)).getText().toString());
		assertFalse(((TextView) row.findViewById(R.id.xtxtDateTime)).getText().toString().isEmpty());

		// Clear all asks for confirmation; accepting empties the list and hides the button, while
		// the download still reads COMPLETE.
		manager.txtvwClearAll.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, manager.DownloadFiles.getAdapter().getCount());
		assertEquals(View.GONE, manager.txtvwClearAll.getVisibility());
		assertEquals(DownloadManager.Status.COMPLETE, manager.getStatus(url));
	}

	@Test
	public void networkChangesShowTheNoticeAndResumeWaitingDownloads() throws Exception {
		launch();
		controller.pause().resume();
		HeldServer held = held();
		manager.addToDownloadList(rhyme(0, held.url("a.mp4")));
		// The first download began on wifi; after the switch to mobile the second one waits
		// paused, since cellular downloads are off by default.
		Device.network(ConnectivityManager.TYPE_MOBILE);
		String waiting = server.url("Jack_and_Jill.mp4");
		manager.addToDownloadList(waiting);
		idle();
		assertEquals(DownloadStatus.PAUSED, manager.getDownload(1).getStatus());
		// Losing the network shows the notice; wifi hides it again, and the waiting download then
		// completes without any click.
		Device.network(-1);
		assertEquals(View.VISIBLE, DownloadManager.txtDownlodManagerNotification.getVisibility());
		assertEquals("Internet connection is not available...", DownloadManager.txtDownlodManagerNotification.getText().toString());
		Device.network(ConnectivityManager.TYPE_WIFI);
		assertEquals(View.GONE, DownloadManager.txtDownlodManagerNotification.getVisibility());
		assertTrue(waitFor(() -> manager.getStatus(waiting) == DownloadManager.Status.COMPLETE));
		held.release();
		assertTrue(waitFor(() -> manager.getDownloadList().isEmpty()));
	}

	@Test
	public void longPressThenDragMovesTheIndicatorAndAnEdgeDropSnapsBack() throws Exception {
		// Frame callbacks then run only as idleFor advances the main looper's clock, so the touch
		// timing below is set by those calls.
		ShadowChoreographer.setPaused(true);
		launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		HeldServer held = held();
		manager.addToDownloadList(rhyme(0, held.url("a.mp4")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View layout = home.findViewById(R.id.xrellayDMLayout);
		int[] at = new int[2];
		home.findViewById(R.id.CircularProgressBarView).getLocationInWindow(at);
		// The finger lands 10 pixels inside the indicator's top-left corner.
		float x = at[0] + 10, y = at[1] + 10;
		touch(home, MotionEvent.ACTION_DOWN, x, y);
		// Holding past the long-press timeout starts a drag, and the move then shifts the layout
		// by the finger's offset.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		touch(home, MotionEvent.ACTION_MOVE, x + 150, y + 200);
		touch(home, MotionEvent.ACTION_UP, x + 150, y + 200);
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) layout.getLayoutParams();
		// The indicator starts at (40, 30), so moving by (150, 200) puts it at (190, 230); no
		// popup opens because the press became a drag, not a tap.
		assertEquals(40 + 150, params.x);
		assertEquals(30 + 200, params.y);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		touch(home, MotionEvent.ACTION_DOWN, x + 150, y + 200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		// Dropping at x + 2 must bring the layout back to (40, 30) instead of leaving it where the
		// finger stopped.
		touch(home, MotionEvent.ACTION_MOVE, x + 2, y + 200);
		touch(home, MotionEvent.ACTION_UP, x + 2, y + 200);
		params = (AbsoluteLayout.LayoutParams) layout.getLayoutParams();
		assertEquals(40, params.x);
		assertEquals(30, params.y);
		held.release();
	}

	@Test
	public void zipDownloadIsUnpackedIntoItsFolder() throws Exception {
		File folder = Files.createTempDirectory("zips").toFile();
		// The archive holds one plain entry and one whose name climbs out of its folder with ../.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "words.zip")))) {
			zip.putNextEntry(new ZipEntry("words.txt"));
			zip.write("Humpty Dumpty sat on a wall".getBytes());
			zip.putNextEntry(new ZipEntry("../outside.txt"));
			zip.write("no".getBytes());
		}
		launch();
		manager.addToDownloadList(rhyme(0, new MediaServer(folder).url("words.zip")));
		assertTrue(waitFor(() -> manager.getDownloadList().isEmpty()));
		// The plain entry is unpacked next to other downloads, and no outside.txt may appear at
		// the checked location.
		assertEquals("Humpty Dumpty sat on a wall", Files.readString(stored("words.txt").toPath()));
		assertFalse(new File(stored("").getParentFile().getParentFile(), "outside.txt").exists());
	}

	@Test
	public void publicCallsAnswerAndObeyTheirRules() throws Exception {
		launch();
		// A non-http scheme and a URL with no file name are both rejected.
		assertEquals("Invalid URL", home.addToDownloadManager("ftp://127.0.0.1/a.mp4").getErrorMessage());
		assertEquals("Invalid URL", home.addToDownloadManager("http://127.0.0.1/").getErrorMessage());
		HeldServer held = held();
		for (int i = 0; i < 6; i++)
			rhyme(i, held.url((i + 1) + ".mp4"));
		// Six rhymes point at the held server, so added downloads stay in progress until release.
		assertEquals(DownloadManager.Status.INCOMPLETE, home.getStatus(held.url("1.mp4")));
		DownloadManager.DownloadManagerStatus added = home.addToDownloadManager(held.url("1.mp4"));
		assertTrue(added.isAddedToDownload());
		assertEquals("File successfully added to download list.", added.getErrorMessage());
		// Adding turns the status to IN_PROGRESS, and adding the same URL again is refused with a
		// wait message.
		assertEquals(DownloadManager.Status.IN_PROGRESS, home.getStatus(held.url("1.mp4")));
		assertEquals("File already in download list. please wait", home.addToDownloadManager(held.url("1.mp4")).getErrorMessage());
		for (int i = 2; i <= 5; i++)
			home.addToDownloadManager(held.url(i + ".mp4"));
		// With five downloads listed the sixth is refused: five is the limit.
		DownloadManager.DownloadManagerStatus sixth = home.addToDownloadManager(held.url("6.mp4"));
		assertFalse(sixth.isAddedToDownload());
		assertEquals("We cannot add more than 5 file for downloading.", sixth.getErrorMessage());
		Downloader first = manager.getDownload(0);
		// Rebuilding the rows from the stored unfinished list must neither reorder nor duplicate
		// the five downloads.
		manager.showUncompleteDownloadStatus();
		assertEquals(first, manager.getDownload(0));
		assertEquals(5, manager.linlayScrollView.getChildCount());
		held.release();
		assertTrue(waitFor(() -> manager.getDownloadList().isEmpty()));
		assertEquals(DownloadManager.Status.COMPLETE, home.getStatus(held.url("1.mp4")));
		// Default storage is the app folder, and a completed URL cannot be added again.
		assertEquals(stored("1.mp4").getPath(), manager.getFilePath(held.url("1.mp4")));
		assertEquals("File already downloaded.", home.addToDownloadManager(held.url("1.mp4")).getErrorMessage());
		// Deleting the file turns the status back to INCOMPLETE, so the status depends on the file
		// existing.
		stored("1.mp4").delete();
		assertEquals(DownloadManager.Status.INCOMPLETE, home.getStatus(held.url("1.mp4")));

		rhyme(0, server.url(MEDIA));
		rhyme(1, server.url("Jack_and_Jill.mp4"));
		File folder = new File(Environment.getExternalStorageDirectory(), "Chosen");
		folder.mkdirs();
		// An explicit folder and file name override the default location.
		manager.addToDownloadList(server.url(MEDIA), folder.getPath(), "rhyme.mp4");
		assertTrue(waitFor(() -> manager.getDownloadList().isEmpty()));
		assertEquals(folder.getPath() + "/rhyme.mp4", manager.getFilePath(server.url(MEDIA)));
		// The sizes match because held served the same media file.
		assertEquals(held.body.length, new File(manager.getFilePath(server.url(MEDIA))).length());

		// The default folder name gets a leading dot under external storage: Music becomes .Music.
		home.setDefulatDownloadFolder("Music");
		manager.addToDownloadList(server.url("Jack_and_Jill.mp4"));
		assertTrue(waitFor(() -> manager.getDownloadList().isEmpty()));
		assertTrue(new File(Environment.getExternalStorageDirectory(), ".Music/Jack_and_Jill.mp4").exists());

		// The screen position goes straight into the absolute x and y of the indicator's layout.
		home.setPositionOnScreen(120, 140);
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) home.findViewById(R.id.xrellayDMLayout).getLayoutParams();
		assertEquals(120, params.x);
		assertEquals(140, params.y);
		// The progress colour lands on the bar paint, the background on the circle, and the
		// default colour on the bar as well, replacing the red.
		manager.setIndicatorProgressColor("#FF0000");
		View indicator = home.findViewById(R.id.CircularProgressBarView);
		assertEquals(Color.RED, ((android.graphics.Paint) ReflectionHelpers.getField(indicator, "barPaint")).getColor());
		manager.setIndicatorBackgroundColor(Color.BLUE);
		manager.setIndicatorDefaultColor(Color.GREEN);
		assertEquals(Color.BLUE, ((android.graphics.Paint) ReflectionHelpers.getField(indicator, "circlePaint")).getColor());
		assertEquals(Color.GREEN, ((android.graphics.Paint) ReflectionHelpers.getField(indicator, "barPaint")).getColor());

		TextView content = new TextView(home);
		content.setText("Menu");
		DropDownWindow drop = new DropDownWindow(indicator, 0, content);
		drop.setContentView(content);
		// The first show centres the content on the display: x is half of display width minus
		// content width.
		drop.showLikeQuickAction(0, 0);
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) content.getRootView().getLayoutParams();
		int x = at.x, y = at.y;
		assertEquals((home.getWindowManager().getDefaultDisplay().getWidth() - content.getMeasuredWidth()) / 2, x);
		// Showing again with the same arguments closes the window instead.
		drop.showLikeQuickAction(0, 0);
		assertFalse(drop.isShowing());
		// Offsets are added to the centred position on both axes.
		drop.showLikeQuickAction(7, 9);
		at = (WindowManager.LayoutParams) content.getRootView().getLayoutParams();
		assertEquals(x + 7, at.x);
		assertEquals(y + 9, at.y);

		MyFavouriteNurseryRhymesActivity other = Robolectric.buildActivity(MyFavouriteNurseryRhymesActivity.class).setup().get();
		// UpdateView rebinds the static indicator to the calling activity's view.
		other.UpdateView();
		assertEquals(other.findViewById(R.id.CircularProgressBarView), DownloadManager.circularProgressBar);
	}

	@Test
	public void sizesAndProgressFollowTheirRules() throws Exception {
		// Whole kilobytes lose the decimal: 1536 bytes give 1.5 KB and 1048576 give 1 MB; a
		// negative size formats as 0 without a unit.
		assertEquals("0 KB", DownloadManager.showFileSize(0));
		assertEquals("1.5 KB", DownloadManager.showFileSize(1536));
		assertEquals("1 MB", DownloadManager.showFileSize(1048576));
		assertEquals("0", DownloadManager.showFileSizeExt(-1));
		assertEquals("1.5", DownloadManager.showFileSizeExt(1536));
		launch();
		Downloader row = new Downloader(home, server.url(MEDIA));
		// Progress is downloaded over total times 100: 512 of 2048 gives 25, and with no sizes set
		// it reads 0.
		assertEquals(0f, row.getProgress(), 0);
		row.TotalFileSize = 2048;
		row.DownloadedFileSize = 512;
		assertEquals(25f, row.getProgress(), 0);
	}
}
