/*
 * Common Activity base type that the provider classes extend.
 */
package de.solnorix.ldpush_android_lib.provider;

import android.app.Activity;

public class BaseProvider extends Activity {

}
