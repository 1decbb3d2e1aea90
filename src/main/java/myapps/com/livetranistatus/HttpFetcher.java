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

/**
 * Fetches a URL with a plain GET and returns the body as text, or null on any failure.
 */
public class HttpFetcher {
    private static final String TAG = "k";

    /**
     * Each line gets a trailing newline, so the result always ends with one unless empty; a read
     * error returns what was read so far.
     */
    private String readStream(InputStream paramInputStream) {

        String line;
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            // Uses the platform default charset, not the one in the response headers.
            reader = new BufferedReader(new InputStreamReader(paramInputStream));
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
                paramInputStream.close();
            }
            catch(IOException ex)
            {
                ex.printStackTrace();
            }
        }
        return builder.toString();
    }

    public String fetchContent(String paramString) {
        try {
            // Non-2xx responses make getInputStream throw IOException, which returns null.
            HttpURLConnection localHttpURLConnection = (HttpURLConnection)new URL(paramString).openConnection();
            localHttpURLConnection.setRequestMethod("GET");
            String str = readStream(new BufferedInputStream(localHttpURLConnection.getInputStream()));
            return str;
        } catch (MalformedURLException localMalformedURLException) {
            Log.e(TAG, "MalformedURLException: " + localMalformedURLException.getMessage());
            return null;
        } catch (ProtocolException localProtocolException) {
            Log.e(TAG, "ProtocolException: " + localProtocolException.getMessage());
            return null;
        } catch (IOException localIOException) {
            Log.e(TAG, "IOException: " + localIOException.getMessage());
            return null;
        } catch (Exception localException) {
            Log.e(TAG, "Exception: " + localException.getMessage());
        }
        return null;
    }
}
