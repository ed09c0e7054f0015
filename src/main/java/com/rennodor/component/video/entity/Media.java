package com.rennodor.component.video.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** One picked media file (image or video) as the picker hands it back in "select_result". */
public class Media implements Parcelable {

    public String path;
    public String name;
    public String extension;
    public long time;
    public int mediaType;
    public long size;
    public int id;
    public String parentDir;

    public Media(String path, String name, long time, int mediaType, long size, int id, String parentDir) {
        this.path = path;
        this.name = name;
        // The extension keeps its dot and takes only the last suffix: "a.tar.gz" gives ".gz".
        if (name != null && name.lastIndexOf('.') >= 0) {
            this.extension = name.substring(name.lastIndexOf('.'));
        } else {
            // The literal four-letter string "null", not a Java null.
            this.extension = "null";
        }
        this.time = time;
        this.mediaType = mediaType;
        this.size = size;
        this.id = id;
        this.parentDir = parentDir;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other shifts every later field.
     */
    protected Media(Parcel in) {
        path = in.readString();
        name = in.readString();
        extension = in.readString();
        time = in.readLong();
        mediaType = in.readInt();
        size = in.readLong();
        id = in.readInt();
        parentDir = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(extension);
        dest.writeLong(time);
        dest.writeInt(mediaType);
        dest.writeLong(size);
        dest.writeInt(id);
        dest.writeString(parentDir);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Identity is the path alone; two entries with a null path are never equal, not even an
        // entry to itself.
        return o instanceof Media && path != null && path.equals(((Media) o).path);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal paths give equal hashes.
        return path == null ? 0 : path.hashCode();
    }
}
