/*
 * RecyclerView adapter for recently listened programs, each shown as an image with a new-episode
 * marker that opens the program when tapped. The context passed in also serves as the click
 * callback, so it must implement ProgramCallback. onBindViewHolder resets both the image and the
 * marker for each position, because holders are recycled and keep the previous program's views.
 * setProgramsWithNewEpisodes swaps in a new set of program ids and rebinds every row.
 */
package org.cylelio.android.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.cylelio.android.R;
import org.cylelio.android.callbacks.ProgramCallback;
import org.cylelio.android.models.Program;

public class RecentListenedAdapter extends RecyclerView.Adapter<RecentListenedAdapter.ViewHolder> {

    private final List<Program> recentListenedPrograms;
    private final Context context;
    private final ProgramCallback callback;
    @NonNull private Set<String> programsWithNewEpisodes = new HashSet<>();

    public RecentListenedAdapter(Context context, List<Program> recentListenedPrograms) {
        this.context = context;
        this.recentListenedPrograms = recentListenedPrograms;
        // The cast throws ClassCastException when the given context does not implement
        // ProgramCallback, so the adapter cannot be built from a plain context.
        callback = (ProgramCallback) context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_item_recent_listened_episode, parent, false);
        return new ViewHolder(view);
    }

    public void setProgramsWithNewEpisodes(@NonNull Set<String> programsWithNewEpisodes) {
        this.programsWithNewEpisodes = programsWithNewEpisodes;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Program onDemandProgram = recentListenedPrograms.get(position);

        // TextUtils.isEmpty treats a null URL the same as an empty one, so both take the
        // blank-image branch.
        if (!TextUtils.isEmpty(onDemandProgram.getImageUrl())) {
            Picasso.get()
                    .load(onDemandProgram.getImageUrl())
                    .into(holder.episodeImageView);
        } else {
            // Cancelling stops a load started earlier for this recycled view from filling it in
            // later. The image is then cleared and a white background is shown in place of
            // artwork.
            Picasso.get().cancelRequest(holder.episodeImageView);
            holder.episodeImageView.setImageDrawable(null);
            holder.episodeImageView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        // The marker is shown only when this program's id is in the current set, and hidden with
        // GONE otherwise.
        boolean showNewProgramIndicator = programsWithNewEpisodes.contains(onDemandProgram.getId());
        holder.newEpisodeIndicator.setVisibility(showNewProgramIndicator ? View.VISIBLE : View.GONE);

        // The listener is reassigned on every bind, so it captures the program at the current
        // position.
        holder.episodeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.showProgram(onDemandProgram, holder.episodeImageView);
            }
        });
    }

    @Override
    public int getItemCount() {
        return recentListenedPrograms.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.episode_image_view)
        ImageView episodeImageView;
        @BindView(R.id.recent_program_new_episode_indicator)
        ImageView newEpisodeIndicator;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
