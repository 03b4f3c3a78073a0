/*
 * Serves the app's SQLite tables through content URIs. onCreate maps each path to a match code and
 * each code to a table name, opens the helper, and builds projection maps for the four joined
 * views. Each public query, insert, update and delete resolves the URI to a table and delegates to
 * an overload taking the table name, which answers an unknown path with null or -1. Writes that
 * change rows notify observers of the URI, and item URIs (path/#) restrict the operation to that
 * _id.
 */
package org.cylelio.android.database;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

import org.cylelio.android.R;
import org.cylelio.android.database.tables.AppThemeTable;
import org.cylelio.android.database.tables.DonationHistoryTable;
import org.cylelio.android.database.tables.EpisodeExtensionTable;
import org.cylelio.android.database.tables.EpisodeTable;
import org.cylelio.android.database.tables.ListeningHistoryTable;
import org.cylelio.android.database.tables.ProgramTable;
import org.cylelio.android.database.tables.WburTable;

public class WburContentProvider extends ContentProvider {

    public static final String AUTHORITY = "org.cylelio.android.data";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Item codes are the collection code plus 100, so code % 100 picks the collection and code >
     * 100 marks a single row; e.g. episodes/# is 101, and 101 % 100 = 1 for episodes. Collection
     * codes must stay below 100 for this to hold.
     */
    private static final int URI_MATCH_ITEM_DELIMITER = 100;

    private static final int URI_MATCH_EPISODES = 1;
    private static final int URI_MATCH_EPISODE_EXTENSIONS = 2;
    private static final int URI_MATCH_PROGRAMS = 3;
    private static final int URI_MATCH_APP_THEMES = 4;
    private static final int URI_MATCH_LISTENING_HISTORY = 5;
    private static final int URI_MATCH_DONATION_DATA = 6;
    private static final int URI_MATCH_DONATION_HISTORY = 7;

    private static final int URI_MATCH_EPISODE_ID = URI_MATCH_ITEM_DELIMITER + URI_MATCH_EPISODES;
    private static final int URI_MATCH_EPISODE_EXTENSION_ID =
            URI_MATCH_ITEM_DELIMITER + URI_MATCH_EPISODE_EXTENSIONS;
    private static final int URI_MATCH_PROGRAM_ID = URI_MATCH_ITEM_DELIMITER + URI_MATCH_PROGRAMS;
    private static final int URI_MATCH_APP_THEME_ID =
            URI_MATCH_ITEM_DELIMITER + URI_MATCH_APP_THEMES;
    private static final int URI_MATCH_LISTENING_HISTORY_ID =
            URI_MATCH_ITEM_DELIMITER + URI_MATCH_LISTENING_HISTORY;
    private static final int URI_MATCH_DONATION_DATA_ID =
            URI_MATCH_ITEM_DELIMITER + URI_MATCH_DONATION_DATA;
    private static final int URI_MATCH_DONATION_HISTORY_ID =
            URI_MATCH_ITEM_DELIMITER + URI_MATCH_DONATION_HISTORY;


    /**
     * Unmatched URIs give NO_MATCH (-1), which has no entry in uriMatchTablesMap, so the table
     * lookup yields null.
     */
    private final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private final SparseArray<String> uriMatchTablesMap = new SparseArray<>();

    private WburSQLiteHelper sqLiteHelper;

    private Context context;

    /**
     * Projection maps turn a caller's qualified column, e.g. episode.wbur_id, into the aliased SQL
     * the joined query selects.
     */
    private Map<String, String> episodeQueryProjectionMap;

    private Map<String, String> programQueryProjectionMap;

    private Map<String, String> listeningHistoryQueryProjectionMap;

    private Map<String, String> donationHistoryQueryProjectionMap;

    /**
     * Context must be stored first: initSqlHelper reads the database name and version from
     * resources through it. Returning false when no context is available leaves the provider
     * uninitialized.
     */
    public boolean onCreate() {
        context = getContext();
        if (context == null) return false;

        initUriMatcher();

        initUriMatchTablesMap();

        initSqlHelper();

        // The same table instances serve several maps; the first argument of each map is the base
        // table of the matching join in query.
        EpisodeTable episodeTable = new EpisodeTable();
        EpisodeExtensionTable episodeExtensionTable = new EpisodeExtensionTable();

        ProgramTable programTable = new ProgramTable();

        AppThemeTable appThemeTable = new AppThemeTable();

        episodeQueryProjectionMap = createQueryProjectionMap(episodeTable, episodeExtensionTable,
                programTable, appThemeTable);

        programQueryProjectionMap = createQueryProjectionMap(programTable, appThemeTable);

        ListeningHistoryTable listeningHistoryTable = new ListeningHistoryTable();
        listeningHistoryQueryProjectionMap =
                createQueryProjectionMap(listeningHistoryTable,
                        episodeTable,
                        episodeExtensionTable,
                        programTable,
                        appThemeTable);

        DonationHistoryTable donationHistoryTable = new DonationHistoryTable();
        donationHistoryQueryProjectionMap =
                createQueryProjectionMap(donationHistoryTable,
                        episodeTable,
                        episodeExtensionTable,
                        programTable,
                        appThemeTable);

        return true;
    }

