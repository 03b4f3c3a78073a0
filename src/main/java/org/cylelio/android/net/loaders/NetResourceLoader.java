/*
 * Runs a network fetch on a background loader thread, filters and prepares the results, and writes
 * them to the local database in one content-provider batch. Subclasses supply loadNetResources and
 * may narrow isSupported or extend prepareResource. prepareLoadedResources calls isSupported
 * before prepareResource for each item, so prepareResource only ever sees items that passed the
 * check.
 */
package org.cylelio.android.net.loaders;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.cylelio.android.database.DBObject;
import org.cylelio.android.database.WburContentProvider;

import timber.log.Timber;

public abstract class NetResourceLoader<D extends DBObject> extends AsyncTaskLoader<List<D>> {

    public NetResourceLoader(Context context) {
        super(context);
    }

    @Override
    public final List<D> loadInBackground() {
        List<D> resources = loadNetResources();
        if (resources != null) {
            prepareLoadedResources(resources);
        }

        return resources;
    }

    @Override
    protected void onStartLoading() {
        // Every start forces a fresh network load; no earlier result is delivered from a cache.
        forceLoad();
    }

    private void prepareLoadedResources(List<D> resources) {
        ArrayList<ContentProviderOperation> saveOperations = new ArrayList<>();
        Iterator<D> iterator = resources.iterator();
        while (iterator.hasNext()) {
            D resource = iterator.next();
            if (isSupported(resource)) {
                prepareResource(resource);
                resource.read(getContext(), true);
                resource.addUpdateOperations(getContext(), saveOperations);
            } else {
                // Unsupported items are removed from the list itself, so the caller gets back only
                // the prepared items.
                iterator.remove();
            }
        }

        // All updates go in one batch; if the batch fails the error is only logged and the
        // prepared list is still returned.
        try {
            getContext().getContentResolver().applyBatch(WburContentProvider.AUTHORITY, saveOperations);
        } catch (Exception e) {
            Timber.e(e, "Failure updating local database with net resources");
        }

    }

    protected D prepareResource(D resource) {
        return resource;
    }

    protected boolean isSupported(D resource) {
        return resource != null;
    }

    protected abstract List<D> loadNetResources();

}
