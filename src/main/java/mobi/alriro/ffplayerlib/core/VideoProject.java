/*
 * Holds one editing project: either a photo slideshow made of image clips or a video made of track
 * items, plus music tracks, filter, frame, touch-animation and sticker lists, the output preset
 * and the volumes. prepare() fills in the aspect ratio and, for a video, the frame time from the
 * first clip or track item. getDuration() sums every clip and item, and getFrameCount(),
 * getImageIndex() and getClip() all build on that sum. refresh() runs before each save: it drops
 * the cached save path and, for a video with its own audio, replaces the music tracks with one
 * track that mixes that audio with the first music segment. The lists are handed out directly, so
 * callers edit them in place.
 */
package mobi.alriro.ffplayerlib.core;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.MediaSource;
import mobi.alriro.ffplayerlib.resource.VideoResource;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.lib.activity.CustomLogListener;

/**
 * The project every editor, player and recorder works on: the image clips of a photo slideshow or
 * the track items of a video, with its music and effects. Times are in ms.
 */
public class VideoProject {
    /**
     * Shared static listener; nothing in this class reads or writes it.
     */
    public static CustomLogListener analytics;

    /**
     * A non-empty list makes the project a slideshow, because isComplex() and getMaterialList()
     * test this list only.
     */
    private final List<ImageClip> clips = new ArrayList<>();
    /**
     * prepare() and refresh() read only the first item, while getDuration() adds all of them.
     */
    private final List<TrackItem> trackItems = new ArrayList<>();
    /**
     * After refresh() on a video that has audio, this holds only soundTrack.
     */
    private final List<TimelineTrack> musicTracks = new ArrayList<>();
    private final List<FilterPart> filterParts = new ArrayList<>();
    private final List<TimelinePart> parts = new ArrayList<>();
    private final List<AbsTouchAnimPart> touchAnimParts = new ArrayList<>();
    private final List<VideoSticker> stickers = new ArrayList<>();
    private final List<VideoResource> resources = new ArrayList<>();
    private VideoInfo videoInfo = VideoInfo.DPI_640;
    private MediaSource mediaSource;
    private BackgroundRes background;
    /**
     * A value of 0 or less means unset, and prepare() then copies the ratio from the first clip or
     * track item.
     */
    private float aspectRatio;
    private boolean useOriginalRatio = true;
    /**
     * Starts at 40 ms per frame, which is 25 frames a second, until prepare() reads a video's
     * frame interval or setFrameInterval changes it.
     */
    private double frameDuration = 40;
    private boolean looping;
    private int bitRateFactor = 10;
    private float videoVolume = 1;
    private float musicVolume = 1;
    /**
     * getSavePath() caches the path here, and refresh() clears it so that each save gets a new
     * timestamped name.
     */
    private String savePath;
    /**
     * The mix track that refresh() built; finding it in musicTracks tells a later refresh() that
     * the mix already exists.
     */
    private TimelineTrack soundTrack;
    /**
     * The music timing inside that mix, kept so a later refresh() can set its volume again; it is
     * null when no music was mixed in.
     */
    private ClipTiming mixedMusic;

    /**
     * Takes the first clip's or part's aspect ratio when none is set, and a video's frame time.
     */
    public void prepare() {
        // Only an unset ratio is filled in, so a ratio that was set earlier stays.
        if (aspectRatio <= 0 && !clips.isEmpty()) {
            aspectRatio = clips.get(0).getAspectRatio();
        }
        // The frame time is taken only for a video project; a slideshow keeps its own value or the
        // 40 ms default.
        if (clips.isEmpty() && !trackItems.isEmpty()) {
            frameDuration = trackItems.get(0).getPlaybackState().getFrameInterval();
            if (aspectRatio <= 0) {
                aspectRatio = trackItems.get(0).getPlaybackState().getAspectRatio();
            }
        }
    }

