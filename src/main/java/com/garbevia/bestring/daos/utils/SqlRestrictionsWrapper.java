/*
 * Collects SQL condition fragments and their argument values in two separate lists. It returns
 * them as one AND-joined condition string and a String array, the shape that SQLite selection and
 * selection-argument parameters take. Values stay in the order they are added, so callers must add
 * them in the same order as the ? placeholders.
 */
package com.garbevia.bestring.daos.utils;

import java.util.ArrayList;
import java.util.List;

public class SqlRestrictionsWrapper {

	private List<String> restrictions;
	private List<String> restrictionValues;

	public SqlRestrictionsWrapper() {
		restrictions = new ArrayList<>();
		restrictionValues = new ArrayList<>();
	}

	public void addRestriction(String restriction) {
		restrictions.add(restriction);
	}

	public void addRestrictionValue(String restrictionValue) {
		restrictionValues.add(restrictionValue);
	}

	public String getRestrictions() {
		// Join restriction strings to single string
		int i = 0;
		String query = "";
		if (restrictions.size() > 0) {
			for (String restriction : restrictions) {
				// The counter skips the separator before the first fragment, so "a = ?" and "b =
				// ?" give "a = ? AND b = ?".
				if (i++ > 0) {
					query += " AND ";
				}
				query += restriction;
			}
			return query;
		} else {
			// With no fragments the result is null rather than an empty string.
			return null;
		}
	}

	public String[] getRestrictionValues() {
		// Join values to an array
		if (restrictionValues.size() > 0) {
			String[] values = new String[restrictionValues.size()];
			values = restrictionValues.toArray(values);
			return values;
		} else {
			return null;
		}
	}
}
