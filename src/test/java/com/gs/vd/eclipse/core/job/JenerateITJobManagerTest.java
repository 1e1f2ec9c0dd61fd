/*
 * Queues twice the configured job limit plus one jobs through scheduleJob and checks that all
 * finish within 30 seconds while the most running at once equals the limit exactly. Each job
 * sleeps 300 ms and counts itself in and out of a shared counter.
 */
package com.gs.vd.eclipse.core.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gs.vd.eclipse.core.Activator;
import com.gs.vd.eclipse.core.preferences.JenerateITCorePreferencesConstantsI;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.jupiter.api.Test;

public class JenerateITJobManagerTest {

	@Test
	public void runsAllQueuedJobsButNoMoreThanTheLimitAtOnce() throws InterruptedException {
		final int limit = Activator.getDefault().getPreferenceStore().getInt(JenerateITCorePreferencesConstantsI.NUMBER_OF_MAX_JENERATEIT_JOBS);
		final AtomicInteger running = new AtomicInteger();
		final AtomicInteger mostRunning = new AtomicInteger();
		// With limit 4 this makes 9 jobs: two full rounds of 4 and one left over.
		final CountDownLatch done = new CountDownLatch(2 * limit + 1);
		for (int i = 0; i < 2 * limit + 1; i++) {
			JenerateITJobManager.scheduleJob(new JenerateITJob("job " + i, Job.LONG, false, null) {
				@Override
				protected IStatus run(final IProgressMonitor monitor) {
					// Records the peak count; atomics are needed because the jobs run on separate
					// worker threads.
					mostRunning.accumulateAndGet(running.incrementAndGet(), Math::max);
					try {
						// Holds a slot long enough that later jobs start while earlier ones still
						// run, so the peak can reach the limit.
						Thread.sleep(300);
					} catch (final InterruptedException e) {
						// An interrupted job never counts down, so await times out and the test
						// fails.
						return Status.CANCEL_STATUS;
					}
					running.decrementAndGet();
					done.countDown();
					return Status.OK_STATUS;
				}
			});
		}
		assertTrue(done.await(30, TimeUnit.SECONDS));
		// Equal, not at most: running fewer at once than allowed also fails.
		assertEquals(limit, mostRunning.get());
	}
}
