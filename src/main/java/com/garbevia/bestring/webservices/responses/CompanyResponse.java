/*
 * Envelope whose content is parsed as one Company.
 */
package com.garbevia.bestring.webservices.responses;

import com.garbevia.bestring.models.Company;

public class CompanyResponse extends FCSResponse<Company> {
}
