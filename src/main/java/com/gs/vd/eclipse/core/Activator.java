package com.gs.vd.eclipse.core;

import com.gs.vd.eclipse.core.preferences.JenerateITCorePreferencesConstantsI;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's start, called by the host: hands out the plug-in's dialog settings, preference
 * store and log.
 */
public class Activator extends AbstractUIPlugin {

	/**
	 * Set by start and cleared by stop, so getDefault gives null before the plug-in starts and
	 * after it stops.
	 */
	private static Activator plugin;

	@Override
	public void start(final BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		// The job manager never starts a queued job while this limit is 0.
		getPreferenceStore().setDefault(JenerateITCorePreferencesConstantsI.NUMBER_OF_MAX_JENERATEIT_JOBS, 4);
	}

	@Override
	public void stop(final BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault already gives null while the superclass shuts
		// down.
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}
}
