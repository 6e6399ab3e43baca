package com.lordatra.freezone.scheduling;

/**
 * A pending item of com.lordatra.smi.config.ScheduleQueue, which keeps no value in it.
 */
public final class ScheduledTask {
    /**
     * @param marker unused; the queue passes 0
     */
    public ScheduledTask(byte marker) {
    }
}
