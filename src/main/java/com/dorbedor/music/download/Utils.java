/*
 * Builds the expected mp3 path for a song in the download directory and checks whether that file
 * already exists. When the file exists, the path is stored on the song. isDownloadedMusic relies
 * on generateDownloadLocalName, which relies on toFileName.
 */
package com.dorbedor.music.download;

import com.dorbedor.music.entity.Music;
import com.dorbedor.music.util.SDCardUtil;

import java.io.File;

public class Utils {
    
    public static boolean isDownloadedMusic(Music music) {
        boolean result = false;
        if (music != null) {
            String filepath = generateDownloadLocalName(music);
            File file = new File(filepath);
            if (file.exists()) {
                result = true;
                // The path is recorded only when the file exists; otherwise localPath is left as
                // it was.
                music.localPath = filepath;
            }
        }
        return result;
    }

    public static String generateDownloadLocalName(Music music) {
        if (music == null) {
            return null;
        }
        return SDCardUtil.getMusicDownLoadDir() + File.separator + toFileName(music.getMusicName()) + ".mp3";
    }

    private static String toFileName(String name) {
        if (name == null) {
            return null;
        }
        // Slashes are replaced so a name such as "a/b" becomes "a_b" and cannot point into a
        // subdirectory.
        return name.replace('/', '_').replace('\\', '_').replace(File.separatorChar, '_');
    }
}
