/*
 * Base selection dialog that can be resized and maximized and that remembers its bounds between
 * openings. A control listener on the shell records the latest bounds on every move or resize.
 * close() writes them to a dialog-settings section named after the runtime class, and the next
 * opening reads them back to choose the initial size and location, both kept within the display.
 * When no readable bounds are stored, the JFace defaults apply.
 */
package com.gs.vd.eclipse.core.dialog;

import com.gs.vd.eclipse.core.Activator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

public abstract class ResizableDialog extends SelectionDialog {

	private static final String TAG_X = "x"; //$NON-NLS-1$
	private static final String TAG_Y = "y"; //$NON-NLS-1$
	private static final String TAG_WIDTH = "width"; //$NON-NLS-1$
	private static final String TAG_HEIGHT = "height"; //$NON-NLS-1$

	/**
	 * Stays null until the shell is first moved or resized; closing without either saves nothing.
	 */
	private Rectangle cachedBounds = null;

	public ResizableDialog(final Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
	}

	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.addControlListener(new ControlListener() {
			@Override
			public void controlMoved(final ControlEvent e) {
				cachedBounds = getShell().getBounds();
			}

			@Override
			public void controlResized(final ControlEvent e) {
				cachedBounds = getShell().getBounds();
			}
		});
	}

	private IDialogSettings getDialogSettings() {
		final IDialogSettings settings = Activator.getDefault().getDialogSettings();
		// Keyed by the runtime class name, so each subclass keeps its own bounds.
		IDialogSettings section = settings.getSection(this.getClass().getName());
		if( section == null) {
			section = settings.addNewSection(this.getClass().getName());
		}
		return section;
	}

	@Override
	protected Point getInitialLocation(final Point initialSize) {
		final Rectangle screenBounds = getShell().getDisplay().getBounds();
		
		final Rectangle savedBounds = loadBounds(getDialogSettings());
		if (savedBounds != null) {
			
		    // Keeps the saved position inside the display. For example, with a 1920x1080 display
		    // at 0,0 and an 800x600 size, a saved x of 1500 exceeds maxX 1120 and becomes 1120,
		    // and a saved x of -50 becomes 0.
		    int maxX = screenBounds.x + screenBounds.width - initialSize.x;
		    int maxY = screenBounds.y + screenBounds.height - initialSize.y;
			
		    int x = savedBounds.x > maxX ? maxX : savedBounds.x;
		    int y = savedBounds.y > maxY ? maxY : savedBounds.y;
			
		    x = x < screenBounds.x ? screenBounds.x : x;
		    y = y < screenBounds.y ? screenBounds.y : y;
			return new Point(x, y);
		} else {
			return super.getInitialLocation(initialSize);
		}
	}

	@Override
	protected Point getInitialSize() {
		final Rectangle screenBounds = getShell().getDisplay().getBounds();
		
		final Rectangle savedBounds = loadBounds(getDialogSettings());
		if (savedBounds != null) {
			// Each dimension is capped at the display separately, so saved 2500x900 on a 1920x1080
			// display gives 1920x900.
			return new Point(
					screenBounds.width < savedBounds.width ? screenBounds.width : savedBounds.width ,
					screenBounds.height < savedBounds.height ? screenBounds.height : savedBounds.height);
		} else {
			return super.getInitialSize();
		}
	}


	/**
	 * getInt throws NumberFormatException when a key is missing or not an integer, as before the
	 * first save; that case is logged and returns null, so callers fall back to the defaults.
	 */
	public static Rectangle loadBounds(final IDialogSettings settings) {
		Rectangle bounds;
		try {
			bounds = new Rectangle(settings.getInt(TAG_X), settings.getInt(TAG_Y),
					settings.getInt(TAG_WIDTH), settings.getInt(TAG_HEIGHT));
		} catch (final NumberFormatException nfe) {
			bounds = null;
			Activator.getDefault().getLog().log(
					new Status(IStatus.ERROR, "com.vd.jenerateit-eclipse-core", "Error while load Bounds")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return bounds;
	}

	public static void saveBounds(final IDialogSettings settings, final Rectangle rect) {
		settings.put(ResizableDialog.TAG_X, rect.x);
		settings.put(ResizableDialog.TAG_Y, rect.y);
		settings.put(ResizableDialog.TAG_WIDTH, rect.width);
		settings.put(ResizableDialog.TAG_HEIGHT, rect.height);
	}
	
	@Override
	public boolean close() {
		// Bounds are written only when the superclass really closed the dialog and a move or
		// resize was recorded.
		final boolean closed = super.close();
		if (closed && cachedBounds != null) {
			saveBounds(getDialogSettings(), cachedBounds);
		}
		return closed;
	}

}
