/*
 * Marker type that bounds the view parameter of presenters; it declares no methods.
 */
package org.cylelio.android.base;

public interface BaseView {
}
