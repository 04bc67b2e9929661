package com.ixnovo.videodownloader2019.utils;

import android.net.Uri;

import java.util.ArrayList;

/**
 * Web request and URL helpers.
 */
public class webtools {

    /** A phone browser's agent for "mobile", a desktop browser's otherwise. */
    public static String getUserAgent(String kind) {
        if (kind.equalsIgnoreCase("mobile")) {
            return "Mozilla/5.0 (Linux; Android 9; Pixel 2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.157 Mobile Safari/537.36";
        }
        return "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.157 Safari/537.36";
    }

    /** The playlist's entries: its lines that are neither blank nor tags, in order. */
    public static ArrayList<String> getUrlFromM3U8(String playlist) {
        ArrayList<String> entries = new ArrayList<>();
        for (String line : playlist.split("\\r?\\n")) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                entries.add(line);
            }
        }
        return entries;
    }

    /** The start of a URL, to which a host-relative path is appended. */
    public static String buildurl(String protocol, String host) {
        return protocol + "://" + host;
    }

    /** "." and the extension of the URL's path, query left out; "" when there is none. */
    public static String getExtensionFromUrl(String url) {
        String path = Uri.parse(url).getPath();
        String extension = path == null ? "" : allinone.extension(path);
        return extension.isEmpty() ? "" : "." + extension;
    }
}
