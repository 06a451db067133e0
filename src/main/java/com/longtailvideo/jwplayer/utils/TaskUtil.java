package com.longtailvideo.jwplayer.utils;

import java.lang.reflect.InvocationTargetException;

public final class TaskUtil {

  private TaskUtil() {
  }

  /**
   * Runs the task named value on target: its public method of that name that takes no arguments.
   */
  public static void execute(Object target, String value) {
    try {
      target.getClass().getMethod(value).invoke(target);
    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
      throw new IllegalStateException("Task " + value + " failed on " + target, e);
    }
  }

}
