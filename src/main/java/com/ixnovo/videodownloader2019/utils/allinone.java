/*
 * Static helpers for regex extraction and for undoing HTML and JSON escapes in URLs. Others
 * classify files by extension, open or share a file through the app's FileProvider, update the
 * media scanner, move files, copy text to the clipboard and format download progress. The
 * extension lists and extension() drive both the is* checks and the MIME type given to the view
 * and share intents.
 */
package com.ixnovo.videodownloader2019.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text, file-type and media helpers shared by the screens.
 */
public class allinone {
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "webm", "mkv", "mov", "flv", "m4v", "avi");
    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac", "amr");
    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    /**
     * Matches a hexadecimal or decimal numeric reference or one of four named entities; any other
     * &name; is left as it is.
     */
    private static final Pattern CHARACTER_REFERENCE = Pattern.compile("&(#[xX][0-9a-fA-F]+|#[0-9]+|amp|quot|lt|gt);");

    /** Group 1 of the first match, "" when none. */
    public static String getRegexBack(String text, String regex) {
        // The regex needs at least one capturing group or group(1) throws; the group can also be
        // null when it is optional and took no part in the match.
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(1) : "";
    }

    /** Group 1 of every match. */
    public static ArrayList<String> getRegexBackArray(String text, String regex) {
        ArrayList<String> found = new ArrayList<>();
        Matcher matcher = Pattern.compile(regex).matcher(text);
        // Each find resumes after the previous match, so the matches never overlap.
        while (matcher.find()) {
            found.add(matcher.group(1));
        }
        return found;
    }

    /** Undoes the character references and escaped slashes that URLs carry in HTML and JSON. */
    public static String xmlCharacterConverter(String text) {
        // Escaped slashes are undone first: a\/b&amp;c becomes a/b&c, and &#x41; and &#65; both
        // become A.
        Matcher matcher = CHARACTER_REFERENCE.matcher(text.replace("\\/", "/"));
        StringBuffer converted = new StringBuffer();
        while (matcher.find()) {
            String name = matcher.group(1);
            String character;
            if (name.equals("amp")) {
                character = "&";
            } else if (name.equals("quot")) {
                character = "\"";
            } else if (name.equals("lt")) {
                character = "<";
            } else if (name.equals("gt")) {
                character = ">";
            } else if (name.startsWith("#x") || name.startsWith("#X")) {
                // Character.toChars turns a code point above U+FFFF into a surrogate pair; a value
                // past the Unicode range throws IllegalArgumentException.
                character = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
            } else {
                character = new String(Character.toChars(Integer.parseInt(name.substring(1))));
            }
            // quoteReplacement keeps a decoded $ or \ from being read by appendReplacement as a
            // group reference or an escape.
            matcher.appendReplacement(converted, Matcher.quoteReplacement(character));
        }
        matcher.appendTail(converted);
        return converted.toString();
    }

    /** True when the URL's path, query left out, names a video file. */
    public static boolean isRealVideo(String url) {
        String path = Uri.parse(url).getPath();
        return path != null && isVideo(path);
    }

    public static boolean isVideo(String path) {
        return VIDEO.contains(extension(path));
    }

    public static boolean isAudio(String path) {
        return AUDIO.contains(extension(path));
    }

    public static boolean isImage(String path) {
        return IMAGE.contains(extension(path));
    }

    public static boolean isPDF(String path) {
        return extension(path).equals("pdf");
    }

    /** The file's extension in lower case, without the dot; "" when it has none. */
    static String extension(String path) {
        // Only the last path segment is looked at, so a dot in a folder name is ignored:
        // clips.v2/run gives no extension, and Video.MP4 gives mp4.
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** A new file name, without extension. */
    public static String getRandomName() {
        return UUID.randomUUID().toString();
    }

    /** Opens the file in the user's player. */
    public static void mPlayer(String path, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file goes out as a content URI, with a read grant for the app that handles the
        // intent.
        intent.setDataAndType(contentUri(path, activity), mimeType(path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    public static void mediaShare(String path, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType(path));
        intent.putExtra(Intent.EXTRA_STREAM, contentUri(path, activity));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share"));
    }

    private static Uri contentUri(String path, Activity activity) {
        // The authority is the package name plus .provider; FileProvider throws
        // IllegalArgumentException for a file outside the roots configured for it.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
    }

    private static String mimeType(String path) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(path));
        return type == null ? "*/*" : type;
    }

    /** Has the media scanner add the file. */
    public static void addTogallery(File file, Activity activity) {
        // No MIME types and no completion callback are passed, so the scanner works out the type
        // itself and the call returns at once.
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
    }

    /** Has the media scanner rescan the old path: it drops the entry of a file that is gone. */
    public static void removeFromGallery(File file, Activity activity) {
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
    }

    public static void moveFile(File source, File destination, boolean replaceExisting) throws IOException {
        if (replaceExisting) {
            Files.move(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else {
            // Without REPLACE_EXISTING, an existing destination makes Files.move throw
            // FileAlreadyExistsException.
            Files.move(source.toPath(), destination.toPath());
        }
    }

    public static void CopyText(Activity activity, String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("description", text));
    }

    /** The bytes downloaded so far and the total, such as "1.5 MB / 6.0 MB". */
    public static String getBytesDownloaded(int percent, long totalBytes) {
        // The bytes so far are derived from the percent: 25 percent of 6291456 bytes gives
        // 1572864, shown as 1.5 MB / 6.0 MB.
        return shortSize(totalBytes * percent / 100) + " / " + shortSize(totalBytes);
    }

    private static String shortSize(long bytes) {
        // The thresholds are binary, 1<<30 bytes for a GB and 1<<20 for an MB; anything below an
        // MB is shown in KB, so 512 bytes shows as 0.5 KB.
        if (bytes >= 1 << 30) {
            return String.format(Locale.US, "%.1f GB", bytes / (double) (1 << 30));
        }
        if (bytes >= 1 << 20) {
            return String.format(Locale.US, "%.1f MB", bytes / (double) (1 << 20));
        }
        return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
    }
}