    /**
     * Each code registered here needs a table name in initUriMatchTablesMap, or the operations
     * treat the URI as unknown.
     */
    private void initUriMatcher() {
        URI_MATCHER.addURI(AUTHORITY, "episodes", URI_MATCH_EPISODES);
        URI_MATCHER.addURI(AUTHORITY, "episodes/#", URI_MATCH_EPISODE_ID);

        URI_MATCHER.addURI(AUTHORITY, "episode_extensions", URI_MATCH_EPISODE_EXTENSIONS);
        URI_MATCHER.addURI(AUTHORITY, "episode_extensions/#", URI_MATCH_EPISODE_EXTENSION_ID);

        URI_MATCHER.addURI(AUTHORITY, "programs", URI_MATCH_PROGRAMS);
        URI_MATCHER.addURI(AUTHORITY, "programs/#", URI_MATCH_PROGRAM_ID);

        URI_MATCHER.addURI(AUTHORITY, "app_themes", URI_MATCH_APP_THEMES);
        URI_MATCHER.addURI(AUTHORITY, "app_themes/#", URI_MATCH_APP_THEME_ID);

        URI_MATCHER.addURI(AUTHORITY, "listeninghistory", URI_MATCH_LISTENING_HISTORY);
        URI_MATCHER.addURI(AUTHORITY, "listeninghistory/#", URI_MATCH_LISTENING_HISTORY_ID);

        URI_MATCHER.addURI(AUTHORITY, "donationdata", URI_MATCH_DONATION_DATA);
        URI_MATCHER.addURI(AUTHORITY, "donationdata/#", URI_MATCH_DONATION_DATA_ID);

        URI_MATCHER.addURI(AUTHORITY, "donationhistory", URI_MATCH_DONATION_HISTORY);
        URI_MATCHER.addURI(AUTHORITY, "donationhistory/#", URI_MATCH_DONATION_HISTORY_ID);
    }

    /**
     * Collection and item codes map to the same table; the single-row case is told apart by the
     * code, not the table.
     */
    private void initUriMatchTablesMap() {
        uriMatchTablesMap.put(URI_MATCH_EPISODES, "episode");
        uriMatchTablesMap.put(URI_MATCH_EPISODE_ID, "episode");

        uriMatchTablesMap.put(URI_MATCH_EPISODE_EXTENSIONS,
                "episode_extension");
        uriMatchTablesMap.put(URI_MATCH_EPISODE_EXTENSION_ID,
                "episode_extension");

        uriMatchTablesMap.put(URI_MATCH_PROGRAMS, "program");
        uriMatchTablesMap.put(URI_MATCH_PROGRAM_ID, "program");

        uriMatchTablesMap.put(URI_MATCH_APP_THEMES, "app_theme");
        uriMatchTablesMap.put(URI_MATCH_APP_THEME_ID, "app_theme");

        uriMatchTablesMap.put(URI_MATCH_LISTENING_HISTORY,
                "listeninghistory");
        uriMatchTablesMap.put(URI_MATCH_LISTENING_HISTORY_ID,
                "listeninghistory");

        uriMatchTablesMap.put(URI_MATCH_DONATION_DATA,
                "donationdata");
        uriMatchTablesMap.put(URI_MATCH_DONATION_DATA_ID,
                "donationdata");

        uriMatchTablesMap.put(URI_MATCH_DONATION_HISTORY,
                "donationhistory");
        uriMatchTablesMap.put(URI_MATCH_DONATION_HISTORY_ID,
                "donationhistory");
    }

    private void initSqlHelper() {
        // Database name and version come from the app's string and integer resources.
        String dbName = context.getString(R.string.db_name);
        int version = context.getResources().getInteger(R.integer.db_version);
        sqLiteHelper = new WburSQLiteHelper(context, dbName, version);
    }

