/*
 * Base for loaders of programs; before saving, a program whose app theme is incomplete gets its
 * wallpaper URL cleared and the default theme loaded, then its id passes through
 * MediaContentIdUtils.convertWburIdToGuid.
 */
package org.cylelio.android.net.loaders;

import android.content.Context;

import org.cylelio.android.models.Program;
import org.cylelio.android.utils.MediaContentIdUtils;

public abstract class AbstractProgramLoader<D extends Program> extends NetResourceLoader<D> {

    public AbstractProgramLoader(Context context) {
        super(context);
    }

    @Override
    protected D prepareResource(D program) {
        // An incomplete app theme is replaced by the default one
        if (!program.isAppThemeComplete()) {
            program.setWallpaperImageUrl(null);
            program.loadDefaultAppTheme();
        }

        return MediaContentIdUtils.convertWburIdToGuid(program);
    }

}
