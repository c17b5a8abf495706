/*
 * Logs an exception with its stack trace; a null message is logged as "null".
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorReporter {
	public static void report(Exception ex) {
		Log.e("Wellaren", String.valueOf(ex.getMessage()), ex);
	}
}
