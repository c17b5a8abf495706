/*
 * Plain public fields that LoginService.login posts as JSON through Gson.
 */
package com.wellaren.model.auth;

import java.util.UUID;

public final class LoginRequest {
	public UUID uuid;
	public String provider;
	public String token;
	public String name;
	public String email;
	public String clientId;
}
