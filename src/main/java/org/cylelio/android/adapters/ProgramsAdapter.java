/*
 * List adapter that shows programs as tiles, each with a title, an image or a text label, a
 * new-episode marker and a tap handler. getView reuses a recycled row's holder from its tag. It
 * then sets every view it touches for the current position, because a recycled row still carries
 * the previous program's state. Programs with an image URL load it through Picasso. Otherwise any
 * pending load is cancelled and a default tile with a label made from the title is shown.
 * setProgramsWithNewEpisodes replaces the whole id set and redraws all rows.
 */
package org.cylelio.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.cylelio.android.R;
import org.cylelio.android.callbacks.ProgramCallback;
import org.cylelio.android.models.Program;
import org.cylelio.android.utils.DeviceUtils;
import org.cylelio.android.utils.WburUtils;

public class ProgramsAdapter extends BaseAdapter {
    /**
     * Titles of this many characters or more are shortened to initials in getLabel.
     */
    private static final int LABEL_MAX_CHARACTER = 7;
    /**
     * Total device memory in MB above which images are decoded as ARGB_8888 instead of RGB_565.
     */
    private static final int MEMORY_THRESHOLD = 1000;

    private final List<Program> programs;
    private Context context;
    private final LayoutInflater inflater;
    private final ProgramCallback callback;
    /**
     * Starts empty so getView can test membership before any set has been supplied.
     */
    @NonNull private Set<String> programsWithNewEpisodes = new HashSet<>();

    public ProgramsAdapter(Context context, List<Program> data, ProgramCallback callback) {
        this.context = context;
        this.programs = data;
        this.callback = callback;
        inflater = LayoutInflater.from(context);
    }

    public void setProgramsWithNewEpisodes(@NonNull Set<String> programsWithNewEpisodes) {
        this.programsWithNewEpisodes = programsWithNewEpisodes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return programs.size();
    }

    @Override
    public Object getItem(int position) {
        return programs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.row_item_program, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        final Program program = programs.get(position);
        // Only whole-word "and" becomes "&" because of the word boundaries, so "Sand and Sea"
        // becomes "Sand & Sea" while "Sand" stays as is.
        String title = program.getTitle().replaceAll("\\band\\b", "&");

        holder.programNameTextView.setText(title);

        if (program.getImageUrl() != null && !program.getImageUrl().isEmpty()) {
            // use a lighter bitmap format on low-memory devices
            Bitmap.Config config = DeviceUtils.getTotalMemoryInMb(context) > MEMORY_THRESHOLD
                    ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

            Picasso.get()
                .load(program.getImageUrl())
                .config(config)
                .into(holder.programImageView);

            // INVISIBLE hides the label but keeps its space in the tile layout.
            holder.labelTextView.setVisibility(View.INVISIBLE);
        } else {
            // Cancelling stops an earlier load started for this recycled view from later
            // overwriting the default tile.
            Picasso.get().cancelRequest(holder.programImageView);
            holder.programImageView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.default_program_tile_bg, null));
            holder.labelTextView.setVisibility(View.VISIBLE);
            // The label is built from the unmodified title, not the version with "&".
            holder.labelTextView.setText(getLabel(program.getTitle()));
            holder.labelTextView.setTextColor(WburUtils.getColorWithAlpha(program.getAppTheme().getPledgeButtonTextColor()));
            }

        boolean showNewProgramIndicator = programsWithNewEpisodes.contains(program.getId());
        holder.newEpisodeIndicator.setVisibility(showNewProgramIndicator ? View.VISIBLE : View.GONE);

        // A new listener is set on every bind, so a tap reports this position's program rather
        // than the one the row was first created for.
        holder.programView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.showProgram(program, holder.programImageView);
            }
        });

        return convertView;
    }

    // long titles are abbreviated to the initials of their words
    private String getLabel(String title) {
        // Example: "Here and Now" has 12 characters, splits into three words and becomes "HaN".
        // "Radio" has 5 characters and is returned unchanged.
        if (title.length() >= LABEL_MAX_CHARACTER) {
            String[] split = title.split(" ");
            String tempTitle = "";
            for (String s : split) {
                tempTitle += s.charAt(0);
            }
            title = tempTitle;
        }
        return title;
    }

    /**
     * Holds a row's views, found once by ButterKnife and stored in the row's tag for reuse.
     */
    static class ViewHolder {

        @BindView(R.id.image_view)
        ImageView programImageView;
        @BindView(R.id.name_text_view)
        TextView programNameTextView;
        @BindView(R.id.program_view)
        ViewGroup programView;
        @BindView(R.id.label_text_view)
        TextView labelTextView;
        @BindView(R.id.program_new_episode_indicator)
        ImageView newEpisodeIndicator;


        ViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }
}
