/*
 * Signals that new episodes have been retrieved, without carrying any data.
 */
package org.cylelio.android.events;

public class NewEpisodesRetrievedEvent {

  public NewEpisodesRetrievedEvent() {
  }

}
