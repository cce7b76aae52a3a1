/*
 * Envelope whose content is parsed as a CloudTabListContent.
 */
package com.garbevia.bestring.webservices.responses;

public class CloudTabListResponse extends FCSResponse<CloudTabListContent> {
}
