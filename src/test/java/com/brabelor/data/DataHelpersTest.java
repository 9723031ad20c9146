/*
 * Exercises the data package's helpers against the stub media server once the home activity has
 * loaded its catalogue: rhyme downloads whole, resumed and stopped, the rhyme database, copying
 * the catalogue from assets or the network, XML and HTML parsing, thumbnails and MD5. Files land
 * in a Rhymes folder on external storage, and Constant.Error_Code is read after calls to check how
 * they ended.
 */
package com.brabelor.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.brabelor.AppTest;
import com.brabelor.myfavouritenurseryrhymes.MyFavouriteNurseryRhymesActivity;
import com.brabelor.stubs.Device;
import com.brabelor.stubs.MediaServer;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

public class DataHelpersTest extends AppTest {
	static final String MEDIA = "Jack_and_Jill.mp4";

	/**
	 * Returns only once the catalogue has loaded, since Rhymes stays null until then.
	 */
	MyFavouriteNurseryRhymesActivity launch() throws Exception {
		MyFavouriteNurseryRhymesActivity home = Device.launch().get();
		assertTrue(waitFor(() -> MyFavouriteNurseryRhymesActivity.Rhymes != null));
		return home;
	}

	static File inRhymesFolder(String name) {
		return new File(Environment.getExternalStorageDirectory() + "/Rhymes/" + name);
	}

	@Test
	public void rhymeDownloadsWholeOrResumedAndMarksTheRhymeDatabase() throws Exception {
		MyFavouriteNurseryRhymesActivity home = launch();
		DownloadManager downloads = new DownloadManager(home);
		byte[] source = Files.readAllBytes(new File(server.folder, MEDIA).toPath());
		// Before any download the size check must fail.
		assertFalse(downloads.checkDownloadedFileSize("Rhymes", MEDIA, server.url(MEDIA)));

		// The call runs on the test thread and returns once the download ends, so the file can be
		// compared right after it.
		downloads.DownloadRhymeFromServer("Rhymes", MEDIA, server.url(MEDIA), home);
		assertTrue(DownloadManager.isDownloadFinished);
		assertArrayEquals(source, Files.readAllBytes(inRhymesFolder(MEDIA).toPath()));
		assertTrue(downloads.checkDownloadedFileSize("Rhymes", MEDIA, server.url(MEDIA)));

		// A file holding the first half of the media: the size check fails on it, and downloading
		// into it must leave exactly the whole file.
		Files.write(inRhymesFolder("half.mp4").toPath(), Arrays.copyOf(source, source.length / 2));
		assertFalse(downloads.checkDownloadedFileSize("Rhymes", "half.mp4", server.url(MEDIA)));
		downloads.DownloadRhymeFromServer("Rhymes", "half.mp4", server.url(MEDIA), home);
		assertArrayEquals(source, Files.readAllBytes(inRhymesFolder("half.mp4").toPath()));

		HeldServer held = new HeldServer(new File(server.folder, MEDIA));
		// The download runs on its own thread because the held server blocks after half the bytes;
		// once exactly half is on disk, continueDownloading is cleared and only then is the rest
		// released, so the download must report unfinished.
		Thread stopped = new Thread(() -> downloads.DownloadRhymeFromServer("Rhymes", "stopped.mp4", held.url(MEDIA), home));
		stopped.start();
		assertTrue(waitFor(() -> inRhymesFolder("stopped.mp4").length() == source.length / 2));
		DownloadManager.continueDownloading = false;
		held.release();
		stopped.join();
		assertFalse(DownloadManager.isDownloadFinished);

		// A separate database file; both completed names read 1 and a never-downloaded rhyme reads
		// 0.
		DatabaseHelper rhymes = new DatabaseHelper(home, "NurseryRhymes.sqlite");
		rhymes.createDatabase();
		assertEquals(1, rhymes.checkIsDownloaded(MEDIA));
		assertEquals(1, rhymes.checkIsDownloaded("half.mp4"));
		assertEquals(0, rhymes.checkIsDownloaded("Humpty_Dumpty.mp4"));

		// A name the server does not have must set Error_Code 2 and leave no file behind.
		downloads.DownloadRhymeFromServer("Rhymes", "missing.mp4", server.url("missing.mp4"), home);
		assertFalse(DownloadManager.isDownloadFinished);
		assertEquals(2, Constant.Error_Code);
		assertFalse(inRhymesFolder("missing.mp4").exists());
	}

