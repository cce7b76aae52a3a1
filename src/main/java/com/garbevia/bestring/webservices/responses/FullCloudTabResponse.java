/*
 * Envelope whose content is one whole cloud tab.
 */
package com.garbevia.bestring.webservices.responses;

public class FullCloudTabResponse extends FCSResponse<FullCloudTabContent> {
}
