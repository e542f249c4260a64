/*
 * Declares no methods, so implementing it adds no behavior.
 */
package de.solnorix.ldpush_android_lib.listener;

public interface AppRatingWebViewListener {

}
