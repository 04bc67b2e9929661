/*
 * Sends one HTTP request with a desktop browser User-Agent and returns the response body as a
 * string, or an empty string when reading fails. httpRequest opens the connection and has
 * writeParams send the body for POST before any status is read. It follows at most one 301, 302 or
 * 303 by opening a second connection with the same method, then reads the body from whichever
 * connection is current. POST bodies are joined with no line breaks, while other methods end every
 * line with a newline.
 */
package com.ixnovo.videodownloader2019.utils;

import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class httpurlconnection {

    public static String httpRequest(String Url, String Method, String Params) {
        // Swaps in a thread policy that permits everything, so StrictMode does not flag the
        // network calls below on the calling thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        StringBuilder response = new StringBuilder("");
        try {
            final URL url = new URL(Url);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(Method.toUpperCase());
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            HttpURLConnection.setFollowRedirects(true);

            // A POST's params go out with the request that the status below sends.
            if (Method.toLowerCase().equals("post")) {
                writeParams(connection, Params);
            }
            // Reading the status sends the request; a non-200 status that is not one of the listed
            // redirects keeps this connection, whose body read then throws for 4xx and 5xx and
            // yields an empty string.
            int status = connection.getResponseCode();

            // Follow a single 301/302/303 redirect manually with a fresh connection
            boolean redirect = status != HttpURLConnection.HTTP_OK;
            if (redirect) {
                if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER) {
                    String newUrl = connection.getHeaderField("Location");
                    // A missing Location header makes this throw MalformedURLException, caught
                    // below, so the result is empty.
                    final URL url2 = new URL(newUrl);
                    final HttpURLConnection connection2 = (HttpURLConnection) url2.openConnection();
                    connection2.setRequestMethod(Method.toUpperCase());
                    // Only the redirected connection gets 5.5-second read and connect timeouts;
                    // the first one keeps the platform defaults.
                    connection2.setReadTimeout(5500);
                    connection2.setConnectTimeout(5500);
                    connection2.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    connection2.setUseCaches(false);
                    connection2.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);

                    connection.disconnect();
                    connection = connection2;
                }
            }

            if (Method.toLowerCase().equals("post")) {
                try {
                    // Only a redirect's new connection has not sent them yet.
                    if (!connection.getDoOutput()) {
                        writeParams(connection, Params);
                    }
                    connection.getResponseCode();

                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String strLine = "";
                    while ((strLine = in.readLine()) != null) {
                        // Lines are appended with no separator, so a two-line body a and b comes
                        // back as ab.
                        response.append(strLine);
                    }
                    in.close();
                } catch (Exception e) {
                    return "";
                } finally {
                    connection.disconnect();
                }

            } else {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String strLine = "";
                    while ((strLine = in.readLine()) != null) {
                        response.append(strLine + "\n");
                    }
                    in.close();
                } catch (Exception e) {
                    return "";
                } finally {
                    connection.disconnect();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response.toString();
    }

    private static void writeParams(HttpURLConnection connection, String Params) throws IOException {
        connection.setDoOutput(true);
        // setDoOutput must come before getOutputStream, and that flag is what the POST branch
        // checks later; writeBytes keeps only the low byte of each char, so characters above 255
        // lose their high byte.
        DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
        wr.writeBytes(Params);
        wr.flush();
        wr.close();
    }
}
