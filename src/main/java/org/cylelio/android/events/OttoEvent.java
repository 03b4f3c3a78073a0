/*
 * Groups the event types posted on an Otto bus for timers, network state, the player service,
 * playback and seeking, all as static nested subclasses of OttoEvent. Every field is private and
 * set only in its constructor, and several events carry no data and act as plain signals. The two
 * playback-state events pass their seven shared status values to the abstract
 * AudioPlayerServiceEvent constructor. PlaybackStatusEvent also carries the current live stream
 * and episode.
 */
package org.cylelio.android.events;

import org.cylelio.android.models.Episode;
import org.cylelio.android.models.Program;
import org.cylelio.android.models.ScheduledProgram;

/**
 * Defines status events broadcast by Otto.
 */
public class OttoEvent {

  /* Event to broadcast current network status. */
  public static class NetworkStateChangeEvent extends OttoEvent {}

  /* Represents current timer status. */
  public static class TimerStatusEvent extends OttoEvent {
    private boolean timerRunning;
    private int timerCountdownSecs;

    public TimerStatusEvent(boolean timerRunning, int timerCountdownSecs) {
      this.timerRunning = timerRunning;
      this.timerCountdownSecs = timerCountdownSecs;
    }

    /**
     * The timer counts as running only when the flag is set and seconds remain, so (true, 0)
     * reports not running.
     */
    public boolean isTimerRunning() { return timerRunning && timerCountdownSecs > 0;}
    public int getTimerCountdownSecs() { return timerCountdownSecs; }
  }

  /* Event to stop a currently running timer. */
  public static class StopTimerEvent extends OttoEvent {}

  /* Event to start timer. */
  public static class StartTimerEvent extends OttoEvent {
    private int secs;
    private boolean startImmediately;

    /**
     * Stores the duration and start flag unchanged, with no checks, so zero or negative secs pass
     * through.
     */
    public StartTimerEvent(int secs, boolean startImmediately) {
      this.secs = secs;
      this.startImmediately = startImmediately;
    }

    public int getSecs() { return secs; }
    public boolean shouldStartImmediately() { return startImmediately; }
  }

  /* Event received when streaming failed. */
  public static class StreamingErrorEvent extends OttoEvent {}

  /* Event to indicate play service status. */
  public static class ServiceDisconnectedEvent extends OttoEvent {
    private boolean isServiceDisconnected;

    /**
     * The same type reports both states, so subscribers must read the flag rather than treat
     * receiving the event as a disconnect.
     */
    public ServiceDisconnectedEvent(boolean isServiceDisconnected) {
      this.isServiceDisconnected = isServiceDisconnected;
    }

    public boolean isServiceDisconnected() { return isServiceDisconnected; }
  }

  /* Event to stop playback. */
  public static class StopPlaybackEvent extends OttoEvent {}

  /* Event to seek to position in track. */
  public static class SeekToPositionEvent extends OttoEvent {
    private final float seekPositionPct;
    private final float initialPct;
    private final boolean isCompleted;

    /**
     * The currentPosition argument is stored in initialPct and returned by getInitialPositionPct;
     * both floats pass through unchanged.
     */
    public SeekToPositionEvent(float seekPositionPct, float currentPosition, boolean isCompleted) {
      this.seekPositionPct = seekPositionPct;
      this.initialPct = currentPosition;
      this.isCompleted = isCompleted;
    }

    public float getSeekPositionPct() { return seekPositionPct; }
    public float getInitialPositionPct() { return initialPct; }
    public boolean isCompleted() { return isCompleted; }
  }

  /**
   * Carries a Program that the constructor does not check, so it may be null.
   */
  public static class UpdateProgramEvent extends OttoEvent {
    private Program currentProgram;

    public UpdateProgramEvent(Program currentProgram) {
      this.currentProgram = currentProgram;
    }

    public Program getCurrentProgram() {
      return currentProgram;
    }
  }

