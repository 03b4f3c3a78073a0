// Stand-in for Fabric's ExponentialBackoff, which no registry serves: the delay doubles with each
// retry, starting from the base delay.
package io.fabric.sdk.android.services.concurrency.internal;

public class ExponentialBackoff {
  private final long baseTimeMillis;

  public ExponentialBackoff(long baseTimeMillis) {
    this.baseTimeMillis = baseTimeMillis;
  }

  public long getDelayMillis(int retries) {
    return (long) (baseTimeMillis * Math.pow(2, retries));
  }
}
