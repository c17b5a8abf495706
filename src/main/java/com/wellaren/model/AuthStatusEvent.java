package com.wellaren.model;

/**
 * An activity result handed on to the sign-in screens: status is the request code.
 */
public final class AuthStatusEvent {
	public final int status;
	public final int resultCode;

	public AuthStatusEvent(int status, int resultCode) {
		this.status = status;
		this.resultCode = resultCode;
	}
}
