package com.gs.vd.eclipse.core.preferences;

/**
 * Keys of the plug-in's preferences.
 */
public interface JenerateITCorePreferencesConstantsI {

	/** How many {@link com.gs.vd.eclipse.core.job.JenerateITJob} jobs may run at the same time. */
	String NUMBER_OF_MAX_JENERATEIT_JOBS = "numberOfMaxJenerateITJobs"; //$NON-NLS-1$
}
