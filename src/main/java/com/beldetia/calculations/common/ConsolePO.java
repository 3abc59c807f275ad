package com.beldetia.calculations.common;

import java.io.PrintStream;

/**
 * Progress observer that writes the progress of a task as lines to a console stream.
 */
public class ConsolePO implements SubProgressObserver {

    private final PrintStream out;
    private final String taskName;
    private final long minIntervalMillis;
    /**
     * -1 means indeterminate: lines then show only the count, with no "/total".
     */
    private int total = -1;
    private int worked;
    /**
     * Starting at 0 lets the first worked() call print.
     */
    private long lastPrint;

    /**
     * @param out the stream to write to
     * @param taskName the task name printed on each line
     * @param minIntervalMillis at least this many milliseconds between two progress lines, 0 prints every step
     */
    public ConsolePO(PrintStream out, String taskName, long minIntervalMillis) {
        this.out = out;
        this.taskName = taskName;
        this.minIntervalMillis = minIntervalMillis;
        out.println(taskName);
    }

    @Override
    public void switchToDeterminate(int totalWork) {
        total = totalWork;
        out.println(taskName + ": 0/" + totalWork);
    }

    @Override
    public void worked(int work) {
        worked += work;
        long now = System.currentTimeMillis();
        // Work reported between prints is still counted. The last count may never be printed,
        // since done() prints only "done".
        if (now - lastPrint >= minIntervalMillis) {
            lastPrint = now;
            out.println(taskName + ": " + worked + (total >= 0 ? "/" + total : ""));
        }
    }

    @Override
    public void done() {
        out.println(taskName + ": done");
    }

    @Override
    public boolean isCancelled() {
        return false;
    }
}
