/*
 * Checks that the running plug-in's activator hands out dialog settings, a log and a positive job
 * limit.
 */
package com.gs.vd.eclipse.core;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gs.vd.eclipse.core.preferences.JenerateITCorePreferencesConstantsI;

import org.junit.jupiter.api.Test;

public class ActivatorTest {

	@Test
	public void startedPluginHandsOutSettingsPreferencesAndLog() {
		final Activator plugin = Activator.getDefault();
		assertNotNull(plugin.getDialogSettings());
		assertNotNull(plugin.getLog());
		// Positive because start gives this preference a default of 4.
		assertTrue(plugin.getPreferenceStore().getInt(JenerateITCorePreferencesConstantsI.NUMBER_OF_MAX_JENERATEIT_JOBS) > 0);
	}
}
