/*
 * Downloads a URL's body as text with a plain GET and returns it, or returns null if anything
 * fails. fetchContent opens the connection and hands the input stream to readStream, which
 * collects it line by line.
 */
package myapps.com.livetranistatus;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class HttpFetcher {
    private static final String TAG = "k";

    /**
     * Adds '\n' after each line, so "a\r\nb" becomes "a\nb\n". On a read error it prints the error
     * and returns the text read so far. The stream is closed in every case, and bytes are decoded
     * with the platform default charset.
     */
    private String readStream(InputStream in) {

        String line;
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            while( (line = reader.readLine()) != null ) {
                builder.append(line);
                builder.append('\n');
            }
        }
        catch(IOException ex1)
        {
            ex1.printStackTrace();
        }
        finally {
            try{
                in.close();
            }
            catch(IOException ex)
            {
                ex.printStackTrace();
            }
        }
        return builder.toString();
    }

    public String fetchContent(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
            connection.setRequestMethod("GET");
            // For error status codes getInputStream throws an IOException, which the catch below
            // turns into null.
            return readStream(new BufferedInputStream(connection.getInputStream()));
        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException: " + e.getMessage());
            return null;
        } catch (ProtocolException e) {
            Log.e(TAG, "ProtocolException: " + e.getMessage());
            return null;
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
            return null;
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
        return null;
    }
}
