/*
 * Base for loaders that fetch a program's episodes: each episode that passes the support check
 * gets the loader's program attached before it is read and saved.
 */
package org.cylelio.android.net.loaders;

import android.content.Context;

import org.cylelio.android.models.Episode;
import org.cylelio.android.models.Program;

public abstract class AbstractEpisodeLoader<D extends Episode> extends NetResourceLoader<D> {

    protected final Program program;

    public AbstractEpisodeLoader(Context context, Program program) {
        super(context);
        this.program = program;
    }

    @Override
    protected D prepareResource(D resource) {
        resource.setProgram(program);
        return resource;
    }

}
