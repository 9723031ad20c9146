/*
 * Runs one shared download manager: a set of Downloader entries, a floating circular progress
 * indicator, and a tabbed popup window with home, settings, stats and folder tabs. Construction
 * reads settings and URL lists from DatabaseHelper, builds every tab view, and recreates a
 * Downloader for each unfinished URL. setMainProgressView supplies the indicator and its draggable
 * container, which the static methods then use. New URLs pass through verifyUrl and a database
 * status check before createDownloadingView adds a Downloader to mDownloadList, its row to the
 * home tab and its URL to mHashMap. Downloaders report back through the DownloadStatusListener
 * methods, which remove finished or cancelled entries, recompute the overall percentage and the
 * pause/resume button, and drive a once-per-second speed refresh; most state is static and shared,
 * and view updates are posted to the Handler made in the constructor.
 */
package com.brabelor.downloadmanager.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabelor.circularprogressbar.ProgressIndicator;
import com.brabelor.downloadmanager.android.Downloader.DownloadStatus;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Acts as the click listener for every tab, button and minimise icon, and as the status listener
 * registered on each Downloader it creates.
 */
public class DownloadManager implements OnClickListener,
		DownloadStatusListener {
	/**
	 * Optional callback set through setStatusListener; onDownloadingStatusChanged calls it only
	 * for COMPLETE and CANCELLED, passing the downloader's URL and file path.
	 */
	public interface StatusListener {
		void onStatusChanged(DownloadStatus status, String url, String filepath);
	}

	/**
	 * Result of getStatus(url), derived from the database status string and whether the recorded
	 * file still exists.
	 */
	public enum Status {
		INCOMPLETE, IN_PROGRESS, COMPLETE
	}

	/**
	 * Used as the cap on entries in mDownloadList: addToDownloadList(String) and
	 * addToDownloadManagerList refuse a URL once five are present.
	 */
	private static final int DEFAULT_NUM_CONN_PER_DOWNLOAD = 5;
	/**
	 * Set by the first getInstance call; later calls reuse it and only swap the context.
	 */
	private static DownloadManager sInstance = null;
	/**
	 * Created on the thread that first calls getInstance; the view updates below are posted to it.
	 */
	static Handler handler;
	private int mNumConnPerDownload;
	/**
	 * Active Downloader objects, in the same order as their rows in linlayScrollView;
	 * removeFromDownloadList uses a downloader's index here as its row index.
	 */
	static ArrayList<Downloader> mDownloadList;
	/**
	 * URLs currently known to the manager, with the URL as both key and value; used only for
	 * membership checks against duplicates.
	 */
	static HashMap<String, String> mHashMap;
	static Context context;
	static LayoutInflater inflater;

	static View mainWindowView;
	static ImageView btnPauseResume;
	static TextView txtDownlodManagerNotification;
	static DatabaseHelper mdatabaseHelper;
	/**
	 * Rows for the folder tab; createFolderView and the clear actions replace it with a fresh
	 * database read.
	 */
	static ArrayList<DownloadInfo> arrCompletedDownloads;
	View vwHome, vwSettings = null;
	View vwStats = null;
	View vwFolder = null;
	static double maxSpeed = 0;
	ImageView imgHome, imgSettings, imgStats, imgFolders, btnMinimise;
	static boolean bAutoStart;
	static boolean netWorkAvailable;
	/**
	 * -1 means no connection and shows the notice; type 0 downloads depend on the cellular
	 * setting; type 1 starts or resumes without that check. Set through changeNetworkType.
	 */
	static int networkType = -1;

	static boolean bDownloadCellular;
	TextView txtSpeed, txtMaximumSpeed, txtCurrentDownloads,
	txtTotalDownloads;
	ListView DownloadFiles;
	Button btnClearAllDownloads;
	static int DownloadCount;

	CheckBox chkAutostart, chkCellular, chkBackgroundDownload;
	LinearLayout linlayDetails;
	LinearLayout linlayFolderTab;
	LinearLayout linlayHomeTab;
	LinearLayout linlaySettingTab;
	LinearLayout linlayStatsTab;
	/**
	 * Tab index passed to DownloadView when the popup is opened.
	 */
	static int iSelectedIndex = 1;

	static ProgressIndicator circularProgressBar;

	/**
	 * True while the one-second speed refresh loop is scheduled, so onDownloadSpeedChanged starts
	 * only one loop at a time.
	 */
	boolean isTriggred = false;

	NetworkMonitor reciNetworkMonitor;
	SDCardMoniter sdCardMoniter;

	/**
	 * Shown in the stats tab; starts at the number of URLs the database lists as downloading and
	 * grows by one each time a row is added to the home tab.
	 */
	static int TotalDownloadsNumber = 0;


	/**
	 * handleMessage does nothing; this handler only serves to post and cancel the sendUpdatesToUI
	 * Runnable.
	 */
	Handler SpeedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};
	static boolean isDownloadAlreadyInProgress = false;
	static boolean isDialogVisible = false;
	/**
	 * Pause/resume state of the home-tab button: 0 while downloads run (pause icon), 1 after a
	 * pause-all (resume icon). onClick toggles on it, and changeNetworkType skips resuming when it
	 * is 1.
	 */
	static int stat;

	/**
	 * Dot-prefixed folder name; the constructor replaces it with a dot plus the app name, and
	 * setDownloadFolder with a dot plus the given name.
	 */
	static String DEFAULT_FOLDER = ".DownloadManager";

	/**
	 * Overall percentage, 0 to 100, across all active downloads; it keeps its last value when
	 * either byte total is zero.
	 */
	static long currentProgress = 0;
	/**
	 * Draggable container of the indicator; its visibility follows whether any download is active
	 * and whether the popup is open.
	 */
	static RelativeLayout rellayPickerLayout;
	static boolean isPickershowing = false;
	/**
	 * The current popup, or null; a new one replaces it each time the popup opens.
	 */
	static DownloadView downloadView = null;
	/**
	 * From ACTION_DOWN to ACTION_MOVE these hold the finger's offset from the container's top-left
	 * corner; ACTION_UP reuses them for the drop position.
	 */
	static int _xDelta;
	static int _yDelta;

	/**
	 * isLongPressed gates dragging; isMoved tells ACTION_UP whether to consume the event, so a
	 * drag does not also count as a click.
	 */
	static boolean isMoved = false;
	static boolean isLongPressed = false;
	static String[] UnCompletedDownloadItemlist;
	static Animation zoomInAnimation, zoomOutAnimation;
	/**
	 * Cleared on finger lift, so the zoom animations stop chaining into each other.
	 */
	static boolean Animationenabled = true;
	static long TotalSizeToDownoload = 0;
	static long CurrentDownloadedSize = 0;

	LinearLayout linlayClearAll;
	TextView txtvwClearAll;
	DownloadCompleteListAdapter arrAdapter;

	LinearLayout linlayScrollView;
	boolean bBackgroudDownload;

	/**
	 * Result of addToDownloadManagerList: whether the URL was added, plus a message for the
	 * caller. It is an inner class, so each instance needs a DownloadManager.
	 */
	public class DownloadManagerStatus {
		private boolean addedToDownload;
		private String errorMessage;

		public boolean isAddedToDownload() {
			return addedToDownload;
		}

		public void setAddedToDownload(boolean addedToDownload) {
			this.addedToDownload = addedToDownload;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		public void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
		}
	}

	StatusListener statusListener;

	/**
	 * Applies a new network type. With bAutoStart and netWorkAvailable both set, type 1 resumes
	 * everything unless the user paused all (stat 1) and hides the notice; any other type resumes
	 * only when cellular download is allowed.
	 */
	public static void changeNetworkType(int networktype) {

		try {
			networkType = networktype;
			if (bAutoStart && netWorkAvailable) {
				if (networkType == 1) {
					if (stat != 1) {
						resumeAllDownload();
					}
					txtDownlodManagerNotification.setVisibility(View.GONE);
				} else {
					if (bDownloadCellular) {
						if (stat != 1) {
							resumeAllDownload();
						}

					}

				}

			}

			// Runs whatever the autostart state, so the no-connection notice always follows the
			// type: shown for -1, hidden otherwise.
			if (networktype == -1) {
				txtDownlodManagerNotification.setVisibility(View.VISIBLE);
				txtDownlodManagerNotification
						.setText("Internet connection is not available...");
			} else {
				txtDownlodManagerNotification.setVisibility(View.GONE);
			}

		}

		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Grows the container from 1x to 1.3x over one second around pixel (50, 50). When it ends it
	 * starts the zoom-out while Animationenabled is set, and the zoom-out starts this one again,
	 * giving a pulse that lasts until ACTION_UP clears the flag.
	 */
	protected static void createZoomIn() {
		zoomInAnimation = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, 50, 50);

		zoomInAnimation.setDuration(1000);
		zoomInAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				if (Animationenabled) {
					startZoomOutAnimation();
				}

			}
		});

	}

	protected static void createZoomOut() {

		// Shrinks from 1.3x to 0.5x in 700 ms, picking up the scale where the zoom-in stopped.
		zoomOutAnimation = new ScaleAnimation(1.3f, .5f, 1.3f, .5f, 50, 50);

		zoomOutAnimation.setDuration(700);
		zoomOutAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				if (Animationenabled) {
					startZoomInAnimation();
				}

			}
		});
	}

	/**
	 * Only getInstance calls this. Order matters: the inflater must exist before setupViews,
	 * setupViews must build vwHome before setMenuDetails(1) adds it, and the screen size is read
	 * before any drag can snap.
	 */
	private DownloadManager(Context context) {

		try {

			DownloadManager.context = context;
			handler = new Handler();
			DEFAULT_FOLDER = "."
					+ DownloadManager.context.getString(R.string.app_name);
			mNumConnPerDownload = DEFAULT_NUM_CONN_PER_DOWNLOAD;
			mDownloadList = new ArrayList<Downloader>();
			mHashMap = new HashMap<String, String>();
			arrCompletedDownloads = new ArrayList<DownloadInfo>();

			mdatabaseHelper = new DatabaseHelper(DownloadManager.context);
			mdatabaseHelper.createDatabase();

			// Settings are stored as strings; any value other than "true" (case-insensitive)
			// counts as off.
			if (mdatabaseHelper.getAutoStartStatus()
					.equalsIgnoreCase("true")) {
				bAutoStart = true;
			} else {
				bAutoStart = false;
			}


			if (mdatabaseHelper.getDownloadCellularStatus().equalsIgnoreCase(
					"true")) {
				bDownloadCellular = true;
			} else {
				bDownloadCellular = false;
			}
			
			if (mdatabaseHelper.getBackgroundDownloadStatus().equalsIgnoreCase("true")) {
				bBackgroudDownload = true;
			} else {
				bBackgroudDownload = false;
			}


			// Every URL the database lists as downloading is marked as known, so the add methods
			// report it as already in the list.
			for (String url : mdatabaseHelper.getAllDownloadingList()) {
				mHashMap.put(url, url);
			}

			TotalDownloadsNumber = mHashMap.size();

			arrCompletedDownloads = mdatabaseHelper
					.getAllDownloadCompletedList();

			inflater = (LayoutInflater) DownloadManager.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			arrAdapter = new DownloadCompleteListAdapter(DownloadManager.context,
					arrCompletedDownloads);

			setupViews();
			setMenuDetails(1);
			getScreenDimenstion();

			mDownloadList.clear();

			UnCompletedDownloadItemlist = mdatabaseHelper
					.getAllUncompleteDownloadingList();

			// Each unfinished URL gets a Downloader and a home-tab row again; whether it starts
			// depends on networkType and the settings, as decided in showunCompleteDownloadVIew.
			for (String str : UnCompletedDownloadItemlist) {

				showunCompleteDownloadVIew(str);
			}

			updateProgressMainDownloadProgress();

			// circularProgressBar stays null until setMainProgressView has run, which can be after
			// this first construction.
			if (circularProgressBar != null) {

				handler.post(new Runnable() {

					@Override
					public void run() {
						circularProgressBar.invalidate();
						circularProgressBar.setText("");
						circularProgressBar.setText("" + mDownloadList.size());
						circularProgressBar.setProgress((int) currentProgress);
					}
				});


			}

		}

		catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Resumes every downloader that is not already DOWNLOADING. Type 1 does so unconditionally;
	 * type 0 reads the cellular setting from the database and resumes only if it is "true"; type
	 * -1 only shows a toast. The resuming branches set stat to 0 and show the button.
	 */
	public static void resumeAllDownload() {
		if (mDownloadList == null || mDownloadList.isEmpty())
			return;
		if (networkType == 1) {
			for (Downloader downloader : mDownloadList) {
				if (downloader.getStatus() != DownloadStatus.DOWNLOADING) {
					downloader.resume("resume");
				}

			}
			stat = 0;

			btnPauseResume.setImageResource(R.drawable.pause_icon);
			btnPauseResume.setVisibility(View.VISIBLE);

		} else if (networkType == 0) {
			String downloadCellularStatus = mdatabaseHelper
					.getDownloadCellularStatus();
			for (Downloader downloader : mDownloadList) {

				if (downloadCellularStatus.equalsIgnoreCase("true")) {
					if (downloader.getStatus() != DownloadStatus.DOWNLOADING) {
						downloader.resume("resume");
					}
					stat = 0;

				}
			}
			// With cellular downloads off nothing resumed and stat stays 1, so the icon stays.
			if (stat == 0)
				btnPauseResume.setImageResource(R.drawable.pause_icon);
			btnPauseResume.setVisibility(View.VISIBLE);
		}

		if (networkType == -1) {
			Toast.makeText(context,
					"Unable to resume download, Internet" + " connection"
							+ " is not available.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Binds the floating indicator and its container, styles the indicator, and wires click (open
	 * popup), touch (drag) and long click (start pulse). The container's layout params must be
	 * AbsoluteLayout.LayoutParams, because the touch handler and setPositionOnScreen cast to them.
	 * The animations are created last, and startZoomInAnimation needs them.
	 */
	public static void setMainProgressView(View view) {
		circularProgressBar = (ProgressIndicator) view
				.findViewById(R.id.CircularProgressBarView);
		rellayPickerLayout = (RelativeLayout) view
				.findViewById(R.id.xrellayDMLayout);

		circularProgressBar.setCircleColor(Color.DKGRAY);
		circularProgressBar.setBarColor("#4CB848");
		circularProgressBar.setRimColor("#C9C9C9");
		circularProgressBar.setCircleRadius(3);
		circularProgressBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDownloadWindow(circularProgressBar);

			}
		});

		// Records the container's starting visibility, so handleProgressBarView toggles from the
		// right state.
		if (rellayPickerLayout.getVisibility() == View.VISIBLE) {
			isPickershowing = true;
		} else {
			isPickershowing = false;
		}

		circularProgressBar.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				final int X = (int) event.getRawX();
				final int Y = (int) event.getRawY();
				boolean consume = true;
				switch (event.getAction()) {

				// Stores where the finger sits relative to the container and resets the drag and
				// pulse flags; returning false lets the view go on to detect a click or long
				// press.
				case MotionEvent.ACTION_DOWN:
					AbsoluteLayout.LayoutParams lParams = (AbsoluteLayout.LayoutParams) rellayPickerLayout
							.getLayoutParams();
					_xDelta = X - lParams.x;
					_yDelta = Y - lParams.y;
					isMoved = false;
					isLongPressed = false;
					Animationenabled = true;
					consume = false;
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					consume = false;
					break;
				case MotionEvent.ACTION_POINTER_UP:
					consume = false;
					break;
				// Drags only after a long press: new corner = raw finger position minus the stored
				// offset. Example: the finger went down at (100, 200) with the corner at (80,
				// 190), an offset of (20, 10); moving the finger to (300, 400) puts the corner at
				// (280, 390).
				case MotionEvent.ACTION_MOVE:
					if (isLongPressed) {
						AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) rellayPickerLayout
								.getLayoutParams();
						layoutParams.x = X - _xDelta;
						layoutParams.y = Y - _yDelta;
						rellayPickerLayout.setLayoutParams(layoutParams);
						isMoved = true;
						Animationenabled = true;

					} else {
						consume = false;
					}
					break;
				// Ends the pulse and consumes the event only after a drag, so a plain tap still
				// reaches the click listener.
				case MotionEvent.ACTION_UP:
					Animationenabled = false;
					consume = isMoved;

					rellayPickerLayout.clearAnimation();

					zoomOutAnimation.cancel();
					zoomInAnimation.cancel();

					AbsoluteLayout.LayoutParams llayoutParams = (AbsoluteLayout.LayoutParams) rellayPickerLayout
							.getLayoutParams();
					_xDelta = llayoutParams.x;
					_yDelta = llayoutParams.y;
					// Snap the indicator back to its default spot when dropped near the screen edges
					if (_xDelta < 50 || _xDelta > DMConstants.iDeviceWidth - 75) {
						// Example with a 480-px-wide screen: a drop with x below 50 or above 405
						// lands back at (40, 30).
						llayoutParams.x = 40;
						llayoutParams.y = 30;
						rellayPickerLayout.setLayoutParams(llayoutParams);
					} else {
						// Checked only when x is in range: on an 800-px-tall screen, a y below 50
						// or above 700 also snaps back to (40, 30).
						if (_yDelta < 50
								|| _yDelta > DMConstants.iDeviceHeight - 100) {
							llayoutParams.x = 40;
							llayoutParams.y = 30;
							rellayPickerLayout.setLayoutParams(llayoutParams);
						}
					}


					break;
				default:
					consume = false;
					break;
				}
				return consume;
			}
		});

		// A long press arms dragging and starts the pulse; returning true keeps a click from also
		// firing.
		circularProgressBar.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				isLongPressed = true;
				startZoomInAnimation();

				return true;
			}
		});
		createZoomIn();
		createZoomOut();
	}

	static void startZoomInAnimation() {
		rellayPickerLayout.startAnimation(zoomInAnimation);

	}

	static void startZoomOutAnimation() {

		rellayPickerLayout.startAnimation(zoomOutAnimation);

	}

	/**
	 * Moves the container to an absolute pixel position; setMainProgressView must have bound it
	 * first.
	 */
	public static void setPositionOnScreen(int left, int top) {
		AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) rellayPickerLayout
				.getLayoutParams();
		layoutParams.x = left;
		layoutParams.y = top;

		rellayPickerLayout.setLayoutParams(layoutParams);

	}

	/**
	 * call this method to set progress color
	 */

	public void setIndicatorProgressColor(int color) {

		// Does nothing until setMainProgressView has bound the indicator; the same holds for the
		// color setters below.
		if (circularProgressBar != null)
			circularProgressBar.setBarColor(color);
	}

	/**
	 * call this method to set progress color
	 */
	public void setIndicatorProgressColor(String color) {
		if (circularProgressBar != null)
			circularProgressBar.setBarColor(color);
	}

	/**
	 * call this method to set background color of progress indicator
	 */
	public void setIndicatorBackgroundColor(int color) {
		if (circularProgressBar != null)
			circularProgressBar.setCircleColor(color);
	}

	/**
	 * call this method to set background color of progress indicator
	 */
	public void setIndicatorBackgroundColor(String color) {
		if (circularProgressBar != null)
			circularProgressBar.setCircleColor(color);
	}

	/**
	 * call this method to set default color of progress indicator
	 */

	public void setIndicatorDefaultColor(int color) {

		// Sets the same bar color that setIndicatorProgressColor sets.
		if (circularProgressBar != null)
			circularProgressBar.setBarColor(color);
	}

	/**
	 * call this method to set default color of progress indicator
	 */

	public void setIndicatorDefaultColor(String color) {

		if (circularProgressBar != null)
			circularProgressBar.setBarColor(color);
	}

	/**
	 * Returns the single instance. Later calls replace the context, which must then be an Activity
	 * because of the cast, redraw the indicator's count and progress on the UI thread, and show
	 * the container only while mDownloadList has entries. These later calls use the indicator
	 * views, so setMainProgressView must have run.
	 */
	public static DownloadManager getInstance(Context context) {
		if (sInstance == null)
			sInstance = new DownloadManager(context);
		else {
			DownloadManager.context = context;
			((Activity) DownloadManager.context).runOnUiThread(
					new Runnable() {

						@Override
						public void run() {
							circularProgressBar.setText("");
							circularProgressBar
									.setText("" + mDownloadList.size());
							circularProgressBar.setProgress((int) currentProgress);
							circularProgressBar.setVisibility(View.GONE);
							circularProgressBar.setVisibility(View.VISIBLE);
							circularProgressBar.invalidate();
						}
					});

			if (mDownloadList.size() > 0) {

				rellayPickerLayout.setVisibility(View.VISIBLE);

			} else {
				rellayPickerLayout.setVisibility(View.GONE);
			}

		}
		return sInstance;
	}

	/**
	 * Replaces any open popup with a new DownloadView on the current tab and hides the floating
	 * container while the popup is up.
	 */
	static public void showDownloadWindow(View parent) {

		if (downloadView != null) {
			downloadView.dismiss();
			downloadView = null;
		}

		downloadView = new DownloadView(parent, mainWindowView, iSelectedIndex,
				context);

		downloadView.showLikePopDownMenu();
		rellayPickerLayout.setVisibility(View.GONE);

	}

	/**
	 * Inserts the row at index mDownloadList.size(); callers run this before adding the downloader
	 * to the list, so the row index equals the downloader's index. The count grows only once the
	 * home tab exists.
	 */
	void addToDownloadList(View v) {
		if (linlayScrollView != null) {
			linlayScrollView.addView(v, mDownloadList.size());
			TotalDownloadsNumber++;
		}
	}

	/**
	 * Rejects bad URLs with MalformedURLException and enforces the mNumConnPerDownload cap. By
	 * database status: "" or "0" starts a new download unless the URL is already known; "1" with
	 * the file on disk only reports it; "1" with the file gone takes the resume path. Any other
	 * status does nothing.
	 */
	public void addToDownloadList(String url) throws MalformedURLException {

		if (verifyUrl(url) == null) {
			throw new MalformedURLException();
		}

		if (mDownloadList.size() < mNumConnPerDownload) {
			String dbstatus = mdatabaseHelper.getStatus(url);

			if (dbstatus.equalsIgnoreCase("0") || dbstatus.equalsIgnoreCase("")) {

				if (!mHashMap.containsKey(url)) {
					createDownloadingView(url, true, true);
				} else {
					Toast.makeText(context, "File Already in List.",
							Toast.LENGTH_SHORT).show();
				}

			} else if (dbstatus.equalsIgnoreCase("1")) {
				String sdcardPath = mdatabaseHelper.getSdCardPath(url);
				File mFile = new File(sdcardPath);
				if (mFile.exists()) {
					Toast.makeText(context, "File already downloaded.",
							Toast.LENGTH_SHORT).show();

				} else {
					createDownloadingView(url, false, true);
				}

			}

		} else {
			Toast.makeText(
					context,
					"We cannot add more than " + mNumConnPerDownload
							+ " file for downloading.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Same checks as addToDownloadList(String) but with no cap on list size. A status-"1" URL
	 * whose file is gone starts as a new download with the given title and file name, unless it is
	 * already in mHashMap.
	 */
	public void addToDownloadList(String url, String title, String fileName)
			throws MalformedURLException {

		if (verifyUrl(url) == null) {
			throw new MalformedURLException();
		}

		String dbstatus = mdatabaseHelper.getStatus(url);

		if (dbstatus.equalsIgnoreCase("0") || dbstatus.equalsIgnoreCase("")) {
			if (!mHashMap.containsKey(url)) {

				createDownloadingView(url, title, fileName, true, true);

			} else {
				Toast.makeText(context, "File Already in List.",
						Toast.LENGTH_SHORT).show();
			}
		} else if (dbstatus.equalsIgnoreCase("1")) {
			String sdcardPath = mdatabaseHelper.getSdCardPath(url);
			File mFile = new File(sdcardPath);
			if (mFile.exists()) {
				Toast.makeText(context, "already downloaded", Toast.LENGTH_SHORT)
						.show();
				return;
			} else if (!mHashMap.containsKey(url)) {
				createDownloadingView(url, title, fileName, true, true);

			} else {
				Toast.makeText(context, "File Already in List.",
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Makes the same decisions as addToDownloadList(String), but reports them in the returned
	 * object instead of through toasts or an exception. For a database status outside "", "0" and
	 * "1" the object keeps its defaults: addedToDownload false and a null message.
	 */
	public DownloadManagerStatus addToDownloadManagerList(String url) {
		DownloadManagerStatus status = new DownloadManagerStatus();
		if (verifyUrl(url) != null) {
			if (mDownloadList.size() < mNumConnPerDownload) {
				String dbstatus = mdatabaseHelper.getStatus(url);

				if (dbstatus.equalsIgnoreCase("0")
						|| dbstatus.equalsIgnoreCase("")) {

					if (!mHashMap.containsKey(url)) {
						if (createDownloadingView(url, true, true)) {
							status.setAddedToDownload(true);
							status.setErrorMessage("File "
									+ "successfully added to download list.");
						}
					} else {
						status.setAddedToDownload(false);
						status.setErrorMessage("File already in download list. "
								+ "please wait");
					}

				} else if (dbstatus.equalsIgnoreCase("1")) {
					String sdcardPath = mdatabaseHelper.getSdCardPath(url);
					File mFile = new File(sdcardPath);
					if (mFile.exists()) {
						status.setAddedToDownload(false);
						status.setErrorMessage("File already downloaded.");
					} else {
						if (createDownloadingView(url, false, true)) {
							status.setAddedToDownload(true);
							status.setErrorMessage("File successfully added to download list.");
						}
					}
				}
			} else {
				status.setAddedToDownload(false);
				status.setErrorMessage("We cannot add more than "
						+ mNumConnPerDownload + " file for downloading.");
			}
		} else {
			status.setAddedToDownload(false);
			status.setErrorMessage("Invalid URL");
		}

		return status;
	}

	/**
	 * Sums every downloader's current speed, keeps the highest total seen in maxSpeed, shows both
	 * and reschedules itself one second later. Example: speeds of 1024 and 512 bytes/s show "1.5
	 * KB/s". An empty list shows zero and clears isTriggred without rescheduling, which ends the
	 * loop.
	 */
	void calculateSpeed() {

		try {
			if (mDownloadList == null) {
				return;
			}
			if (mDownloadList.isEmpty()) {
				txtSpeed.setText(showFileSize(0) + "/s");
				txtMaximumSpeed.setText(showFileSize((long) maxSpeed) + "/s");
				isTriggred = false;
				return;
			}

			double currentSpeed = 0;

			for (int i = 0; i < mDownloadList.size(); i++) {
				currentSpeed += mDownloadList.get(i).getDownloadSpeed();
			}

			if (currentSpeed > maxSpeed)
				maxSpeed = currentSpeed;

			txtSpeed.setText(showFileSize((long) currentSpeed) + "/s");
			txtMaximumSpeed.setText(showFileSize((long) maxSpeed) + "/s");

			SpeedHandler.postDelayed(sendUpdatesToUI, 1 * 1000);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Body of the speed refresh loop; onDownloadSpeedChanged starts it and resetProgress cancels
	 * it.
	 */
	Runnable sendUpdatesToUI = new Runnable() {
		public void run() {

			calculateSpeed();
		}
	};

	/**
	 * Hides each listed download from the folder tab by writing "0" to its show-in-list column,
	 * then reloads the list from the database and rebinds the adapter. The Clear All link stays
	 * visible only if rows remain.
	 */
	void clearDownloadLog() {
		if (arrCompletedDownloads != null) {
			if (!arrCompletedDownloads.isEmpty()) {

				Iterator<DownloadInfo> iterator = arrCompletedDownloads
						.iterator();
				while (iterator.hasNext()) {
					DownloadInfo object = iterator.next();
					String url = object.Url;

					mdatabaseHelper.updateDownloadingStatus(
							Downloader.tblShowInDownloadList, "0", url);
				}

				if (arrCompletedDownloads != null) {
					arrCompletedDownloads.clear();
				}
				arrCompletedDownloads = mdatabaseHelper
						.getAllDownloadsToShowInList();
				arrAdapter = new DownloadCompleteListAdapter(context,
						arrCompletedDownloads);
				DownloadFiles.setAdapter(arrAdapter);
				arrAdapter.notifyDataSetChanged();
				if (arrCompletedDownloads.isEmpty()) {
					txtvwClearAll.setVisibility(View.GONE);
				} else {
					txtvwClearAll.setVisibility(View.VISIBLE);
				}
			} else
				Toast.makeText(context, "No data to clear.", Toast.LENGTH_SHORT)
						.show();
		}
	}

	/**
	 * Adds a row and an empty download view for the URL, without adding it to mHashMap and without
	 * starting it.
	 */
	void createDownloadingView(String url) {
		Downloader downloader = new Downloader(context, url);
		addToDownloadList(downloader.getView());
		downloader.addEmptyDownloadView();
		mDownloadList.add(downloader);
		downloader.setDownloadStatusListener(this);
		txtCurrentDownloads.setText("" + mDownloadList.size());
		txtTotalDownloads.setText("" + TotalDownloadsNumber);
	}

	/**
	 * A new entry starts on type 1, or on type 0 when the cellular setting is "true"; otherwise it
	 * only waits. For an entry that is not new, type 1 with autostart on, or type 0 with cellular
	 * on, calls resumeAllDownload, which acts on every entry.
	 */
	void createDownloadingView(String url, String title, String fileName,
			boolean isNewDownload, boolean addToHashMap) {
		Downloader downloader = new Downloader(context, url, title, fileName);
		addToDownloadList(downloader.getView());
		mDownloadList.add(downloader);
		if (addToHashMap) {
			mHashMap.put(url, url);
		}
		downloader.setDownloadStatusListener(this);
		if (isNewDownload) {
			if (networkType == 1) {
				downloader.startDownload("firstTime");
			} else if (networkType == 0
					&& mdatabaseHelper.getDownloadCellularStatus()
							.equalsIgnoreCase("true")) {
				downloader.startDownload("firstTime");
			}
		} else if (networkType == 1) {
			if (mdatabaseHelper.getAutoStartStatus().equalsIgnoreCase("true")) {
				resumeAllDownload();
			}
		} else if (networkType == 0
				&& mdatabaseHelper.getDownloadCellularStatus()
						.equalsIgnoreCase("true")) {
			resumeAllDownload();
		}
		txtCurrentDownloads.setText("" + mDownloadList.size());
		txtTotalDownloads.setText("" + TotalDownloadsNumber);
		rellayPickerLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the Downloader and its row, then decides by network type and settings: a new entry
	 * starts or shows its refresh view; an existing one triggers resumeAllDownload, or shows the
	 * refresh view when the type is neither 0 nor 1. Label updates are posted to handler, then the
	 * button state and overall progress are recomputed. Always returns true.
	 */
	boolean createDownloadingView(String url, boolean isNewDownload,
			boolean addToHashMap) {
		Downloader downloader = new Downloader(context, url);
		addToDownloadList(downloader.getView());
		mDownloadList.add(downloader);
		if (addToHashMap) {
			mHashMap.put(url, url);
		}
		downloader.setDownloadStatusListener(this);
		if (isNewDownload) {
			if (networkType == 1) {
				if (mdatabaseHelper.getAutoStartStatus().equalsIgnoreCase("true")) {
					downloader.startDownload("firstTime");
				} else {
					downloader.showRefreshView();
				}
			} else if (networkType == 0) {
				if (mdatabaseHelper.getDownloadCellularStatus()
						.equalsIgnoreCase("true")) {
					downloader.startDownload("firstTime");
				} else {
					downloader.showRefreshView();
				}
			} else {
				downloader.showRefreshView();
			}
		} else if (networkType == 1) {
			if (mdatabaseHelper.getAutoStartStatus().equalsIgnoreCase("true")) {
				resumeAllDownload();
			}
		} else if (networkType == 0) {
			if (mdatabaseHelper.getDownloadCellularStatus().equalsIgnoreCase(
					"true")) {
				resumeAllDownload();
			}
		} else {
			downloader.showRefreshView();
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				txtCurrentDownloads.setText("" + mDownloadList.size());
				txtTotalDownloads.setText("" + TotalDownloadsNumber);
				btnPauseResume.setVisibility(View.VISIBLE);
				showProgress();
			}
		});

		updatePauseAllResumeAllStatus();
		updateProgressMainDownloadProgress();
		return true;
	}

	/**
	 * Rebuilt each time the folder tab opens through setMenuDetails(4), so the list is read from
	 * the database again every time.
	 */
	void createFolderView() {

		vwFolder = inflater.inflate(R.layout.folder_details, null);
		// Each create*View method reassigns btnMinimise; onClick matches minimise clicks by view
		// id, so every tab's button works.
		btnMinimise = (ImageView) vwFolder.findViewById(R.id.xbtn_minimise);
		txtvwClearAll = (TextView) vwFolder
				.findViewById(R.id.xtxtvwClearAllDownloads);
		txtvwClearAll.setOnClickListener(this);
		DownloadFiles = (ListView) vwFolder.findViewById(R.id.xlistFiles);
		if (arrCompletedDownloads != null) {
			arrCompletedDownloads.clear();
		}
		arrCompletedDownloads = mdatabaseHelper.getAllDownloadsToShowInList();
		arrAdapter = new DownloadCompleteListAdapter(context,
				arrCompletedDownloads);
		DownloadFiles.setAdapter(arrAdapter);
		arrAdapter.notifyDataSetChanged();
		if (arrCompletedDownloads.isEmpty()) {
			txtvwClearAll.setVisibility(View.GONE);
		} else {
			txtvwClearAll.setVisibility(View.VISIBLE);
		}

		btnMinimise.setOnClickListener(this);

	}

	void createHomeView() {
		vwHome = inflater.inflate(R.layout.home_details, null);
		btnMinimise = (ImageView) vwHome.findViewById(R.id.xbtn_minimise);
		linlayScrollView = (LinearLayout) vwHome
				.findViewById(R.id.xlinlayScrollView);
		// Stays hidden until a download row is shown; resetProgress hides it again when the list
		// empties.
		btnPauseResume = (ImageView) vwHome.findViewById(R.id.xbtnPauseResume);
		txtDownlodManagerNotification  = (TextView) vwHome.findViewById(R.id.xtxtDownlodManagerNotification);
		btnPauseResume.setVisibility(View.GONE);
		btnPauseResume.setOnClickListener(this);
		btnMinimise.setOnClickListener(this);

	}

	/**
	 * Inflates the tab window; the four tab containers send their clicks to onClick, which maps
	 * them to setMenuDetails 1 to 4.
	 */
	void createMainWindow() {

		mainWindowView = inflater.inflate(R.layout.tab_window, null);

		linlayDetails = (LinearLayout) mainWindowView
				.findViewById(R.id.xlinlayDetails);
		linlayHomeTab = (LinearLayout) mainWindowView
				.findViewById(R.id.xlinlayHome);
		linlaySettingTab = (LinearLayout) mainWindowView
				.findViewById(R.id.xlinlaySettings);
		linlayStatsTab = (LinearLayout) mainWindowView
				.findViewById(R.id.xlinlayStats);
		linlayFolderTab = (LinearLayout) mainWindowView
				.findViewById(R.id.xlinlayFolders);

		imgHome = (ImageView) mainWindowView.findViewById(R.id.ximgvwHome);
		imgSettings = (ImageView) mainWindowView
				.findViewById(R.id.ximgvwSettings);
		imgStats = (ImageView) mainWindowView.findViewById(R.id.ximgvwStats);
		imgFolders = (ImageView) mainWindowView.findViewById(R.id.ximgvwFolder);

		linlayHomeTab.setOnClickListener(this);
		linlaySettingTab.setOnClickListener(this);
		linlayStatsTab.setOnClickListener(this);
		linlayFolderTab.setOnClickListener(this);
	}

	void createSettingsView() {
		vwSettings = inflater.inflate(R.layout.settings_details, null);
		btnMinimise = (ImageView) vwSettings.findViewById(R.id.xbtn_minimise);
		chkAutostart = (CheckBox) vwSettings
				.findViewById(R.id.setting_chk_autostart);
		chkCellular = (CheckBox) vwSettings
				.findViewById(R.id.setting_chk_overcellular);
		chkBackgroundDownload = (CheckBox) vwSettings.findViewById(R.id.setting_chk_background);

		// The checkboxes take their stored values before any listener is attached, so this neither
		// writes to the database nor shows toasts.
		if (bAutoStart) {
			chkAutostart.setChecked(true);
		} else {
			chkAutostart.setChecked(false);
		}

		if (bDownloadCellular) {
			chkCellular.setChecked(true);
		} else {
			chkCellular.setChecked(false);
		}

		if (bBackgroudDownload) {
			chkBackgroundDownload.setChecked(true);
		} else {
			chkBackgroundDownload.setChecked(false);
		}

		chkAutostart
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							mdatabaseHelper.updateAutoStartStatus("true");
							Toast.makeText(context, "AutoStart enabled",
									Toast.LENGTH_SHORT).show();
							bAutoStart = true;
						} else {
							mdatabaseHelper.updateAutoStartStatus("false");
							Toast.makeText(context, "AutoStart disabled",
									Toast.LENGTH_SHORT).show();
							bAutoStart = false;
						}
					}
				});

		// A cellular change takes effect at once while on network type 0: enabling resumes all
		// downloads and disabling pauses them.
		chkCellular
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mdatabaseHelper
									.UpdateDownloadCellularStatus("true");
							Toast.makeText(context,
									"Download on cellular network enabled",
									Toast.LENGTH_SHORT).show();
							bDownloadCellular = true;
							if (networkType == 0 && bDownloadCellular) {
								resumeAllDownload();
							}
						} else {
							mdatabaseHelper
									.UpdateDownloadCellularStatus("false");
							Toast.makeText(context,
									"Download on cellular network disabled",
									Toast.LENGTH_SHORT).show();
							bDownloadCellular = false;
							if (networkType == 0) {
								pauseAllDownload();
							}

						}
					}
				});
		
		// The flag is only stored here; handlAllBackgroundDownload reads it and pauses everything
		// when it is off.
		chkBackgroundDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					mdatabaseHelper.UpdateBackgroundDownloadStatus("true");
					Toast.makeText(context, "Background download enabled", Toast.LENGTH_SHORT).show();
					bBackgroudDownload = true;
				}
				else {
					mdatabaseHelper.UpdateBackgroundDownloadStatus("false");
					Toast.makeText(context, "Background download disabled", Toast.LENGTH_SHORT).show();
					bBackgroudDownload = false;
				}
			}
		});

		btnMinimise.setOnClickListener(this);
	}

	/**
	 * These labels are written by calculateSpeed, createDownloadingView and
	 * removeFromDownloadList, so vwStats must exist before any of those run.
	 */
	void createStatsView() {
		vwStats = inflater.inflate(R.layout.stats_details, null);
		btnMinimise = (ImageView) vwStats.findViewById(R.id.xbtn_minimise);

		txtCurrentDownloads = (TextView) vwStats
				.findViewById(R.id.netstats_txt_current);
		txtTotalDownloads = (TextView) vwStats
				.findViewById(R.id.netstats_txt_totaldownload);
		txtSpeed = (TextView) vwStats.findViewById(R.id.netstats_txt_currentspeed);
		txtMaximumSpeed = (TextView) vwStats
				.findViewById(R.id.netstats_txt_speedvalue);

		btnMinimise.setOnClickListener(this);
	}

	/**
	 * Records whether the popup was showing before dismissing it.
	 */
	public void dismissDialog() {

		if (downloadView != null) {

			isDialogVisible = downloadView.isShowing();

			downloadView.dismiss();
			downloadView = null;
		}

	}

	/**
	 * showAverageSpeed and showMaximumSpeed write the size without the "/s" suffix that
	 * calculateSpeed adds.
	 */
	void showAverageSpeed(double average_speed) {
		txtSpeed.setText("" + showFileSize((long) average_speed));
	}

	void showMaximumSpeed() {
		txtMaximumSpeed.setText("" + showFileSize((long) maxSpeed));
	}

	/**
	 * Like showDownloadWindow, but anchored to the indicator and built with the DownloadView
	 * constructor that takes no context.
	 */
	public void showDialog() {
		if (downloadView != null) {
			downloadView.dismiss();
			downloadView = null;
		}

		downloadView = new DownloadView(circularProgressBar, mainWindowView,
				iSelectedIndex);
		downloadView.showLikePopDownMenu();
		rellayPickerLayout.setVisibility(View.GONE);
	}

	/**
	 * Dismisses the popup but keeps the reference, so updateProgressMainDownloadProgress checks
	 * isShowing instead of null.
	 */
	public static void showMainView() {
		if (downloadView != null) {
			downloadView.dismiss();
		}
		rellayPickerLayout.setVisibility(View.VISIBLE);
	}

	public Downloader getDownload(int index) {
		return mDownloadList.get(index);
	}

	/**
	 * Returns the live list rather than a copy; changes made by the caller affect the manager
	 * directly.
	 */
	public ArrayList<Downloader> getDownloadList() {
		return mDownloadList;
	}

	/**
	 * Creates the database helper if none exists yet, then reads the recorded path for the URL.
	 */
	public String getFilePath(String url) {
		if (mdatabaseHelper == null) {
			mdatabaseHelper = new DatabaseHelper(context);
		}
		return mdatabaseHelper.getSdCardPath(url);
	}

	/**
	 * Stores full and reduced screen sizes in DMConstants; iDeviceWidth and iDeviceHeight feed the
	 * drag snap checks. Example: a 480 x 800 display gives a modified height of 800 - 360 = 440
	 * and a modified width of 480 - 105.6, truncated to 374.
	 */
	void getScreenDimenstion() {

		try {
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			DMConstants.iDeviceHeight = display.getHeight();
			DMConstants.iModifiedDeviceHeight = (int) (display.getHeight() - (display
					.getHeight() * .45));
			DMConstants.iDeviceWidth = display.getWidth();
			DMConstants.iModifiedDeviceWidth = (int) (display.getWidth() - (display
					.getWidth() * .22));

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * The tab and pause/resume checks form one chain; the minimise check runs separately and
	 * matches by id, because btnMinimise holds only the last button created.
	 */
	@Override
	public void onClick(View v) {

		if (v == linlayHomeTab) {
			setMenuDetails(1);
		} else if (v == linlaySettingTab) {
			setMenuDetails(2);
		} else if (v == linlayStatsTab) {
			setMenuDetails(3);
		} else if (v == linlayFolderTab) {
			setMenuDetails(4);
		} else if (v == btnPauseResume) {
			
			// stat 0 means the downloads are running, so a click pauses them; any other value
			// resumes.
			if (stat == 0) {
				pauseAllDownload();
			} else {
				resumeAllDownload();
			}
		} else if (v == linlayClearAll) {

			if (arrCompletedDownloads != null) {

				Iterator<DownloadInfo> iterator = arrCompletedDownloads
						.iterator();
				while (iterator.hasNext()) {
					DownloadInfo object = iterator.next();
					String url = object.Url;

					mdatabaseHelper.updateDownloadingStatus(
							Downloader.tblShowInDownloadList, "0", url);
				}

				if (arrCompletedDownloads != null) {
					arrCompletedDownloads.clear();
				}
				arrCompletedDownloads = mdatabaseHelper
						.getAllDownloadsToShowInList();
				arrAdapter = new DownloadCompleteListAdapter(context,
						arrCompletedDownloads);
				DownloadFiles.setAdapter(arrAdapter);
				arrAdapter.notifyDataSetChanged();
			}

		} else if (v == txtvwClearAll) {
			showClearDownloadLogConfirmationDialog();
		}
		if (v.getId() == R.id.xbtn_minimise) {
			showMainView();
		}
	}

	/**
	 * Asks before clearing; only the Yes button calls clearDownloadLog.
	 */
	@SuppressLint("NewApi")
	void showClearDownloadLogConfirmationDialog() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					clearDownloadLog();
					break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.app_name));
		builder.setMessage("Clear download log?.")
				.setPositiveButton("Yes", dialogClickListener)
				.setNegativeButton("No", dialogClickListener).show();
	}

	/**
	 * A size change in any downloader recomputes the overall percentage.
	 */
	@Override
	public void onDownloadingFileSizeChanged(Downloader downloader) {

		updateProgressMainDownloadProgress();

	}

	@Override
	public void onDownloadingStarted(Downloader downloader) {

	}

	/**
	 * Like showFileSize but without the unit: 1536 gives "1.5", and zero or a negative size gives
	 * "0".
	 */
	public static String showFileSizeExt(long size) {
		if (size <= 0)
			return "0";
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size
				/ Math.pow(1024, digitGroups));
	}

	/**
	 * Picks the unit as the integer part of log base 1024 of the size. For 1536 that log is about
	 * 1.06, so group 1 and 1536 / 1024 = "1.5 KB"; 500 gives group 0 and "500 B". Zero or a
	 * negative size gives "0 KB".
	 */
	public static String showFileSize(long size) {
		if (size <= 0)
			return "0 KB";
		String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size
				/ Math.pow(1024, digitGroups))
				+ " " + units[digitGroups];
	}

	/**
	 * Maps the database status: "0" is IN_PROGRESS; "1" is COMPLETE only while the recorded file
	 * exists; "", "1" without the file, and any other value give INCOMPLETE.
	 */
	public Status getStatus(String url) {
		Status status;
		if (mdatabaseHelper == null) {

			mdatabaseHelper = new DatabaseHelper(context);
		}

		String dbstatus = mdatabaseHelper.getStatus(url);

		if (dbstatus.equalsIgnoreCase("")) {
			status = Status.INCOMPLETE;
		} else if (dbstatus.equalsIgnoreCase("0")) {
			status = Status.IN_PROGRESS;
		} else if (dbstatus.equalsIgnoreCase("1")) {
			String sdcardPath = mdatabaseHelper.getSdCardPath(url);
			File mFile = new File(sdcardPath);
			if (mFile.exists()) {
				status = Status.COMPLETE;
			} else {
				status = Status.INCOMPLETE;
			}
		} else {
			status = Status.INCOMPLETE;
		}
		return status;
	}

	/**
	 * Toggles the floating container and keeps isPickershowing in step with it.
	 */
	public void handleProgressBarView() {
		if (isPickershowing) {
			isPickershowing = false;
			rellayPickerLayout.setVisibility(View.GONE);
		} else {
			isPickershowing = true;
			rellayPickerLayout.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Pauses every download when the background-download setting is off; otherwise leaves them
	 * running.
	 */
	public void handlAllBackgroundDownload() {
		if(!bBackgroudDownload){
			pauseAllDownload();
		}
	}

	/**
	 * COMPLETE and CANCELLED both drop the downloader, recompute the percentage and notify
	 * statusListener; PAUSED, DOWNLOADING and ERROR only refresh the pause/resume button.
	 */
	@Override
	public void onDownloadingStatusChanged(DownloadStatus status,
			Downloader downloader) {

		if (status == DownloadStatus.CANCELLED) {

			removeFromDownloadList(downloader);
			updateProgressMainDownloadProgress();
			if (statusListener != null) {
				statusListener.onStatusChanged(status, downloader.getUrl(),
						downloader.getdownlodFilepath());
			}

		} else if (status == DownloadStatus.COMPLETE) {
			removeFromDownloadList(downloader);
			updateProgressMainDownloadProgress();
			if (statusListener != null) {
				statusListener.onStatusChanged(status, downloader.getUrl(),
						downloader.getdownlodFilepath());
			}
		}

		if (status == DownloadStatus.PAUSED
				|| status == DownloadStatus.DOWNLOADING
				|| status == DownloadStatus.ERROR) {
			updatePauseAllResumeAllStatus();
		}

	}

	/**
	 * Starts the one-second speed loop on the first speed change; isTriggred blocks further starts
	 * until the loop ends.
	 */
	@Override
	public void onDownloadSpeedChanged() {
		if (!isTriggred) {
			SpeedHandler.postDelayed(sendUpdatesToUI, 1 * 1000);
			isTriggred = true;
		}
	}

	/**
	 * Pauses every downloader and sets stat to 1; with an empty list it returns before touching
	 * stat or the icon.
	 */
	public void pauseAllDownload() {

		if (mDownloadList == null || mDownloadList.isEmpty())
			return;

		for (Downloader downloader : mDownloadList) {
			downloader.pause();
			stat = 1;
		}

		btnPauseResume.setImageResource(R.drawable.resume_icon);
	}

	public void registerReceivers() {
		reciNetworkMonitor = new NetworkMonitor();
		sdCardMoniter = new SDCardMoniter();

		// Every call registers new receiver objects, so it must be paired with
		// unregisterReceivers. Android throws when a receiver is not registered, which the catch
		// there absorbs. Both use the application context, which stays the same when getInstance
		// swaps in another activity.
		context.getApplicationContext().registerReceiver(reciNetworkMonitor, new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE"));
		IntentFilter sdCardIntentFilter = new IntentFilter();
		sdCardIntentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		sdCardIntentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		sdCardIntentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		sdCardIntentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		// Media broadcasts carry a file: URI, so the filter needs this scheme to match them.
		sdCardIntentFilter.addDataScheme("file");
		context.getApplicationContext().registerReceiver(sdCardMoniter, sdCardIntentFilter);

	}

	/**
	 * Removes the entry from mDownloadList only; its row, its mHashMap entry and the counters stay
	 * as they are.
	 */
	public void removeDownload(int index) {
		mDownloadList.remove(index);
	}

	/**
	 * Removes the row at the same index on the handler thread; -1 and indexes past the last child
	 * are ignored.
	 */
	void removeFromDownloadList(final int position) {
		handler.post(new Runnable() {
			@Override
			public void run() {

				if (position >= 0 && linlayScrollView != null) {
					if (linlayScrollView.getChildCount() > position) {
						linlayScrollView.removeViewAt(position);
					}
				}

			}
		});
	}

	/**
	 * Acts only on URLs in mHashMap. The index is read before the downloader leaves mDownloadList,
	 * so it still matches the row's position; a downloader missing from the list gives -1, and no
	 * row is removed.
	 */
	public void removeFromDownloadList(Downloader downloader) {

		if (mHashMap.containsKey(downloader.getUrl())) {
			int index;
			if (mDownloadList.contains(downloader)) {
				index = mDownloadList.indexOf(downloader);

			} else {
				index = -1;
			}
			removeFromDownloadList(index);
			mDownloadList.remove(downloader);
			mHashMap.remove(downloader.getUrl());

			txtCurrentDownloads.setText("" + mDownloadList.size());
			txtTotalDownloads.setText("" + TotalDownloadsNumber);
		}

	}

	public void unregisterReceivers() {
		try {
			context.getApplicationContext().unregisterReceiver(reciNetworkMonitor);
			context.getApplicationContext().unregisterReceiver(sdCardMoniter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posted to the handler. Counts entries that are paused or in error, and entries downloading:
	 * if all are paused or failed it shows resume and sets stat 1; if all are downloading it shows
	 * pause and sets stat 0. A mix, such as two paused and one downloading, leaves both unchanged.
	 * With an empty list both counts equal the size of zero, so it ends on pause with stat 0.
	 */
	void updatePauseAllResumeAllStatus() {
		handler.post(new Runnable() {

			@Override
			public void run() {

				int pausedCount = 0;
				int downloadingCount = 0;

				for (int i = 0; i < mDownloadList.size(); i++) {
					if (mDownloadList.get(i).getStatus() == DownloadStatus.PAUSED
							|| mDownloadList.get(i).getStatus() == DownloadStatus.ERROR) {
						pausedCount++;
					} else if (mDownloadList.get(i).getStatus() == DownloadStatus.DOWNLOADING) {
						downloadingCount++;

					}
				}
				if (pausedCount == mDownloadList.size()) {
					btnPauseResume.setImageResource(R.drawable.resume_icon);
					stat = 1;

				}

				if (downloadingCount == mDownloadList.size()) {
					btnPauseResume.setImageResource(R.drawable.pause_icon);
					stat = 0;
				}
			}
		});
	}

	/**
	 * Example: "Videos" becomes ".Videos".
	 */
	public void setDownloadFolder(String downloadFolder) {
		DEFAULT_FOLDER = "." + downloadFolder;
	}

	public void setStatusListener(StatusListener listener) {
		statusListener = listener;
	}

	/**
	 * Tabs 1 to 4 are home, settings, stats and folder; only the chosen tab's icon gets its
	 * highlighted image. Any other value changes nothing.
	 */
	void setMenuDetails(int tab) {
		switch (tab) {
		case 1:
			imgHome.setImageResource(R.drawable.home_blue_hover);
			imgSettings.setImageResource(R.drawable.settings);
			imgStats.setImageResource(R.drawable.stats);
			imgFolders.setImageResource(R.drawable.folder);
			linlayDetails.removeAllViews();
			linlayDetails.addView(vwHome);
			break;
		case 2:
			imgHome.setImageResource(R.drawable.home);
			imgSettings.setImageResource(R.drawable.setting_blue_hover);
			imgStats.setImageResource(R.drawable.stats);
			imgFolders.setImageResource(R.drawable.folder);
			linlayDetails.removeAllViews();
			linlayDetails.addView(vwSettings);
			break;
		case 3:
			imgHome.setImageResource(R.drawable.home);
			imgSettings.setImageResource(R.drawable.settings);
			imgStats.setImageResource(R.drawable.stats_blue_hover);
			imgFolders.setImageResource(R.drawable.folder);
			linlayDetails.removeAllViews();
			linlayDetails.addView(vwStats);
			break;
		case 4:
			imgHome.setImageResource(R.drawable.home);
			imgSettings.setImageResource(R.drawable.settings);
			imgStats.setImageResource(R.drawable.stats);
			imgFolders.setImageResource(R.drawable.folder_blue_hover);
			linlayDetails.removeAllViews();
			// The folder view is rebuilt before it is added, so it shows the current database
			// rows.
			createFolderView();
			linlayDetails.addView(vwFolder);

			break;
		}
	}

	/**
	 * Builds every tab view once; the home, settings and stats views are reused when tabs switch.
	 */
	void setupViews()
	{
		createMainWindow();
		createHomeView();
		createSettingsView();
		createStatsView();
		createFolderView();

	}

	public static void updateAllList() {
	}

	/**
	 * Posts a redraw of the count and percentage; a negative percentage shows as 0.
	 */
	synchronized void showProgress() {
		handler.post(new Runnable() {
			@Override
			public void run() {

				circularProgressBar.setText("" + mDownloadList.size());

				if (currentProgress >= 0) {
					circularProgressBar.setProgress((int) currentProgress);

				} else {
					circularProgressBar.setProgress(0);
				}

			}
		});
	}

	/**
	 * Recreates Downloaders for unfinished database entries that are not yet known, then refreshes
	 * the indicator.
	 */
	public void showUncompleteDownloadStatus() {
		UnCompletedDownloadItemlist = mdatabaseHelper
				.getAllUncompleteDownloadingList();

		for (String url : UnCompletedDownloadItemlist) {
			// A URL in mHashMap already has its downloader and row in mDownloadList, which keep
			// running. false for addToHashMap leaves mHashMap unchanged for these URLs, and false
			// for isNewDownload means the resume path runs for each entry.
			if (!mHashMap.containsKey(url))
				createDownloadingView(url, false, false);
		}

		circularProgressBar.setText("" + mDownloadList.size());

		showProgress();

	}

	/**
	 * Restores one unfinished URL: builds its row and empty view, then starts it with "0" on type
	 * 1 when autostart is on, or on type 0 when cellular is on. With no connection it shows the
	 * refresh view; in the remaining cases it waits. The URL is not added to mHashMap here.
	 */
	private void showunCompleteDownloadVIew(String str) {

		final Downloader downloader = new Downloader(context, str);

		addToDownloadList(downloader.getView());
		mDownloadList.add(downloader);
		downloader.addEmptyDownloadView();
		downloader.setDownloadStatusListener(this);

		if (networkType == 1) {
			if (mdatabaseHelper.getAutoStartStatus().equalsIgnoreCase("true")) {
				downloader.startDownload("0");
			}
		} else if (networkType == 0) {
			if (mdatabaseHelper.getDownloadCellularStatus().equalsIgnoreCase(
					"true")) {
				downloader.startDownload("0");
			}
		} else {
			downloader.showRefreshView();
		}



		handler.post(new Runnable() {
			@Override
			public void run() {
				txtCurrentDownloads.setText("" + mDownloadList.size());
				txtTotalDownloads.setText("" + TotalDownloadsNumber);
				btnPauseResume.setVisibility(View.VISIBLE);
				showProgress();


			}
		});

		updatePauseAllResumeAllStatus();

	}

	/**
	 * Sums total and downloaded bytes over mDownloadList and sets the percentage. Example: 30 of
	 * 100 and 20 of 100 bytes give 50 / 200 = 25. If either sum is zero the previous percentage is
	 * kept. A non-empty list shows the container unless the popup is open; an empty one resets
	 * everything. The finally block posts one more redraw whatever the outcome.
	 */
	synchronized void updateProgressMainDownloadProgress() {
		try {
			TotalSizeToDownoload = 0;
			CurrentDownloadedSize = 0;

			for (int i = 0; i < mDownloadList.size(); i++) {
				TotalSizeToDownoload += mDownloadList.get(i).getTotalFileSize();
				CurrentDownloadedSize += mDownloadList.get(i)
						.getDownloadedSize();
			}

			if (CurrentDownloadedSize == 0 || TotalSizeToDownoload == 0) {

			} else {
				currentProgress = (int) (((float) CurrentDownloadedSize / (float) TotalSizeToDownoload) * 100);
			}



				if (mDownloadList.size() > 0) {
					if (downloadView != null) {
						if (!downloadView.isShowing()) {
							rellayPickerLayout.setVisibility(View.VISIBLE);

						}
					} else {
						rellayPickerLayout.setVisibility(View.VISIBLE);
					}

					showProgress();

				} else {
					resetProgress();
				}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			showProgress();
		}
	}

	/**
	 * Zeroes the totals and, on the handler thread, hides the button and container, stops the
	 * speed loop and clears isTriggred, so the next speed change can start the loop again.
	 */
	void resetProgress() {
		currentProgress = 0;
		TotalSizeToDownoload = 0;
		CurrentDownloadedSize = 0;
		handler.post(new Runnable() {

			@Override
			public void run() {
				btnPauseResume.setVisibility(View.GONE);
				DownloadCount = 0;

				SpeedHandler.removeCallbacks(sendUpdatesToUI);
				circularProgressBar.setProgress(0);
				circularProgressBar.setText("" + mDownloadList.size());
				txtSpeed.setText("0 KB/s");
				isTriggred = false;
				rellayPickerLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Shows the average speed per download and tracks the fastest single downloader in maxSpeed,
	 * whereas calculateSpeed tracks the highest total.
	 */
	private void updateSpeed() {
		double totalSpeed = 0;
		for (Downloader downloader : mDownloadList) {
			totalSpeed += downloader.getDownloadSpeed();
			if (downloader.getDownloadSpeed() > maxSpeed) {
				maxSpeed = downloader.getDownloadSpeed();
			}
		}
		if (totalSpeed != 0 && !mDownloadList.isEmpty()) {
			showAverageSpeed(totalSpeed / mDownloadList.size());
			showMaximumSpeed();
		} else {
			showAverageSpeed(0);
		}
	}

	// Only plain http URLs with a non-trivial path are accepted
	@SuppressLint("DefaultLocale")
	private URL verifyUrl(String url) {
		if (!url.toLowerCase().startsWith("http://"))
			return null;

		URL verifiedUrl = null;
		try {
			verifiedUrl = new URL(url);
		} catch (Exception e) {
			return null;
		}

		if (verifiedUrl.getFile().length() < 2)
			return null;
		return verifiedUrl;
	}

}
