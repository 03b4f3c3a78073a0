package org.cylelio.android.database;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import org.cylelio.android.database.tables.AppThemeTable;
import org.cylelio.android.database.tables.DonationDataTable;
import org.cylelio.android.database.tables.DonationHistoryTable;
import org.cylelio.android.database.tables.EpisodeExtensionTable;
import org.cylelio.android.database.tables.EpisodeTable;
import org.cylelio.android.database.tables.ListeningHistoryTable;
import org.cylelio.android.database.tables.ProgramTable;

public class WburSQLiteHelper extends SQLiteOpenHelper
{
    public WburSQLiteHelper(Context context, String name, int version)
    {
        // A null cursor factory makes queries on this database return the platform's default
        // cursors.
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // SQLite checks a foreign key's parent table when rows change, not at CREATE TABLE, so
        // tables here may be created before the tables they reference.
        AppThemeTable.onCreate(db);
        EpisodeTable.onCreate(db);
        EpisodeExtensionTable.onCreate(db);
        ProgramTable.onCreate(db);
        ListeningHistoryTable.onCreate(db);
        DonationDataTable.onCreate(db);
        DonationHistoryTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        AppThemeTable.onUpgrade(db, oldVersion, newVersion);
        EpisodeTable.onUpgrade(db, oldVersion, newVersion);
        EpisodeExtensionTable.onUpgrade(db, oldVersion, newVersion);
        ProgramTable.onUpgrade(db, oldVersion, newVersion);
        ListeningHistoryTable.onUpgrade(db, oldVersion, newVersion);
        DonationDataTable.onUpgrade(db, oldVersion, newVersion);
        DonationHistoryTable.onUpgrade(db, oldVersion, newVersion);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onConfigure(SQLiteDatabase db)
    {
        super.onConfigure(db);
        // onConfigure runs before onCreate, onUpgrade and onOpen, so cascades already apply while
        // the schema is being set up.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onOpen(SQLiteDatabase db)
    {
        super.onOpen(db);
        // onConfigure is not called before Jelly Bean, so enable foreign keys here instead
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            db.execSQL("PRAGMA foreign_keys=ON;");
    }
}
