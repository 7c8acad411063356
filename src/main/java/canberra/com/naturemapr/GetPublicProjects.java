/*
 * Fetches a URL with an HTTP GET and returns the response body as a list of lines, or null on
 * failure. getData only passes its argument to excuteGet. excuteGet sends JSON Content-Type and
 * Accept headers, accepts just status 200, and hands the stream to convertInputStreamToString.
 */
package canberra.com.naturemapr;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/*
 * Get public projects
 *
 */

    public class GetPublicProjects {

        public static List<String> getData(String searchString) {


            return excuteGet(searchString);
        }


        /*** GET *** */
        public  static List<String> excuteGet(String targetURL) {
            // Stays null unless a 200 response is read in full, so callers must treat null as no
            // answer, whether it comes from a bad URL, another status code or a read error.
            List<String> response= null;


            try {
                try {
                    URL url = new URL(targetURL);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();




                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.setRequestMethod("GET");



                    if (urlConnection.getResponseCode() == 200) {

                        InputStream responseBody = new BufferedInputStream(urlConnection.getInputStream());
                        response = convertInputStreamToString(responseBody);



                    }




                } catch (Exception e ) {

                    Log.d("", e.getLocalizedMessage());

                }
            } catch (Throwable e) {
                // any other failure, including from logging a null message, is ignored
            }

            return response;

        }


        private static List<String> convertInputStreamToString(InputStream inputStream) throws IOException
        {
            // Decodes with the platform default charset and reads through a 1024-character buffer.
            BufferedReader testReader = new BufferedReader(new InputStreamReader(inputStream), 1024);


            String line;

            List<String> totalList=new ArrayList<>();


            try {
                // readLine strips line endings, so a caller that joins the lines must add
                // separators itself.
                while ((line = testReader.readLine()) != null) {
                    totalList.add(line);

                }

            }
            catch (Exception e){
                Log.d("misira","failed");
                // a body cut short is no answer
                totalList = null;
            }
            catch (Throwable e){
                totalList = null;
            }
            finally {
                if (inputStream != null){

                    // An IOException from close is not caught here; it escapes to excuteGet, whose
                    // catch leaves the result null.
                    inputStream.close();
                }
                Log.d("anyway","comeup");
            }
            return totalList;
        }

    }
