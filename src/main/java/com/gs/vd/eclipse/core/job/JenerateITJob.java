package com.gs.vd.eclipse.core.job;

import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Base of the generation jobs that {@link JenerateITJobManager} runs a few at a time: they belong
 * to {@link #JOB_FAMILY}, by which the manager counts the ones already started.
 */
public abstract class JenerateITJob extends Job implements JenerateITJobI {

	public static final String JOB_FAMILY = JenerateITJob.class.getName() + ".JOB_FAMILY"; //$NON-NLS-1$

	public JenerateITJob(final String name, final int priority, final boolean user, final ISchedulingRule rule) {
		super(name);
		setPriority(priority);
		setUser(user);
		// A null rule puts no scheduling conflict between this job and any other.
		setRule(rule);
	}

	@Override
	public boolean belongsTo(final Object family) {
		// Only JOB_FAMILY matches, so a subclass that overrides this drops out of the manager's
		// count of started jobs.
		return JOB_FAMILY.equals(family);
	}
}
