package com.brabelor.myfavouritenurseryrhymes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brabelor.AppTest;
import com.brabelor.data.Constant;
import com.brabelor.stubs.Device;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class HomeScreenTest extends AppTest {

	MyFavouriteNurseryRhymesActivity launch() throws Exception {
		MyFavouriteNurseryRhymesActivity home = Device.launch().get();
		assertTrue(waitFor(() -> MyFavouriteNurseryRhymesActivity.Rhymes != null));
		return home;
	}

	@Test
	public void tapDownloadsTheRhymeThenPlaysIt() throws Exception {
		MyFavouriteNurseryRhymesActivity home = launch();
		RhymesVideosAt rhyme = new RhymesVideosAt(1);
		tap(home, home.imgRhyme1);
		assertTrue(waitFor(() -> new File(rhyme.path()).length() == new File(server.folder, rhyme.file()).length()));
		assertTrue(waitFor(() -> home.getDownloadManager().getDownloadList().isEmpty()));
		assertEquals(Files.readAllBytes(new File(server.folder, rhyme.file()).toPath()).length, new File(rhyme.path()).length());
		assertEquals(2130837571, shadowOf(home.imgDownload1.getDrawable()).getCreatedFromResId());
		shadowOf(home).clearNextStartedActivities();
		tap(home, home.imgRhyme1);
		Intent play = shadowOf(home).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(rhyme.path(), play.getStringExtra("path"));
	}

	static class RhymesVideosAt {
		final int index;

		RhymesVideosAt(int index) {
			this.index = index;
		}

		String file() {
			String url = MyFavouriteNurseryRhymesActivity.Rhymes.get(index).getRhymeUrl();
			return url.substring(url.lastIndexOf('/') + 1);
		}

		String path() {
			return android.os.Environment.getExternalStorageDirectory() + "/.My Favorite Nursery Rhymes/" + file();
		}
	}
}
