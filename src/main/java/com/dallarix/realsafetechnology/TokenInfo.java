package com.dallarix.realsafetechnology;

import java.io.Serializable;

/**
 * Parsed response received from server validating a user token
 */
class TokenInfo implements Serializable {
	/**
	 * These are filled by TokenVerifier.parseToken from the server JSON.
	 */
	public String clientUserId;
	public String expires;
	public String[] options;
	public String status;
	public String[] territories;
}
