/*
 * Lets a presenter be attached to a view and later detached from it.
 */
package org.cylelio.android.base;

public interface BasePresenter<T extends BaseView> {
  void bindView(T view);

  void unbindView();
}
