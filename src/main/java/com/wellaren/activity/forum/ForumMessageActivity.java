package com.wellaren.activity.forum;

import android.app.Activity;

/**
 * A screen of the larger program that the forum account screen only names.
 */
public final class ForumMessageActivity extends Activity {
}
