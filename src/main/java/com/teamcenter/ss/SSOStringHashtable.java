package com.teamcenter.ss;

import java.util.Hashtable;

/**
 * A table of string names and values exchanged with the SSO service.
 */
public class SSOStringHashtable extends Hashtable<String, String> {
}
