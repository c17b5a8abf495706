/*
 * A marker interface with no methods, implemented by AuthActivity.
 */
package com.wellaren.activity.auth;

public interface OnLoginSuccessListener {
}
