/*
 * Records one donation, with its amount and the time the entry object was created, and links it to
 * either a live-stream program or an on-demand episode. The broadcast type decides which link is
 * parceled and which joined columns are read back. Parcels are written and read in one fixed
 * order: base fields, amount, timestamp, type ordinal, then a single program or episode. Whenever
 * an episode is attached, its program is copied into the program field, so on-demand entries carry
 * both.
 */
package org.cylelio.android.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.cylelio.android.database.DBObject;
import org.cylelio.android.database.DBUtils;
import org.cylelio.android.utils.DateUtils;

public class DonationHistoryEntry extends DBObject implements HistoryEntry {

	private long timestamp;
	private int amount;
	private Program program;
	private Episode episode;
	private BroadcastType type;

	/**
	 * The episode must be non-null, because setEpisode asks it for its program.
	 */
	public DonationHistoryEntry(Episode episode) {
		this();
		setEpisode(episode);
		type = BroadcastType.ON_DEMAND;
	}

	public DonationHistoryEntry(Program program) {
		this();
		this.program = program;
		type = BroadcastType.LIVE_STREAM;
	}

    protected DonationHistoryEntry(Parcel in) {
        this();
        readFromParcel(in);
    }

    public DonationHistoryEntry(){
        setId(null);
		// This creation time is overwritten when the entry is restored from a parcel or read from
		// a cursor column.
		timestamp = DateUtils.currentTimeMillis();
    }

	/**
	 * see {@link Parcelable}
	 */
	public static final Parcelable.Creator<DonationHistoryEntry> CREATOR = new Parcelable.Creator<DonationHistoryEntry>() {

        public DonationHistoryEntry createFromParcel(Parcel in) {
            return new DonationHistoryEntry(in);
        }

        public DonationHistoryEntry[] newArray(int size) {
            return new DonationHistoryEntry[size];
        }
    };

    /**
     * see {@link Parcelable}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(getAmount());
        dest.writeLong(getTimestamp());
        // The ordinal indexes BroadcastType.values() on reading, so the order of the enum
        // constants must stay the same between writing and reading.
        dest.writeInt(type.ordinal());
		switch (type) {
			case LIVE_STREAM:
				dest.writeParcelable(program, 0);
				break;
			case ON_DEMAND:
				dest.writeParcelable(episode, 0);
				break;
		}
    }
    
    @Override
    protected void readFromParcel(Parcel src) {
        // The fields must be read in exactly the order that writeToParcel writes them.
        super.readFromParcel(src);
        amount = src.readInt();
		timestamp = src.readLong();
        type = BroadcastType.values()[src.readInt()];
		switch (type) {
			case LIVE_STREAM:
				program = src.readParcelable(Program.class.getClassLoader());
				break;
			case ON_DEMAND:
				// Only the episode was parceled; setEpisode rebuilds the program from it.
				setEpisode(src.<Episode>readParcelable(Episode.class.getClassLoader()));
				break;
		}
    }
	
	/**
	 * see {@link Parcelable}
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * see {@link DBObject}
	 */
	@Override
	protected void copyToContentValues(ContentValues values) {
		super.copyToContentValues(values);
		values.put("amount", getAmount());
		values.put("timestamp", getTimestamp());
		// Both program_id and episode_id are required to be non-null here; for ON_DEMAND, program
		// was set from the episode.
		switch (type) {
			case ON_DEMAND:
				values.put("episode_id", episode.getId());
				// falls through: on-demand entries also store their program
			case LIVE_STREAM:
				values.put("program_id", program.getId());
				break;
		}
		values.put("type", type.ordinal());
	}

	/**
	 * see {@link DBObject}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public synchronized <T extends DBObject> T read(Cursor cursor, boolean partial, boolean isJoin) {
		int idx = DBUtils.getColumnIdx(getTableName(), "amount", cursor, isJoin);
		if (idx >= 0) {
			amount = cursor.getInt(idx);
		}
		idx = DBUtils.getColumnIdx(getTableName(), "timestamp", cursor, isJoin);
		if (idx >= 0) {
			timestamp = cursor.getLong(idx);
		}
		idx = DBUtils.getColumnIdx(getTableName(), "type", cursor, isJoin);
		if (idx >= 0) {
			type = BroadcastType.values()[cursor.getInt(idx)];
		}
		// Related objects are read only when the cursor holds joined "_id" columns, so a query
		// without the join leaves program and episode as they were.
		switch (type) {
			case LIVE_STREAM:
				if (DBUtils.getColumnIdx("program",
						"_id", cursor, true) >= 0) {
					program = new Program().read(cursor, partial, true);
				}
				break;
			case ON_DEMAND:
				if (DBUtils.getColumnIdx("episode",
						"_id", cursor, true) >= 0) {
					setEpisode(new Episode().read(cursor, partial, true));
				}
				break;
		}
		// The base class reads its own columns after this class's fields and produces the returned
		// object.
		return super.<T>read(cursor, partial, isJoin);
	}

	/*
	 * Public Getters/Setters
	 */

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public Program getProgram() {
		return program;
	}

	@Override
	public Episode getEpisode() {
		return episode;
	}

	@Override
	public BroadcastType getType() {
		return type;
	}


	/*
	 * private setters
	 */

	private void setEpisode(Episode episode) {
		this.episode = episode;
		// Any program set earlier is replaced by the episode's own program.
		this.program = episode.getProgram();
	}

	@Override
	public <T extends DBObject> T newInstance() {
		return (T) new DonationHistoryEntry();
	}

	@Override
	public String getDBPath() {
		// The path and the table name share the same value.
		return "donationhistory";
	}

	@Override
	public String getTableName() {
		return "donationhistory";
	}
}
