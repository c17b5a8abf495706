/*
 * Holds the current auth token next to the LoginService it belongs with.
 */
package com.wellaren.manager;

import com.wellaren.service.LoginService;

public final class AuthSession {
	public String token;
	public final LoginService loginService;

	public AuthSession(LoginService loginService) {
		this.loginService = loginService;
	}
}
