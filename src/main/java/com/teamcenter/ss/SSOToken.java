package com.teamcenter.ss;

import java.io.Serializable;

/**
 * Base type of the tokens generated for a target application.
 */
public interface SSOToken extends Serializable {
}