    // The first table's columns keep their plain names, the joined tables' columns are aliased.
    private Map<String, String> createQueryProjectionMap(
            WburTable table, WburTable... others) {
        Map<String, String> queryProjectionMap = new HashMap<>();

        int otherCount = others.length;

        String aliasedColumn;
        String qualifiedColumn;

        String[] columns = table.getColumns();
        for (String column : columns) {
            // E.g. for episode, episode.wbur_id maps to episode.wbur_id AS wbur_id, so
            // read(cursor, ..., false) finds the plain name.
            qualifiedColumn = DBUtils.getQualifiedColumn(table.getName(), column);
            aliasedColumn = qualifiedColumn + " AS " + column;
            queryProjectionMap.put(qualifiedColumn, aliasedColumn);
        }

        for (int i = 0; i < otherCount; i++) {
            table = others[i];
            columns = table.getColumns();

            for (String column : columns) {
                qualifiedColumn = DBUtils.getQualifiedColumn(table.getName(), column);
                // E.g. program.wbur_id maps to program.wbur_id AS program_wbur_id, the name
                // DBUtils.getColumnIdx looks for with isJoin.
                aliasedColumn = qualifiedColumn + " AS " + DBUtils.getAliasedColumn(table.getName(), column);
                queryProjectionMap.put(qualifiedColumn, aliasedColumn);
            }
        }

        return queryProjectionMap;
    }

    @Nullable
    public Cursor query(@NonNull Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {
        int matchCode = URI_MATCHER.match(uri);
        String tableName = uriMatchTablesMap.get(matchCode);

        return query(tableName, matchCode, uri, projection, selection, selectionArgs,
                sortOrder);
    }

    public Cursor query(String tableName,
                        int matchCode,
                        Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {
        // Unknown URIs arrive with a null table name and get a null cursor.
        if (TextUtils.isEmpty(tableName)) return null;

        // Keeps the plain name for the item filter, since tableName grows into a join clause
        // below.
        String baseTableName = tableName;

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // Item codes fall into the same case as their collection, so episodes/5 gets the same
        // joins. Other collections query their table alone, with no projection map.
        switch (matchCode % URI_MATCH_ITEM_DELIMITER) {
            // Episode and program data attach by their wbur_id; LEFT JOIN keeps history rows whose
            // episode or program is absent, with nulls in those columns.
            case URI_MATCH_LISTENING_HISTORY:
                queryBuilder.setProjectionMap(listeningHistoryQueryProjectionMap);
                tableName += " LEFT JOIN episode ON " +
                        DBUtils.getQualifiedColumn("listeninghistory", "episode_id") + "=" +
                        DBUtils.getQualifiedColumn("episode", "wbur_id");
                tableName += " LEFT JOIN episode_extension ON " +
                        DBUtils.getQualifiedColumn("listeninghistory", "episode_id") + "=" +
                        DBUtils.getQualifiedColumn("episode_extension", "wbur_id");
                tableName += " LEFT JOIN program ON " +
                        DBUtils.getQualifiedColumn("listeninghistory", "program_id") + "=" +
                        DBUtils.getQualifiedColumn("program", "wbur_id");
                tableName += " LEFT JOIN app_theme ON " +
                        DBUtils.getQualifiedColumn("listeninghistory", "program_id") + "=" +
                        DBUtils.getQualifiedColumn("app_theme", "wbur_id");
                break;
            case URI_MATCH_EPISODES:
                queryBuilder.setProjectionMap(episodeQueryProjectionMap);
                tableName += " LEFT JOIN episode_extension ON " +
                        DBUtils.getQualifiedColumn("episode", "wbur_id") + "=" +
                        DBUtils.getQualifiedColumn("episode_extension", "wbur_id");
                tableName += " LEFT JOIN program ON " +
                        DBUtils.getQualifiedColumn("episode", "program_id") + "=" +
                        DBUtils.getQualifiedColumn("program", "wbur_id");
                tableName += " LEFT JOIN app_theme ON " +
                        DBUtils.getQualifiedColumn("episode", "program_id") + "=" +
                        DBUtils.getQualifiedColumn("app_theme", "wbur_id");
                break;
            case URI_MATCH_PROGRAMS:
                queryBuilder.setProjectionMap(programQueryProjectionMap);
                tableName += " LEFT JOIN app_theme ON " +
                        DBUtils.getQualifiedColumn("program", "wbur_id") + "=" +
                        DBUtils.getQualifiedColumn("app_theme", "wbur_id");
                break;
            // Same joins as listening history, keyed on this table's episode_id and program_id.
            case URI_MATCH_DONATION_HISTORY:
                queryBuilder.setProjectionMap(donationHistoryQueryProjectionMap);
                tableName += " LEFT JOIN episode ON " +
                        DBUtils.getQualifiedColumn("donationhistory", "episode_id") + "=" +
                        DBUtils.getQualifiedColumn("episode", "wbur_id");
                tableName += " LEFT JOIN episode_extension ON " +
                        DBUtils.getQualifiedColumn("donationhistory", "episode_id") + "=" +
                        DBUtils.getQualifiedColumn("episode_extension", "wbur_id");
                tableName += " LEFT JOIN program ON " +
                        DBUtils.getQualifiedColumn("donationhistory", "program_id") + "=" +
                        DBUtils.getQualifiedColumn("program", "wbur_id");
                tableName += " LEFT JOIN app_theme ON " +
                        DBUtils.getQualifiedColumn("donationhistory", "program_id") + "=" +
                        DBUtils.getQualifiedColumn("app_theme", "wbur_id");
                break;
            default:
                break;
        }

        queryBuilder.setTables(tableName);

        // Qualified with the base table so _id is unambiguous in joined queries; the last segment
        // is digits because the matcher's # accepts only numbers.
        if (matchCode > URI_MATCH_ITEM_DELIMITER) {
            queryBuilder.appendWhere(
                    DBUtils.getQualifiedColumn(baseTableName, BaseColumns._ID) + "=" + uri.getLastPathSegment());
        }

        // The limit query parameter, e.g. ?limit=20, becomes the SQL LIMIT and is left off when
        // absent. A null projection selects every value of the projection map, so joined columns
        // arrive under their aliases.
        Cursor cursor = queryBuilder.query(sqLiteHelper.getWritableDatabase(), projection, selection, selectionArgs,
                null, null, sortOrder, uri.getQueryParameter("limit"));

        // Registers the cursor for changes on this URI, which insert, update and delete trigger
        // through notifyChange.
        cursor.setNotificationUri(context.getContentResolver(), uri);

        return cursor;
    }

    @Nullable
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        int matchCode = URI_MATCHER.match(uri);
        String tableName = uriMatchTablesMap.get(matchCode);

        Uri itemUri = insert(tableName, uri, contentValues);
        if (itemUri != null)
            notifyChange(uri);

        return itemUri;
    }

    /**
     * Returns the given URI with the new row id appended, e.g. .../episodes plus 42 gives
     * .../episodes/42, or null for an unknown table or a failed insert (id -1).
     */
    public Uri insert(String tableName, Uri uri, ContentValues contentValues) {
        if (TextUtils.isEmpty(tableName)) return null;

        SQLiteDatabase sqLiteDatabase = sqLiteHelper.getWritableDatabase();

        long itemId = sqLiteDatabase.insert(tableName, null, contentValues);

        return (itemId >= 0) ? ContentUris.withAppendedId(uri, itemId) : null;
    }

    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Empty values return 0 before any lookup, since SQLiteDatabase.update rejects an empty
        // value set.
        if (values.size() == 0) return 0;

        int matchCode = URI_MATCHER.match(uri);
        String tableName = uriMatchTablesMap.get(matchCode);

        int updateCount = update(tableName, matchCode, uri, values, selection, selectionArgs);
        if (updateCount > 0)
            notifyChange(uri);

        return updateCount;
    }

