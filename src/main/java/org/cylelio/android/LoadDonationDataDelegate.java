/*
 * Loads donation data in two stages through the LoaderManager: first from the local database, then
 * from the server. The database result is always passed to the Callback, and its arrival starts
 * the network load. As a result the Callback can fire twice, with cached data first and fresher
 * data second. The context is reduced to the application context before any loader is built.
 */
package org.cylelio.android;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.util.List;

import org.cylelio.android.database.loaders.DBDonationDataLoader;
import org.cylelio.android.models.DonationData;
import org.cylelio.android.net.loaders.DonationDataLoader;

public class LoadDonationDataDelegate {

    /**
     * Distinct ids keep the two loaders separate inside the same LoaderManager.
     */
    private final static int LOADER_ID_DB_DONATION_DATA = 1;
    private final static int LOADER_ID_NET_DONATION_DATA = 0;

    private final Context context;
    private final Callback callback;
    private final LoaderManager loaderManager;
    private LoaderManager.LoaderCallbacks<List<DonationData>> netLoaderCallback
            = new LoaderManager.LoaderCallbacks<List<DonationData>>() {
        @Override
        public Loader<List<DonationData>> onCreateLoader(int id, Bundle args) {
            return new DonationDataLoader(context);
        }

        @Override
        public void onLoadFinished(Loader<List<DonationData>> loader,
                List<DonationData> downloadedData) {
            // A null or empty download is dropped, so the database result stays the last one
            // delivered.
            if (downloadedData == null || downloadedData.isEmpty()) {
                return;
            }
            callback.onLoadFinished(downloadedData);
        }

        @Override
        public void onLoaderReset(Loader<List<DonationData>> loader) {
        }
    };
    private LoaderManager.LoaderCallbacks<Cursor> dbLoaderCallback
            = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new DBDonationDataLoader(context);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            DBDonationDataLoader dbLoader = (DBDonationDataLoader) loader;
            // Reads the parsed list from the loader itself rather than from the Cursor, then
            // chains the server request.
            callback.onLoadFinished(dbLoader.getDonationData());
            loadDonationDataFromServer();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    public LoadDonationDataDelegate(Context context, LoaderManager loaderManager,
            Callback callback) {
        this.context = context.getApplicationContext();
        this.loaderManager = loaderManager;
        this.callback = callback;
    }

    public void loadDonationData() {
        loadDonationDataFromDb();
    }

    private void loadDonationDataFromDb() {
        // initLoader reuses an existing loader with this id, and forceLoad makes it load again
        // even if it already holds data.
        loaderManager.initLoader(LOADER_ID_DB_DONATION_DATA, null, dbLoaderCallback).forceLoad();
    }

    private void loadDonationDataFromServer() {
        loaderManager.initLoader(LOADER_ID_NET_DONATION_DATA, null, netLoaderCallback).forceLoad();
    }

    public interface Callback {
        void onLoadFinished(List<DonationData> donationData);
    }
}
