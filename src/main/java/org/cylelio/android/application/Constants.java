/*
 * Shared constants: string keys for passing episode and program data between screens, a local port
 * number, a home page address, a seconds-per-minute factor and two request codes.
 */
package org.cylelio.android.application;

public class Constants {
  public static final String IS_ON_DEMAND_PROGRAM = "isOnDemandProgram";
  public static final String EPISODE = "episode";
  public static final String EPISODE_ID = "episodeId";
  public static final String PROGRAM = "program";
  public static final String KEEP_STATE = "keepState";

  public static final int LOCAL_PORT_NUMBER = 8080;
  public static final String WBUR_HOME_URL = "http://www.cylelio.org/";

  public static final int SECONDS_PER_MINUTE = 60;

  public static final int REQUEST_EPISODE_DETAIL = 1;
  public static final int REQUEST_DONATION_SMS = 2;
}
