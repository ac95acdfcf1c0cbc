package com.mibelor.maid;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdvTask {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void post(Task task) {
        executor.execute(task);
    }

    public abstract class Task implements Runnable {
        protected abstract void execute();

        @Override
        public void run() {
            execute();
        }
    }
}
