/*
 * Fetches one JSON object over HTTP GET and, once the URL has been parsed, turns every failure
 * into the caller's fallback.
 */
package com.elberen.kfs.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

    /**
     * GETs url and parses the body as JSON. An unreachable server, an error status or a body that
     * is not JSON gives fallback.
     */
    public JSONObject fetchJson(String url, JSONObject fallback) throws MalformedURLException {
        // The URL is parsed outside the try, so a malformed address throws MalformedURLException
        // to the caller even though it is an IOException.
        URL address = new URL(url);
        try {
            HttpURLConnection connection = (HttpURLConnection) address.openConnection();
            // A silent server is given up after 15 s, like the splash's own wait, so it never
            // holds up the tasks queued behind this one (LoadQuestionsTask).
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                // getResponseCode sends the request; a redirect or an error status such as 404
                // returns fallback without reading the body.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return fallback;
                }
                InputStream in = connection.getInputStream();
                // With \\A as the delimiter, next returns the whole stream; an empty body throws
                // NoSuchElementException, which is also caught below.
                return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } finally {
                // disconnect runs on every path out, including the non-200 return.
                connection.disconnect();
            }
        } catch (IOException | JSONException | NoSuchElementException e) {
            return fallback;
        }
    }
}
