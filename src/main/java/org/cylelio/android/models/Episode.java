/*
 * Models one program episode, filled either from JSON through Gson field names or from a database
 * cursor, saved back as ContentValues, and passed between components as a Parcel. Besides remote
 * metadata it carries per-user state: playback progress, the saved flag, seen and notification
 * dates, and a download status with a local file path and sizes. The download methods change the
 * status, persist it with update, and hand the work to the downloader and delete services, so the
 * stored row is the state shared between this model and those services. Per-format audio entries
 * live in extensions and are looked up by extension string, with "mp3" as the default format for
 * URLs, sizes and persistence.
 */
package org.cylelio.android.models;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.HttpUrl;

import org.cylelio.android.PlaybackQueueManager;
import org.cylelio.android.application.WburApplication;
import org.cylelio.android.database.DBObject;
import org.cylelio.android.database.DBUtils;
import org.cylelio.android.events.EpisodeDownloadCancelledEvent;
import org.cylelio.android.services.DeleteDownloadedEpisodeService;
import org.cylelio.android.services.WburEpisodeDownloaderService;
import org.cylelio.android.utils.DateUtils;
import org.cylelio.android.utils.IOUtils;
import org.cylelio.android.utils.StringUtils;
import org.cylelio.android.utils.WburSharedPreferences;

public class Episode extends DBObject implements Parcelable {

    /**
     * Seen and notification dates use 0 for "not yet" and -1 for "not loaded". hasSeen and
     * hasNotified count only positive values, and copyToContentValues writes a date only when it
     * is above -1, so a never-loaded instance does not reset a stored date.
     */
    public static final int LAST_SEEN_UNSEEN = 0;
    public static final int NOTIFICATION_NOT_NOTIFIED = 0;
    private static final int LAST_SEEN_UNKNOWN = -1;
    private static final int NOTIFICATION_UNKNOWN = -1;

    @SerializedName("excerpt")
    private String excerpt;

    private String fileName;

    @SerializedName("headline")
    private String headline;

    @SerializedName("publishDate")
    private String publishDate;

    private String airDate;

    @SerializedName("source")
    private String source;

    /**
     * Filled from the JSON payload; only its first entry is exposed, through getAudio, and it is
     * neither parceled nor stored.
     */
    @SerializedName("audio")
    private ArrayList<EpisodeAudio> audio;

    private List<EpisodeAudioExtension> extensions;

    @SerializedName("shortLink")
    private String shortLink;

    @SerializedName("relativeURL")
    private String relativeURL;

    /**
     * Transient, so Gson skips it. It is set from a joined program row in read or from a Parcel,
     * and it supplies program_id when saving.
     */
    private transient Program program;

    // Playback progress
    private int audioProgress;

    // Time of the last listen
    private long lastListenMillis;

    // Duration of the audio file
    private int audioDuration;

    // If the user has saved this episode
    private boolean saved;

    // Size of the file downloading (in bytes)
    private int totalByteCount;

    // Progress of the download
    private int downloadProgress;

    // Size of the local file (in bytes)
    private int localFileSize;

    // The state in which the downloading is
    private DownloadStatus downloadStatus = DownloadStatus.REMOTE_ONLY;

    // Local path of the downloaded file
    private String localFileName;

    // Date the episode was last seen
    private transient long lastSeenDate = LAST_SEEN_UNKNOWN;

    // Date the notification was shown to the user
    private transient long notificationDate = NOTIFICATION_UNKNOWN;

    /**
     * Starts with an empty extension list so lookups and cursor reads work before any data
     * arrives; the Parcel constructor builds the list from the Parcel instead.
     */
    public Episode() {
        extensions = new ArrayList<>();
    }

