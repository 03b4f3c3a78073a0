/*
 * Declares two constants, ON_DEMAND and LIVE_STREAM, with no fields or methods.
 */
package org.cylelio.android.models;

public enum BroadcastType {
    ON_DEMAND,
    LIVE_STREAM
}
