/*
 * Loads the program list through RestClient and keeps only programs that carry enough data to be
 * shown.
 */
package org.cylelio.android.net.loaders;

import android.content.Context;

import java.util.List;

import org.cylelio.android.models.Program;
import org.cylelio.android.net.RestClient;
import org.cylelio.android.utils.StringUtils;

public class ProgramsLoader extends AbstractProgramLoader<Program> {

    public ProgramsLoader(Context context) {
        super(context);
    }

    @Override
    protected List<Program> loadNetResources() {
        return RestClient.getPrograms();
    }

    @Override
    protected boolean isSupported(Program program) {
        // Id, title and type must be non-empty and the program must be marked for display; a
        // source program also needs a channel and any other program needs an RSS URL, so a
        // non-source program with an empty RSS URL is dropped.
        return super.isSupported(program) &&
                !StringUtils.isEmpty(program.getId()) &&
                !StringUtils.isEmpty(program.getTitle()) &&
                !StringUtils.isEmpty(program.getType()) &&
                program.isDisplayInApp() &&
                (!program.isSource() || !StringUtils.isEmpty(program.getChannel())) &&
                (program.isSource() || !StringUtils.isEmpty(program.getRssUrl()));
    }
}
