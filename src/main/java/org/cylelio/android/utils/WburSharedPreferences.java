/*
 * Stores app settings and small bits of user state in the default SharedPreferences for the given
 * context, behind one lazily created shared instance. Simple flags and numbers sit under their own
 * keys and read back as false or 0 when never written. The recently listened programs are kept as
 * a single Gson JSON array: adding one reads the list, drops entries with the same title, puts the
 * new one first and writes the whole list back. Every write goes through apply(), which updates
 * the in-memory values at once and saves to disk in the background.
 */
package org.cylelio.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.cylelio.android.models.Program;

public class WburSharedPreferences
{
    /**
     * Created on the first getInstance call; later calls ignore their context and return this same
     * object.
     */
    private static WburSharedPreferences instance;
    private final SharedPreferences      sharedPreferences;
    private static final String AUTO_DOWNLOAD = "autoDownloadSharedPrefs";
    private static final String CUMULATIVE_LISTENING = "cumulativeListeningSharedPrefs";
    private static final String RECENT_LISTENED_PROGRAMS = "recentListenedProgramsSharedPrefs";
    private static final String DONATION_AMOUNT = "donationAmountSharedPrefs";
    private static final String NOTIFICATION_ENABLED = "notificationEnabled";
    private static final String LAST_EPISODE_UPDATE_TIME = "lastEpisodeUpdateTime";
    private static final String SEEN_TUTORIAL_DIALOG = "seenTutorialDialog";

    public static WburSharedPreferences getInstance(final Context context)
    {
        if (instance== null)
        {
            instance = new WburSharedPreferences(context);
        }
        return instance;
    }

    WburSharedPreferences(final Context context)
    {
        // Every accessor reads and writes this one default preferences file, so all callers see
        // the same values.
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Keeps the list newest first with one entry per title, e.g. stored [A, B, C] plus B gives [B,
     * A, C].
     */
    public void addRecentListenedPrograms(final Program program)
    {
        List<Program> programs = getRecentListenedPrograms();
        // Null means nothing has been saved yet, so there is nothing to deduplicate.
        if (programs == null)
        {
            programs = new ArrayList<>();
        }
        else
        {
            // remove duplicate entry
            for (Iterator<Program> iterator = programs.iterator(); iterator.hasNext(); )
            {
                // Entries match by title only, and every matching entry is removed, not just the
                // first.
                if (iterator.next().getTitle().equals(program.getTitle()))
                {
                    iterator.remove();
                }
            }
        }

        programs.add(0, program);
        saveRecentListenedPrograms(programs);
    }

    public void saveRecentListenedPrograms(final List<Program> programs)
    {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        final Gson gson = new Gson();

        // The whole list is written as one JSON array, replacing any previous value under the key.
        final String json = gson.toJson(programs);

        editor.putString(RECENT_LISTENED_PROGRAMS, json);
        editor.apply();
    }

    public ArrayList<Program> getRecentListenedPrograms()
    {
        // The contains check lets callers tell "never saved" (null) apart from a saved empty list.
        if (sharedPreferences.contains(RECENT_LISTENED_PROGRAMS))
        {
            final String json = sharedPreferences.getString(RECENT_LISTENED_PROGRAMS, null);
            final Gson gson = new Gson();

            final Program[] programItems = gson.fromJson(json, Program[].class);

            // Wrapping in a new ArrayList makes the result resizable, which the iterator.remove
            // and add(0, ...) calls in addRecentListenedPrograms depend on; Arrays.asList alone is
            // fixed-size.
            return new ArrayList<>(Arrays.asList(programItems));
        }
        return null;
    }

    public void updateAutoDownloadStatus(final boolean isAutoDownload)
    {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(AUTO_DOWNLOAD, isAutoDownload);
        editor.apply();
    }

    public boolean getAutoDownloadStatus()
    {
        return sharedPreferences.getBoolean(AUTO_DOWNLOAD, false);
    }

    /**
     * Read, add, then write, e.g. a stored 120 plus a duration of 30 stores 150.
     */
    public void updateCumulativeListening(final long duration)
    {
        final long timeListened = getCumulativeListening();
        final SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putLong(CUMULATIVE_LISTENING, timeListened + duration);
        editor.apply();
    }

    public long getCumulativeListening()
    {
        return sharedPreferences.getLong(CUMULATIVE_LISTENING, 0);
    }

    public void updateDonationAmount(final int amount)
    {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(DONATION_AMOUNT, amount);
        editor.apply();
    }

    public int getDonationAmount()
    {
        return sharedPreferences.getInt(DONATION_AMOUNT, 0);
    }

    public boolean isEpisodeNotificationEnabled() { return sharedPreferences.getBoolean(NOTIFICATION_ENABLED, false); }

    /**
     * Only ever sets the flag to true; nothing in this class clears it.
     */
    public void setEpisodeNotificationEnabled() { sharedPreferences.edit().putBoolean(NOTIFICATION_ENABLED, true).apply(); }

    public void setLastEpisodeUpdateTime(final long updateTime) { sharedPreferences.edit().putLong(LAST_EPISODE_UPDATE_TIME, updateTime)
                                                                        .apply(); }

    /**
     * Returns 0 when no update time has been stored.
     */
    public long getLastEpisodeUpdateTime() { return sharedPreferences.getLong(LAST_EPISODE_UPDATE_TIME, 0);  }

    /**
     * One-way flag; once set, hasSeenTutorialDialog returns true from then on.
     */
    public void setTutorialDialogSeen() { sharedPreferences.edit().putBoolean(SEEN_TUTORIAL_DIALOG, true).apply(); }

    public boolean hasSeenTutorialDialog() { return sharedPreferences.getBoolean(SEEN_TUTORIAL_DIALOG, false); }


}
