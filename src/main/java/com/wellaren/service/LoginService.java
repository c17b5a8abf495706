/*
 * Posts to two paths under the base url through HttpJson. Both pass a body, so both are POSTs, and
 * each throws IOException on a network failure or on any status but 200.
 */
package com.wellaren.service;

import com.wellaren.model.auth.LoginRequest;
import com.wellaren.model.auth.LoginResponse;
import com.wellaren.util.HttpJson;

import java.io.IOException;
import java.util.Collections;

/**
 * The app's sign-in service.
 */
public final class LoginService {
	private final String url;

	public LoginService(String url) {
		this.url = url;
	}

	public LoginResponse login(LoginRequest request) throws IOException {
		return HttpJson.call(url + "/login", request, LoginResponse.class);
	}

	public LoginResponse sendPasswordHelp(String email) throws IOException {
		return HttpJson.call(url + "/help", Collections.singletonMap("email", email), LoginResponse.class);
	}
}
