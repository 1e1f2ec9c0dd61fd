package com.gs.vd.eclipse.core.job;

/**
 * A job that {@link JenerateITJobManager#scheduleJob(JenerateITJobI)} queues and starts when a slot
 * is free; implemented by {@link JenerateITJob}.
 */
public interface JenerateITJobI {
}
