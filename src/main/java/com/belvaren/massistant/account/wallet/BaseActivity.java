package com.belvaren.massistant.account.wallet;

import android.app.Activity;

/**
 * The wallet screens' base.
 */
public abstract class BaseActivity extends Activity {
}
