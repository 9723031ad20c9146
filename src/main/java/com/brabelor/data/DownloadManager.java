/*
 * Downloads rhyme media to external storage with resume support and records each completed file
 * through DatabaseHelper in the DownloadedRhymes table. A download first measures the local file
 * with getFileSizeAtSDcard, which also sets outputFile and isNewDownloading, then asks the server
 * for the full length. It then either marks the file as done or calls startDownloadingProcess,
 * which requests the remaining bytes with an HTTP Range header and appends them. Static flags
 * carry results and stop requests between callers and instances. The class can also copy assets
 * and fetch a file afresh.
 */
package com.brabelor.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.SQLException;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadManager 
{
	/**
	 * Static, so it is shared by every instance. Each rhyme download resets it to false, and it
	 * becomes true only when the local byte count matches the server length.
	 */
	public static boolean isDownloadFinished=false;
	
	String SongName,DirNAme;
	
	Handler progressHandler;
	
	/**
	 * This flag is set false whenever an existing file is found, and this class never sets it back
	 * to true. A reused instance therefore writes in append mode from then on.
	 */
	boolean isNewDownloading=true;

	String fileName, dirName, url,FileDisplayName;
	
	Context cntxt;
	
	File outputFile;

	int contentLength = 0;

	/**
	 * This count starts at the local file size and grows by each chunk that is written. The
	 * finally blocks reset it to 0.
	 */
	int downloadedLength = 0;

	static int OrignalFileSize;

	boolean isRunning = false;

	public static final int BYTES_BUFFER_SIZE = 1024;
	
	public String DownloadingMessage;
	
	/**
	 * The copy loops check this flag once per read of up to 1024 bytes. Setting it to false stops
	 * the transfer and leaves isDownloadFinished false.
	 */
	public static boolean continueDownloading=true;
	
	/**
	 * Set to 1 for an exception during transfer or cleanup, and to 2 for a failed server check or
	 * a file that grew larger than the server length.
	 */
	public static int error=0;
	
	DatabaseHelper mDatabaseHelper;
	
	DatabaseHelper db_Ishq;
	
	public DownloadManager(Context cntxt)
	{
		this.cntxt = cntxt;
	}

	/**
	 * Three cases follow from the server length. Suppose the server reports 500000 bytes. With no
	 * local file, the whole file is fetched. With a 500000-byte local file, it is only marked as
	 * downloaded. With a 200000-byte local file, fetching resumes at byte 200000. If the server
	 * check fails, it returns -1 and nothing happens.
	 */
	public void DownloadRhymeFromServer(String dirName,String SongName,String URL,Context mContext)
	{
		continueDownloading=true;
		isDownloadFinished=false;
		this.SongName=SongName;
		DirNAme=dirName;
		
		mDatabaseHelper=new DatabaseHelper(mContext, "NurseryRhymes.sqlite");

		// This call has to come before startDownloadingProcess, because it sets outputFile and the
		// append mode that the transfer uses.
		downloadedLength=getFileSizeAtSDcard(dirName, SongName);
		
		contentLength=checkServerStatus(URL);
		
		if(contentLength==-1)
		{
			isDownloadFinished=false;
			
		}else
		{
			Log.v("DownloadedLength","" + downloadedLength);
			
			Log.v("Content Length","" + contentLength);
			
			if(downloadedLength ==0)
			{
				OrignalFileSize=contentLength;
				
				startDownloadingProcess(URL);
				
			}
			else
			{
				if(contentLength==downloadedLength)
				{
					mDatabaseHelper.setAsDownloaded(SongName, 1);
					
					mDatabaseHelper.close();
					
					isDownloadFinished = true;
				}
				else
				{
					startDownloadingProcess(URL);
				}
			}
		}
	}
	

	
	/**
	 * Returns true when the local file is non-empty and not smaller than the server length.
	 * Because a failed check yields -1, any non-empty local file then counts as complete; for
	 * example, 300 bytes locally against -1 gives true.
	 */
	public Boolean checkDownloadedFileSize(String dirName,String SongName,String URL)
	{
		this.SongName=SongName;
		isDownloadFinished=false;
		downloadedLength=getFileSizeAtSDcard(dirName, SongName);
		contentLength=getFileSizeAtURL1(URL);
		
	
		if(downloadedLength ==0)
		{
			OrignalFileSize=contentLength;
			
			return false;
		}
		else
		{
			if(contentLength>downloadedLength)
			{
			return false;
			}else
			{
				return true;
			}
		}
	}
	

	/**
	 * Creates the target folder if needed and overwrites any existing file. It returns false only
	 * on an IOException.
	 */
	public boolean copyFileFromAssets(String assetFileName, String folderName,String fileName) 
	{
		   AssetManager assets = cntxt.getAssets();
		   String fileDir = Environment.getExternalStorageDirectory()+"/" + folderName + "/" + fileName;
		   File subPathDir = new File(Environment.getExternalStorageDirectory()+"/" + folderName + "/");
		   if(!subPathDir.exists()) {
		    subPathDir.mkdirs();
		   }
		   
		   try {
		    File destFile = new File(fileDir);
		 
		    InputStream assetIS = assets.open(assetFileName);
		    OutputStream destOS = new FileOutputStream(destFile);
		 
		    copyFile(assetIS, destOS);
		 
		    assetIS.close();
		    destOS.flush();
		    destOS.close();
		    
		   } catch (IOException e) {
		    e.printStackTrace();
		    return false;
		   }
		   
		   return true;
		}
	 
		private void copyFile(InputStream in, OutputStream out) 
		      throws IOException {
		  byte[] buffer = new byte[1024];
		  int read;
		  // Only -1 ends the loop. A read of 0 bytes writes nothing and tries again.
		  while((read = in.read(buffer, 0, buffer.length)) != -1){
		    out.write(buffer, 0, read);
		  }
		 }
	
	// Downloads a file from the server and saves it to the SD card
	
	public void downloadXML_sdcard(String path, String dirName,String fileName) 
	{
		
		InputStream inputStream = null;
	    BufferedInputStream bufferedInputStream = null;
	    FileOutputStream fileOutputStream = null;
	    
		File sdcardDir = new File(Environment.getExternalStorageDirectory()+ "/" + dirName);

		if (!sdcardDir.exists()) {

			sdcardDir.mkdirs();
		}

		outputFile = new File(sdcardDir + "/" + fileName);

		// An existing file is always deleted, so this method never resumes. It still sets
		// isNewDownloading false, which makes a later startDownloadingProcess on the same instance
		// append.
		if (outputFile.exists())
		{
			isNewDownloading = false;
			outputFile.delete();
		}


		try {
				
			URL url = new URL(path);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			
			
			httpURLConnection.connect();
		
			inputStream = httpURLConnection.getInputStream();
			
			contentLength = httpURLConnection.getContentLength();

			// If the server sends no usable length (-1 or 0), no file is written and
			// isDownloadFinished keeps its previous value.
			if (contentLength > 0) 
			{
				isRunning = true;
				bufferedInputStream = new BufferedInputStream(inputStream);

				
					fileOutputStream = new FileOutputStream(outputFile);

					byte b[] = new byte[BYTES_BUFFER_SIZE];
					int readByte = 0;
					// The read runs before continueDownloading is tested, so when a stop is
					// requested, the chunk just read is dropped unwritten.
					while ((readByte = bufferedInputStream.read(b, 0,BYTES_BUFFER_SIZE)) >= 0
							&& continueDownloading) {

						fileOutputStream.write(b, 0, readByte);
						downloadedLength += readByte;
					}

					if(continueDownloading)
					{
						isDownloadFinished = true;
					}
					else
					{
						isDownloadFinished = false;
					}
			}
			
		} catch (Exception e) 
			{
					if(e!=null)
					{
						e.printStackTrace();
					}
					
					isRunning = false;
					
					isDownloadFinished = false;
					
		}finally
		{
			try 
				{
					
					if(fileOutputStream!=null)
					fileOutputStream.flush();
					if(bufferedInputStream!=null)
					bufferedInputStream.close();
					if(fileOutputStream!=null)
					fileOutputStream.close();
					if(inputStream!=null)
					inputStream.close();
					// The counters are reset so that the next call starts from a clean state.
					isRunning = false;
					OrignalFileSize = 0;
					contentLength = 0;
					downloadedLength = 0;
			}
			catch (Exception e)
			{
				if(e!=null)
				{
					e.printStackTrace();
				}

			}
		}

	}

	

	/*
	 * Check for File is paused at SDCard.
	 */

	int getFileSizeAtSDcard(String dirName,String SongName)
	{
		int progress_size = 0;

		File sdcardDir = new File(Environment.getExternalStorageDirectory()+ "/" + dirName);

		if (!sdcardDir.exists()) 
		{
			sdcardDir.mkdirs();
		}

		outputFile = new File(sdcardDir + "/" + SongName);

		if (outputFile.exists()) 
		{
			isNewDownloading = false;
			// The file's long length is cast to int, and that value becomes the resume offset.
			progress_size = (int) outputFile.length();
		}
		return progress_size;

	}

	/*
	 * Check for FILE Size at Server
	 */

	int getFileSizeAtURL(String SongURL) 
	{
		
		// Returns the Content-Length header, which is -1 when the header is absent or any
		// exception occurs. Timeouts are in milliseconds and depend on Utility.Type.
		int data = -1;
		try 
			{
					URL url = new URL(SongURL);

					HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

					if(Utility.Type.equalsIgnoreCase("WIFI"))
					{
						httpURLConnection.setReadTimeout(6000);
					
						httpURLConnection.setConnectTimeout(8000);
					}
					else
					{
						httpURLConnection.setReadTimeout(60000);
						
						httpURLConnection.setConnectTimeout(350000);
					}
					
					httpURLConnection.connect();

					data = httpURLConnection.getContentLength();
		} 
			catch (Exception e) 
			{

		    
			}

		return data;

	}
	
	int getFileSizeAtURL1(String SongURL) 
	{
		
		int data = -1;
		try 
		{
			
			// Delegates to checkServerStatus, so it returns -1 on any failure.
			data=checkServerStatus(SongURL);

		} 
			catch (Exception e) 
			{

			}

		return data;
	}
	
	// Checks for internet connection and URL validity
	
	private int checkServerStatus(String URL)
	{
		// Only a 200 response counts. With WIFI the read timeout is 50 s and the connect timeout
		// 600 s; otherwise they are 300 s and 350 s.
		int data = -1;
		try
		{
			URL url = new URL(URL);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			
			// Set request method to GET
			
			httpURLConnection.setRequestMethod("GET");
			
			if(Utility.Type.equalsIgnoreCase("WIFI"))
			{
				httpURLConnection.setReadTimeout(50000);
			
				httpURLConnection.setConnectTimeout(600000);
			}
			else
			{
				httpURLConnection.setReadTimeout(300000);
				
				httpURLConnection.setConnectTimeout(350000);
			}
			 
			// getResponseCode opens the connection itself, which is why no explicit connect call
			// is needed.
			if (httpURLConnection.getResponseCode() == 200) 
			{
				
				data = httpURLConnection.getContentLength();
				
				// The body is closed unread, because only its length was needed.
				httpURLConnection.getInputStream().close();
				
			}else
			{
				
				Constant.Error_Code=2;
				error=2;
				data = -1;
			}
		} 
		catch (MalformedURLException e) 
		{
			Constant.Error_Code=3;
			error=2;
		} 
		catch (IOException e)
		{
			Constant.Error_Code=3;
			error=2;
		}
		return data;
			
	}
	
	void startDownloadingProcess(String SongURL) 
	{
		InputStream inputStream = null;
	    BufferedInputStream bufferedInputStream = null;
	    FileOutputStream fileOutputStream = null;
		
		try
		{
			
	// Failures while opening the database are caught separately, so the transfer still runs.
	mDatabaseHelper.openDatabase();
	
	mDatabaseHelper.getWritableDatabase();
					
					}
					catch(SQLException sqlExceptionException)
					{
						sqlExceptionException.printStackTrace();
					}
				
					try 
					{
						URL url = new URL(SongURL);

						HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
						// The offset is the local size, so 200000 becomes "bytes=200000-". The
						// stored file therefore only grows to the full length if the server
						// honours the range.
						httpURLConnection.setRequestProperty("Range", "bytes=" + (downloadedLength) + "-");
						httpURLConnection.setRequestMethod("GET");
						
						if(Utility.Type.equalsIgnoreCase("WIFI"))
						{
							httpURLConnection.setReadTimeout(500000);
						
							httpURLConnection.setConnectTimeout(600000);
						}
						else
						{
							httpURLConnection.setReadTimeout(60000);
							
							httpURLConnection.setConnectTimeout(350000);
						}
						
						httpURLConnection.connect();

						inputStream = httpURLConnection.getInputStream();

						// contentLength is the full length from checkServerStatus, not from this
						// response, so DownloadRhymeFromServer must have set it first.
						if (contentLength > 0) 
						{
							isRunning = true;
							bufferedInputStream = new BufferedInputStream(inputStream);

							if (isNewDownloading)
							fileOutputStream = new FileOutputStream(outputFile);
							else
							fileOutputStream = new FileOutputStream(outputFile, true);

							byte b[] = new byte[BYTES_BUFFER_SIZE];
							int readByte = 0;
							while ((readByte = bufferedInputStream.read(b, 0,BYTES_BUFFER_SIZE)) >= 0
									&& continueDownloading) {

								fileOutputStream.write(b, 0, readByte);
								downloadedLength += readByte;
								Log.d(""+downloadedLength/1024, "Downloaded"+SongName);
							}

							// The results split three ways. Equal counts record "1" and finish. A
							// larger count, for example 200000 local plus a full 500000 resent,
							// gives 700000, so the file is deleted to start fresh. A smaller count
							// keeps the partial file for a later resume.
							if (contentLength == downloadedLength) 
							{
								Log.d("Finished","Downloaded"+SongName);
								mDatabaseHelper.setAsDownloaded(SongName, 1);
								mDatabaseHelper.close();
								isDownloadFinished = true;
							}
							else if (contentLength < downloadedLength)
							{
									File temp = new File(Environment.getExternalStorageDirectory()+ "/" + DirNAme + "/" + SongName);
									temp.delete();
									isDownloadFinished = false;
									error=2;
							}
							

						}
						
					}catch (Exception e) 
						{
	
							if(e!=null)
							{
								e.printStackTrace();
							}
							
							isRunning = false;
							
							isDownloadFinished = false;
							
							error=1;

					}finally
					{
						// The helper is closed here on every path, including after the completion
						// branch has already closed it.
						mDatabaseHelper.close();
						try 
						{
							if(fileOutputStream!=null)
							fileOutputStream.flush();
							if(bufferedInputStream!=null)
							bufferedInputStream.close();
							if(fileOutputStream!=null)
							fileOutputStream.close();
							if(inputStream!=null)
							inputStream.close();
							isRunning = false;
							OrignalFileSize = 0;
							contentLength = 0;
							downloadedLength = 0;
					}
					catch (Exception e)
					{
						if(e!=null)
						{
							e.printStackTrace();
						}
						error=1;

					}
				}
		
	}
	
}
