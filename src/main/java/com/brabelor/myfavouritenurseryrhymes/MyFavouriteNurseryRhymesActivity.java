/*
 * Runs the home screen: six rhyme tiles, each with a status icon, backed by a rhyme list parsed
 * from an XML file on external storage. In onCreate, XMLSyncThread fetches or copies that XML,
 * parses it into the static Rhymes vector, and posts to RhymesHandler, which refreshes the icons
 * on the main thread. Tapping a tile either plays the local video or queues its URL with the
 * download manager. Download callbacks and onResume then keep the icons, the rhyme paths and the
 * database "downloaded" flag in step. Rhymes, cntxt, mDatabaseHelper and strdirName are static, so
 * the thread, the handler and the static dialog helper all read the state that onCreate sets.
 */
package com.brabelor.myfavouritenurseryrhymes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.brabelor.data.Constant;
import com.brabelor.data.DatabaseHelper;
import com.brabelor.data.DownloadManager;
import com.brabelor.data.ParserHelper;
import com.brabelor.data.RhymesVideos;
import com.brabelor.data.Utility;
import com.brabelor.downloadmanager.android.DownloadActivity;
import com.brabelor.downloadmanager.android.DownloadManager.Status;
import com.brabelor.downloadmanager.android.Downloader.DownloadStatus;

import java.io.File;
import java.util.Vector;

public class MyFavouriteNurseryRhymesActivity extends DownloadActivity implements View.OnClickListener {
	AlertDialog.Builder DownLoadConfirmationDialog, ExitConfirmationDialog;
	/**
	 * Shared by the sync thread, the handler, click handling and download callbacks; an entry's
	 * index, not its tile number, selects both the tile that plays it and the icon that shows its
	 * status.
	 */
	public static Vector<RhymesVideos> Rhymes;
	/**
	 * Set in onCreate; the static showDialog_trial and the intents built here need it before any
	 * dialog or playback.
	 */
	static Context cntxt;
	ParserHelper parserObject;
	DownloadManager dm;
	Utility utility;
	/**
	 * Written only by CallStateListner: true while a call rings or is off-hook, false when the
	 * line is idle.
	 */
	boolean isPhoneRinging = false;
	boolean bSDcard_spaceAvaliable = false;
	/**
	 * Index into Rhymes chosen by the last tile tap, from 0 to 5.
	 */
	public int pos = 0;
	String filename, strFilename;
	/**
	 * Status icons, static so that their updates go to the views this activity found in
	 * setupViews.
	 */
	public static ImageView imgDownload1, imgDownload2, imgDownload3, imgDownload4,imgDownload5,imgDownload6;
	public  ImageView imgInfo, imgwinjitlogo;
	public static ImageView imgRhyme1, imgRhyme2, imgRhyme3, imgRhyme4,imgRhyme5,imgRhyme6;
	static DatabaseHelper mDatabaseHelper;
	/**
	 * Directory under external storage that holds the XML and the videos; onCreate replaces this
	 * initial value with a dot followed by the app_name string resource.
	 */
	static String strdirName = Constant.ApplicationName;

	/**
	 * Track event.
	 */
	final void TrackEvent(String category, String action, String label, Long value) {
		EasyTracker.getInstance(this).send(MapBuilder.createEvent(category, action, label, value).build());
	}

