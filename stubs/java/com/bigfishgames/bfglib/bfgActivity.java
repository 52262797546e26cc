/*
 * Stand-in for the publisher's SDK (ads, billing, rating, reporting), which no package registry
 * serves: the activity base class that games extend.
 */
package com.bigfishgames.bfglib;

import android.app.Activity;

public class bfgActivity extends Activity {
}
