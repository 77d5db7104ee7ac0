/*
 * Performs one blocking HTTP GET on the caller's thread and reports through a single callback
 * call. A 2xx status yields onSuccess with the body decoded as UTF-8, and anything else yields
 * onError.
 */
package data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A blocking GET of the apps list at the system property splash.api.url.
 */
public class SplashApi {

    public interface SplashCallback {
        void onSuccess(int code, String response);

        void onError(int code, String response);
    }

    public static void fetch(SplashCallback callback) {
        int code = -1;
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    System.getProperty("splash.api.url", "https://splash-api.example/apps.json")).openConnection();
            // The status is read before the body, so a later IOException still reports it; code
            // stays -1 only when no response arrived.
            code = connection.getResponseCode();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            body = out.toString("UTF-8");
        } catch (IOException e) {
            callback.onError(code, e.toString());
            return;
        }
        // Integer division groups 200 to 299: 204/100 is 2, while 304/100 is 3.
        if (code / 100 == 2) {
            callback.onSuccess(code, body);
        } else {
            callback.onError(code, body);
        }
    }
}