	/**
	 * Always returns false, and callers ignore the result. A rhyme plays only when both its file
	 * exists and the database flag equals 1. Otherwise the download manager's status picks the
	 * step: IN_PROGRESS shows a wait message; any status other than COMPLETE queues the URL when
	 * online (or shows a network error when offline); COMPLETE re-checks the file and flag and
	 * plays if both now hold. An empty or null list shows a retry dialog.
	 */
	private boolean checkIfDownloaded(int pos) {
		try {
			if (Rhymes != null) {
				if (Rhymes.size() > 0) {
					// Overwrites the strFilename field; the path is the storage root, then
					// strdirName, then the rhyme's stored path.
					strFilename = Environment.getExternalStorageDirectory() + "/" + strdirName + "/" + Rhymes.get(pos).getRhymePath();
					File f = new File(strFilename);
					int isDownloaded = mDatabaseHelper.checkIsDownloaded(Rhymes.get(pos).RhymeName);
					if (f.exists() && isDownloaded == 1) {
						play_fromSdcard(strFilename, pos);
					} else {
						if (getDownloadManager().getStatus(Rhymes.get(pos).RhymeUrl) == Status.IN_PROGRESS) {
							utility.showDialog(Constant.ApplicationName, Constant.DownloadingProgressMessage);
						} else if (getDownloadManager().getStatus(Rhymes.get(pos).RhymeUrl) != Status.COMPLETE) {
							if (utility.isInternetConnected()) {
								try {
									if (getDownloadManager().getStatus(Rhymes.get(pos).RhymeUrl) != Status.COMPLETE) {
										getDownloadManager().addToDownloadList(Rhymes.get(pos).RhymeUrl);
										// The icon switches only if the manager reports
										// IN_PROGRESS right after the URL is queued; later changes
										// arrive through onDownloadStatusChanged.
										if (getDownloadManager().getStatus(Rhymes.get(pos).RhymeUrl) == Status.IN_PROGRESS) {
											SetDownloadingImage(pos);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();

								}
							} else {
								utility.showDialog(Constant.ApplicationName, Constant.NetworkErrorMessage);
							}
						} else if (Rhymes.size() > 0) {
							strFilename = Environment.getExternalStorageDirectory() + "/" + strdirName + "/" + Rhymes.get(pos).getRhymePath();
							File file = new File(strFilename);
							isDownloaded = mDatabaseHelper.checkIsDownloaded(Rhymes.get(pos).RhymeName);
							if (file.exists() && isDownloaded == 1) {
								play_fromSdcard(strFilename, pos);
							}
						}
					}
				} else {
					showDialog_trial(Constant.ApplicationName, "Unable to get RhymesData, Please try later.");
				}
			} else {
				showDialog_trial(Constant.ApplicationName, "Unable to get RhymesData, Please try later.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Called on XMLSyncThread. When online it fetches the XML to storage and copies the bundled
	 * asset only if no file appeared. It then sets the IsSaved preference to 1, parses the file
	 * into Rhymes and posts to RhymesHandler. When offline, the asset copy, parse and post run on
	 * the UI thread and are skipped if the copy fails; the no-connection dialog appears in both
	 * cases.
	 */
	final void downloadXMLFile() {
		String xmlPath = Environment.getExternalStorageDirectory() + "/" + strdirName + "/" + Constant.ApplicationName + ".xml";
		if (utility.isInternetConnected()) {
			dm.downloadXML_sdcard(Constant.RHYMES_URL, strdirName, Constant.ApplicationName + ".xml");
			File f = new File(xmlPath);
			if (!f.exists())
				dm.copyFileFromAssets("MyFavourite.xml", strdirName, Constant.ApplicationName + ".xml");
			SharedPreferences prefs = getSharedPreferences("IsSaved", MODE_WORLD_READABLE);
			SharedPreferences.Editor editor = prefs.edit();
			// Setting this flag makes later XMLSyncThread runs reuse the stored XML instead of
			// fetching it again, for as long as the file still exists.
			editor.putInt("IsSaved", 1);
			editor.commit();
			Rhymes = parserObject.getLocalRhymesVideosDetails(xmlPath);
			RhymesHandler.sendEmptyMessage(Constant.Error_Code);
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					if (dm.copyFileFromAssets("MyFavourite.xml", strdirName, Constant.ApplicationName + ".xml")) {

						SharedPreferences prefs = getSharedPreferences("IsSaved", MODE_WORLD_READABLE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("IsSaved", 1);
						editor.commit();

						String xmlPath = Environment.getExternalStorageDirectory() + "/" + strdirName + "/" + Constant.ApplicationName + ".xml";
						Rhymes = parserObject.getLocalRhymesVideosDetails(xmlPath);
						RhymesHandler.sendEmptyMessage(Constant.Error_Code);
					}
					showDialog_trial(getString(R.string.app_name), "Internet connection not available");
				}
			});
		}
	}

	/**
	 * Runs before setContentView so the helper exists before any click or download callback reads
	 * the downloaded flag; a failure is only printed.
	 */
	private void initDatabase() {
		try {

			mDatabaseHelper = new DatabaseHelper(MyFavouriteNurseryRhymesActivity.this, "NurseryRhymes.sqlite");
			mDatabaseHelper.createDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts VideoPlayer with extras "path" and "position". The event action joins the rhyme name
	 * and "Rhyme Played" with no space, so a rhyme named "Jack" gives "JackRhyme Played".
	 */
	private void play_fromSdcard(String fileName, int Videopos) {
		try {
			TrackEvent("Video Player Screen", Rhymes.get(Videopos).getRhymeName() + "Rhyme Played", "Video Player Screen", null);
			Intent intent = new Intent(cntxt, VideoPlayer.class);
			intent.putExtra("path", fileName);
			intent.putExtra("position", Videopos);
			cntxt.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds the views and attaches this activity as the click listener; the twelve status icons
	 * are not clickable. It then shows the loading dialog and starts XMLSyncThread.
	 */
	private void setupViews() {
		try {
			imgInfo = (ImageView) findViewById(R.id.imgInfo);
			imgwinjitlogo = (ImageView) findViewById(R.id.imgwinjitlogo);

			imgRhyme1 = (ImageView) findViewById(R.id.imgRhyme1);
			imgRhyme2 = (ImageView) findViewById(R.id.imgRhyme2);
			imgRhyme3 = (ImageView) findViewById(R.id.imgRhyme3);
			imgRhyme4 = (ImageView) findViewById(R.id.imgRhyme4);
			imgRhyme5 = (ImageView) findViewById(R.id.imgRhyme5);
			imgRhyme6 = (ImageView) findViewById(R.id.imgRhyme6);
			imgDownload1 = (ImageView) findViewById(R.id.imgDownload1);
			imgDownload2 = (ImageView) findViewById(R.id.imgDownload2);
			imgDownload3 = (ImageView) findViewById(R.id.imgDownload3);
			imgDownload4 = (ImageView) findViewById(R.id.imgDownload4);
			imgDownload5 = (ImageView) findViewById(R.id.imgDownload5);
			imgDownload6 = (ImageView) findViewById(R.id.imgDownload6);
			imgInfo.setOnClickListener(this);
			imgwinjitlogo.setOnClickListener(this);

			imgRhyme1.setOnClickListener(this);
			imgRhyme2.setOnClickListener(this);
			imgRhyme3.setOnClickListener(this);
			imgRhyme4.setOnClickListener(this);
			imgRhyme5.setOnClickListener(this);
			imgRhyme6.setOnClickListener(this);
			utility.showProgressDialog(Constant.LoadingRhymesMessage);
			new XMLSyncThread().start();
			// Offline, the progress dialog is hidden at once; otherwise it stays up until
			// RhymesHandler hides it on its first message.
			if (!utility.isInternetConnected()) {
				utility.hideProgressDialog();
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static, so it depends on cntxt having been set in onCreate; the dialog can only be closed
	 * with its OK button.
	 */
	public static void showDialog_trial(String Title, String Message) {
		AlertDialog alert = new AlertDialog.Builder(cntxt).create();
		alert.setTitle(Title);
		alert.setMessage(Message);
		alert.setCancelable(false);
		alert.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.show();
	}

	/**
	 * Only builds the dialog; the caller must show it, as onBackPressed does. The message warns
	 * about stopping downloads when the manager's list is not empty. "Yes" finishes the activity
	 * and then ends the whole process, so any downloads running in it stop too.
	 */
	void ExitDialog() {
		ExitConfirmationDialog = new AlertDialog.Builder(cntxt);
		ExitConfirmationDialog.setTitle(Constant.ApplicationName);
		String strTemp = getDownloadManager().getDownloadList().size() > 0 ? ("Exiting " + Constant.ApplicationName + " will stop current downloads.") : ("Exit " + Constant.ApplicationName
				+ "?");
		ExitConfirmationDialog.setMessage(strTemp);
		ExitConfirmationDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				TrackEvent("Home Screen", "App closed", "Home Screen", null);
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		ExitConfirmationDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Matches the name against the first six rhymes ignoring case, and the first match wins.
	 * Indexes map to icons as 0→6, 1→1, 2→4, 3→3, 4→2, 5→5, the same order as onClick's tiles. A
	 * name outside those six changes nothing; a list shorter than six throws an index error, which
	 * is printed.
	 */
	public void SetDownloadedImage(String RhymeName) {
		try {
			if (RhymeName.equalsIgnoreCase(Rhymes.get(0).RhymeName)) {
				imgDownload6.setImageResource(R.drawable.downloaded);
			} else if (RhymeName.equalsIgnoreCase(Rhymes.get(1).RhymeName)) {
				imgDownload1.setImageResource(R.drawable.downloaded);
			} else if (RhymeName.equalsIgnoreCase(Rhymes.get(2).RhymeName)) {
				imgDownload4.setImageResource(R.drawable.downloaded);
			} else if (RhymeName.equalsIgnoreCase(Rhymes.get(3).RhymeName)) {
				imgDownload3.setImageResource(R.drawable.downloaded);
			} else if (RhymeName.equalsIgnoreCase(Rhymes.get(4).RhymeName)) {
				imgDownload2.setImageResource(R.drawable.downloaded);
			} else if (RhymeName.equalsIgnoreCase(Rhymes.get(5).RhymeName)) {
				imgDownload5.setImageResource(R.drawable.downloaded);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same index-to-icon mapping as SetDownloadedImage, but by position; any other index,
	 * including -1, changes nothing.
	 */
	public void SetDownloadingImage(int pos) {
		try {
			if (pos == 0) {
				imgDownload6.setImageResource(R.drawable.downloading);
			} else if (pos == 1) {
				imgDownload1.setImageResource(R.drawable.downloading);
			} else if (pos == 2) {
				imgDownload4.setImageResource(R.drawable.downloading);
			} else if (pos == 3) {
				imgDownload3.setImageResource(R.drawable.downloading);
			} else if (pos == 4) {
				imgDownload2.setImageResource(R.drawable.downloading);
			} else if (pos == 5) {
				imgDownload5.setImageResource(R.drawable.downloading);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restores the not-downloaded icon, looking up the rhyme by name the same way
	 * SetDownloadedImage does.
	 */
	public void SetNormalImage(String RhymeName) {
		try {
			if (RhymeName.equalsIgnoreCase(Rhymes.get(0).RhymeName)) {
				imgDownload6.setImageResource(R.drawable.not_downloaded);
			} else if (RhymeName.equalsIgnoreCase(Rhymes.get(1).RhymeName)) {
				imgDownload1.setImageResource(R.drawable.not_downloaded);
			} else if (RhymeName.equalsIgnoreCase(Rhymes.get(2).RhymeName)) {
				imgDownload4.setImageResource(R.drawable.not_downloaded);
			} else if (RhymeName.equalsIgnoreCase(Rhymes.get(3).RhymeName)) {
				imgDownload3.setImageResource(R.drawable.not_downloaded);
			} else if (RhymeName.equalsIgnoreCase(Rhymes.get(4).RhymeName)) {
				imgDownload2.setImageResource(R.drawable.not_downloaded);
			} else if (RhymeName.equalsIgnoreCase(Rhymes.get(5).RhymeName)) {
				imgDownload5.setImageResource(R.drawable.not_downloaded);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void TrackScreen(String screenName) {
		Tracker tracker = EasyTracker.getInstance(this);
		// Prefixes the name, so "Home" is sent as "Screen_Home".
		tracker.set(Fields.SCREEN_NAME, "Screen_" + screenName);
		tracker.send(MapBuilder.createAppView().build());
	}

	/**
	 * Keeps the text after the last slash, so "a/b/c.mp4" gives "c.mp4"; with no slash lastIndexOf
	 * returns -1 and the whole string is returned.
	 */
	public String getFileNameFromURL(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * Linear scan comparing URLs while ignoring case; returns the first matching index, or -1 when
	 * none matches. Rhymes must be non-null.
	 */
	public int getIndexOfUrl(String url) {
		for (int i = 0; i < Rhymes.size(); i++) {
			if (Rhymes.get(i).getRhymeUrl().equalsIgnoreCase(url)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onBackPressed() {
		ExitDialog();
		ExitConfirmationDialog.show();
	}

	@Override
	public void onClick(View view) {
		utility.isInternetConnected();
		if (view == imgInfo) {
			TrackEvent("Home Screen", "Info button clicked", "Home Screen", null);
			Intent i = new Intent(cntxt, AboutUs.class);
			startActivity(i);
		} else if (view == imgwinjitlogo) {
			try {
				if (utility.isInternetConnected()) {
					TrackEvent("Home Screen", "Studio clicked", "Home Screen", null);
					Uri uri = Uri.parse("http://www.studio.example");
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} else {
					utility.showDialog(Constant.ApplicationName, Constant.NetworkErrorMessage);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (view == imgRhyme1) {
			pos = 1;
			if (Rhymes != null) {
				if (Rhymes.size() > 0) {
					TrackEvent("Rhyme play - " + Rhymes.get(pos).RhymeName, "Button Click", "Home Screen", null);
					checkIfDownloaded(pos);
				} else {
					utility.showDialog(Constant.ApplicationName, Constant.RhymesDataNotAvailable);
				}
			} else {
				utility.showDialog(Constant.ApplicationName, Constant.RhymesDataNotAvailable);
			}
		} else if (view == imgRhyme2) {
			pos = 4;
			if (Rhymes != null) {
				if (Rhymes.size() > 0) {
					TrackEvent("Rhyme play - " + Rhymes.get(pos).RhymeName, "Button Click", "Home Screen", null);
					checkIfDownloaded(pos);
				} else {
					utility.showDialog(Constant.ApplicationName, Constant.RhymesDataNotAvailable);
				}
			} else {
				utility.showDialog(Constant.ApplicationName, Constant.RhymesDataNotAvailable);
			}
		} else if (view == imgRhyme3) {
			pos = 3;
			if (Rhymes != null) {
				if (Rhymes.size() > 0) {
					TrackEvent("Rhyme play - " + Rhymes.get(pos).RhymeName, "Button Click", "Home Screen", null);
					checkIfDownloaded(pos);
				} else {
					utility.showDialog(Constant.ApplicationName, Constant.RhymesDataNotAvailable);
				}
			} else {
				utility.showDialog(Constant.ApplicationName, Constant.RhymesDataNotAvailable);
			}
		} else if (view == imgRhyme4) {
			pos = 2;
			if (Rhymes != null) {
				if (Rhymes.size() > 0) {
					TrackEvent("Rhyme play - " + Rhymes.get(pos).RhymeName, "Button Click", "Home Screen", null);
					checkIfDownloaded(pos);
				} else {
					utility.showDialog(Constant.ApplicationName, Constant.RhymesDataNotAvailable);
				}
			} else {
				utility.showDialog(Constant.ApplicationName, Constant.RhymesDataNotAvailable);
			}
		} else if (view == imgRhyme5) {
			pos = 5;
			if (Rhymes != null) {
				if (Rhymes.size() > 0) {
					TrackEvent("Rhyme play - " + Rhymes.get(pos).RhymeName, "Button Click", "Home Screen", null);
					checkIfDownloaded(pos);
				} else {
					utility.showDialog(Constant.ApplicationName, Constant.RhymesDataNotAvailable);
				}
			} else {
				utility.showDialog(Constant.ApplicationName, Constant.RhymesDataNotAvailable);
			}
		} else if (view == imgRhyme6) {
			pos = 0;
			if (Rhymes != null) {
				if (Rhymes.size() > 0) {
					TrackEvent("Rhyme play - " + Rhymes.get(pos).RhymeName, "Button Click", "Home Screen", null);
					checkIfDownloaded(pos);
				} else {
					utility.showDialog(Constant.ApplicationName, Constant.RhymesDataNotAvailable);
				}
			} else {
				utility.showDialog(Constant.ApplicationName, Constant.RhymesDataNotAvailable);
			}
		} 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDatabase();
		setContentView(R.layout.main);
		cntxt = this;
		Constant.isActivityisRunning = true;
		utility = new Utility(this);
		dm = new DownloadManager(this);
		strdirName = "." + getResources().getString(R.string.app_name);
		parserObject = new ParserHelper(this);
		TrackEvent("Home Screen", "Home Screen viewed", "Home Screen", null);
		setupViews();
	}

	@Override
	public void onDownloadStatusChanged(DownloadStatus ds, String url, String msg) {
		int index = getIndexOfUrl(url);
		if (ds == DownloadStatus.COMPLETE) {
			Rhymes.get(index).setRhymePath(getFileNameFromURL(url));
			SetDownloadedImage(Rhymes.get(index).RhymeName);
			mDatabaseHelper.setAsDownloaded(Rhymes.get(index).getRhymeName(), 1);
		} else if (ds == DownloadStatus.CANCELLED || ds == DownloadStatus.ERROR) {
			SetNormalImage(Rhymes.get(index).getRhymeName());

		} else if (ds == DownloadStatus.DOWNLOADING || ds == DownloadStatus.LOADING || ds == DownloadStatus.PAUSED) {
			SetDownloadingImage(index);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			Constant.isActivityisRunning = true;
			setDownloadImages();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		TrackEvent("Home", "Home screen viewed", "Home", null);
		TrackScreen("Home");

	}

	@Override
	public void onStop() {
		super.onStop();
		// Cleared here and set again in onCreate and onResume.
		Constant.isActivityisRunning = false;
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * For each rhyme, the manager's status is the source: COMPLETE updates the icon, the database
	 * flag and the path (the same as the completion callback), and IN_PROGRESS shows the
	 * downloading icon. It does nothing until Rhymes has been loaded.
	 */
	public void setDownloadImages() {
		if (Rhymes != null && Rhymes.size() > 0) {
			for (int i = 0; i < Rhymes.size(); i++) {
				if (getDownloadManager().getStatus(Rhymes.get(i).RhymeUrl) == Status.COMPLETE) {
					SetDownloadedImage(Rhymes.get(i).RhymeName);
					mDatabaseHelper.setAsDownloaded(Rhymes.get(i).RhymeName, 1);
					Rhymes.get(i).setRhymePath(getFileNameFromURL(Rhymes.get(i).getRhymeUrl()));
				}
				if (getDownloadManager().getStatus(Rhymes.get(i).RhymeUrl) == Status.IN_PROGRESS) {
					SetDownloadingImage(i);
				}
			}
		}
	}

	/**
	 * Maps the telephony call state onto isPhoneRinging; unknown states leave it unchanged.
	 */
	class CallStateListner extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				isPhoneRinging = false;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				isPhoneRinging = true;
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				isPhoneRinging = true;
				break;
			default:
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	/**
	 * Chooses between the cached XML and a new fetch: if the IsSaved preference is 0, or if it is
	 * set but the file is gone, downloadXMLFile runs. Otherwise the stored file is parsed and the
	 * handler is notified from this thread.
	 */
	class XMLSyncThread extends Thread {
		@Override
		public void run() {
			String xmlPath = Environment.getExternalStorageDirectory() + "/" + strdirName + "/" + Constant.ApplicationName + ".xml";
			SharedPreferences prefs = getSharedPreferences("IsSaved", MODE_WORLD_READABLE);
			int IsSaved = prefs.getInt("IsSaved", 0);
			if (IsSaved == 0) {
				downloadXMLFile();
			} else {
				File file = new File(xmlPath);
				if (file.exists()) {
					Rhymes = parserObject.getLocalRhymesVideosDetails(xmlPath);
					RhymesHandler.sendEmptyMessage(Constant.Error_Code);
				} else {
					downloadXMLFile();
				}
			}
		}
	}

	/**
	 * Created while the activity is being built on the main thread, so its messages run there and
	 * can touch views. Every message hides the loading dialog first. For what 1, a non-empty list
	 * refreshes the icons if an SD card is present, an empty list does nothing, and a null list
	 * shows the no-data message. For what 2 it shows the server error and for what 3 the network
	 * error; any other value only hides the dialog.
	 */
	public Handler RhymesHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			utility.hideProgressDialog();
			if (msg.what == 1) {
				if (Rhymes != null) {
					if (Rhymes.size() > 0) {
						if (Utility.isSdPresent()) {
							try {
								setDownloadImages();
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							utility.showDialog("Please insert the sd card...");
						}
					}
				} else {
					utility.showDialog(Constant.RhymesDataNotAvailable);
				}
			} else if (msg.what == 2) {
				utility.showDialog(Constant.ServerErrorMessage);
			} else if (msg.what == 3) {
				utility.showDialog(Constant.NetworkErrorMessage);
			}
		};
	};
}
