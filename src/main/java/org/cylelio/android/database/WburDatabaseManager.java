/*
 * Runs the app's program and episode lookups through the content resolver and wraps several in
 * RxJava observables. Queries use the provider's collection URIs with selections on qualified
 * columns, and rows become models through read(cursor, false, false), which relies on the base
 * table's columns keeping their plain names. A program counts as notification-enabled while its
 * subscription_date is above 0; enabling and disabling rewrite that date and save the program with
 * update.
 */
package org.cylelio.android.database;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.cylelio.android.models.Episode;
import org.cylelio.android.models.Program;
import org.cylelio.android.utils.DateUtils;

import rx.Observable;

import timber.log.Timber;

public class WburDatabaseManager {
    private static WburDatabaseManager instance;

    private final Context context;

    /**
     * Lazily creates one shared instance; the context passed on later calls is ignored.
     */
    public static WburDatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new WburDatabaseManager(context);
        }

        return instance;
    }

    private WburDatabaseManager(Context context) {
        // Holds the application context, which lives as long as the process, rather than the
        // caller's.
        this.context = context.getApplicationContext();
    }

    public Observable<Program> getNotificationEnabledPrograms() {
        // defer runs the query at subscription time, once per subscriber; the whole result is read
        // into a list and the cursor closed before any item is emitted.
        return Observable.defer(() -> {
            Uri uri = DBUtils.getContentUri("programs");
            String selection = DBUtils.getQualifiedColumn("program",
                    "subscription_date") + ">?";
            String[] selectionArgs = new String[] { "0" };
            Cursor cursor = context.getContentResolver().query(uri,
                    null,
                    selection,
                    selectionArgs,
                    null);

            List<Program> list = new ArrayList<>();

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(new Program()
                            .read(cursor, false, false));
                }

                cursor.close();
            }

            return Observable.from(list);
        });

    }

    public boolean isNotificationEnabled(String id) {
        Uri uri = DBUtils.getContentUri("programs");
        String selection = DBUtils.getQualifiedColumn("program",
                "wbur_id") + "=? " +
                " AND " +
                DBUtils.getQualifiedColumn("program",
                        "subscription_date") + ">?";
        String[] selectionArgs = new String[] { id, "0" };
        // Counts matching rows without reading them; a null cursor counts as not enabled.
        Cursor cursor = context.getContentResolver().query(uri,
                null,
                selection,
                selectionArgs,
                null);

        if (cursor != null) {
            boolean isSubscribed = (cursor.getCount() != 0);

            cursor.close();

            return isSubscribed;
        }

        return false;
    }

    public void enableProgramNotification(String programId) {
        // Subscribes without a scheduler, so the lookup and save run on the calling thread. A
        // missing program only logs a warning in getProgramById and nothing is saved.
        getProgramById(programId).subscribe(program -> {
            program.setSubscriptionDate(DateUtils.currentTimeMillis());
            // If read filled the key, update writes that row directly; otherwise it looks the row
            // up by id first.
            program.update(context);
        }, e -> Timber.w(e, "Unable to subscribe to program " + programId));
    }

    public void disableProgramNotification(String programId) {
        getProgramById(programId).subscribe(program -> {
            program.setSubscriptionDate(Program.SUBSCRIPTION_NOT_SUBSCRIBED);
            program.update(context);
        }, e -> Timber.w(e, "Unable to unsubscribe from program " + programId));
    }

    private Observable<Program> getProgramById(String programId) {
        return Observable.defer(() -> {
            Uri uri = DBUtils.getContentUri("programs");
            String selection = DBUtils.getSelection("program",
                    "wbur_id");
            String[] selectionArgs = new String[] { programId };
            Cursor cursor = context.getContentResolver().query(uri, null, selection,
                    selectionArgs, null);

            if (cursor != null) {
                try {
                    // Only the first matching row is used. The Program is built from the cursor
                    // before the finally block closes it.
                    if (cursor.moveToFirst()) {
                        return Observable.just(new Program()
                                .read(cursor, false, false));
                    } else {
                        Timber.w("Cannot find program for " + programId);

                        return Observable.empty();
                    }
                } finally {
                    cursor.close();
                }

            } else {
                Timber.w("Cannot find program for " + programId);
                return Observable.empty();
            }
        });
    }

    public void saveEpisode(Episode episode) {
        episode.update(context);
    }

    public void readEpisode(Episode episode, boolean partial) {
        episode.read(context, partial);
    }

    @Nullable
    public Episode getEpisodeById(String episodeId) {
        Uri uri = DBUtils.getContentUri("episodes");
        String selection = DBUtils.getSelection("episode", "wbur_id");
        String[] selectionArgs = new String[] { episodeId };
        Cursor cursor = context.getContentResolver().query(uri, null, selection,
                selectionArgs, null);
        if (cursor != null) {
            try {
                // Returns the first match, or null when none matches or the query returns no
                // cursor.
                if (cursor.moveToFirst()) return new Episode()
                        .read(cursor, false, false);
                else Timber.d("Cannot find episode for " + episodeId);
            } finally {
                cursor.close();
            }
        } else {
            Timber.d("Cannot find episode for " + episodeId);
        }

        return null;
    }

    public Observable<List<Episode>> getNewUnseenEpisodesForProgram(String programId) {
        // The program's subscription date is the cutoff: episodes with this program_id and
        // last_seen_date 0 are read, and only those published after the cutoff are kept, e.g.
        // cutoff 1000 keeps an episode published at 1500 and drops one at 900. A missing program
        // emits nothing rather than an empty list.
        return getProgramById(programId).map(Program::getSubscriptionDate).flatMap(lastSeen -> {
            Uri uri = DBUtils.getContentUri("episodes");
            String selection = DBUtils.getSelection("episode", "program_id",
                    "last_seen_date");
            String[] selectionArgs = new String[] { programId, "0" };
            Cursor cursor = context.getContentResolver().query(uri,
                    null,
                    selection,
                    selectionArgs,
                    null);

            List<Episode> list = new ArrayList<>();

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Episode episode = new Episode().read(cursor, false, false);
                    if (episode.getPublishDateInMillis() > lastSeen) list.add(episode);
                }

                cursor.close();
            }

            // Emits one list, which is empty when no episode qualifies or the cursor is null.
            return Observable.just(list);
        });
    }

}
