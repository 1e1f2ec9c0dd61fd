/*
 * Checks that MyResourceSelectionDialog brings back its shell bounds when opened again, and that
 * bounds stored by ResizableDialog.saveBounds are fitted to the display when the dialog opens.
 */
package com.gs.vd.eclipse.core.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.gs.vd.eclipse.core.Activator;
import com.gs.vd.eclipse.core.dialog.ModelResourcesSelectionDialog.MyResourceSelectionDialog;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

public class ResizableDialogTest {

	@Test
	public void boundsMovedToComeBackOnReopen() {
		MyResourceSelectionDialog dialog = ModelResourcesSelectionDialogTest.open(null);
		// Set after open; close is expected to store them.
		dialog.getShell().setBounds(40, 50, 500, 420);
		dialog.close();
		dialog = ModelResourcesSelectionDialogTest.open(null);
		assertEquals(new Rectangle(40, 50, 500, 420), dialog.getShell().getBounds());
		dialog.close();
	}

	@Test
	public void savedBoundsAreClampedToTheDisplay() {
		final Rectangle display = Display.getCurrent().getBounds();
		// Stores, in the section named after the dialog class, a rectangle starting 100 pixels
		// right of the display and 30 above it, twice the display's width.
		ResizableDialog.saveBounds(DialogSettings.getOrCreateSection(Activator.getDefault().getDialogSettings(),
				MyResourceSelectionDialog.class.getName()), new Rectangle(display.width + 100, -30, display.width * 2, 300));
		final MyResourceSelectionDialog dialog = ModelResourcesSelectionDialogTest.open(null);
		// Expected: origin moved to the display's corner, width cut to the display's, height 300
		// unchanged.
		assertEquals(new Rectangle(display.x, display.y, display.width, 300), dialog.getShell().getBounds());
		dialog.close();
	}
}
