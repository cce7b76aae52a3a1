package com.garbevia.bestring.webservices.responses;

/**
 * Reply to a cloud tab update. The update succeeded only when content is present.
 */
public class UpdateCloudTabResponse extends FCSResponse<Object> {
}
