/*
 * Binds each public static String field to the key of the same name in the properties bundle,
 * once, when the class is first loaded, through NLS.initializeMessages in the static block.
 */
package com.gs.vd.eclipse.core.dialog;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the model selection dialog, from messages.properties beside this class.
 */
public class Messages extends NLS {

	/**
	 * Base name without extension; NLS resolves it to messages.properties in this package.
	 */
	private static final String BUNDLE_NAME = "com.gs.vd.eclipse.core.dialog.messages"; //$NON-NLS-1$

	public static String ModelResourcesSelectionDialog_0;
	public static String ModelResourcesSelectionDialog_1;
	public static String ModelResourcesSelectionDialog_3;
	public static String ModelResourcesSelectionDialog_4;
	public static String ModelResourcesSelectionDialog_5;
	public static String ModelResourcesSelectionDialog_10;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