  /* Event to check if audio playback status. */
  public static class PlaybackStatusEvent extends AudioPlayerServiceEvent {
    /**
     * Adds the live scheduled program and the current episode; nothing here requires either one to
     * be set.
     */
    private final ScheduledProgram currentLiveStream;
    private final Episode currentEpisode;

    public PlaybackStatusEvent(
            boolean isServiceAlive,
            boolean isNetworkRecoveryActive,
            boolean isPreparing,
            boolean isPlaying,
            int currentPositionMillis,
            int bufferingPct,
            int durationMillis,
            ScheduledProgram currentLiveStream,
            Episode currentEpisode) {
      // The status values are forwarded in this constructor's parameter order. Swapping two
      // booleans or two ints would still compile but would misreport state.
      super(isServiceAlive,
              isNetworkRecoveryActive,
              isPreparing, isPlaying,
              currentPositionMillis,
              bufferingPct,
              durationMillis);
      this.currentLiveStream = currentLiveStream;
      this.currentEpisode = currentEpisode;
    }

    public ScheduledProgram getCurrentLiveStream() { return this.currentLiveStream; }
    public Episode getCurrentEpisode() { return this.currentEpisode; }
  }

  /* Event for periodic update of listening progress. */
  public static class UpdateListeningProgressEvent extends AudioPlayerServiceEvent {

    /**
     * Carries only the shared status values, without the stream and episode that
     * PlaybackStatusEvent adds.
     */
    public UpdateListeningProgressEvent(boolean isServiceAlive,
                            boolean isNetworkRecoveryActive,
                            boolean isPreparing,
                            boolean isPlaying,
                            int currentPositionMillis,
                            int bufferingPct,
                            int durationMillis) {
      super(isServiceAlive,
              isNetworkRecoveryActive,
              isPreparing,
              isPlaying,
              currentPositionMillis,
              bufferingPct,
              durationMillis);
    }
  }

  /**
   * Abstract base for the service status shared by both playback events. It is only built through
   * a subclass constructor, which supplies all seven values.
   */
  public static abstract class AudioPlayerServiceEvent extends OttoEvent {
    private final boolean alive;
    private final boolean networkRecoveryActive;
    private final boolean preparing;
    private final boolean playing;
    /**
     * Position, buffering and duration are stored as given and never clamped. For example, a
     * position of 90000 with a duration of 180000 millis is halfway through.
     */
    private final int currentPositionMillis;
    private final int bufferingPct;
    private final int durationMillis;

    public AudioPlayerServiceEvent(
            boolean isServiceAlive,
            boolean isNetworkRecoveryActive,
            boolean isPreparing,
            boolean isPlaying,
            int currentPositionMillis,
            int bufferingPct,
            int durationMillis) {
      alive = isServiceAlive;
      networkRecoveryActive = isNetworkRecoveryActive;
      preparing = isPreparing;
      playing = isPlaying;
      this.currentPositionMillis = currentPositionMillis;
      this.bufferingPct = bufferingPct;
      this.durationMillis = durationMillis;
    }

    public boolean isAlive() {
      return alive;
    }

    public boolean isNetworkRecoveryActive() {
      return networkRecoveryActive;
    }

    public boolean isPreparing() {
      return preparing;
    }

    public boolean isPlaying() {
      return playing;
    }

    public int getCurrentPositionMillis() {
      return currentPositionMillis;
    }

    public int getBufferingPct() {
      return bufferingPct;
    }

    public int getDurationMillis() {
      return durationMillis;
    }
  }

  /* Event to skip ahead or back in current playing episode or stream. */
  public static class MoveAheadInTrackEvent extends OttoEvent {
    /**
     * A single flag selects the direction; the event carries no skip amount.
     */
    private boolean moveAhead;

    public MoveAheadInTrackEvent(boolean moveAhead) {
      this.moveAhead = moveAhead;
    }

    public boolean isMoveAhead() {
      return moveAhead;
    }
  }

  /* Event to indicate play/pause requested. */
  public static class PlayPauseEvent extends OttoEvent {}
}
