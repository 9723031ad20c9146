package com.brabelor.downloadmanager.android;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brabelor.downloadmanager.android.DownloadManager.DownloadManagerStatus;
import com.brabelor.downloadmanager.android.DownloadManager.Status;
import com.brabelor.downloadmanager.android.DownloadManager.StatusListener;
import com.brabelor.downloadmanager.android.Downloader.DownloadStatus;

/**
 * Base activity that wraps each subclass layout inside a dashboard layout with a draggable
 * progress view, and forwards status callbacks from the download manager to
 * onDownloadStatusChanged.
 */
public abstract class DownloadActivity extends Activity implements
		StatusListener {
	DownloadManager downloadManager;
	boolean bDialogStatus;
	GestureDetector mDetector;
	/**
	 * Static, so the first dashboard built is shared by every DownloadActivity. resetView clears
	 * it, which makes the next updateContentView take the first-build branch again.
	 */
	static ViewGroup previousView = null;

	public static void resetView() {
		previousView = null;
	}

	/**
	 * Inflates iLayoutId into MainLayoutParentView of dynamic_layout_design and makes that the
	 * content view. Both branches do the same work, but only the first records previousView, so
	 * later calls leave it pointing at the first dashboard. Exceptions are printed and swallowed,
	 * leaving the plain layout that super.setContentView already set.
	 */
	private void updateContentView(int iLayoutId) {
		try {
			// All dashboard components are added to mainDashboardView.
			ViewGroup mainDashboardView = null, mainProgressbarView = null;
			// First time the dashboard is built
			if (previousView == null) {

				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Main activity layout
				ViewGroup mainContentView = (ViewGroup) layoutInflater.inflate(
						iLayoutId, null);

				// Initialize the dashboard layout

				mainDashboardView = (ViewGroup) layoutInflater
						.inflate(R.layout.dynamic_layout_design, null);
				LinearLayout linearLayoutMainContentView = (LinearLayout) mainDashboardView
						.findViewById(R.id.MainLayoutParentView);
				// The content was inflated with a null parent so it can be attached here.
				linearLayoutMainContentView.addView(mainContentView);
				// Get the draggable progress view
				mainProgressbarView = (ViewGroup) mainDashboardView
						.findViewById(R.id.DragableParentView);
				// SetView
				setContentView(mainDashboardView);
				// UpdateView later checks that a dashboard has been built.
				previousView = mainDashboardView;

				mDetector = new GestureDetector(this,
						new CcustomGestureListener(this));
				// Set the progress view
				DownloadManager.setMainProgressView(mainProgressbarView);

				// bDialogStatus comes from the "dialog" key saved in onSaveInstanceState, so an
				// open dialog is shown again after the activity is recreated.
				if (bDialogStatus && null != downloadManager) {
					downloadManager.showDialog();
				}

			} else {
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Main activity layout
				ViewGroup mainContentView = (ViewGroup) layoutInflater.inflate(
						iLayoutId, null);

				// Initialize the dashboard layout
				mainDashboardView = (ViewGroup) layoutInflater
						.inflate(R.layout.dynamic_layout_design, null);
				LinearLayout linearLayoutMainContentView = (LinearLayout) mainDashboardView
						.findViewById(R.id.MainLayoutParentView);
				linearLayoutMainContentView.addView(mainContentView);
				// Get the draggable progress view
				mainProgressbarView = (ViewGroup) mainDashboardView
						.findViewById(R.id.DragableParentView);
				// Set view
				setContentView(mainDashboardView);

				// Touch custom listener
				mDetector = new GestureDetector(this,
						new CcustomGestureListener(this));
				// Set progressview to main progress view
				DownloadManager.setMainProgressView(mainProgressbarView);

				if (bDialogStatus && null != downloadManager) {
					downloadManager.showDialog();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Re-attaches the progress view of this activity's dashboard layout.
	 */
	public void UpdateView() {
		// Does nothing until updateContentView has stored a dashboard.
		if (null != previousView) {
			ViewGroup mainProgressView = (ViewGroup) findViewById(R.id.DragableParentView);
			mDetector = new GestureDetector(this,
					new CcustomGestureListener(this));
			DownloadManager.setMainProgressView(mainProgressView);
			if (bDialogStatus && null != downloadManager) {
				downloadManager.showDialog();
			}
		}
	}

	/**
	 * Gets the shared manager lazily. getStatus and setDefulatDownloadFolder use the same pattern.
	 */
	public DownloadManagerStatus addToDownloadManager(String url) {
		if (downloadManager == null)
			downloadManager = DownloadManager.getInstance(this);
		return downloadManager.addToDownloadManagerList(url);
	}

	/**
	 * mDetector is only assigned when a dashboard is set up; until then touches go straight to the
	 * views.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Events the detector reports as handled never reach the view hierarchy. Because
		// CcustomGestureListener returns true from onScroll and onFling, that covers scroll
		// events; down and up events reach the views, so taps still click.
		if (mDetector == null || !mDetector.onTouchEvent(ev)) {
			return super.dispatchTouchEvent(ev);
		} else {
			return true;
		}

	}

	/**
	 * Always re-fetches the instance, unlike the lazy getters.
	 */
	public DownloadManager getDownloadManager() {
		downloadManager = DownloadManager.getInstance(this);
		return downloadManager;
	}

	public Status getStatus(String url) {

		if (downloadManager == null)
			downloadManager = DownloadManager.getInstance(this);
		return downloadManager.getStatus(url);

	}

	// Action on orientation change
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			// Landscape mode
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

			// Portrait mode
		}
		// Dismisses the dialog, re-reads the screen size, then shows it again so it is laid out
		// for the new orientation. The size must be read before showDialog.
		if (null != downloadManager)
			if (DownloadManager.isDialogVisible) {
				downloadManager.dismissDialog();
				downloadManager.getScreenDimenstion();
				downloadManager.showDialog();

			}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// Written under the same key by onSaveInstanceState.
			bDialogStatus = savedInstanceState.getBoolean("dialog");
		}
	}

	public abstract void onDownloadStatusChanged(DownloadStatus status,
			String url, String strFilePath);

	@Override
	protected void onPause() {
		// Hands downloads to background handling before the receivers are unregistered. onStop
		// repeats both calls, so they run twice across a pause and stop.
		if (null != downloadManager) {
			downloadManager.handlAllBackgroundDownload();
		}
		if (null != downloadManager) {
			downloadManager.unregisterReceivers();
		}
		super.onPause();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// onStart runs before this, so downloadManager is normally set when the dialog is reshown.
		if (savedInstanceState.getBoolean("dialog")) {
			if (null != downloadManager)
				downloadManager.showDialog();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause unregisters the receivers, and a pause without a stop comes back here, not to
		// onStart. They are unregistered in onPause and onStop.
		downloadManager.registerReceivers();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		// Persists the static visibility flag, which onCreate and onRestoreInstanceState read
		// back.
		outState.putBoolean("dialog", DownloadManager.isDialogVisible);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registers this activity as the status listener on every start. The receivers are
		// registered in onResume.
		downloadManager = DownloadManager.getInstance(this);
		downloadManager.setStatusListener(this);
	}

	@Override
	public void onStatusChanged(DownloadStatus status, String url,
			String strFilePath) {

		onDownloadStatusChanged(status, url, strFilePath);

	}

	@Override
	public void onStop() {
		super.onStop();
		if (null != downloadManager) {
			downloadManager.handlAllBackgroundDownload();
		}
		if (null != downloadManager) {
			downloadManager.unregisterReceivers();
		}
	}

	/*
	 * Custom content view for main activity,It will add dashboard layout on
	 * your current layout.
	 */
	@Override
	public void setContentView(int layoutResID) {
		// super runs first so a layout exists even if updateContentView fails. The layout is then
		// replaced by the dashboard, which inflates layoutResID a second time.
		super.setContentView(layoutResID);
		updateContentView(layoutResID);

	}

	public void setDefulatDownloadFolder(String strPath) {
		if (downloadManager == null)
			downloadManager = DownloadManager.getInstance(this);
		downloadManager.setDownloadFolder(strPath);
	}

	public void setPositionOnScreen(int iXPosition, int iYPosition) {
		DownloadManager.setPositionOnScreen(iXPosition, iYPosition);

	}

	/*
	 * Custom gesture listener
	 */
	@SuppressWarnings("unused")
	class CcustomGestureListener extends SimpleOnGestureListener {
		Activity activity;

		CcustomGestureListener(Activity in_activity) {
			this.activity = in_activity;
		}

		@Override
		public boolean onDown(MotionEvent event) {
			// The detector sees every event here whatever onDown returns, so the press goes on to
			// the views.
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			// Flings are consumed with no action.
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			// Position is measured from the right and bottom edges. For example, with a device
			// width of 720 and a finger at x=100, x becomes 620.
			DownloadManager.setPositionOnScreen(
					(int) (DMConstants.iDeviceWidth - e2.getX()),
					(int) (DMConstants.iDeviceHeight - e2.getY()));
			return true;
		}

	}
}
