/*
 * Callback that reports a counter's old and new value, either for the running period or for the
 * total.
 */
package com.norbevia.perfMonitor;

public interface PerfNotification {
    public void sendThisPeriodValueChangeNotification(PerfCounterTypeEnum pcte, long old_value, long new_value);

    public void sendTotalValueChangeNotification(PerfCounterTypeEnum pcte, long old_value, long new_value);
}
