package com.edsplm.tc.sso;

import java.io.Serializable;

/**
 * Base type of the tokens of the legacy SSO interface.
 */
public interface SSOToken extends Serializable {
}
