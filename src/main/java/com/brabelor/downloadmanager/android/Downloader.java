/*
 * Runs one HTTP download as an Android list row: it inflates the row's views, streams the file to
 * storage on a worker thread, and records progress in a database table keyed by the URL.
 * download() posts startDownload to threadHandler, which saves the row, shows the controls and
 * starts a thread whose run() calls downloadFileFromInternet. The worker reads how many bytes are
 * already on disk, asks the server to continue from there, and posts every view change back
 * through threadHandler, since views may only be changed on the thread that owns them. Pause,
 * cancel and error change the shared Status field, which the worker's read loop checks before each
 * chunk. A finished zip is unpacked beside the downloaded file.
 */
package com.brabelor.downloadmanager.android;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Downloader implements View.OnClickListener, Runnable {
	/**
	 * The worker loop runs only while Status is DOWNLOADING, so any other value set by pause,
	 * cancel or error stops it at its next chunk.
	 */
	public enum DownloadStatus {
		LOADING, DOWNLOADING, PAUSED, COMPLETE, CANCELLED, ERROR
	}

	public static final String TAG = Downloader.class.getName();
	/**
	 * Column names handed to DatabaseHelper.updateDownloadingStatus along with a value and the URL
	 * that picks the row.
	 */
	public static String tblUrl = "Url";
	public static String tblFileName = "FileName";
	public static String tblTotalSize = "TotalSize";
	public static String tblDownloadedSize = "DownloadedSize";
	public static String tblStatus = "Status";
	public static String tblDateTime = "DateTime";
	public static String tblSDCardPath = "SDCardPath";
	public static String tblShowInDownloadList = "ShowInDownloadList";
	private String Url;
	private String FileName;
	private String FilePath;
	/**
	 * -1 means the length is not known yet; setupview and downloadFileFromInternet reset it to -1
	 * before a size is fetched.
	 */
	public int TotalFileSize;
	/**
	 * Starts as the length of the file on disk and grows by each chunk written; like every size
	 * here it is an int.
	 */
	public int DownloadedFileSize;
	/**
	 * TotalFileSize minus DownloadedFileSize, recomputed on each pass of the read loop.
	 */
	private int RemainingFileSize;
	Context context;
	LayoutInflater layoutInflater;
	private String FolderName;
	private View DownloadView;
	ProgressBar mProgressBar;
	ImageView btnCancel;
	ImageView btnPauseReume;
	TextView txtTitle;
	TextView txtStatus;
	TextView txtPercentage;
	TextView txtCompletedSize;
	TextView txtTotalSize;
	Thread thread;
	DownloadStatus Status;
	int downloadId;
	/**
	 * True only with the four-argument constructor: the file is then written under a name with the
	 * dummy extension and renamed to FilePath when complete.
	 */
	public boolean bUsedesiredFilePath = false;
	public String strDummyExtn = ".abc";
	DownloadStatusListener downloadStatusListener;
	/**
	 * Largest chunk read per call, from the network or from a zip entry.
	 */
	private final int MAX_BUFFER_SIZE = 1024;
	boolean UrlIsPresent;
	DatabaseHelper mdatabaseHelper;
	/**
	 * Byte count at the last speed sample; calculateSpeed subtracts it from the current count.
	 */
	int previousAmount = 0;
	int currentAmount = 0;
	double currentSpeed;
	double downloadSpeed = 0;
	/**
	 * Set by calculateSpeed and cleared by download(), so the worker takes one sample itself when
	 * none has happened since the last start.
	 */
	boolean bIsVisited = false;

	/**
	 * getFileNameFromUrl needs FolderName set first, and setupview needs FileName for the title,
	 * so this order matters.
	 */
	public Downloader(Context context, String Url) {
		this.Url = Url;
		this.context = context;
		mdatabaseHelper = new DatabaseHelper(this.context);
		FolderName = DownloadManager.DEFAULT_FOLDER;
		getFileNameFromUrl(Url);
		setupview();
		bUsedesiredFilePath = false;
	}

	/**
	 * Uses the caller's folder and file name as given, without prefixing external storage.
	 */
	public Downloader(Context context, String Url, String folderName, String fileName) {
		this.Url = Url;
		this.context = context;
		this.FolderName = folderName;
		this.FileName = fileName;
		this.FilePath = folderName + File.separator + FileName;
		mdatabaseHelper = new DatabaseHelper(this.context);

		setupview();
		bUsedesiredFilePath = true;
	}

	/**
	 * Formats the current time in SimpleDateFormat's default time zone and locale as day, short
	 * month name, year and 24-hour time; returns null if formatting throws.
	 */
	public static String getCurrentTimeInUTCFormatToString() {
		String date = null;
		try {
			Timestamp t = new Timestamp(System.currentTimeMillis());

			SimpleDateFormat timeFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
			date = timeFormat.format(t);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Takes the text after the last '/' and turns each %20 into a space, so a URL ending in
	 * "my%20song.mp3" gives "my song.mp3"; a URL with no '/' is used whole and other escapes stay
	 * as they are.
	 */
	private void getFileNameFromUrl(String url) {
		FileName = url.substring(url.lastIndexOf('/') + 1, url.length());
		FileName = FileName.replace("%20", " ");

		// The one-argument constructor sets FolderName to the default folder first, so the else
		// branch runs and the folder ends up under external storage.
		if (FolderName == null) {
			FolderName = Environment.getExternalStorageDirectory() + File.separator + DownloadManager.DEFAULT_FOLDER;
		} else {
			FolderName = Environment.getExternalStorageDirectory() + File.separator + FolderName;
		}

		FilePath = FolderName + File.separator + FileName;
	}

	/**
	 * Tests the text after the last '.', lowercased: "a.ZIP?x=1" gives "zip?x=1" and counts as a
	 * zip, while a URL with no '.' is tested whole.
	 */
	private boolean isZipFile(String url) {
		String extn = url.substring(url.lastIndexOf('.') + 1, url.length()).toLowerCase();
		if (extn.startsWith("zip"))
			return true;
		return false;
	}

	/**
	 * Attaches a 1500 ms animation from AnimationFactory.inFromBottom to the status text, hiding
	 * it and showing it again around the call.
	 */
	private void setanimationToTitle() {
		Animation slideDown = AnimationFactory.inFromBottom();
		slideDown.setDuration(1500);

		txtStatus.setVisibility(View.GONE);
		txtStatus.setAnimation(slideDown);
		txtStatus.setVisibility(View.VISIBLE);
	}

	/**
	 * Inflates the row without a parent, routes both buttons to onClick, resets the sizes and
	 * starts in the loading look with the controls hidden.
	 */
	private void setupview() {
		layoutInflater = LayoutInflater.from(context);
		DownloadView = layoutInflater.inflate(R.layout.download_view, null);

		mProgressBar = (ProgressBar) DownloadView.findViewById(R.id.download_progressBar);
		txtTitle = (TextView) DownloadView.findViewById(R.id.download_txt_title);
		txtStatus = (TextView) DownloadView.findViewById(R.id.download_txt_status);
		txtPercentage = (TextView) DownloadView.findViewById(R.id.download_txt_Percentage);
		txtCompletedSize = (TextView) DownloadView.findViewById(R.id.download_txt_CompletedSize);
		btnPauseReume = (ImageView) DownloadView.findViewById(R.id.download_btn_pause);
		btnCancel = (ImageView) DownloadView.findViewById(R.id.download_btn_close);
		btnPauseReume.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		setanimationToTitle();

		TotalFileSize = -1;
		DownloadedFileSize = 0;
		RemainingFileSize = 0;

		txtTitle.setText("" + getFileName());
		showLoadingView();
	}

	/**
	 * Extracts each entry of path + zipname into path, so path must end with a separator. Entries
	 * whose canonical target is not inside the zip's own folder are skipped, so a name like "../x"
	 * never writes outside it. The first IOException ends extraction and returns false.
	 */
	private boolean unpackZip(String path, String zipname) {

		InputStream is;
		ZipInputStream zis;
		try {
			String filename;
			is = new FileInputStream(path + zipname);
			zis = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry ze;
			byte[] buffer = new byte[MAX_BUFFER_SIZE];
			int count;
			// The trailing separator keeps a sibling folder whose name merely starts with the same
			// text from passing the prefix test.
			String baseDir = new File(path + zipname).getCanonicalFile().getParent() + File.separator;

			while ((ze = zis.getNextEntry()) != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				filename = ze.getName();

				File outFile = new File(path + filename);
				if (!outFile.getCanonicalPath().startsWith(baseDir)) {
					zis.closeEntry();
					continue;
				}

				FileOutputStream fout = new FileOutputStream(outFile);
				// Each chunk is staged in baos, written out, then baos is reset so it never holds
				// more than one chunk.
				while ((count = zis.read(buffer)) != -1) {
					baos.write(buffer, 0, count);
					byte[] bytes = baos.toByteArray();
					fout.write(bytes);
					baos.reset();
				}

				fout.close();
				zis.closeEntry();
			}

			zis.close();
		} catch (IOException e) {
			if (e != null)
				e.printStackTrace();
			return false;
		}

		return true;
	}

	public int DownloadedFileSizeInKB() {
		return DownloadedFileSize / 1024;
	}

	/**
	 * Restores a saved row for this URL: title, status and total come from the database, but the
	 * downloaded count is the current length of the file on disk. If the saved total is not a
	 * number, parsing throws before Status is set, so Status keeps its old value while
	 * DownloadedFileSize is already updated.
	 */
	public void addEmptyDownloadView() {
		try {
			DownloadInfo item = mdatabaseHelper.getDownloadInfo(Url);

			txtTitle.setText(item.getFileName());
			txtStatus.setText(item.getStatus());
			DownloadedFileSize = getFileSize(FolderName, FileName);
			TotalFileSize = Integer.parseInt(item.getTotalSize());
			mProgressBar.setProgress((int) getProgress());
			txtPercentage.setText("" + (int) getProgress() + "%");

			txtCompletedSize.setText((DownloadManager.showFileSize(getDownloadedSize())) + " / "
					+ (DownloadManager.showFileSize(getTotalFileSize() == -1 ? 0 : getTotalFileSize())));

			Status = DownloadStatus.DOWNLOADING;
		} catch (NumberFormatException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Speed is the bytes written since the previous sample; called once a second by threadHandler
	 * it gives bytes per second, so 30720 now after 10240 gives 20480. A count of 0 keeps the last
	 * speed but still resets the baseline.
	 */
	protected void calculateSpeed() {
		bIsVisited = true;
		currentAmount = DownloadedFileSize;
		synchronized (this) {
			if (currentAmount > 0) {
				downloadSpeed = currentAmount - previousAmount;
			}
			previousAmount = currentAmount;
			downloadStatusListener.onDownloadSpeedChanged();
		}
	}

	/**
	 * Clears pending posts, then CANCELLED stops the worker at its next check and the URL's
	 * database row is deleted; the partial file is not removed here.
	 */
	public void cancel() {
		threadHandler.removeCallbacksAndMessages(null);
		Status = DownloadStatus.CANCELLED;
		btnPauseReume.setImageResource(R.drawable.resume_icon);
		try {
			mdatabaseHelper.DeleteDownloadEntry(Url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (downloadStatusListener != null)
			downloadStatusListener.onDownloadingStatusChanged(DownloadStatus.CANCELLED, this);
	}

	/**
	 * startDownload runs later on threadHandler's thread; any exception it throws is logged and
	 * turned into error().
	 */
	public void download() {
		bIsVisited = false;
		Status = DownloadStatus.DOWNLOADING;
		threadHandler.removeCallbacksAndMessages(null);
		threadHandler.post(new Runnable() {
			public void run() {
				try {
					startDownload(Url);
				} catch (Exception e) {
					Log.d(TAG, "" + e.toString());
					error();
				}
			}
		});
	}

	/**
	 * Body of the worker thread: it rereads the bytes on disk, fetches the full length, and either
	 * marks the download complete at once or streams the rest in chunks.
	 */
	void downloadFileFromInternet(URL url) {

		try {
			Status = DownloadStatus.DOWNLOADING;
			TotalFileSize = -1;

			// With a caller-given path, the partial file carries the dummy extension while the
			// download is in progress, and is renamed to the caller's path once complete.
			if (bUsedesiredFilePath)
				DownloadedFileSize = getFileSize(FolderName, FileName + "." + strDummyExtn);
			else {
				DownloadedFileSize = getFileSize(FolderName, FileName);
				// Only this branch resets the speed baseline; with a caller-given path the first
				// sample at the start of streaming sets it.
				previousAmount = DownloadedFileSize;
			}
			// Always true here, since -1 was just set; offset 0 makes the content length the whole
			// file. A negative result returns without streaming, and a failed request has already
			// called error().
			if (TotalFileSize == -1) {
				TotalFileSize = getFileSizeFromURL(url, 0);

				if (TotalFileSize < 0) {
					return;
				}
			}

			// Everything is already on disk, so no transfer is made: the temporary file is
			// renamed, the row is marked finished and the listener is told on threadHandler's
			// thread.
			if (DownloadedFileSize >= TotalFileSize && TotalFileSize > 0) {
				Status = DownloadStatus.COMPLETE;
				if (bUsedesiredFilePath)
					new File(FolderName + File.separator + FileName + "." + strDummyExtn).renameTo(new File(FilePath));
				mdatabaseHelper.updateDownloadingStatus(tblSDCardPath, FilePath, Url);
				mdatabaseHelper.updateDownloadingStatus(tblStatus, "1", Url);
				mdatabaseHelper.updateDownloadingStatus(tblDateTime, getCurrentTimeInUTCFormatToString(), Url);
				mdatabaseHelper.updateDownloadingStatus(tblDownloadedSize, TotalFileSize + "", Url);
				mdatabaseHelper.updateDownloadingStatus(tblTotalSize, TotalFileSize + "", Url);
				threadHandler.post(new Runnable() {
					@Override
					public void run() {
						if (downloadStatusListener != null)
							downloadStatusListener.onDownloadingStatusChanged(DownloadStatus.COMPLETE, Downloader.this);
					}
				});

			} else {
				HttpURLConnection Connection = null;
				InputStream is = null;
				FileOutputStream fileout = null;
				BufferedInputStream Bis = null;
				try {
					Log.d("Tag", "T" + TotalFileSize + ",D:" + DownloadedFileSize);
					Connection = (HttpURLConnection) url.openConnection();
					// Resumes from the bytes already on disk. The output stream below is opened in
					// append mode while bytes are kept, so the server's partial content continues the
					// existing file.
					Connection.setRequestProperty("Range", "bytes=" + DownloadedFileSize + "-");
					Connection.connect();

					// Any non-2xx answer goes to error(); the finally block then only disconnects,
					// because no output stream was opened.
					if (Connection.getResponseCode() / 100 != 2) {
						error();
					} else {
						// A 200 ignores the range and sends the whole file, which then replaces the
						// partial one.
						if (Connection.getResponseCode() == HttpURLConnection.HTTP_OK)
							DownloadedFileSize = 0;
						// Starts the once-a-second refresh; removing first keeps a single chain of
						// sendUpdatesToUI posts.
						threadHandler.removeCallbacks(sendUpdatesToUI);
						threadHandler.post(sendUpdatesToUI);

						// For a 206 this is the remaining byte count, not the full size; only its
						// sign is used, since the loop is bounded by TotalFileSize.
						int lenghtOfFile = Connection.getContentLength();
						if (lenghtOfFile < 1) {
							error();
						} else {
							is = Connection.getInputStream();
							threadHandler.post(new Runnable() {
								@Override
								public void run() {
									btnPauseReume.setImageResource(R.drawable.resume_icon);
									txtStatus.setText("" + getStatus());
								}
							});

							// A first sample before any byte is read makes the first per-second
							// speed count only bytes of this run.
							if (!bIsVisited)
								calculateSpeed();

							// opens an output stream to save into file
							Bis = new BufferedInputStream(is);
							if (bUsedesiredFilePath)
								fileout = new FileOutputStream(FolderName + File.separator + FileName + "." + strDummyExtn, DownloadedFileSize > 0);
							else
								fileout = new FileOutputStream(FolderName + File.separator + FileName, DownloadedFileSize > 0);

							// This notice runs on the worker thread, unlike the completion notice,
							// which is posted to threadHandler.
							if (downloadStatusListener != null)
								downloadStatusListener.onDownloadingStatusChanged(DownloadStatus.DOWNLOADING, this);
							RemainingFileSize = 0;
							// Ends on a status change from pause, cancel or error, when the
							// remaining count reaches 0, or at end of stream.
							while (Status == DownloadStatus.DOWNLOADING) {
								RemainingFileSize = TotalFileSize - DownloadedFileSize;
								if (RemainingFileSize <= 0) {
									break;
								}
								byte[] bbuf;
								// Reads never pass the expected length: with 5000 total and 3000
								// on disk, the buffers are 1024 then 976 bytes.
								if (RemainingFileSize >= MAX_BUFFER_SIZE) {
									bbuf = new byte[MAX_BUFFER_SIZE];
								} else {
									bbuf = new byte[RemainingFileSize];
								}

								int readed = is.read(bbuf);
								if (readed == -1) {
									break;
								}
								// writing to file
								fileout.write(bbuf, 0, readed);
								DownloadedFileSize += readed;
								// Each chunk posts its own redraw, on top of the per-second
								// refresh.
								threadHandler.post(new Runnable() {
									@Override
									public void run() {
										txtStatus.setText("" + getStatus());
										mProgressBar.setProgress((int) getProgress());
										txtPercentage.setText("" + (int) getProgress() + "%");
										txtCompletedSize.setText((DownloadManager.showFileSize(getDownloadedSize())) + " / "
												+ (DownloadManager.showFileSize(getTotalFileSize() == -1 ? 0 : getTotalFileSize())));
									}
								});
							}

							// Status is still DOWNLOADING only when the loop stopped on size or
							// end of stream rather than a pause, cancel or error, so only then is
							// the file renamed, the row marked finished and a zip unpacked.
							if (Status == DownloadStatus.DOWNLOADING) {
								Status = DownloadStatus.COMPLETE;
								if (bUsedesiredFilePath)
									new File(FolderName + File.separator + FileName + "." + strDummyExtn).renameTo(new File(FilePath));
								mdatabaseHelper.updateDownloadingStatus(tblSDCardPath, FilePath, Url);
								mdatabaseHelper.updateDownloadingStatus(tblStatus, "1", Url);
								mdatabaseHelper.updateDownloadingStatus(tblDateTime, getCurrentTimeInUTCFormatToString(), Url);
								mdatabaseHelper.updateDownloadingStatus(tblTotalSize, TotalFileSize + "", Url);
								mdatabaseHelper.updateDownloadingStatus(tblDownloadedSize, DownloadedFileSize + "", Url);
								threadHandler.post(new Runnable() {
									@Override
									public void run() {
										btnPauseReume.setImageResource(R.drawable.resume_icon);
										txtStatus.setText("" + getStatus());
									}
								});
								// Unpacking runs on the worker thread and finishes before the
								// COMPLETE notice is posted.
								if (isZipFile(Url)) {
									unpackZip(FolderName + File.separator, FileName);
								}

								threadHandler.post(new Runnable() {
									@Override
									public void run() {
										if (downloadStatusListener != null)
											downloadStatusListener.onDownloadingStatusChanged(DownloadStatus.COMPLETE, Downloader.this);
									}
								});

							}

						}
					}
				} catch (Exception e) {
					// A failure during transfer becomes a pause with the current counts saved, so
					// a later start continues from the bytes on disk.
					pause();
					Log.d(TAG, "" + e.toString());
					mdatabaseHelper.updateDownloadingStatus(tblDownloadedSize, DownloadedFileSize + "", Url);
					mdatabaseHelper.updateDownloadingStatus(tblTotalSize, TotalFileSize + "", Url);
				} finally {
					// is and Bis are assigned before fileout, so neither is null when fileout is.
					if (fileout != null) {
						try {
							fileout.flush();
							Bis.close();
							fileout.close();
							is.close();

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (Connection != null) {
						Connection.disconnect();
					}
				}
			}
		} catch (Exception e) {
			// Failures outside the transfer, such as from the database or the file checks, end in
			// error().
			Log.d(TAG, "" + e.toString());
			error();
		}
	}

	/**
	 * May run on the worker thread: view changes are posted to threadHandler, but the listener is
	 * told on the calling thread. Clearing pending posts also ends the per-second refresh.
	 */
	public void error() {
		downloadSpeed = 0;
		threadHandler.removeCallbacksAndMessages(null);
		Status = DownloadStatus.ERROR;
		threadHandler.post(new Runnable() {
			public void run() {
				btnPauseReume.setImageResource(R.drawable.play_icon);
				txtStatus.setText("" + getStatus());
			}
		});
		if (downloadStatusListener != null)
			downloadStatusListener.onDownloadingStatusChanged(DownloadStatus.ERROR, this);
	}

	public double getDownloadSpeed() {
		return downloadSpeed;
	}

	public int getDownloadedSize() {
		return DownloadedFileSize;
	}

	public String getFileName() {
		return FileName;
	}

	// get file size from local path
	int getFileSize(String path, String filename) {
		// Creates the folder with mkdir, one level only, if missing; a missing file gives 0 and
		// the length is narrowed to int.
		int file_size = 0;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdir();
		}

		File file = new File(dir + "/" + filename);
		if (file.exists()) {
			Log.d(TAG, "File Size:" + file.length());
			file_size = (int) file.length();
			Log.d(TAG, "File Size1:" + file_size);
		}
		return file_size;
	}

	// get file size from url
	int getFileSizeFromURL(URL url, int currentsize) {
		// Gives the server's Content-Length, which is -1 when none is sent; an exception also
		// gives -1 after calling error().
		int file_size;
		try {
			HttpURLConnection Connection;
			Connection = (HttpURLConnection) url.openConnection();
			// ask the server to start from the given offset
			Connection.setRequestProperty("Range", "bytes=" + currentsize + "-");
			Connection.connect();
			file_size = Connection.getContentLength();
			Connection.disconnect();
		} catch (Exception e) {
			file_size = -1;
			error();
		}

		return file_size;
	}

	public int getId() {
		return downloadId;
	}

	/**
	 * Percent as a float, 0 while either size is unknown or zero: 512 of 2048 bytes gives 25.0.
	 */
	public float getProgress() {
		return TotalFileSize > 0 && DownloadedFileSize > 0 ? ((float) DownloadedFileSize / TotalFileSize) * 100 : 0;
	}

	public int getRemainingFileSize() {
		return RemainingFileSize;
	}

	public DownloadStatus getStatus() {
		return Status;
	}

	public int getTotalFileSize() {
		return TotalFileSize;
	}

	public int getTotalFileSizeInKB() {

		return TotalFileSize / 1024;
	}

	public String getUrl() {
		return Url;
	}

	public View getView() {
		return DownloadView;
	}

	public String getdownlodFilepath() {
		return FilePath;
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * creates the Downloader, and its posts change views, so that must be the UI thread. As a
	 * field initializer it exists before the constructor body runs.
	 */
	Handler threadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Refreshes the row, the speed and the manager's progress only while downloading.
			// Otherwise the handler does nothing.
			if (Status == DownloadStatus.DOWNLOADING) {
				txtStatus.setText("" + getStatus());
				mProgressBar.setProgress((int) getProgress());
				txtPercentage.setText("" + (int) getProgress() + "%");
				txtCompletedSize.setText((DownloadManager.showFileSize(getDownloadedSize())) + " / "
						+ (DownloadManager.showFileSize(getTotalFileSize() == -1 ? 0 : getTotalFileSize())));
				// postDelayed at 1000 ms below makes each sample span about one second.
				calculateSpeed();
				downloadStatusListener.onDownloadingFileSizeChanged(Downloader.this);
				threadHandler.postDelayed(sendUpdatesToUI, 1000);
			}
		}
	};

	/**
	 * A paused or failed row resumes; every other status, including COMPLETE, pauses.
	 */
	public void onClick(View v) {
		if (v == btnPauseReume) {
			if (Status == DownloadStatus.PAUSED || Status == DownloadStatus.ERROR) {
				resume("resume");
			} else {
				pause();
			}
		} else if (v == btnCancel) {
			cancel();
		}
	}

	/**
	 * Stops the worker at its next check and stores the counts for a later resume; the worker also
	 * calls this from its catch block.
	 */
	public void pause() {
		downloadSpeed = 0;
		Status = DownloadStatus.PAUSED;
		threadHandler.removeCallbacksAndMessages(null);
		threadHandler.post(new Runnable() {
			public void run() {
				btnPauseReume.setImageResource(R.drawable.play_icon);
				txtStatus.setText("" + getStatus());
			}
		});
		mdatabaseHelper.updateDownloadingStatus(tblDownloadedSize, DownloadedFileSize + "", Url);
		mdatabaseHelper.updateDownloadingStatus(tblTotalSize, TotalFileSize + "", Url);
		if (downloadStatusListener != null)
			downloadStatusListener.onDownloadingStatusChanged(DownloadStatus.PAUSED, this);
	}

	public void resume(String url) {

		// download() hands the work to startDownload, which writes the row and starts the worker.
		download();
		threadHandler.removeCallbacks(sendUpdatesToUI);

	}

	Runnable sendUpdatesToUI = new Runnable() {

		// Hands over to threadHandler, which refreshes the row and the speed each second while
		// downloading.
		@Override
		public void run() {
			threadHandler.sendEmptyMessage(0);
		}

	};

	/**
	 * Worker entry; a malformed URL goes straight to error().
	 */
	public void run() {
		URL url;

		try {
			url = new URL(Url);
			downloadFileFromInternet(url);
		} catch (MalformedURLException e) {

			e.printStackTrace();
			error();
		}

	}

	/**
	 * Restores counts, URL, name and path from a saved record and sets PAUSED. The posted update
	 * redraws only if Status is DOWNLOADING when it runs, and non-numeric sizes throw
	 * NumberFormatException to the caller.
	 */
	public void setDefaultValue(DownloadInfo downloadInfoItem) {
		DownloadedFileSize = Integer.parseInt(downloadInfoItem.getDownloadedSize());
		TotalFileSize = Integer.parseInt(downloadInfoItem.getTotalSize());
		Url = downloadInfoItem.getUrl();
		Status = DownloadStatus.PAUSED;
		FileName = downloadInfoItem.getFileName();
		FilePath = downloadInfoItem.getSDcardPath();
		threadHandler.post(sendUpdatesToUI);
	}

	/**
	 * calculateSpeed and threadHandler call the listener without a null check, so it must be set
	 * before a download starts.
	 */
	void setDownloadStatusListener(DownloadStatusListener downloadStatusListener) {
		this.downloadStatusListener = downloadStatusListener;
	}

	void setId(int downloadId) {
		this.downloadId = downloadId;
	}

	void showLoadingView() {
		txtStatus.setText("Loading...");
		mProgressBar.setVisibility(View.INVISIBLE);
		txtPercentage.setVisibility(View.INVISIBLE);
		txtCompletedSize.setVisibility(View.INVISIBLE);
		btnPauseReume.setVisibility(View.INVISIBLE);
		btnCancel.setVisibility(View.INVISIBLE);
	}

	/**
	 * Called by startDownload; sets DOWNLOADING and shows the pause icon.
	 */
	void showPreapredView() {
		Status = DownloadStatus.DOWNLOADING;
		txtStatus.setText("" + getStatus());
		mProgressBar.setVisibility(View.VISIBLE);
		txtPercentage.setVisibility(View.VISIBLE);
		txtCompletedSize.setVisibility(View.VISIBLE);
		btnPauseReume.setVisibility(View.VISIBLE);
		btnCancel.setVisibility(View.VISIBLE);
		btnPauseReume.setImageResource(R.drawable.pause_icon);
	}

	/**
	 * Sets PAUSED and reveals the controls, leaving the button's icon as it was.
	 */
	void showRefreshView() {
		Status = DownloadStatus.PAUSED;
		txtStatus.setText("" + getStatus());
		mProgressBar.setVisibility(View.VISIBLE);
		txtPercentage.setVisibility(View.VISIBLE);
		txtCompletedSize.setVisibility(View.VISIBLE);
		btnPauseReume.setVisibility(View.VISIBLE);
		btnCancel.setVisibility(View.VISIBLE);
		if (downloadStatusListener != null)
			downloadStatusListener.onDownloadingStatusChanged(DownloadStatus.PAUSED, this);
	}

	/**
	 * Keeps one worker thread. If it is still running, for example blocked in a read after a
	 * pause, it is left to go on, since Status is DOWNLOADING again; a finished one is replaced.
	 * The row is written and its controls shown first, so a worker that finishes at once still
	 * leaves it marked done.
	 */
	public void startDownload(String url) {
		if (bUsedesiredFilePath)
			mdatabaseHelper.insertUpdateSongDownloadInfo(FileName, Url, "0", "0", "0", "1", FilePath);
		else
			mdatabaseHelper.insertUpdateSongDownloadInfo(FileName, Url, "0", "0", "0", "1", FilePath);

		showPreapredView();
		if (thread == null || !thread.isAlive()) {
			thread = new Thread(this);
			thread.start();
		}
		// The worker posts sendUpdatesToUI again after it connects, so any earlier chain is
		// dropped here.
		threadHandler.removeCallbacks(sendUpdatesToUI);
	}
}
