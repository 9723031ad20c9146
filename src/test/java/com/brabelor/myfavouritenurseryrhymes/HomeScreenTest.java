/*
 * Drives the home screen under Robolectric. Each test launches through the splash screen and waits
 * for the static MyFavouriteNurseryRhymesActivity.Rhymes list to fill, then taps views or sends
 * broadcasts and handler messages, and checks the dialogs, download icons, stored files and
 * started intents that result. Rhymes is state shared with the activity: tests rewrite an entry's
 * RhymeUrl or set the list to null to change what the activity sees on its next tap or message. A
 * download that must stay running is pointed at a HeldServer and released later, and the test then
 * waits for that download to end. The file() and hold() helpers read Rhymes, so they only work
 * after launch() has returned.
 */
package com.brabelor.myfavouritenurseryrhymes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.brabelor.AppTest;
import com.brabelor.data.Constant;
import com.brabelor.data.DatabaseHelper;
import com.brabelor.data.RhymesVideos;
import com.brabelor.downloadmanager.android.DownloadManager.Status;
import com.brabelor.stubs.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class HomeScreenTest extends AppTest {
	/**
	 * Drawable ids that image(...) of a download icon is compared with, to tell an icon's three
	 * states apart.
	 */
	static final int DOWNLOADED = R.drawable.downloaded, DOWNLOADING = R.drawable.downloading, NOT_DOWNLOADED = R.drawable.not_downloaded;

	/**
	 * Holds the last launch, so freshProcessKeepingFiles can take that activity through pause,
	 * stop and destroy, and the rotation test can send it a configuration change.
	 */
	ActivityController<MyFavouriteNurseryRhymesActivity> controller;

	/**
	 * Rhymes may still be null when setup returns, so this waits for it before handing back the
	 * activity.
	 */
	MyFavouriteNurseryRhymesActivity launch() throws Exception {
		controller = Device.launch();
		assertTrue(waitFor(() -> MyFavouriteNurseryRhymesActivity.Rhymes != null));
		return controller.get();
	}

	static String file(int index) {
		String url = MyFavouriteNurseryRhymesActivity.Rhymes.get(index).getRhymeUrl();
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/** Points the rhyme at a held server that serves its file, and returns that server. */
	HeldServer hold(int index) throws Exception {
		// The held server is given the same file from the media folder, so held.body can be
		// compared byte for byte with what ends up stored.
		HeldServer held = new HeldServer(new File(server.folder, file(index)));
		// Writing the shared entry directly means the activity's next tap on this rhyme downloads
		// from the held server.
		MyFavouriteNurseryRhymesActivity.Rhymes.get(index).RhymeUrl = held.url(file(index));
		return held;
	}

	/**
	 * Casts the latest dialog to AlertDialog, so call this only when the last dialog shown is an
	 * alert with a message view.
	 */
	static String dialogMessage() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void launcherOpensHomeScreenWithTheFetchedCatalogue() throws Exception {
		MyFavouriteNurseryRhymesActivity home = launch();
		// The served catalogue lists one rhyme per .mp4 file in the media folder, so this count
		// follows that folder.
		assertEquals(6, MyFavouriteNurseryRhymesActivity.Rhymes.size());
		assertTrue(MyFavouriteNurseryRhymesActivity.Rhymes.get(0).getRhymeUrl().startsWith(server.url("")));
		// Comparing the stored catalogue with a second fetch shows the activity keeps the
		// catalogue as served.
		assertEquals(new String(Files.readAllBytes(stored("My Favorite Nursery Rhymes.xml").toPath()), StandardCharsets.UTF_8),
				new String(new java.net.URL(server.catalogueUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8));
		for (android.widget.ImageView view : new android.widget.ImageView[] { home.imgInfo, home.imgwinjitlogo, home.imgRhyme6,
				MyFavouriteNurseryRhymesActivity.imgDownload6 })
			assertTrue(view.isShown());
		assertEquals(NOT_DOWNLOADED, image(MyFavouriteNurseryRhymesActivity.imgDownload3));
		// The download manager's panel stays hidden while nothing is downloading.
		assertEquals(View.GONE, home.findViewById(com.brabelor.downloadmanager.android.R.id.xrellayDMLayout).getVisibility());
		assertTrue(ShadowLog.getLogsForTag("EasyTracker").stream().anyMatch(log -> log.msg.contains("Home Screen viewed")));
		assertTrue(ShadowLog.getLogsForTag("EasyTracker").stream().anyMatch(log -> log.msg.contains("Screen_Home")));
	}

	@Test
	public void offlineOrFailedFetchUsesTheBundledCatalogueAndLaterLaunchesTheStoredCopy() throws Exception {
		Device.network(-1);
		launch();
		assertEquals("Internet connection not available", dialogMessage());
		assertEquals(6, MyFavouriteNurseryRhymesActivity.Rhymes.size());
		assertTrue(MyFavouriteNurseryRhymesActivity.Rhymes.get(0).getRhymeUrl().startsWith("http://media.example/"));

		Device.network(ConnectivityManager.TYPE_WIFI);
		// The stored copy needs only a Name and a Url. Although wifi is back, the first rhyme
		// after relaunch comes from this stored file.
		Files.write(stored("My Favorite Nursery Rhymes.xml").toPath(),
				"<Contents>\n<Content Name=\"Stored\" a=\"\" b=\"\" c=\"\" d=\"\" Url=\"http://x/y.mp4\"/>\n</Contents>\n".getBytes());
		freshProcessKeepingFiles();
		launch();
		assertEquals("Stored", MyFavouriteNurseryRhymesActivity.Rhymes.get(0).getRhymeName());

		// Without a stored copy, and with a catalogue URL that has no file behind it, the launch
		// falls back to the bundled list while online.
		stored("My Favorite Nursery Rhymes.xml").delete();
		freshProcessKeepingFiles();
		Constant.RHYMES_URL = server.url("missing.xml");
		launch();
		assertEquals("Twinkle Twinkle Little Star", MyFavouriteNurseryRhymesActivity.Rhymes.get(0).getRhymeName());
	}

	/**
	 * Ends the current activity's lifecycle before freshProcess, so the next launch starts over
	 * while the files already written stay. controller must already hold a launch.
	 */
	void freshProcessKeepingFiles() throws Exception {
		controller.pause().stop().destroy();
		freshProcess();
	}

	@Test
	public void tapDownloadsTheRhymeThenPlaysIt() throws Exception {
		MyFavouriteNurseryRhymesActivity home = launch();
		HeldServer held = hold(1);
		RhymesVideos rhyme = MyFavouriteNurseryRhymesActivity.Rhymes.get(1);
		// The first tap on a rhyme that is not yet stored queues its download and switches its
		// icon to the downloading image.
		tap(home, home.imgRhyme1);
		assertEquals(DOWNLOADING, image(MyFavouriteNurseryRhymesActivity.imgDownload1));
		assertEquals(1, home.getDownloadManager().getDownloadList().size());
		// A second tap on the same rhyme while it downloads shows the progress message instead of
		// queueing it again.
		tap(home, home.imgRhyme1);
		assertEquals(Constant.DownloadingProgressMessage, dialogMessage());
		// imgRhyme2 is bound to rhyme 4, as the checks on file(4) and imgDownload2 below show. It
		// downloads from the media server without being held.
		tap(home, home.imgRhyme2);
		// Both downloads must end before the list is empty; the held one cannot finish until this
		// release.
		held.release();
		assertTrue(waitFor(() -> home.getDownloadManager().getDownloadList().isEmpty()));

		assertArrayEquals(held.body, Files.readAllBytes(stored(file(1)).toPath()));
		assertEquals(stored(file(4)).length(), new File(server.folder, file(4)).length());
		assertEquals(DOWNLOADED, image(MyFavouriteNurseryRhymesActivity.imgDownload1));
		assertEquals(DOWNLOADED, image(MyFavouriteNurseryRhymesActivity.imgDownload2));
		assertEquals(NOT_DOWNLOADED, image(MyFavouriteNurseryRhymesActivity.imgDownload3));
		// Opens the app's database under the same name to check that both finished rhymes are
		// recorded as downloaded.
		DatabaseHelper rhymes = new DatabaseHelper(home, "NurseryRhymes.sqlite");
		rhymes.createDatabase();
		assertEquals(1, rhymes.checkIsDownloaded(rhyme.RhymeName));
		assertEquals(1, rhymes.checkIsDownloaded(MyFavouriteNurseryRhymesActivity.Rhymes.get(4).RhymeName));

		// Clears earlier started intents, so the next one read is the player started by this tap.
		shadowOf(home).clearNextStartedActivities();
		tap(home, home.imgRhyme1);
		Intent play = shadowOf(home).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
		// The player is given the stored file's path and the rhyme's index in Rhymes, which is 1
		// here.
		assertEquals(stored(file(1)).getPath(), play.getStringExtra("path"));
		assertEquals(1, play.getIntExtra("position", -1));
		assertNotNull(Robolectric.buildActivity(VideoPlayer.class, play).setup().get());
	}

	@Test
	public void tapMessagesOfflineAndWithoutCatalogue() throws Exception {
		MyFavouriteNurseryRhymesActivity home = launch();
		// Going offline after launch makes a tap on an undownloaded rhyme show the network message
		// and queue nothing.
		Device.network(-1);
		tap(home, home.imgRhyme3);
		assertEquals(Constant.NetworkErrorMessage, dialogMessage());
		assertTrue(home.getDownloadManager().getDownloadList().isEmpty());
		// With Rhymes null, a tap shows the no-data message instead of trying a download.
		MyFavouriteNurseryRhymesActivity.Rhymes = null;
		tap(home, home.imgRhyme4);
		assertEquals(Constant.RhymesDataNotAvailable, dialogMessage());
	}

	@Test
	public void infoOpensAboutWhoseContactButtonSendsTheEmail() throws Exception {
		MyFavouriteNurseryRhymesActivity home = launch();
		tap(home, home.imgInfo);
		Intent about = shadowOf(home).getNextStartedActivity();
		assertEquals(AboutUs.class.getName(), about.getComponent().getClassName());
		AboutUs aboutUs = Robolectric.buildActivity(AboutUs.class, about).setup().get();
		aboutUs.findViewById(R.id.btnContact).performClick();
		Intent email = shadowOf(aboutUs).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		// The address is the first entry of EXTRA_EMAIL.
		assertEquals("apps@company.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// Offline, the contact button reports with a toast rather than a dialog, and starts no
		// activity.
		Device.network(-1);
		aboutUs.findViewById(R.id.btnContact).performClick();
		idle();
		assertEquals(Constant.NetworkErrorMessage, ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(aboutUs).getNextStartedActivity());
	}

	@Test
	public void logoOpensTheStudioSiteOrSaysOffline() throws Exception {
		MyFavouriteNurseryRhymesActivity home = launch();
		tap(home, home.imgwinjitlogo);
		Intent site = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.studio.example", site.getDataString());
		Device.network(-1);
		// Offline, the network dialog replaces the browser intent.
		tap(home, home.imgwinjitlogo);
		assertEquals(Constant.NetworkErrorMessage, dialogMessage());
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void backAsksBeforeClosingAndWarnsOfDownloads() throws Exception {
		MyFavouriteNurseryRhymesActivity home = launch();
		// With no download running, back asks only whether to exit, and the negative button leaves
		// the activity open.
		home.onBackPressed();
		assertEquals("Exit My Favorite Nursery Rhymes?", dialogMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(home.isFinishing());

		// imgRhyme4 is bound to rhyme 2, so its download stays running through the held server
		// while back is pressed, and the dialog's wording changes to the download warning.
		HeldServer held = hold(2);
		tap(home, home.imgRhyme4);
		home.onBackPressed();
		assertEquals("Exiting My Favorite Nursery Rhymes will stop current downloads.", dialogMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming finishes the activity even with a download running. The held download is
		// released afterwards so that it can end before the test does.
		idle();
		assertTrue(home.isFinishing());
		held.release();
		assertTrue(waitFor(() -> home.getDownloadManager().getDownloadList().isEmpty()));
	}

	@Test
	public void sdCardChangesPauseAndResumeDownloads() throws Exception {
		MyFavouriteNurseryRhymesActivity home = launch();
		HeldServer held = hold(5);
		tap(home, home.imgRhyme5);
		// Waits until exactly half of the body is stored, so the unmount below arrives while the
		// download is part way through; for example, a 1000-byte file must reach 500 bytes.
		assertTrue(waitFor(() -> stored(file(5)).length() == held.body.length / 2));
		Uri card = Uri.fromFile(Environment.getExternalStorageDirectory());
		// The unmount names the external storage directory as its data, and the running download,
		// at index 0, must turn PAUSED.
		home.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, card));
		idle();
		assertEquals(com.brabelor.downloadmanager.android.Downloader.DownloadStatus.PAUSED,
				home.getDownloadManager().getDownload(0).getStatus());
		// After remounting and releasing, the full length stored and the downloaded icon show that
		// the paused download went on to finish.
		home.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, card));
		held.release();
		assertTrue(waitFor(() -> home.getDownloadManager().getDownloadList().isEmpty()));
		assertEquals(held.body.length, stored(file(5)).length());
		assertEquals(DOWNLOADED, image(MyFavouriteNurseryRhymesActivity.imgDownload5));
	}

	@Test
	public void restartBringsBackTheUnfinishedDownloadAndResumesIt() throws Exception {
		MyFavouriteNurseryRhymesActivity home = launch();
		HeldServer held = hold(0);
		// Kept now because the status lookup after the restart is keyed by this URL.
		String url = MyFavouriteNurseryRhymesActivity.Rhymes.get(0).RhymeUrl;
		tap(home, home.imgRhyme6);
		assertTrue(waitFor(() -> stored(file(0)).length() >= held.body.length / 2));
		com.brabelor.downloadmanager.android.Downloader row = home.getDownloadManager().getDownload(0);
		// Pausing through the row's own button, then releasing, lets the worker end with only part
		// of the file stored.
		row.getView().findViewById(com.brabelor.downloadmanager.android.R.id.download_btn_pause).performClick();
		held.release();
		assertTrue(waitFor(() -> workerEnded(row)));
		assertTrue(stored(file(0)).length() < held.body.length);
		Path catalogue = stored("My Favorite Nursery Rhymes.xml").toPath();
		// The stored catalogue still names the media server. Rewriting its base to the held
		// server's URL makes the relaunched app fetch the rest from the same held file.
		Files.writeString(catalogue, Files.readString(catalogue).replace(server.url(""), held.url("")));

		freshProcessKeepingFiles();
		MyFavouriteNurseryRhymesActivity again = launch();
		// No tap follows the relaunch, so reaching COMPLETE shows that the app brought back the
		// unfinished download and finished it by itself.
		assertTrue(waitFor(() -> again.getDownloadManager().getStatus(url) == Status.COMPLETE));
		assertArrayEquals(held.body, Files.readAllBytes(stored(file(0)).toPath()));
		assertEquals(DOWNLOADED, image(MyFavouriteNurseryRhymesActivity.imgDownload6));
	}

	@Test
	public void rotationShowsTheOpenWindowAgainForTheNewSize() throws Exception {
		MyFavouriteNurseryRhymesActivity home = launch();
		HeldServer held = hold(3);
		tap(home, home.imgRhyme3);
		// Tapping the running download's circular progress view opens a popup window.
		View indicator = home.findViewById(com.brabelor.downloadmanager.android.R.id.CircularProgressBarView);
		tap(home, indicator);
		android.widget.PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		int portraitWidth = window.getWidth();
		// Switches to landscape and passes the new configuration through the controller, as a
		// device rotation does.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
		android.widget.PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(shown.isShowing());
		// The window shown before is dismissed, and a new one is shown at the landscape width.
		assertFalse(window.isShowing());
		assertTrue(shown.getWidth() > portraitWidth);
		held.release();
		assertTrue(waitFor(() -> home.getDownloadManager().getDownloadList().isEmpty()));
	}

	@Test
	public void catalogueCodesShowTheirMessages() throws Exception {
		MyFavouriteNurseryRhymesActivity home = launch();
		// Indexed by handler code: 2 maps to the server message and 3 to the network message,
		// while 0 and 1 are not used by the loop.
		String[] messages = { null, null, Constant.ServerErrorMessage, Constant.NetworkErrorMessage };
		for (int code = 2; code <= 3; code++) {
			home.RhymesHandler.sendEmptyMessage(code);
			idle();
			assertEquals(messages[code], dialogMessage());
		}
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		home.RhymesHandler.sendEmptyMessage(1);
		idle();
		assertEquals("Please insert the sd card...", dialogMessage());
		// The card is still removed, yet a null Rhymes gives the no-data message, so that check
		// comes before the card state.
		MyFavouriteNurseryRhymesActivity.Rhymes = null;
		home.RhymesHandler.sendEmptyMessage(1);
		idle();
		assertEquals(Constant.RhymesDataNotAvailable, dialogMessage());
	}
}
