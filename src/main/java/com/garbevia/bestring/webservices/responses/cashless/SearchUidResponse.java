package com.garbevia.bestring.webservices.responses.cashless;

import com.garbevia.bestring.models.cashlessapp.CashlessTag;
import com.garbevia.bestring.webservices.responses.FCSResponse;

/**
 * Reply carrying a whole wristband from the cashless server, after a lookup or any change.
 */
public class SearchUidResponse extends FCSResponse<CashlessTag> {
}
