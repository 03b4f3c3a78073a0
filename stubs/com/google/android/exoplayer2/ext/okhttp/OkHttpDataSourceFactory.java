// Stand-in for ExoPlayer's OkHttp extension, which no registry serves at 2.14.2: the factory hands
// on to ExoPlayer's own HTTP data source with the same user agent and transfer listener.
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import okhttp3.Call;

public final class OkHttpDataSourceFactory implements DataSource.Factory {
  private final DefaultHttpDataSource.Factory factory;

  public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent, TransferListener listener) {
    factory = new DefaultHttpDataSource.Factory().setUserAgent(userAgent).setTransferListener(listener);
  }

  @Override
  public DataSource createDataSource() {
    return factory.createDataSource();
  }
}
