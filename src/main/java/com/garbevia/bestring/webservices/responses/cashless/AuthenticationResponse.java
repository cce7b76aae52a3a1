/*
 * Envelope whose content is parsed as an AuthenticationContent.
 */
package com.garbevia.bestring.webservices.responses.cashless;

import com.garbevia.bestring.webservices.responses.FCSResponse;

public class AuthenticationResponse extends FCSResponse<AuthenticationContent> {
}
