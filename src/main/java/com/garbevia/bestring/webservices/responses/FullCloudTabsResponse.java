/*
 * Envelope whose content is a list of whole cloud tabs.
 */
package com.garbevia.bestring.webservices.responses;

import java.util.List;

public class FullCloudTabsResponse extends FCSResponse<List<FullCloudTabContent>> {
}
