/*
 * Base for records kept through the content provider, known both by a local row key, dbKey (-1
 * while unknown), and by an id stored in the wbur_id column. update, delete, read from a context
 * and addUpdateOperations all call loadDBKey first, which finds the key from the id when needed,
 * so an object holding only its id still reaches its row. update, both read methods and delete are
 * synchronized on the instance since they read or change dbKey.
 */
package org.cylelio.android.database;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public abstract class DBObject implements DBAccess, Parcelable {
    protected long dbKey = -1;

    @SerializedName("id")
    protected String id;

    public long getDBKey() {
        return dbKey;
    }

    @Override
    public synchronized <T extends DBObject> T update(Context context) {
        ContentValues contentValues = getContentValues();
        ContentResolver cr = context.getContentResolver();
        if (loadDBKey(context) >= 0) {
            cr.update(getUri(), contentValues, null, null);
        } else {
            Uri uri = cr.insert(getGenericUri(), contentValues);
            if (uri != null) dbKey = Long.valueOf(uri.getLastPathSegment());
        }
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized <T extends DBObject> T read(Context context, boolean partial) {
        DBObject object = null;
        if (loadDBKey(context) >= 0) {
            Cursor cursor = context.getContentResolver().query(getUri(), null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    object = read(cursor, partial, false);
                }
                cursor.close();
            }
        }

        return (T) object;
    }

    @Override
    public synchronized <T extends DBObject> T read(Cursor cursor, boolean partial, boolean isJoin) {
        int colIdx = DBUtils.getColumnIdx(getTableName(), BaseColumns._ID, cursor, isJoin);
        if (colIdx >= 0) dbKey = cursor.getLong(colIdx);
        colIdx = DBUtils.getColumnIdx(getTableName(), "wbur_id", cursor, isJoin);
        if (colIdx >= 0) id = cursor.getString(colIdx);
        return (T) this;
    }

    @Override
    public synchronized boolean delete(Context context) {
        if (loadDBKey(context) >= 0) {
            int rowCount = context.getContentResolver().delete(getUri(), null, null);
            // The row is gone either way, so a later update inserts it again.
            dbKey = -1;
            // Success means exactly one row removed; the provider's -1 for an unknown table counts
            // as failure.
            return (rowCount == 1);
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(dbKey);
        dest.writeString(id);
    }

    protected void readFromParcel(Parcel src) {
        dbKey = src.readLong();
        id = src.readString();
    }

    protected long loadDBKey(Context context) {
        // Looks the key up by wbur_id, qualified with this object's table name.
        return loadDBKey(context, DBUtils.getSelection(getTableName(), "wbur_id"),
                new String[] { String.valueOf(id) });
    }

    @SuppressWarnings("ConstantConditions")
    protected long loadDBKey(Context context, String where, String[] selectionArgs) {
        if (dbKey < 0 && id != null) {
            Cursor cursor = context.getContentResolver().query(getGenericUri(),
                    DBUtils.getProjection(getTableName(), BaseColumns._ID), where, selectionArgs, null);
            if (cursor != null) {
                if (cursor.moveToNext())
                    dbKey = cursor.getLong(0);
                cursor.close();
            }
        }
        return dbKey;
    }

    public void addUpdateOperations(Context context, List<ContentProviderOperation> ops) {
        // Adds one batch operation instead of writing now: an update at the item URI when the row
        // exists, else an insert; the key is not filled in from a batched insert.
        boolean isUpdate = loadDBKey(context) >= 0;
        ops.add((isUpdate ?
                ContentProviderOperation.newUpdate(getUri()) :
                ContentProviderOperation.newInsert(getGenericUri()))
                    .withValues(getContentValues())
                    .build());
    }

    public abstract <T extends DBObject> T newInstance();

    public Uri getGenericUri() {
        return DBUtils.getContentUri(getDBPath());
    }

    public Uri getUri() {
        return DBUtils.getContentUri(getDBPath(), dbKey);
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        copyToContentValues(values);
        return values;
    }

    protected void copyToContentValues(ContentValues cv) {
        // The key is written only when known, so inserts let the database assign _id.
        if (dbKey >= 0) cv.put(BaseColumns._ID, dbKey);
        if (id != null) cv.put("wbur_id", id);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
