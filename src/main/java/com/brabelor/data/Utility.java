/*
 * Wraps device checks and UI feedback for an activity: network state, SD card mount and space,
 * alert and progress dialogs, and toasts. Context, connection type, application name and the
 * progress dialog are static, so each new instance overwrites them for every other instance.
 * Dialog methods first dismiss any showing progress dialog, then show only while
 * Constant.isActivityisRunning is set.
 */
package com.brabelor.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class Utility implements View.OnClickListener {

	public static String Type;

	public static String ApplicationName;

	static Context context;

	static AlertDialog alertDialog;

	ImageView imgvwMessage, imgvwTwitter, imgvwFacebook, imgvwEmail;

	public static Boolean bAboutUsFlag = false;

	public static ProgressDialog progressDialog;

	Dialog Sharedialog;

	TextView txtvw_contact, txtvw_fb, txtvw_twitter, txtvw_email;

	public boolean isconnected;

	Activity mActivity;

	/**
	 * context must be assigned before isInternetConnected runs, because that check reads it to
	 * refresh Type and isconnected.
	 */
	public Utility(Activity activity) {
		mActivity = activity;

		context = activity;
		isInternetConnected();
		progressDialog = new ProgressDialog(context);
		Sharedialog = new Dialog(context, R.style.MyDialogTheme);

		ApplicationName = context.getResources().getString( R.string.app_name);
	}

	// To check for free space in SD card.
	public static boolean isFreeSpaceAvailableOnSDCard() {
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
					.getPath());
			// Casting to long before multiplying keeps the product from overflowing int; e.g.
			// 2,000,000 blocks of 4096 bytes is 8,192,000,000 bytes. Dividing by 1048576 truncates
			// to whole megabytes, so 5.9 MB passes as 5 and 4.9 MB fails as 4.
			long sdAvailSize = (long) stat.getAvailableBlocks()
					* stat.getBlockSize();
			// At least 5 MB must be free
			return (sdAvailSize / 1048576L) >= 5L;
		} catch (Exception ex) {
			// Any failure reading the storage stats is reported as not enough space.
			return false;
		}
	}

	// To check if device has SD Card.
	public static boolean isSdPresent() {
		return Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	// To hide progress dialog.
	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	// This methods check the connection type
	public boolean isInternetConnected() {
		// Type takes the active network's type name, such as "WIFI", which ParserHelper's
		// checkServerStatus compares to pick its shorter timeouts.
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm.getActiveNetworkInfo() == null) {
				isconnected = false;
				Type = "Unavailable";
			} else if (cm.getActiveNetworkInfo().isConnected()) {
				isconnected = true;
				Type = cm.getActiveNetworkInfo().getTypeName();
			} else {
				isconnected = false;
				Type = "Unknown Internert Error";
			}
		} catch (Exception ex) {
			if (ex != null)
				ex.printStackTrace();
		}
		// After an exception both fields keep their earlier values, so this returns the last known
		// state, false on a new instance.
		return isconnected;
	}

	@Override
	public void onClick(View v) {

	}

	// To show dialog.
	public void showDialog(String dialogMessage) {
		hideProgressDialog();
		alertDialog = new AlertDialog.Builder(mActivity).create();
		alertDialog.setTitle(Constant.ApplicationName);
		alertDialog.setMessage(dialogMessage);
		alertDialog.setCancelable(false);

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The dialog is still built when the activity is not running; it is just never shown.
		if (Constant.isActivityisRunning)
			alertDialog.show();
	}

	// To show dialog.
	public void showDialog(String dialogTitle, String dialogMessage) {
		hideProgressDialog();
		alertDialog = new AlertDialog.Builder(mActivity).create();
		alertDialog.setTitle(dialogTitle);
		alertDialog.setMessage(dialogMessage);
		alertDialog.setCancelable(false);

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		if (Constant.isActivityisRunning)
			alertDialog.show();
	}

	public void showProgressDialog(String dialogMessage) {
		hideProgressDialog();
		// The old dialog is dismissed before this new one replaces the static field, so
		// hideProgressDialog acts on the newest.
		progressDialog = new ProgressDialog(mActivity);
		progressDialog.setMessage(dialogMessage);
		if (Constant.isActivityisRunning)
			progressDialog.show();
	}

	public void showProgressDialog(String dialogTitle, String dialogMessage) {
		hideProgressDialog();
		progressDialog = new ProgressDialog(mActivity);
		progressDialog.setTitle(dialogTitle);
		progressDialog.setMessage(dialogMessage);

		if (Constant.isActivityisRunning)
			progressDialog.show();
	}

	public void showToast(final String Message) {
		// Posting to the UI thread lets callers on background threads use this.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
