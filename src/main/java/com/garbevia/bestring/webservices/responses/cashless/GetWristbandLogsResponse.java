/*
 * Envelope whose content is parsed as a cashlessapp WristbandLogs object.
 */
package com.garbevia.bestring.webservices.responses.cashless;

import com.garbevia.bestring.models.cashlessapp.WristbandLogs;
import com.garbevia.bestring.webservices.responses.FCSResponse;

public class GetWristbandLogsResponse extends FCSResponse<WristbandLogs> {
}
