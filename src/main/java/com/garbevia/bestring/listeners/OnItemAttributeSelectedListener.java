/*
 * Passes the tapped attribute itself, not its id, to the host.
 */
package com.garbevia.bestring.listeners;

import com.garbevia.bestring.models.Attribute;

/**
 * An attribute button was tapped.
 */
public interface OnItemAttributeSelectedListener {

    public void onItemAttributeSelected(Attribute attribute);
}
