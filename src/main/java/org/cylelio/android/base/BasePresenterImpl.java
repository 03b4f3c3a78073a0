package org.cylelio.android.base;

import com.squareup.otto.Bus;

import org.cylelio.android.analytics.AnalyticsLogger;
import org.cylelio.android.presenters.PresenterConfiguration;
import org.cylelio.android.utils.WburSharedPreferences;

import rx.Observable;
import rx.Scheduler;
import rx.subscriptions.CompositeSubscription;

/**
 * One (1) Base Presenter class to rule them all
 */
public abstract class BasePresenterImpl<T extends BaseView> implements BasePresenter<T> {

  protected final CompositeSubscription subscriptions = new CompositeSubscription();

  // These are managed entirely by this abstract class
  protected T view;

  protected final Scheduler ioScheduler;
  protected final Scheduler uiScheduler;
  protected final WburSharedPreferences preferences;
  protected final AnalyticsLogger analyticsLogger;
  protected final Bus bus;

  /**
   * The view is usable from construction, before bindView is ever called.
   */
  public BasePresenterImpl(T view, PresenterConfiguration presenterConfiguration) {
    this.view = view;

    this.ioScheduler = presenterConfiguration.getIoScheduler();
    this.uiScheduler = presenterConfiguration.getUiScheduler();
    this.preferences = presenterConfiguration.getPreferences();
    this.analyticsLogger = presenterConfiguration.getAnalyticsLogger();
    this.bus = presenterConfiguration.getBus();
  }

  /**
   * Final so the view is always assigned before the onBindView hook runs.
   */
  @Override
  public final void bindView(T view) {
    this.view = view;
    onBindView();
  }

  protected void onBindView() {
    /* Override to do additional initialization stuff - most important configuring of the view */
  }

  /**
   * clear() unsubscribes everything but leaves the composite usable for a later bind. After this
   * call the view is null, so late callbacks must check it.
   */
  @Override
  public void unbindView() {
    // Clear the subscriptions so the presenter can be bound again later
    subscriptions.clear();

    // So we don't hold a reference to view (Activity/Fragment/FragmentDialog)
    view = null;
  }

  /**
   * Attach this to your subscriptions so they run on the correct threads:
   * subscribed on the IO scheduler and observed on the UI scheduler.
   */
  protected <R> Observable.Transformer<R, R> subscribeOnIoObserveOnUi() {
    // Subscription work runs on ioScheduler and results are delivered on uiScheduler. Both come
    // from PresenterConfiguration, so tests can swap them.
    return observable -> observable
      .subscribeOn(ioScheduler)
      .observeOn(uiScheduler);
  }

}
