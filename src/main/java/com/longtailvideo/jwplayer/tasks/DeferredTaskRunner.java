package com.longtailvideo.jwplayer.tasks;

import com.longtailvideo.jwplayer.utils.TaskUtil;

final class DeferredTaskRunner implements Runnable {

    final DeferredTaskOwner owner;
    final String value;

    DeferredTaskRunner(DeferredTaskOwner deferredtaskowner, String s)
    {
        owner = deferredtaskowner;
        value = s;
    }

    @Override
    public final void run()
    {
        // owner.target is read when run executes, not when this runner is built.
        TaskUtil.execute(owner.target, value);
    }
}