    /**
     * Each save goes to a new file. A video with sound of its own saves that sound over the trimmed
     * span at the video volume, with the first music track mixed in at the music volume: the music
     * tracks then hold that one mix. A slideshow keeps its music as it is.
     */
    public void refresh() {
        // Cleared first, even for a slideshow, so the next getSavePath() builds a new name.
        savePath = null;
        if (trackItems.isEmpty()) {
            return;
        }
        TrackItem item = trackItems.get(0);
        // On the first call soundTrack is null and contains(null) is false, so the mix is built
        // once; later calls only update the volumes of its single segment.
        if (musicTracks.contains(soundTrack)) {
            // The mix that an earlier save built takes this save's volumes.
            soundTrack.getSegments().get(0).getClipTiming().setVolume(videoVolume * item.getVolume());
            if (mixedMusic != null) {
                mixedMusic.setVolume(musicVolume);
            }
            return;
        }
        ClipTiming sound = new ClipTiming();
        sound.setPath(item.getPlaybackState().getPath());
        // Only the first segment of the first music track takes part in the mix.
        TimelineSegment music = musicTracks.isEmpty() ? null : musicTracks.get(0).getSegments().get(0);
        // The music volume is set before the audio check, so it applies even when the video has no
        // sound of its own.
        if (music != null) {
            music.getClipTiming().setVolume(musicVolume);
        }
        // With no audio in the video, the music tracks stay as they are and no mix is made.
        if (sound.getAudioSource() == null) {
            return;
        }
        // The trim start in ms: start frame 50 at a 40 ms interval gives 2000.
        long start = Math.round(item.getStartFrameIndex() * item.getPlaybackState().getFrameInterval());
        sound.setVolume(videoVolume * item.getVolume());
        mixedMusic = music == null ? null : music.getClipTiming();
        if (music != null) {
            // The music start is made relative to the trim start, and the end is shifted by it:
            // music at 3000 with start 2000 is passed offset 1000 and end 2000 plus its duration.
            sound.setMix(music.getClipTiming(), music.getStartTime() - start, start + music.getDuration());
        }
        // The old tracks are replaced by the single mixed track, built with the trim start and the
        // project length.
        musicTracks.clear();
        soundTrack = new TimelineTrack(new TimelineSegment(sound, start, getDuration()), 0, getDuration());
        musicTracks.add(soundTrack);
    }

    /**
     * A slideshow of image clips; a video project has track items instead.
     */
    public boolean isComplex() {
        return !clips.isEmpty();
    }

    public List<?> getMaterialList() {
        return isComplex() ? clips : trackItems;
    }

    /**
     * Adds every clip time and every track item duration; an empty project gives 0.
     */
    public long getDuration() {
        long duration = 0;
        for (ImageClip clip : clips) {
            duration += clip.getTime();
        }
        for (TrackItem item : trackItems) {
            duration += item.getDuration();
        }
        return duration;
    }

    /**
     * ms per frame.
     */
    public double getFrameDuration() {
        return frameDuration;
    }

    public void setFrameInterval(double frameDuration) {
        this.frameDuration = frameDuration;
    }

    /**
     * The number of frames a save encodes.
     */
    public int getFrameCount() {
        // Rounds up so that a partial last frame is still encoded: 1010 ms at 40 ms gives
        // ceil(25.25) = 26.
        return (int) Math.ceil(getDuration() / frameDuration);
    }

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    /**
     * Width over height; 0 until set.
     */
    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public boolean isUseOriginalRatio() {
        return useOriginalRatio;
    }

    public void setUseOriginalRatio(boolean useOriginalRatio) {
        this.useOriginalRatio = useOriginalRatio;
    }

    public BackgroundRes getBackground() {
        return background;
    }

    public void setBackground(BackgroundRes background) {
        this.background = background;
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }

    public void setMediaSource(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
    }

    public static String getSaveFolder() {
        // A folder under the external storage root; getSavePath() creates it when it is missing.
        return Environment.getExternalStorageDirectory().getPath() + "/magovideo/video/";
    }

