/*
 * Volatile, so a target set on one thread is seen by tasks that read it on another.
 */
package com.longtailvideo.jwplayer.tasks;

/**
 * Owns tasks that run later on a target that may be set after the tasks are made.
 */
public class DeferredTaskOwner {

  public volatile Object target;

}