    protected Episode(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Required by Parcelable; createFromParcel rebuilds the episode through the protected
     * constructor, which calls readFromParcel.
     */
    public static final Creator<Episode> CREATOR = new Creator<Episode>() {
        @Override
        public Episode createFromParcel(Parcel in) {
            return new Episode(in);
        }

        @Override
        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };

    /**
     * Fields must be read in exactly the order writeToParcel writes them; a field added to one
     * method must go at the same position in the other, or every later value shifts. The download
     * status travels as its ordinal, so reordering the DownloadStatus constants changes what an
     * incoming value means.
     */
    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        fileName = in.readString();
        airDate = in.readString();
        source = in.readString();
        headline = in.readString();
        excerpt = in.readString();
        audioDuration = in.readInt();
        lastListenMillis = in.readLong();
        audioProgress = in.readInt();
        saved = in.readInt() > 0;
        localFileName = in.readString();
        totalByteCount = in.readInt();
        localFileSize = in.readInt();
        downloadStatus = DownloadStatus.values()[in.readInt()];
        extensions = in.createTypedArrayList(EpisodeAudioExtension.CREATOR);
        program = in.readParcelable(Program.class.getClassLoader());
        publishDate = in.readString();
        lastSeenDate = in.readLong();
        notificationDate = in.readLong();
        relativeURL = in.readString();
        shortLink = in.readString();
    }

    /**
     * Strings are written through their getters, so null fields arrive on the other side as empty
     * strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(getFileName());
        dest.writeString(getAirDate());
        dest.writeString(getSource());
        dest.writeString(getHeadline());
        dest.writeString(getExcerpt());
        dest.writeInt(audioDuration);
        dest.writeLong(lastListenMillis);
        dest.writeInt(audioProgress);
        dest.writeInt(saved ? 1 : 0);
        dest.writeString(getLocalFileName());
        dest.writeInt(totalByteCount);
        dest.writeInt(localFileSize);
        dest.writeInt(downloadStatus.ordinal());
        dest.writeTypedList(extensions);
        dest.writeParcelable(program, flags);
        dest.writeString(getPublishDate());
        dest.writeLong(lastSeenDate);
        dest.writeLong(notificationDate);
        dest.writeString(relativeURL);
        dest.writeString(shortLink);
    }

    /**
     * Returns a fresh Episode cast to whatever DBObject subtype the caller asks for; the cast is
     * unchecked, so callers must expect an Episode.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends DBObject> T newInstance() {
        return (T) new Episode();
    }

    /**
     * Saves the episode row and then its mp3 extension row, if there is one; other extensions in
     * the list are not saved here. Returns whatever the base update returns.
     */
    @Override
    public synchronized <T extends DBObject> T update(Context context) {
        T object = super.update(context);

        EpisodeAudioExtension ex = getEpisodeExtension();
        if (ex != null) {
            ex.update(context);
        }

        return object;
    }

    /**
     * Batch form of update: appends the episode's operations and then those of the mp3 extension,
     * for the caller to apply together.
     */
    @Override
    public void addUpdateOperations(Context context, List<ContentProviderOperation> operations) {
        super.addUpdateOperations(context, operations);

        EpisodeAudioExtension ex = getEpisodeExtension();
        if (ex != null) {
            ex.addUpdateOperations(context, operations);
        }
    }

