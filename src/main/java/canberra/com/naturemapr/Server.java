/*
 * Sends a JSON GET request to a URL and returns the response body stream when the status is 200,
 * or null otherwise. A non-200 status also sets APIClass.sharedInstance.failedWhileCaching. Any
 * exception is logged and likewise yields null. get_news simply delegates to excutePost.
 */
package canberra.com.naturemapr;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Server {

	public static InputStream get_news(String searchString)
	{
		InputStream in = excutePost(searchString);

		return in;
	}


	public static InputStream excutePost(String targetURL) {
		InputStream inputStream = null;
		try {
			URL url;
			HttpURLConnection urlConnection = null;
			url = new URL(targetURL);
			urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestMethod("GET");
			int statusCode =urlConnection.getResponseCode();

			// Only 200 counts as success, so other 2xx codes also set the failure flag. The caller
			// owns any stream returned and must close it.
			if(statusCode ==  200){

				inputStream = urlConnection.getInputStream();
			}
			else
			{
			APIClass.sharedInstance.failedWhileCaching = true;
			}
		} catch (Exception e) {

			Log.d("", e.getLocalizedMessage());
			inputStream = null;
		}
		return inputStream;
	}
	/**
	 * Reads 1024-byte chunks until read returns -1, decoding each chunk with the default charset.
	 * It closes the stream at the end.
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException{
		String result = "";
		int  n = 0;
		byte[] buf = new byte[1024];
		while ((n = inputStream.read(buf)) != -1)
		{
			try {
				String currString = new String(buf, 0, n);
				result +=currString;
				Thread.sleep(1);
			}
			catch (Exception e) {
			}
		}

		if(inputStream != null)
			inputStream.close();

		return result;

	}

}
