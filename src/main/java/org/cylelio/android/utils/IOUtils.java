/*
 * Builds download file paths for episode audio from cleaned names under the app's external
 * downloads directory.
 */
package org.cylelio.android.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class IOUtils {
    /**
     * Removes every character that is not a letter, digit, underscore or dot, e.g. "my file-1.mp3"
     * becomes "myfile1.mp3".
     */
    public static final String REGEX_INVALID_FILE_NAME_CHARS = "[^\\w\\.]";

    public static File getEpisodeAudioFile(Context context, String fileName) {
        File file = null;
        fileName = cleanFileName(fileName);
        // A name that is null or empty after cleaning gives a null file.
        if (!TextUtils.isEmpty(fileName)) {
            file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        }
        return file;
    }

    public static String cleanFileName(String fileName) {
        if (fileName != null) {
            fileName = fileName.replaceAll(REGEX_INVALID_FILE_NAME_CHARS, "");
        }
        return fileName;
    }
}
