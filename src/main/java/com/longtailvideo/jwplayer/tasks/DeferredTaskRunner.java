/*
 * Packages a deferred call as a Runnable that, when run, passes the owner's target and the stored
 * method name to TaskUtil.execute.
 */
package com.longtailvideo.jwplayer.tasks;

import com.longtailvideo.jwplayer.utils.TaskUtil;

final class DeferredTaskRunner implements Runnable {

    final DeferredTaskOwner owner;
    final String methodName;

    DeferredTaskRunner(DeferredTaskOwner owner, String methodName)
    {
        this.owner = owner;
        this.methodName = methodName;
    }

    @Override
    public final void run()
    {
        // The owner's target is read when run executes, not at construction, so a target changed
        // in the meantime is the one used.
        TaskUtil.execute(owner.target, methodName);
    }
}
