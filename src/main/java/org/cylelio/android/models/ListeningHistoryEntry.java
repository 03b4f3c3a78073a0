/*
 * Records one listen, either to an on-demand episode or to a live stream program, together with
 * when it started. The BroadcastType chosen by the constructor decides which reference matters,
 * and equals, copyToContentValues, read and the Parcel methods all switch on it. For an on-demand
 * entry, setEpisode also fills program from the episode, so both are set; a live stream entry has
 * only a program. The type is stored and parcelled as its enum ordinal.
 */
package org.cylelio.android.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.cylelio.android.database.DBObject;
import org.cylelio.android.database.DBUtils;

public class ListeningHistoryEntry extends DBObject implements HistoryEntry {
    private Program program;
    private Episode episode;
    /**
     * Defaults to the moment the object is created, so new entries are stamped at construction;
     * read and readFromParcel replace it.
     */
    private Date startedAt = new Date();
    private BroadcastType type;

    public ListeningHistoryEntry(Episode episode) {
        this();
        setEpisode(episode);
        this.type = BroadcastType.ON_DEMAND;
    }

    public ListeningHistoryEntry(Program program) {
        this();
        this.program = program;
        this.type = BroadcastType.LIVE_STREAM;
    }

    /**
     * Starts every entry with a null id; the other constructors call this one first.
     */
    public ListeningHistoryEntry() {
        setId(null);
    }

    protected ListeningHistoryEntry(Parcel in) {
        this();
        readFromParcel(in);
    }

    /**
     * Program is always taken from the episode, replacing any earlier value; episode must not be
     * null, because getProgram is called on it.
     */
    private void setEpisode(Episode episode) {
        this.episode = episode;
        program = episode.getProgram();
    }

    @Override
    public long getTimestamp() {
        return startedAt.getTime();
    }

    public Program getProgram() {
        return program;
    }

    public Episode getEpisode() {
        return episode;
    }

    public BroadcastType getType() {
        return type;
    }

    @Override
    public <T extends DBObject> T newInstance() {
        return (T) new ListeningHistoryEntry();
    }

    /**
     * Entries are equal when they share a type and the same episode (on demand) or the same
     * program (live stream). startedAt is ignored, so two listens to one episode at different
     * times compare equal. A null type makes every comparison false.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ListeningHistoryEntry))
            return false;
        ListeningHistoryEntry le = (ListeningHistoryEntry) o;

        if (type == null || type != le.type)
            return false;

        switch (type) {
            case ON_DEMAND:
                return (episode != null && episode.equals(le.episode));
            case LIVE_STREAM:
                return (program != null && program.equals(le.program));
        }

        return false;
    }

    @Override
    protected void copyToContentValues(ContentValues cv) {
        super.copyToContentValues(cv);

        cv.put("started_at", startedAt.getTime());
        // ON_DEMAND falls through into LIVE_STREAM, so an on-demand row stores both episode_id and
        // program_id, while a live stream row stores only program_id. type must be set here, since
        // a switch on a null enum throws NullPointerException.
        switch (type) {
            case ON_DEMAND:
                cv.put("episode_id", episode.getId());
            case LIVE_STREAM:
                cv.put("program_id", program.getId());
                break;
            default:
        }
        // Stored as the ordinal, so reordering the BroadcastType constants would change how
        // existing rows are read back.
        cv.put("type", getType().ordinal());
    }

    @Override
    public synchronized <T extends DBObject> T read(Cursor cursor, boolean partial, boolean isJoin) {
        // Type is read first because the switch below depends on it.
        int index = DBUtils.getColumnIdx(getTableName(), "type", cursor, isJoin);
        if (index >= 0)
            type = BroadcastType.values()[cursor.getInt(index)];

        index = DBUtils.getColumnIdx(getTableName(), "started_at", cursor, isJoin);
        if (index >= 0)
            startedAt = new Date(cursor.getLong(index));

        switch (type) {
            case LIVE_STREAM:
                // Joined program and episode columns are always table-prefixed, so true is passed
                // whatever isJoin says.
                if (DBUtils.getColumnIdx("program", "_id", cursor, true) >= 0)
                    program = new Program().read(cursor, partial, true);
                break;
            case ON_DEMAND:
                // The joined episode goes through setEpisode, so program comes from the episode
                // and not from separate program columns.
                if (DBUtils.getColumnIdx("episode", "_id", cursor, true) >= 0)
                    setEpisode(new Episode().read(cursor, partial, true));
                break;
            default:
        }

        return super.read(cursor, partial, isJoin);
    }

    /**
     * Writes the timestamp, the type ordinal and then only the one object the type needs;
     * readFromParcel reads them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeLong(startedAt.getTime());
        dest.writeInt(getType().ordinal());

        switch (getType()) {
            case LIVE_STREAM:
                dest.writeParcelable(program, 0);
                break;
            case ON_DEMAND:
                dest.writeParcelable(episode, 0);
                break;
            default:
        }
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);

        startedAt = new Date(in.readLong());
        type = BroadcastType.values()[in.readInt()];

        switch (type) {
            case LIVE_STREAM:
                program = in.readParcelable(Program.class.getClassLoader());
                break;
            case ON_DEMAND:
                setEpisode(in.readParcelable(Episode.class.getClassLoader()));
                break;
            default:
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ListeningHistoryEntry> CREATOR = new Parcelable.Creator<ListeningHistoryEntry>() {
        @Override
        public ListeningHistoryEntry createFromParcel(Parcel in) {
            return new ListeningHistoryEntry(in);
        }

        @Override
        public ListeningHistoryEntry[] newArray(int size) {
            return new ListeningHistoryEntry[size];
        }
    };

    @Override
    public String getDBPath() {
        return "listeninghistory";
    }

    @Override
    public String getTableName() {
        return "listeninghistory";
    }
}
