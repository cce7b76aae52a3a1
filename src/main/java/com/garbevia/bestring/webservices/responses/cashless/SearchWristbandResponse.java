package com.garbevia.bestring.webservices.responses.cashless;

import com.garbevia.bestring.models.cashlessapp.CashlessTagSummary;
import com.garbevia.bestring.webservices.responses.FCSResponse;

import java.util.List;

/**
 * Reply to a wristband text search (number, name or email): the summaries of the matching tags.
 */
public class SearchWristbandResponse extends FCSResponse<List<CashlessTagSummary>> {
}
