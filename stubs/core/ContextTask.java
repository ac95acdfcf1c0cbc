// Stand-in for core.ContextTask (bare package, no library serves it): a task bound to a Context; called members only.
package core;

import android.content.Context;

public abstract class ContextTask {
    protected final Context context;

    public ContextTask(Context context) {
        this.context = context;
    }

    public abstract void execute();
}
