/*
 * Carries a music track between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must keep the same field order: name, path, start, duration, icon file, icon type.
 * iconType travels as its enum name, and a null is written and read back as null.
 */
package mobi.alriro.ffplayerlib.resource;

import android.os.Parcel;
import android.os.Parcelable;

import mobi.alriro.lib.resource.BaseRes;

/**
 * A music track: its name, the playable local file, and the part of it to use (start
 * and length in ms).
 */
public class MusicRes extends BaseRes implements Parcelable {
    private String path;
    /**
     * Start offset in ms. This class has no setter for it, so it is 0 unless it is restored from a
     * Parcel.
     */
    private int start;
    private int duration;

    public MusicRes() {
    }

    protected MusicRes(Parcel in) {
        name = in.readString();
        path = in.readString();
        start = in.readInt();
        duration = in.readInt();
        iconFileName = in.readString();
        String type = in.readString();
        // valueOf throws on a name that is no LocationType constant, so the writing and reading
        // sides must share the enum.
        iconType = type == null ? null : LocationType.valueOf(type);
    }

    public static final Creator<MusicRes> CREATOR = new Creator<MusicRes>() {
        @Override
        public MusicRes createFromParcel(Parcel in) {
            return new MusicRes(in);
        }

        @Override
        public MusicRes[] newArray(int size) {
            return new MusicRes[size];
        }
    };

    /** The asset path, which nothing reads. */
    public void setAssetPath(String assetPath) {
    }

    /** The playable file. */
    public String getPath() {
        return path;
    }

    /** Local file path. */
    public void setPath(String path) {
        this.path = path;
    }

    public int getStart() {
        return start;
    }

    public int getDuration() {
        return duration;
    }

    /** Length in ms. */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeInt(start);
        dest.writeInt(duration);
        dest.writeString(iconFileName);
        dest.writeString(iconType == null ? null : iconType.name());
    }
}