    /**
     * Each column is set only when the cursor has it, so the same method serves both plain and
     * joined queries. With partial true, only the per-user columns below are read, and the
     * metadata, program and extensions stay as they were. Download status is stored as the enum
     * ordinal.
     */
    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends DBObject> T read(Cursor c, boolean partial, boolean isJoin) {
        if (!partial) {
            int idx;

            idx = DBUtils.getColumnIdx(getTableName(), "description", c, isJoin);
            if (idx >= 0) {
                setExcerpt(c.getString(idx));
            }

            idx = DBUtils.getColumnIdx(getTableName(), "file_name", c, isJoin);
            if (idx >= 0) {
                setFileName(c.getString(idx));
            }

            idx = DBUtils.getColumnIdx(getTableName(), "publish_date", c, isJoin);
            if (idx >= 0) {
                setPublishDate(c.getString(idx));
            }

            idx = DBUtils.getColumnIdx(getTableName(), "air_date", c, isJoin);
            if (idx >= 0) {
                setAirDate(c.getString(idx));
            }

            idx = DBUtils.getColumnIdx(getTableName(), "wordpress_title", c, isJoin);
            if (idx >= 0) {
                setHeadline(c.getString(idx));
            }

            idx = DBUtils.getColumnIdx(getTableName(), "source", c, isJoin);
            if (idx >= 0) {
                setSource(c.getString(idx));
            }

            idx = DBUtils.getColumnIdx(getTableName(), "audio_length", c, isJoin);
            if (idx >= 0) {
                setAudioDuration(c.getInt(idx));
            }

            // Read program
            idx = DBUtils.getColumnIdx("program", "_id", c, true);
            // Program columns are always looked up as joined columns, whatever isJoin says, so a
            // program is built only when the query joined the program table.
            if (idx >= 0) {
                Program program = new Program().read(c, false, true);
                setProgram(program);
            }

            // Runs after the scalar columns because it advances the cursor across this episode's
            // extension rows.
            readEpisodeExtensions(c, false);
        }

        int idx = DBUtils.getColumnIdx(getTableName(), "last_listen", c, isJoin);
        if (idx >= 0) {
            setLastListenMillis(c.getLong(idx));
        }

        idx = DBUtils.getColumnIdx(getTableName(), "audio_progress", c, isJoin);
        if (idx >= 0) {
            setAudioProgress(c.getInt(idx));
        }

        idx = DBUtils.getColumnIdx(getTableName(), "saved", c, isJoin);
        if (idx >= 0) {
            setSaved(c.getInt(idx) > 0);
        }

        idx = DBUtils.getColumnIdx(getTableName(), "local_file_name", c, isJoin);
        if (idx >= 0) {
            setLocalFileName(c.getString(idx));
        }

        idx = DBUtils.getColumnIdx(getTableName(), "total_byte_count", c, isJoin);
        if (idx >= 0) {
            setTotalByteCount(c.getInt(idx));
        }

        idx = DBUtils.getColumnIdx(getTableName(), "local_file_size", c, isJoin);
        if (idx >= 0) {
            setLocalFileSize(c.getInt(idx));
        }

        idx = DBUtils.getColumnIdx(getTableName(), "download_status", c, isJoin);
        if (idx >= 0) {
            setDownloadStatus(DownloadStatus.values()[c.getInt(idx)]);
        }

        idx = DBUtils.getColumnIdx(getTableName(), "last_seen_date", c, isJoin);
        if (idx >= 0) {
            setLastSeenDate(c.getLong(idx));
        }

        idx = DBUtils.getColumnIdx(getTableName(), "notification_date", c, isJoin);
        if (idx >= 0) {
            setNotificationDate(c.getLong(idx));
        }

        // The base class reads from the row the cursor now sits on, which, after the extensions
        // are read, is the last joined row of this same episode.
        return super.read(c, partial, isJoin);
    }

    /**
     * Expects the joined rows to be ordered so that all rows of one episode are adjacent. Existing
     * extension objects are keyed by extension string and reused. Example: episode 7 is joined
     * with an mp3 row and an aac row. The loop reads both rows and stops on episode 8's first row,
     * or past the end. moveToPrevious then puts the cursor back on the aac row, so the caller's
     * next moveToNext reaches episode 8.
     */
    private void readEpisodeExtensions(Cursor c, boolean partial) {
        // The unqualified episode _id also sets dbKey, which the loop compares each row against.
        int idx = DBUtils.getColumnIdx(getTableName(), "_id", c, false);
        if (idx >= 0) {
            dbKey = c.getInt(idx);
        }

        int eidx = DBUtils.getColumnIdx("episode_extension", "extension", c, true);

        if (eidx >= 0) {
            HashMap<String, EpisodeAudioExtension> exList = new HashMap<String, EpisodeAudioExtension>();
            for (EpisodeAudioExtension ex : extensions) {
                exList.put(ex.getExtension(), ex);
            }
            // Cleared so the list ends up holding only the extensions present in the current rows;
            // any with no row are dropped.
            extensions.clear();

            // Consume all joined extension rows belonging to this episode
            while (!c.isAfterLast() && c.getInt(idx) == dbKey) {
                EpisodeAudioExtension ex = exList.get(c.getString(eidx));
                readEpisodeExtension(c, ex, partial);
                c.moveToNext();
            }
            c.moveToPrevious();
        }
    }

    /**
     * ex is null when the row's extension string was not already in the list, and a new object is
     * created then. A row without an episode_extension _id column adds nothing.
     */
    private void readEpisodeExtension(Cursor c, EpisodeAudioExtension ex, boolean partial) {
        int idx = DBUtils.getColumnIdx("episode_extension", "_id", c, true);
        if (idx >= 0) {
            if (ex == null) {
                ex = new EpisodeAudioExtension();
            }
            extensions.add(ex.read(c, partial, true));
        }
    }

