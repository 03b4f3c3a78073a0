/*
 * Common read-only view of a played item: start time, program, episode and broadcast type.
 */
package org.cylelio.android.models;

public interface HistoryEntry {
    public long getTimestamp();
    public Program getProgram();
    public Episode getEpisode();
    public BroadcastType getType();
}
