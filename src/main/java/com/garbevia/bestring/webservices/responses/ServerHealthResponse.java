/*
 * Parsed on its own, so the envelope's code, message and content do not exist here.
 */
package com.garbevia.bestring.webservices.responses;

import com.garbevia.bestring.enums.ServerStatus;

/**
 * Reply of a server health check. It has no envelope: {"status":"UP"}.
 */
public class ServerHealthResponse {

    public ServerStatus status;
}