    public int update(String tableName,
                      int matchCode,
                      Uri uri,
                      ContentValues values,
                      String selection,
                      String[] selectionArgs) {
        // Returns -1 for an unknown table; the public update then skips notifying because the
        // count is not positive.
        if (TextUtils.isEmpty(tableName)) return -1;

        SQLiteDatabase sqLiteDatabase = sqLiteHelper.getWritableDatabase();

        if (matchCode > URI_MATCH_ITEM_DELIMITER) {
            // Item URIs add the row id to any caller selection. E.g. "wbur_id=?" on .../programs/5
            // becomes "(wbur_id=?) AND _id=5".
            String itemId = BaseColumns._ID + "=" + uri.getLastPathSegment();
            selection = (!TextUtils.isEmpty(selection)) ? ("(" + selection + ") AND " + itemId) : itemId;
        }

        // Item URIs use the unqualified _id here, as updates never join.
        return sqLiteDatabase.update(tableName, values, selection, selectionArgs);
    }

    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int matchCode = URI_MATCHER.match(uri);
        String tableName = uriMatchTablesMap.get(matchCode);

        int deleteCount = delete(tableName, matchCode, uri, selection, selectionArgs);
        if (deleteCount > 0)
            notifyChange(uri);

        return deleteCount;
    }

    public int delete(String tableName,
                      int matchCode,
                      Uri uri,
                      String selection,
                      String[] selectionArgs) {
        // Same rules as update: -1 for an unknown table, and item URIs add _id=<segment> to any
        // caller selection, e.g. no selection on .../episodes/7 deletes where _id=7.
        if (TextUtils.isEmpty(tableName)) return -1;

        if (matchCode > URI_MATCH_ITEM_DELIMITER) {
            String itemId = BaseColumns._ID + "=" + uri.getLastPathSegment();
            selection = (!TextUtils.isEmpty(selection)) ? ("(" + selection + ") AND " + itemId) : itemId;
        }

        // A null selection on a collection URI deletes every row of the table.
        return sqLiteHelper.getWritableDatabase().delete(tableName, selection, selectionArgs);
    }

    /**
     * Sends a change for the URI that was written, so observers registered on it, including
     * cursors from query, are told.
     */
    private void notifyChange(Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.notifyChange(uri, null);
    }

}
