/*
 * Stores a donation entry, an amount, a short code and a keyword, and moves it between a Parcel, a
 * database row and JSON through the Gson keys. The two numbers are nullable Integer fields, but
 * their getters return a plain int that turns null into 0. The Parcel and ContentValues paths read
 * through those getters. equals looks only at the amount.
 */
package org.cylelio.android.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import org.cylelio.android.database.DBObject;
import org.cylelio.android.database.DBUtils;
import org.cylelio.android.utils.StringUtils;

public class DonationData extends DBObject {

    /** Class variables */
    @SerializedName("amount")
    private Integer amount;

    /**
     * An Integer rather than an int, so a value absent from the JSON stays null. getShortCode
     * still reports that as 0.
     */
    @SerializedName("shortCode")
    private Integer shortCode;

    @SerializedName("keyword")
    private String keyword;

    /**
     * Parcelable requires that a [public static final] field called [CREATOR] (notice the spelling
     * and case) be declared in all classes that implement Parcelable.
     */
    public static final Parcelable.Creator<DonationData> CREATOR = new Parcelable.Creator<DonationData>() {
        public DonationData createFromParcel(Parcel in) {
            return new DonationData(in);
        }

        public DonationData[] newArray(int size) {
            return new DonationData[size];
        }
    };

    // ---------------------------------------------
    // Constructors
    // ---------------------------------------------

    public DonationData() {
    }

    public DonationData(Parcel in) {
        readFromParcel(in);
    }

    // ---------------------------------------------
    // Implementation of Parcelable
    // ---------------------------------------------

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);

        // These values are boxed from the ints writeToParcel wrote. A null amount or short code
        // therefore comes back as 0, not null.
        setAmount(in.readInt());
        setShortCode(in.readInt());
        setKeyword(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Parcel.writeInt cannot carry null, which is why the getters with their 0 fallback are
        // used instead of the fields.
        dest.writeInt(getAmount());
        dest.writeInt(getShortCode());
        dest.writeString(getKeyword());
    }

    // ---------------------------------------------
    // Implementation of DBObject
    // ---------------------------------------------

    @SuppressWarnings("unchecked")
    public <T extends DBObject> T newInstance() {
        // Unchecked cast: if the caller's T does not fit DonationData, the ClassCastException
        // surfaces where the result is assigned.
        return (T) new DonationData();
    }

    @Override
    public String getDBPath() {
        return "donationdata";
    }

    @Override
    public String getTableName() {
        return "donationdata";
    }

    @Override
    public synchronized <T extends DBObject> T read(
            Cursor cursor,
            boolean partial,
            boolean isJoin) {
        // Own columns are read only when partial is false. A negative index leaves that field
        // unchanged.
        if (!partial) {
            int idx;

            idx = DBUtils.getColumnIdx(getTableName(), "amount", cursor, isJoin);
            if (idx >= 0) {
                setAmount(cursor.getInt(idx));
            }

            idx = DBUtils.getColumnIdx(getTableName(), "short_code", cursor, isJoin);
            if (idx >= 0) {
                setShortCode(cursor.getInt(idx));
            }

            idx = DBUtils.getColumnIdx(getTableName(), "keyword", cursor, isJoin);
            if (idx >= 0) {
                setKeyword(cursor.getString(idx));
            }
        }
        return super.read(cursor, partial, isJoin);
    }

    @Override
    protected void copyToContentValues(ContentValues values) {
        super.copyToContentValues(values);

        // amount and short_code are always put, as 0 when null, so this method never leaves those
        // keys out. keyword is added only when non-empty.
        values.put("amount", getAmount());
        values.put("short_code", getShortCode());
        if (!TextUtils.isEmpty(getKeyword())) {
            values.put("keyword", getKeyword());
        }
    }

    // ---------------------------------------------
    // Public methods
    // ---------------------------------------------

    @Override
    public boolean equals(Object o) {
        // Compares amount alone, through getAmount, so a null amount matches 0. Two entries with
        // amount 500 are equal even when their short codes and keywords differ.
        return o instanceof DonationData
                && this.getAmount() == ((DonationData) o).getAmount();
    }

    public int getAmount() {
        // An unset amount reads as 0, so callers cannot tell it apart from a real 0.
        return amount != null ? amount : 0;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public int getShortCode() {
        return shortCode != null ? shortCode : 0;
    }

    public void setShortCode(Integer shortCode) {
        this.shortCode = shortCode;
    }

    public String getKeyword() {
        // Null handling is left to StringUtils.getEmptyStringForNull. writeToParcel and
        // copyToContentValues both read through this getter, so they see its result rather than
        // the raw field.
        return StringUtils.getEmptyStringForNull(keyword);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
