/*
 * Carries no tab, so the caller tracks which tab it unlocked.
 */
package com.garbevia.bestring.listeners;

/**
 * Runs after a cloud tab was unlocked on the server.
 */
public interface CloudTabUnlockListener {

    public void onTabUnlocked();
}
