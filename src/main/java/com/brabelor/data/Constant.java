/*
 * Holds app-wide static values shared by the data classes. These are an error code and activity
 * flags that other classes read and write, the rhymes catalogue URL, user-facing messages, sharing
 * settings, storage subpaths and the database directory. The derived paths and the store URL are
 * concatenated once, when the class is first initialised, from ApplicationName and
 * ASplashscreen.PACKAGE_NAME.
 */
package com.brabelor.data;

import com.brabelor.myfavouritenurseryrhymes.ASplashscreen;

public class Constant 
{
	/**
	 * DownloadManager.checkServerStatus sets this to 2 for a non-200 response and to 3 for a
	 * malformed URL or an I/O failure.
	 */
	public static int Error_Code=0;
	
	public static int activity_code=0;
	
	public static boolean isActivityisRunning=false;
	
	public static  String RHYMES_URL="http://media.example/AppXMLFiles/AppMediaFiles/My%20Favorite%20Nursery%20Rhymes580/Media.xml";
								
	public static  String DownloadingProgressMessage="Downloading is in progress";
	
	public static  String DownloadinErrorMessage="Unexcepted error occured while downloading.";
	
	public static  String ConnectionLostMessage="Connection lost.Please try again";
	
	public static  String NetworkErrorMessage="Internet connection is not available";
	
	public static  String ServerErrorMessage="Unable to connect, please try later.";
	
	public static  String SongDataNotAvailable="Unable to get rhymes data, please try later.";
	
	public static  String RhymesDataNotAvailable="Unable to get video data, please try later.";
	
	public static  String SpaceNotAvailable="Space not available in SDcard.";
	
	public static  String LoadingSongsMessage="Loading rhymes, Please wait..";
	
	public static  String LoadingRhymesMessage="Loading data...";
	
	public static  String LoadingWallpapersMessage="Loading Wallpapers, Please wait..";
	
	public static  String ApplicationName="My Favorite Nursery Rhymes";
	
	public static final String twitter_consumer_key = "";
	 
    public static final String twitter_secret_key = "";
	
    public static final String twittPic_key = "";
	
    public static final String CALLBACK_URL = "callback.example/appzone:///";
     
    public static final String APP_ID="";
    
    public static final String[] PERMISSIONS =
              new String[] { "publish_stream", "read_stream" };
    
    /**
     * Each storage subpath starts with "/" so it can be appended to a storage root, giving for
     * example "/My Favorite Nursery Rhymes/Music". ApplicationName is not a compile-time constant,
     * so it must stay declared above these fields or they would read null during initialisation.
     */
    public static final String MusicStorage_Path="/"+ApplicationName+"/Music";

    public static final String VideoStorage_Path="/"+ApplicationName+"/Video";
    
    public static final String WallpaperStorage_Path="/"+ApplicationName+"/Wallpapers";
    
    /**
     * This value and DB_PATH are built once, at class initialisation, so a later change to
     * ASplashscreen.PACKAGE_NAME does not reach them.
     */
    public static  String ApplicationUrlOnMarketPlace="https://play.google.com/store/apps/details?id="+ASplashscreen.PACKAGE_NAME;
    
    /**
     * DatabaseHelper appends the database file name directly to this path, so it has to keep its
     * trailing "/".
     */
    public static  String DB_PATH = "/data/data/" + ASplashscreen.PACKAGE_NAME + "/databases/";

    public static  String About_us="";
    
    public static  String Streaming_APP_ID="";
    
    public static  String GoogleAnalyticsId="UA-XXXXXXXX-X";
    
}
