package com.brabelor.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uses a prebuilt SQLite file copied from assets. onCreate and onUpgrade are empty, so the schema,
 * including DownloadedRhymes, comes only from that asset.
 */
public class DatabaseHelper extends SQLiteOpenHelper{
	
    private  String DB_NAME = "";
  
    private  SQLiteDatabase SMJDATABASE;
  
    private final Context myContext;
    
    private String myPath;
    

  
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     */
    public DatabaseHelper(Context context,String DBName) {
  
    	// The version is fixed at 1. onUpgrade does nothing, so raising it will not change an
    	// installed schema.
    	super(context, DBName, null, 1);
        this.myContext = context;
        
        try{
        	DB_NAME=DBName;
        }catch(Exception e){
        	e.printStackTrace();
        }
    }	
    
/**
 * This only probes the file: it returns true only if DB_PATH + DB_NAME opens read-only, and closes
 * the handle at once. It also sets myPath, which checkIsDownloaded depends on.
 */
private boolean checkDatabase()
{
    SQLiteDatabase checkDB = null;
boolean r= true;
          try  
		{
	        	try
		       {
	        	   myPath = Constant.DB_PATH + DB_NAME;
		    	   
	        	   checkDB = SQLiteDatabase.openDatabase(myPath, null,SQLiteDatabase.OPEN_READONLY);
		    }
		    catch (SQLException e)
		 {
			  r=false;
		    }
	        	if (checkDB != null)
			    {
				     checkDB.close();
			    }
	        }
		    catch (Exception e)
		    {
		  		e.printStackTrace();
		    }
		    // A null handle means the open failed in some way other than SQLException; that also
		    // counts as absent.
		    return checkDB == null ? false : r;
	    
}
    
    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDatabase(){
      
    	
        try{
            boolean dbexist = checkDatabase();
            // An existing file is never replaced, so a newer asset database does not reach devices
            // that already copied one.
            if(dbexist){
            }else{
            	// Opening through the helper first creates an empty database under its own
            	// database directory. It is closed again so that no open handle keeps the empty
            	// schema; copyDatabse then overwrites the file at DB_PATH with the asset bytes.
            	this.getReadableDatabase();
            	this.close();
			
					 try 
					 {
						 copyDatabse();
					} catch (IOException e)
					 {
						e.printStackTrace();
					}
            }
        }catch(Exception e){
        	e.printStackTrace();
        }
    }
 
    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering bytestream.
     * */
    private void copyDatabse() throws IOException{
    	
    	try
    	{
    		 InputStream databaseInput = null;
    		 String outFileName = null;
    		 OutputStream databaseOutput = null;

    		 
    		// The asset must be named exactly DB_NAME.
    		databaseInput = myContext.getAssets().open(DB_NAME);
   	 
   	       outFileName = Constant.DB_PATH + DB_NAME;
   	 
   	       databaseOutput = new FileOutputStream(outFileName);
   	 
   	       //transfer bytes from the inputfile to the outputfile
   	 
   	       byte[] buffer = new byte[2048];
   	       int length;
   	       while ((length = databaseInput.read(buffer))>0) 
   	       {
   	    	   try 
   	    	   {
   	    		 databaseOutput.write(buffer, 0, length);
   	    	  } 
   	    	  catch (Exception e) 
   	    	  {
   	    		  
   	    	  }
   	       }
   	 
   	       //Close the streams
   	       
   	       databaseOutput.flush();
   	       databaseOutput.close();
 
   	       databaseInput.close();
   	 }
    	
    	catch (Exception e) 
    	{
    	  e.printStackTrace();
    	}
    }
 
    public void openDatabase(){

    	try
    	{	
        //Open the database
    		   myPath = Constant.DB_PATH + DB_NAME;
    	        // This opens read-only. Writes go through getWritableDatabase in setAsDownloaded,
    	        // not through SMJDATABASE.
    	        SMJDATABASE = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
     }catch(Exception e){
    	 e.printStackTrace();
     }
    }//end of opening database method
 
    @Override
    public synchronized void close(){
    	
    		    // super.close closes only the helper's own handle. SMJDATABASE is a separate
    		    // handle from openDatabase or checkIsDownloaded, so it is closed on its own.
    		    super.close();
    		
    		    try {
    		    	
    		         if(SMJDATABASE != null)
    		         {

    		        	 SMJDATABASE.close();
    		        }

    		    }
    		    catch(Exception e )
    		   {
    		    e.printStackTrace();
    		    }
    	
    }
 
        @Override
    public void onCreate(SQLiteDatabase db) {
 
    }
 
        @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
 
    }
 
        
        /**
         * Inserts a positional row (name, flag), both stored as text. Calling this again for the
         * same name adds another row, and checkIsDownloaded keeps the last one it reads. The
         * writable handle is closed after every call.
         */
        public void setAsDownloaded(String FileName,int isDownloaded)
        {
        	try 
        	{
        		SQLiteDatabase db=this.getWritableDatabase();
        		
        	db.execSQL("insert into DownloadedRhymes values(?,?)",
        			new Object[] { String.valueOf(FileName), String.valueOf(isDownloaded) });

        		if(db!=null)
        		{
        			db.close();
        		}
        	
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
        	
        }
        
        /**
         * Returns the isDownloaded value of the last matching row. It returns 0 when no row
         * matches or on any error. myPath is set only by checkDatabase or openDatabase, so one of
         * them must run first.
         */
        public int checkIsDownloaded(String name){
        	
        	
        	int isDownloaded=0;
        	Cursor cur = null;
        	try
        	{
        	// This replaces any handle left by openDatabase. CREATE_IF_NECESSARY turns a missing
        	// file into an empty database, so the query fails and 0 is returned.
        	SMJDATABASE=SQLiteDatabase.openDatabase(myPath, null,
        			SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY);
        	
        	String query="select isDownloaded from DownloadedRhymes where  VideoName=?";
         	
        	 cur=SMJDATABASE.rawQuery(query, new String[] { String.valueOf(name) });

        	 cur.getCount();
        	 
        	if(cur.moveToFirst())
               {
                   do
                   {
                	   
                	// Flags are stored as strings. A non-numeric value throws
                	// NumberFormatException, and the value read before it, 0 if none, is returned.
                	isDownloaded = Integer.parseInt(cur.getString(0));
                	

                   }
                   while(cur.moveToNext());
               }
        	
        	}
        	catch (Exception e)
        	{
        		e.printStackTrace();
			}
        	
        	
        	try 
        	{
        		if(cur!=null)
        		{
        			cur.close();
        		}
			} catch (Exception e2) 
			
			{
				e2.printStackTrace();
			}
        	
        	try 
        	{
        		if(SMJDATABASE!=null)
        		{
        			SMJDATABASE.close();
        		}
        		
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
        	return isDownloaded;
        	
        	
        }
}
