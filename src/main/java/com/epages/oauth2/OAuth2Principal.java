package com.epages.oauth2;

import java.security.Principal;

/**
 * The principal of a token: the principal's name, with the raw id of the token it holds.
 */
public class OAuth2Principal implements Principal {

    private final String name;
    private final String token;

    public OAuth2Principal(final String name, final String token) {
        this.name = name;
        this.token = token;
    }

    @Override
    public String getName() {
        return name;
    }

}
