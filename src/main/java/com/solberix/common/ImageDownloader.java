/*
 * Opens an HTTP GET stream, writes bitmaps as PNG files into a cache directory, and tests whether
 * a cached file is present; the three methods do not call each other.
 */
package com.solberix.common;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class ImageDownloader {
	   
	   /**
	    * Returns the body stream only for a 200 response and null for any other status, and the
	    * caller must close it. A non-HTTP URL throws at once, and any connect failure is rethrown
	    * as a plain IOException without its cause.
	    */
	   public static InputStream OpenHttpConnection(String urlString) throws IOException {
	        InputStream in = null;
	        int response = -1;

	        URL url = new URL(urlString); 
	        URLConnection conn = url.openConnection();

	        if (!(conn instanceof HttpURLConnection))                     
	            throw new IOException("Not an HTTP connection");

	        try{
	            HttpURLConnection httpConn = (HttpURLConnection) conn;
	            httpConn.setAllowUserInteraction(false);
	            httpConn.setInstanceFollowRedirects(true);
	            httpConn.setRequestMethod("GET");
	            httpConn.connect(); 
	            response = httpConn.getResponseCode(); 
	            if (response == HttpURLConnection.HTTP_OK) {
	                in = httpConn.getInputStream(); 
	            }                                 
	        }
	        catch (Exception ex)
	        {
	            throw new IOException("Error connecting");            
	        }
	        return in;     
	   }	
	   
	   public static String saveBitmapAsPng(Bitmap bitmap, String fileName, File cachePath)
	   {  
		   String result = null;
		   try{
			   File f = new File(cachePath, fileName);
			  
			   // An existing file is left untouched and the method returns null, the same result
			   // as a failed write, so "success" only means a new file was written.
			   if( !f.exists() )
			   {
				   FileOutputStream out = new FileOutputStream(f);
				   // PNG is lossless, so the quality value 90 has no effect.
				   bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
				   out.flush();
				   out.close();
				   result = "success";
			   }
		   }catch (Exception e) {
			   e.printStackTrace();
		   }
		   return result;
	   }

	    public static boolean fileExists( File cacheDir, String fileName ) {
	        File file = new File( cacheDir,fileName );
	        return file.exists();
	        
	    }
}