    /**
     * The mp4 the recorders write and the share screen shows. The recorder's thread and the screen
     * may ask at once: both get the same file.
     */
    public synchronized String getSavePath() {
        // The name carries the current millis and is built only once between refresh() calls, so
        // repeated calls return the same string.
        if (savePath == null) {
            new File(getSaveFolder()).mkdirs();
            savePath = getSaveFolder() + "video_" + System.currentTimeMillis() + ".mp4";
        }
        return savePath;
    }

    public String getVideoFormat() {
        return "mp4";
    }

    /**
     * Video bits per second per pixel of the output.
     */
    public int getBitRateFactor() {
        return bitRateFactor;
    }

    public void setBitrate(int bitRateFactor) {
        this.bitRateFactor = bitRateFactor;
    }

    /**
     * A live list: changes made through it change the project.
     */
    public List<ImageClip> getClips() {
        return clips;
    }

    /**
     * A video project has no pictures: it reads as one empty clip over its whole length.
     */
    public ImageClip getClip(int index) {
        // For a video project the index is ignored and a new ImageClip is made on every call.
        return clips.isEmpty() ? new ImageClip(null, getDuration()) : clips.get(index);
    }

    public int getPartCount() {
        return clips.size();
    }

    public void addClip(ImageClip clip) {
        clips.add(clip);
    }

    public void insertClip(int index, ImageClip clip) {
        clips.add(index, clip);
    }

    public void removeClip(int index) {
        clips.remove(index);
    }

    /**
     * The clip showing at time; past the end, the last one.
     */
    public int getImageIndex(long time) {
        // Keeps a running end time and returns the first clip that ends after time, so a time
        // exactly on a boundary belongs to the next clip. With clips of 3000 and 2000 ms, 2999
        // gives 0, 3000 gives 1 and 9000 gives 1.
        long end = 0;
        for (int i = 0; i < clips.size(); i++) {
            end += clips.get(i).getTime();
            if (time < end) {
                return i;
            }
        }
        // Also returns 0 when there are no clips.
        return Math.max(0, clips.size() - 1);
    }

    public List<TrackItem> getTrackItems() {
        return trackItems;
    }

    public TrackItem getVideoPart(int index) {
        // Throws IndexOutOfBoundsException for an index outside the list.
        return trackItems.get(index);
    }

    public int getVideoPartCount() {
        return trackItems.size();
    }

    public void addVideoPart(TrackItem item) {
        trackItems.add(item);
    }

    public List<TimelineTrack> getMusicTracks() {
        return musicTracks;
    }

    public int getAudioCount() {
        return musicTracks.size();
    }

    public void addMusicTrack(TimelineTrack track) {
        musicTracks.add(track);
    }

    public float getVideoVolume() {
        return videoVolume;
    }

    public void setVideoVolume(float videoVolume) {
        this.videoVolume = videoVolume;
    }

    public float getMusicVolume() {
        return musicVolume;
    }

    public void setMusicVolume(float musicVolume) {
        this.musicVolume = musicVolume;
    }

    public List<FilterPart> getFilterParts() {
        return filterParts;
    }

    public void removeFilterPart(FilterPart part) {
        filterParts.remove(part);
    }

    /**
     * The frame bar's parts: frame overlays and the touch animations it starts.
     */
    public List<TimelinePart> getParts() {
        return parts;
    }

    public void addPart(TimelinePart part) {
        // Null is ignored, so this method never puts null in the list.
        if (part != null) {
            parts.add(part);
        }
    }

    public void removePart(TimelinePart part) {
        parts.remove(part);
    }

    public List<AbsTouchAnimPart> getTouchAnimParts() {
        return touchAnimParts;
    }

    public void removeTouchAnimPart(AbsTouchAnimPart part) {
        touchAnimParts.remove(part);
    }

    public List<VideoSticker> getStickers() {
        return stickers;
    }

    public List<VideoResource> getResources() {
        return resources;
    }
}
