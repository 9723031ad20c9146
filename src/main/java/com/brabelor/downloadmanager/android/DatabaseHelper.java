/*
 * Keeps the download manager's rows in a SQLite file and hands them out as DownloadInfo objects or
 * URL arrays, next to a one-row Settings table. Single values are read through getValue and whole
 * rows through getDownloads, while writes go straight to the writable database.
 * insertUpdateSongDownloadInfo is the path that creates rows; updateDownloadingStatus and
 * DeleteDownloadEntry change or drop them by URL.
 */
package com.brabelor.downloadmanager.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The download manager's own database: one row per download, and the three settings stored as
 * "true" or "false". Status is "0" while a download is unfinished and "1" once it is done.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		// Version 1; onCreate runs the first time the database is opened while the file does not
		// exist yet.
		super(context, "DownloadManager.sqlite", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Downloads (Url TEXT PRIMARY KEY, FileName TEXT, TotalSize TEXT, DownloadedSize TEXT, "
				+ "Status TEXT, DateTime TEXT, SDCardPath TEXT, ShowInDownloadList TEXT)");
		db.execSQL("CREATE TABLE Settings (AutoStart TEXT, DownloadCellular TEXT, BackgroundDownload TEXT)");
		// Seeds the single Settings row: AutoStart on, cellular downloads off, background
		// downloads on; the setting reads and updates below rely on this row existing.
		db.execSQL("INSERT INTO Settings VALUES (?, ?, ?)", new Object[] { "true", "false", "true" });
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void createDatabase() {
		// Opening the writable database is what triggers onCreate on first use, so this call
		// creates both tables.
		getWritableDatabase();
	}

	private String getSetting(String name) {
		// The column name is spliced into the SQL, so name must be one of the three Settings
		// columns; a missing value reads as an empty string.
		return getValue("SELECT " + name + " FROM Settings");
	}

	private void updateSetting(String name, String value) {
		// No WHERE clause: the statement changes every Settings row, which is the one row seeded
		// in onCreate.
		getWritableDatabase().execSQL("UPDATE Settings SET " + name + " = ?", new Object[] { value });
	}

	public String getAutoStartStatus() {
		return getSetting("AutoStart");
	}

	public String getDownloadCellularStatus() {
		return getSetting("DownloadCellular");
	}

	public String getBackgroundDownloadStatus() {
		return getSetting("BackgroundDownload");
	}

	public void updateAutoStartStatus(String value) {
		updateSetting("AutoStart", value);
	}

	public void UpdateDownloadCellularStatus(String value) {
		updateSetting("DownloadCellular", value);
	}

	public void UpdateBackgroundDownloadStatus(String value) {
		updateSetting("BackgroundDownload", value);
	}

	/**
	 * The first column of the first row, or "" when there is none.
	 */
	private String getValue(String query, String... args) {
		Cursor cursor = getReadableDatabase().rawQuery(query, args);
		try {
			// An empty result and a NULL value both yield an empty string, so callers see an empty
			// string for an unknown URL.
			return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "";
		} finally {
			cursor.close();
		}
	}

	public String getStatus(String url) {
		return getValue("SELECT Status FROM Downloads WHERE Url = ?", url);
	}

	public String getSdCardPath(String url) {
		return getValue("SELECT SDCardPath FROM Downloads WHERE Url = ?", url);
	}

	private ArrayList<DownloadInfo> getDownloads(String where, String... args) {
		ArrayList<DownloadInfo> downloads = new ArrayList<DownloadInfo>();
		// where is spliced in as text while args bind to its ? placeholders in order; columns are
		// then read back by position 0 to 6 in this select order.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT Url, FileName, TotalSize, DownloadedSize, Status, DateTime, SDCardPath "
				+ "FROM Downloads WHERE " + where, args);
		while (cursor.moveToNext()) {
			DownloadInfo info = new DownloadInfo();
			info.Url = cursor.getString(0);
			info.FileName = cursor.getString(1);
			info.TotalSize = cursor.getString(2);
			info.DownloadedSize = cursor.getString(3);
			info.Status = cursor.getString(4);
			info.DateTime = cursor.getString(5);
			info.SDcardPath = cursor.getString(6);
			downloads.add(info);
		}
		cursor.close();
		return downloads;
	}

	public DownloadInfo getDownloadInfo(String url) {
		// Throws IndexOutOfBoundsException when no row has this URL, so callers must only ask for
		// URLs already stored.
		return getDownloads("Url = ?", url).get(0);
	}

	public String[] getAllUncompleteDownloadingList() {
		ArrayList<String> urls = new ArrayList<String>();
		// Status "0" marks unfinished rows; only their URLs are collected.
		for (DownloadInfo info : getDownloads("Status = ?", "0")) {
			urls.add(info.Url);
		}
		return urls.toArray(new String[urls.size()]);
	}

	public String[] getAllDownloadingList() {
		return getAllUncompleteDownloadingList();
	}

	public ArrayList<DownloadInfo> getAllDownloadCompletedList() {
		return getDownloads("Status = ?", "1");
	}

	public ArrayList<DownloadInfo> getAllDownloadsToShowInList() {
		// A row is listed only when both Status and ShowInDownloadList are "1".
		return getDownloads("Status = ? AND ShowInDownloadList = ?", "1", "1");
	}

	public void updateDownloadingStatus(String column, String value, String url) {
		// column is spliced into the SQL and must name a Downloads column; only value and url are
		// bound as parameters.
		getWritableDatabase().execSQL("UPDATE Downloads SET " + column + " = ? WHERE Url = ?", new Object[] { value, url });
	}

	public void DeleteDownloadEntry(String url) {
		getWritableDatabase().delete("Downloads", "Url = ?", new String[] { url });
	}

	public void insertUpdateSongDownloadInfo(String fileName, String url, String totalSize, String downloadedSize, String status,
			String showInDownloadList, String sdCardPath) {
		ContentValues values = new ContentValues();
		values.put(Downloader.tblFileName, fileName);
		values.put(Downloader.tblTotalSize, totalSize);
		values.put(Downloader.tblDownloadedSize, downloadedSize);
		values.put(Downloader.tblStatus, status);
		values.put(Downloader.tblShowInDownloadList, showInDownloadList);
		values.put(Downloader.tblSDCardPath, sdCardPath);
		// Update first; when no row matched, the Url is added to the same values and a new row
		// inserted, so each URL keeps a single row.
		if (getWritableDatabase().update("Downloads", values, "Url = ?", new String[] { url }) == 0) {
			values.put(Downloader.tblUrl, url);
			getWritableDatabase().insert("Downloads", null, values);
		}
	}
}
