/*
 * Logback access converter that prints the client name the server filter stored on the request. It
 * prints a dash when there is no event, no request or no name.
 */
package com.epages.oauth2;

import ch.qos.logback.access.pattern.AccessConverter;
import ch.qos.logback.access.spi.IAccessEvent;

import org.apache.commons.lang3.StringUtils;

public class OAuth2ClientNameLogbackAccessConverter extends AccessConverter {

    @Override
    public String convert( final IAccessEvent accessEvent ) {
        if ( accessEvent == null || accessEvent.getRequest() == null ) {
            return "-";
        }
        final String clientName = (String)accessEvent.getRequest().getAttribute( OAuth2ServerFilter.OAUTH2_CLIENT_NAME );
        return StringUtils.defaultString( clientName, "-" );
    }

}
