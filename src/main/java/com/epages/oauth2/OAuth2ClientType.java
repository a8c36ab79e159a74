/*
 * Kinds of client, persisted by name, so renaming a constant leaves stored rows unmatched.
 */
package com.epages.oauth2;

public enum OAuth2ClientType {
    APP,
    INTERNAL_APP
}