    /**
     * Empty strings and negative numbers are skipped so that a partially loaded episode does not
     * overwrite stored values with blanks. The saved flag and the local file name are always
     * written; because getLocalFileName turns null into "", a cleared path also clears the stored
     * column.
     */
    @Override
    protected void copyToContentValues(ContentValues values) {
        super.copyToContentValues(values);

        if (!TextUtils.isEmpty(getExcerpt())) {
            values.put("description", getExcerpt());
        }

        if (!TextUtils.isEmpty(getFileName())) {
            values.put("file_name", getFileName());
        }

        if (!TextUtils.isEmpty(getPublishDate())) {
            values.put("publish_date", getPublishDate());
        }

        if (!TextUtils.isEmpty(getAirDate())) {
            values.put("air_date", getAirDate());
        }

        if (!TextUtils.isEmpty(getSource())) {
            values.put("source", getSource());
        }

        if (!TextUtils.isEmpty(getHeadline())) {
            values.put("wordpress_title", getHeadline());
        }

        // Numeric fields that were never set hold 0, so this column and the sizes below are
        // written as 0 unless a negative value was set.
        if (getAudioDuration() >= 0) {
            values.put("audio_length", getAudioDuration());
        }

        // Unlike progress, a zero last-listen time is not written, which keeps any stored time.
        if (getLastListenMillis() > 0) {
            values.put("last_listen", getLastListenMillis());
        }

        if (getAudioProgress() >= 0) {
            values.put("audio_progress", getAudioProgress());
        }

        if (!TextUtils.isEmpty(getProgramId())) {
            values.put("program_id", getProgramId());
        }

        values.put("saved", isSaved() ? 1 : 0);

        values.put("local_file_name", getLocalFileName());

        if (getTotalByteCount() >= 0) {
            values.put("total_byte_count", getTotalByteCount());
        }

        if (getLocalFileSize() >= 0) {
            values.put("local_file_size", getLocalFileSize());
        }

        if (downloadStatus != null) {
            values.put("download_status", getDownloadStatus().ordinal());
        }

        // A seen date of 0 (unseen) is written; only the -1 not-loaded marker is skipped.
        if (lastSeenDate > LAST_SEEN_UNKNOWN) {
            values.put("last_seen_date", lastSeenDate);
        }

        if (notificationDate > NOTIFICATION_UNKNOWN) {
            values.put("notification_date", notificationDate);
        }
    }

    /**
     * Two episodes are equal when their ids match and their program ids match, where both program
     * ids may be null.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof Episode) {
            Episode obj = (Episode) o;
            return getId().equals(obj.getId()) && TextUtils.equals(getProgramId(), obj.getProgramId());
        }
        return false;
    }

    /**
     * Keeps each extension's id in step with the episode's id.
     */
    @Override
    public void setId(String id) {
        super.setId(id);
        for (EpisodeAudioExtension extension : extensions) {
            extension.setId(id);
        }
    }

    /**
     * Same as the two-argument form, with the service launched at once.
     */
    public boolean downloadToLocalStorage(Context context) {
        return downloadToLocalStorage(context, true);
    }

    /**
     * Acts only from REMOTE_ONLY or FAILED and returns false otherwise, for example when the
     * status is already PENDING or LOCAL. If no local path is set, one is taken from IOUtils for
     * fileName plus ".mp3", so "show123" gives "show123.mp3"; a FAILED episode keeps its earlier
     * path. The status is set to PENDING and persisted before the service starts. With doLaunch
     * false, starting the download is left to the caller.
     */
    public boolean downloadToLocalStorage(Context context, boolean doLaunch) {
        if ((downloadStatus == DownloadStatus.REMOTE_ONLY || downloadStatus == DownloadStatus.FAILED)) {
            if (TextUtils.isEmpty(getLocalFileName())) {
                File file = IOUtils.getEpisodeAudioFile(context, getFileName("mp3"));
                if (file != null) {
                    setLocalFileName(file.getAbsolutePath());
                }
            }
            setDownloadStatus(DownloadStatus.PENDING);
            update(context);

            //start the download
            if (doLaunch) {
                WburEpisodeDownloaderService.launchService(context, this);
            }

            return true;
        }

        return false;
    }

