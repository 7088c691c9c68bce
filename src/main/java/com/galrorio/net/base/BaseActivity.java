/*
 * Empty FragmentActivity subclass that the app's screens extend.
 */
package com.galrorio.net.base;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
}
