/*
 * Lists and deletes the videos the app has saved. getList scans the save folder, keeps the .mp4
 * files and opens each one with a VideoGrabber to read its length. deleteVideoItemInfo removes
 * both the file and its media store row, matched by path.
 */
package video.effect.onetouch.maker.trend.utils;

import android.content.Context;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.VideoProject;

/**
 * The saved videos: the MP4 files in the folder the project saves into, newest first.
 */
public class StudioInfoProvider {

    private Context context;

    public StudioInfoProvider(Context context) {
        this.context = context;
    }

    /**
     * Reads every file's duration, so call it off the main thread. Never null.
     */
    public List<VideoItemInfo> getList() {
        List<VideoItemInfo> list = new ArrayList<>();
        File[] files = new File(VideoProject.getSaveFolder()).listFiles();
        // A missing or unreadable folder gives an empty list.
        if (files == null) {
            return list;
        }
        Arrays.sort(files, FileUtils.NEWEST_FIRST);
        for (File file : files) {
            // The suffix test is case-sensitive, so a file ending in ".MP4" is left out.
            if (file.getName().endsWith(".mp4")) {
                VideoGrabber grabber = new VideoGrabber(file.getPath());
                list.add(new VideoItemInfo(file.getPath(), file.lastModified(), grabber.getDuration()));
                // Each grabber is released right after its duration is read, so only one decoder
                // is open at a time.
                grabber.release();
            }
        }
        return list;
    }

    /**
     * Deletes the video file and its media store entry.
     */
    public void deleteVideoItemInfo(VideoItemInfo info) {
        new File(info.getPath()).delete();
        // The DATA column holds the file's path, so this selection matches the row for this exact
        // file.
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + "=?", new String[]{info.getPath()});
    }
}