    /**
     * Posts a cancellation event on the bus only while a download is pending, running or failed,
     * then launches the delete service in every case, including for LOCAL episodes.
     */
    public void deleteFromLocalStorage(Context context) {
        if (downloadStatus == DownloadStatus.PENDING
                || downloadStatus == DownloadStatus.IN_PROGRESS
                || downloadStatus == DownloadStatus.FAILED) {
            WburApplication.BUS.post(new EpisodeDownloadCancelledEvent(this));
        }

        DeleteDownloadedEpisodeService.launchService(context, this);
    }

    /**
     * Returns whether a file was actually deleted: false when no path is stored or when
     * File.delete fails. The download fields are reset and saved either way.
     */
    public boolean deleteEpisodeFile(Context context) {
        boolean deleted = false;
        if (!TextUtils.isEmpty(getLocalFileName())) {
            File file = new File(getLocalFileName());
            deleted = file.delete();
        }

        // Reload the stored state before resetting the download fields
        read(context, false);

        // Because of the reload above, update writes the reset download fields together with
        // freshly read values rather than stale ones held by this instance.
        setDownloadStatus(DownloadStatus.REMOTE_ONLY);
        setLocalFileName("");
        setLocalFileSize(0);
        setTotalByteCount(0);
        update(context);

        return deleted;
    }

    /**
     * Returns true if the episode is available locally but may or may not have an
     * existing, valid local file.
     */
    public boolean isStoredLocally() {
        // A partial file counts only while IN_PROGRESS or FAILED, and only when it is larger than
        // 500 * 1024 = 512,000 bytes. A failed download that stopped at 600,000 bytes counts; one
        // at 100,000 bytes does not. PENDING episodes never count.
        return downloadStatus == DownloadStatus.LOCAL ||
                ((downloadStatus == DownloadStatus.IN_PROGRESS || downloadStatus == DownloadStatus.FAILED) && getLocalFileSize() > 500 * 1024);
    }

    public Program getProgram() {
        return program;
    }

    public void setProgram(Program program) {
        this.program = program;
    }

    /**
     * Returns the first audio entry, or null when the JSON had none.
     */
    public EpisodeAudio getAudio() {
        return audio == null || audio.isEmpty() ? null : audio.get(0);
    }

