/*
 * Runs a task by reflection: it looks up a public no-argument method by name, inherited ones
 * included, and invokes it on the target.
 */
package com.longtailvideo.jwplayer.utils;

import java.lang.reflect.InvocationTargetException;

public final class TaskUtil {

  private TaskUtil() {
  }

  /**
   * Runs the task named methodName on target: its public method of that name that takes no
   * arguments.
   */
  public static void execute(Object target, String methodName) {
    try {
      target.getClass().getMethod(methodName).invoke(target);
    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
      // The task's own exception is the cause of the InvocationTargetException, which in turn
      // becomes the cause here.
      throw new IllegalStateException("Task " + methodName + " failed on " + target, e);
    }
  }

}
