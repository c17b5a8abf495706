/*
 * Gson target for the replies of both LoginService calls.
 */
package com.wellaren.model.auth;

public final class LoginResponse {
	public String status;
	public String token;
}