	@Test
	public void catalogueIsCopiedFromAssetsOrDownloaded() throws Exception {
		MyFavouriteNurseryRhymesActivity home = launch();
		DownloadManager downloads = new DownloadManager(home);
		// true for a bundled asset, whose bytes are copied exactly; false for an asset that does
		// not exist.
		assertTrue(downloads.copyFileFromAssets("MyFavourite.xml", "Rhymes", "bundled.xml"));
		assertArrayEquals(home.getAssets().open("MyFavourite.xml").readAllBytes(), Files.readAllBytes(inRhymesFolder("bundled.xml").toPath()));
		assertFalse(downloads.copyFileFromAssets("Missing.xml", "Rhymes", "missing.xml"));

		// The downloaded catalogue must match byte for byte what the same URL serves when opened
		// directly.
		downloads.downloadXML_sdcard(server.catalogueUrl(), "Rhymes", "online.xml");
		assertArrayEquals(new java.net.URL(server.catalogueUrl()).openStream().readAllBytes(), Files.readAllBytes(inRhymesFolder("online.xml").toPath()));
	}

	@Test
	public void parserReadsCataloguesImagesAndPins() throws Exception {
		MyFavouriteNurseryRhymesActivity home = launch();
		ParserHelper parser = new ParserHelper(home);
		Vector<RhymesVideos> online = parser.getRhymesVideosDetails(server.catalogueUrl());
		// The stub catalogue holds six entries; Error_Code 1 follows a successful fetch.
		assertEquals(6, online.size());
		assertEquals("Baa Baa Black Sheep", online.get(0).getRhymeName());
		assertEquals(server.url("Baa_Baa_Black_Sheep.mp4"), online.get(0).getRhymeUrl());
		assertEquals(1, Constant.Error_Code);

		File pages = Files.createTempDirectory("pages").toFile();
		// Mixes an element with an explicit end tag and self-closing ones: A carries the name and
		// F the URL, and all three must be read.
		Files.writeString(new File(pages, "local.xml").toPath(),
				"<Contents>\n<Content A=\"First\" B=\"\" C=\"\" D=\"\" E=\"\" F=\"http://h/first.mp4\"></Content>\n"
						+ "<Content A=\"Second\" B=\"\" C=\"\" D=\"\" E=\"\" F=\"http://h/second.mp4\"/>"
						+ "<Content A=\"Third\" B=\"\" C=\"\" D=\"\" E=\"\" F=\"http://h/third.mp4\"/>\n</Contents>\n");
		Vector<RhymesVideos> local = parser.getLocalRhymesVideosDetails(pages + "/local.xml");
		assertEquals(3, local.size());
		assertEquals("Second", local.get(1).getRhymeName());
		assertEquals("http://h/second.mp4", local.get(1).getRhymeUrl());
		assertEquals("Third", local.get(2).getRhymeName());

		// Reset so each expected code comes from the call itself; the ternary yields -1, failing
		// the check, if parsing returns a result. A missing file must give 2 and a refused
		// connection on port 1 must give 3.
		Constant.Error_Code = 0;
		assertEquals(2, new ParserHelper(home).getRhymesVideosDetails(server.url("none.xml")) == null ? Constant.Error_Code : -1);
		assertEquals(3, new ParserHelper(home).getRhymesVideosDetails("http://127.0.0.1:1/x.xml") == null ? Constant.Error_Code : -1);

		// The stub thumbnail is 48 pixels wide; an image the server lacks yields null.
		Bitmap thumb = parser.DownloadThumbImage(server.url("thumb.png"));
		assertEquals(48, thumb.getWidth());
		assertNull(parser.DownloadThumbImage(server.url("none.png")));

		// Of the two code elements, the first one's value is expected.
		Files.writeString(new File(pages, "pin.html").toPath(), "<html><body><p>Your PIN</p><code>4711</code><code>9</code></body></html>");
		assertEquals("4711", parser.parseHtmlForTwitter(new MediaServer(pages).url("pin.html")));
		// Lowercase 32-digit hex of the standard MD5 digest of "abc".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", ParserHelper.MD5("abc"));
	}
}
