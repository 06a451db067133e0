/*
 * Mutable holder shared by reference, so setting config changes what every reader sees next.
 */
package com.longtailvideo.jwplayer.core;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;

/**
 * The player's current configuration. The view replaces it on each setup, so readers look it up
 * here each time instead of keeping it.
 */
public class PlayerConfigHolder {

  public PlayerConfig config;

}
