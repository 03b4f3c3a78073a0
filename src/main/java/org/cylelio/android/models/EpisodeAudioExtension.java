/*
 * Describes one audio file available for an episode: its format extension, size in bytes and URL.
 * Gson fills the fields from JSON, the Parcelable methods carry them between components, and the
 * DBObject overrides store and load them in the episode_extension table. Database writes leave out
 * empty strings and non-positive sizes. Reads fill only the columns present in the cursor.
 * loadDBKey finds an existing row by id and URL together.
 */
package org.cylelio.android.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import org.cylelio.android.database.DBObject;
import org.cylelio.android.database.DBUtils;

@SuppressWarnings("WeakerAccess")
public class EpisodeAudioExtension extends DBObject {
    /**
     * Known extension values; setExtension accepts any string and does not check it against them.
     */
    public static final String EXTENSION_MP3 = "mp3";
    public static final String EXTENSION_OGG = "ogg";
    public static final String EXTENSION_MP4 = "mp4";

    @SerializedName("extension")
    private String extension;
    @SerializedName("sizeInBytes")
    private long sizeInBytes;
    @SerializedName("url")
    private String url;

    public EpisodeAudioExtension() {

    }

    /**
     * Reads and writes the id field inherited from DBObject directly.
     */
    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public long getSizeInBytes() {
        return sizeInBytes;
    }

    public void setSizeInBytes(long sizeInBytes) {
        this.sizeInBytes = sizeInBytes;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    protected EpisodeAudioExtension(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Superclass data is written first, then extension, size and URL; readFromParcel reads them in
     * the same order, so the two methods must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(extension);
        dest.writeLong(sizeInBytes);
        dest.writeString(url);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        extension = in.readString();
        sizeInBytes = in.readLong();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<EpisodeAudioExtension> CREATOR = new Parcelable.Creator<EpisodeAudioExtension>() {
        @Override
        public EpisodeAudioExtension createFromParcel(Parcel in) {
            return new EpisodeAudioExtension(in);
        }

        @Override
        public EpisodeAudioExtension[] newArray(int size) {
            return new EpisodeAudioExtension[size];
        }
    };

    /**
     * Returns a blank instance under an unchecked cast to whatever T the caller expects.
     */
    @Override
    public <T extends DBObject> T newInstance() {
        return (T) new EpisodeAudioExtension();
    }

    @Override
    protected void copyToContentValues(ContentValues cv) {
        super.copyToContentValues(cv);
        if (!TextUtils.isEmpty(getExtension())) {
            cv.put("extension", getExtension());
        }
        // A size of 0 or less is left out of the values, as are a null or empty extension and URL.
        if (getSizeInBytes() > 0) {
            cv.put("size_bytes", getSizeInBytes());
        }
        if (!TextUtils.isEmpty(getUrl())) {
            cv.put("url", getUrl());
        }
    }

    @Override
    public synchronized <T extends DBObject> T read(Cursor cursor, boolean partial, boolean isJoin) {
        // On partial reads only the superclass columns are read. This object's own fields keep
        // their current values.
        if (!partial) {
            // Each column is set only when DBUtils finds it in the cursor; a missing column leaves
            // the field with its current value.
            int index = DBUtils.getColumnIdx(getTableName(), "extension", cursor, isJoin);
            if (index >= 0)
                setExtension(cursor.getString(index));

            index = DBUtils.getColumnIdx(getTableName(), "size_bytes", cursor, isJoin);
            if (index >= 0)
                setSizeInBytes(cursor.getLong(index));

            index = DBUtils.getColumnIdx(getTableName(), "url", cursor, isJoin);
            if (index >= 0)
                setUrl(cursor.getString(index));
        }

        return super.read(cursor, partial, isJoin);
    }

    @Override
    protected long loadDBKey(Context context) {
        // Matches rows whose wbur_id equals getId() and whose url equals getUrl(), so the key
        // identifies a row by id and URL together. The lookup itself is done by the inherited
        // three-argument loadDBKey.
        final String selection = DBUtils.getSelection(getTableName(), new String[]{"wbur_id", "url"});
        final String[] selectionArgs = new String[]{
                getId(),
                getUrl()
        };
        return loadDBKey(context, selection, selectionArgs);
    }

    /**
     * The path and the table name differ: episode_extensions versus episode_extension.
     */
    @Override
    public String getDBPath() {
        return "episode_extensions";
    }

    @Override
    public String getTableName() {
        return "episode_extension";
    }
}
