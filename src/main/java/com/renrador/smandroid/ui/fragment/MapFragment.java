/*
 * Declares an empty Activity subclass with no behavior of its own.
 */
package com.renrador.smandroid.ui.fragment;

import android.app.Activity;

public class MapFragment extends Activity {

}
