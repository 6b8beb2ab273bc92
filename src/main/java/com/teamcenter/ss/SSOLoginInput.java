package com.teamcenter.ss;

/**
 * Credentials presented at login: "UserId", "Password" and, optionally, "Locale" as a
 * language tag such as "de-DE".
 */
public class SSOLoginInput extends SSOStringHashtable {
}
