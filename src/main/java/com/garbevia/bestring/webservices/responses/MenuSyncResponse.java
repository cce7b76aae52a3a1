/*
 * Envelope whose content is parsed as a MenuSyncResponseContent.
 */
package com.garbevia.bestring.webservices.responses;

public class MenuSyncResponse extends FCSResponse<MenuSyncResponseContent> {
}