    /**
     * The String getters here return "" instead of null, so callers and TextUtils checks see empty
     * text for missing values.
     */
    public String getSource() {
        return StringUtils.getEmptyStringForNull(source);
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getHeadline() {
        return StringUtils.getEmptyStringForNull(headline);
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getExcerpt() {
        return StringUtils.getEmptyStringForNull(excerpt);
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    /**
     * Get the status of the download
     *
     * @return The download status
     */
    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    /**
     * Set the status of the download
     */
    public void setDownloadStatus(DownloadStatus status) {
        this.downloadStatus = status;
    }

    public String getAirDate() {
        return StringUtils.getEmptyStringForNull(airDate);
    }

    public void setAirDate(String airDate) {
        this.airDate = airDate;
    }

    /**
     * Appends the format to the base name: "show123" and "mp3" give "show123.mp3", and a missing
     * base name yields ".mp3".
     */
    public String getFileName(String extension) {
        return getFileName() + '.' + extension;
    }

    public String getFileName() {
        return StringUtils.getEmptyStringForNull(fileName);
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocalFileName() {
        return StringUtils.getEmptyStringForNull(localFileName);
    }

    public void setLocalFileName(String localFileName) {
        this.localFileName = localFileName;
    }

    public String getUrl() {
        return getUrl("mp3");
    }

    /**
     * Null when no extension entry matches the format.
     */
    public String getUrl(String extension) {
        EpisodeAudioExtension ex = getEpisodeExtension(extension);
        return ex == null ? null : ex.getUrl();
    }

    /**
     * Prefers the short link, then the web page built from relativeURL, then the mp3 audio URL,
     * which may itself be null.
     */
    public String getShareUrl() {
        return !StringUtils.isEmpty(shortLink) ? shortLink : !StringUtils.isEmpty(relativeURL) ? getWebUrl() : getUrl();
    }

    /**
     * Resolves relativeURL against a fixed site root using OkHttp's URL resolution, so a value
     * with a leading slash replaces the whole path.
     */
    public String getWebUrl() {
        return HttpUrl.parse("http://www.radio.example/").resolve(relativeURL).toString();
    }

    public long getSizeInBytes() {
        return getSizeInBytes("mp3");
    }

    /**
     * Returns -1 when no entry exists for the format, which keeps it apart from a reported size.
     */
    public long getSizeInBytes(String extension) {
        EpisodeAudioExtension ex = getEpisodeExtension(extension);
        if (ex == null) {
            return -1;
        }

        return ex.getSizeInBytes();
    }

    public EpisodeAudioExtension getEpisodeExtension() {
        return getEpisodeExtension("mp3");
    }

    /**
     * Linear search that returns the first entry whose extension string matches exactly, case
     * included; entries with a null extension are skipped.
     */
    public EpisodeAudioExtension getEpisodeExtension(String extension) {
        for (EpisodeAudioExtension ex : getExtensions()) {
            String exExtension = ex.getExtension();
            if (exExtension != null && exExtension.equals(extension)) {
                return ex;
            }
        }
        return null;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes affect this episode.
     */
    public List<EpisodeAudioExtension> getExtensions() {
        return extensions;
    }

    public void setExtensions(List<EpisodeAudioExtension> extensions) {
        this.extensions = extensions;
    }

    /**
     * Null when no program is attached; copyToContentValues then skips program_id, and equals
     * compares the nulls.
     */
    public String getProgramId() {
        return program != null ? program.getId() : null;
    }

    public String getProgramTitle() {
        return program != null ? program.getTitle() : null;
    }

    public String getProgramImageUrl() {
        return program != null ? program.getImageUrl() : null;
    }

    public int getTotalByteCount() {
        return totalByteCount;
    }

    public void setTotalByteCount(int totalByteCount) {
        this.totalByteCount = totalByteCount;
    }

    public int getLocalFileSize() {
        return localFileSize;
    }

    public void setLocalFileSize(int localFileSize) {
        this.localFileSize = localFileSize;
    }

    public int getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(int audioDuration) {
        this.audioDuration = audioDuration;
    }

    public int getAudioProgress() {
        return audioProgress;
    }

    public void setAudioProgress(int audioProgress) {
        this.audioProgress = audioProgress;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public long getLastListenMillis() {
        return lastListenMillis;
    }

    public void setLastListenMillis(long lastListenMillis) {
        this.lastListenMillis = lastListenMillis;
    }

    public boolean isSaved() {
        return saved;
    }

    /**
     * Reloads the stored state first so the flag is applied to current values. With the
     * auto-download preference on, saving starts a download, and that download persists the row
     * with the new flag only when the status allows it to start. Unsaving removes the episode from
     * the saved playback queue.
     */
    public void setSaved(boolean saved, Context context) {
        read(context, false);
        setSaved(saved);

        if (saved && WburSharedPreferences.getInstance(context).getAutoDownloadStatus()) {
            downloadToLocalStorage(context);
        }

        // Remove from the saved episodes queue
        if (!saved) {
            PlaybackQueueManager.getInstance().removeEpisodeFromSavedQueue(this);
        }
    }

    /**
     * Plain field setter with no side effects, used by read and by the public overload.
     */
    private void setSaved(boolean saved) {
        this.saved = saved;
    }

    public String getPublishDate() {
        return StringUtils.getEmptyStringForNull(publishDate);
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    /**
     * Parses the raw publishDate field, not the getter, using the date pattern from DateUtils.
     */
    public long getPublishDateInMillis() {
        return DateUtils.getDateInMillis(publishDate, DateUtils.WBUR_API_LIVE_BROADCAST_DATE_PATTERN);
    }

    /**
     * True only for a positive date; both 0 (unseen) and -1 (not loaded) count as not seen.
     */
    public boolean hasSeen() {
        return lastSeenDate > LAST_SEEN_UNSEEN;
    }

    public void setLastSeenDate(long lastSeenDate) {
        this.lastSeenDate = lastSeenDate;
    }

    /**
     * Follows the same rule as hasSeen: only a positive date counts as notified.
     */
    public boolean hasNotified() {
        return notificationDate > NOTIFICATION_NOT_NOTIFIED;
    }

    public void setNotificationDate(long notificationDate) {
        this.notificationDate = notificationDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Table name used to qualify every column lookup in read.
     */
    @Override
    public String getDBPath() {
        return "episodes";
    }

    @Override
    public String getTableName() {
        return "episode";
    }
}
