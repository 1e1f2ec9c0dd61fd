/*
 * Throttles JenerateIT jobs. Callers queue jobs through scheduleJob, and a single manager job
 * drains the shared static queue, starting queued jobs only while the jobs in
 * JenerateITJob.JOB_FAMILY stay below a limit set in the preferences. While jobs remain queued,
 * the manager reschedules itself every 250 ms. The manager is found through its own family, so
 * scheduleJob can start, restart or leave alone an existing manager.
 */
package com.gs.vd.eclipse.core.job;

import com.gs.vd.eclipse.core.Activator;
import com.gs.vd.eclipse.core.preferences.JenerateITCorePreferencesConstantsI;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A job scheduler which only allows a configurable number of {@link JenerateITJob} jobs to be run
 * at the same time.
 *
 */
public class JenerateITJobManager extends JenerateITJob {
	
	private static final String JENERATEIT_JOB_MANAGER_FAMILY = JenerateITJobManager.class.getName() + ".TRANSFORMATION_JOB_MANAGER";
	private final static Queue<JenerateITJobI> JOB_QUEUE = new ConcurrentLinkedQueue<>();
	private final static int RESCHEDULE_MILLIS = 250;
	
	/**
	 * Read once when the manager is built, so a changed preference applies to managers created
	 * afterwards.
	 */
	private final int numberOfConcurrentJobs = Activator.getDefault().getPreferenceStore().getInt(JenerateITCorePreferencesConstantsI.NUMBER_OF_MAX_JENERATEIT_JOBS);

	
	public static void scheduleJob(final JenerateITJobI job) {
		JOB_QUEUE.add(job);
		// Holding the queue's lock serializes the find-then-schedule step, so concurrent callers
		// don't both create a manager.
		synchronized (JOB_QUEUE) {
			final Job[] existingJobs = Job.getJobManager().find(JENERATEIT_JOB_MANAGER_FAMILY);
			// With no manager found, a new one starts now; a finished one is replaced after a
			// delay; a sleeping or waiting one is left as it is; a running one is rescheduled
			// after it finishes. When more than one is found, nothing is done.
			if (existingJobs == null || existingJobs.length == 0) {
				new JenerateITJobManager().schedule();
			} else if (existingJobs.length == 1 && existingJobs[0].getState() == Job.NONE) {
				new JenerateITJobManager().schedule(RESCHEDULE_MILLIS);
			} else if (existingJobs.length == 1 && (existingJobs[0].getState() == Job.SLEEPING || existingJobs[0].getState() == Job.WAITING)) {
				// Nothing to do, we have already been scheduled
			} else if (existingJobs.length == 1 && existingJobs[0].getState() == Job.RUNNING) {
				// a running manager is scheduled again once it has finished
				existingJobs[0].schedule(RESCHEDULE_MILLIS);
			}
		}
	}
		
	
	private JenerateITJobManager() {
		super("JenerateIT Job Manager", Job.BUILD, false, null);
	}

	@Override
	protected IStatus run(final IProgressMonitor monitor) {
		if (monitor.isCanceled()) return Status.CANCEL_STATUS;
		
		// Work out how many jobs are currently running
		final Job[] currentJobs = getJobManager().find(JenerateITJob.JOB_FAMILY);
		// Counts every job in the family that is waiting, sleeping or running. The manager itself
		// is not counted because its belongsTo answers only for the manager family.
		final int currentRunningJobs = currentJobs == null ? 0 : currentJobs.length;
		
		JenerateITJobI nextJob = null;
		int i = currentRunningJobs;
		// Starts queued jobs until the limit or the queue runs out. With a limit of 3, 1 job
		// counted and 5 queued, it starts 2 jobs and stops at i = 3. If the count is already at
		// the limit, nothing is polled.
		do {
			if (i < numberOfConcurrentJobs && (nextJob = JOB_QUEUE.poll()) != null) {
				((Job) nextJob).schedule();
				i++;
			}
		} while (i < numberOfConcurrentJobs && nextJob != null);
		
		if (monitor.isCanceled()) return Status.CANCEL_STATUS;
		
		// Jobs still queued are picked up by this same manager 250 ms later.
		if (!JOB_QUEUE.isEmpty()) {
			this.schedule(RESCHEDULE_MILLIS);
		}
		
		return Status.OK_STATUS;
	}

	@Override
	public boolean belongsTo(final Object family) {
		if (family instanceof String && JENERATEIT_JOB_MANAGER_FAMILY.compareTo((String) family) == 0) {
			return true;
		}
		return false;
	}
	
}
