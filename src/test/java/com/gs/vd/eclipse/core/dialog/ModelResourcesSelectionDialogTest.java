/*
 * Drives the model selection dialog from getDialog in the live workbench: it opens the dialog
 * without blocking, finds widgets by walking the shell's control tree, fires selection events at
 * buttons picked by their label, and reads the tree viewer's items and checked elements. Before
 * each test three files are written into a project named dialog: a.model, b.txt and c.model in
 * subfolder f. The tests cover the name filter, the button that clears the checks, the OK result
 * with and without an initial selection, and the zip that getModelContentAsStream builds.
 */
package com.gs.vd.eclipse.core.dialog;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gs.vd.eclipse.core.TestWorkspace;
import com.gs.vd.eclipse.core.dialog.ModelResourcesSelectionDialog.MyResourceSelectionDialog;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class ModelResourcesSelectionDialogTest {

	private IFile aModel;
	private IFile bText;
	private IFile cModel;

	@BeforeEach
	public void createFiles() throws Exception {
		// Rewritten before each test, so the zip test's out-of-sync c.model doesn't carry over
		// into other tests.
		aModel = TestWorkspace.file("/dialog/a.model", new byte[] {1});
		bText = TestWorkspace.file("/dialog/b.txt", new byte[] {2});
		cModel = TestWorkspace.file("/dialog/f/c.model", new byte[] {3, 4});
	}

	/** Opens the dialog as a caller does, but without blocking. */
	static MyResourceSelectionDialog open(final List<IFile> initialSelection) {
		// The cast lets tests reach fViewer and getOkButton.
		final MyResourceSelectionDialog dialog = (MyResourceSelectionDialog) ModelResourcesSelectionDialog
				.getDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), initialSelection);
		// Without this, open would run the event loop until the dialog closes and the test would
		// hang.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	private static Control find(final Composite parent, final Predicate<Control> wanted) {
		for (final Control child : parent.getChildren()) {
			// Depth-first in child order, and a matching control is returned before its children
			// are searched; the tests rely on the first Text found being the filter field.
			final Control found = wanted.test(child) ? child : child instanceof Composite c ? find(c, wanted) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void press(final MyResourceSelectionDialog dialog, final String label) {
		find(dialog.getShell(), c -> c instanceof Button b && label.equals(b.getText())).notifyListeners(SWT.Selection, new Event());
	}

	private static Set<Object> shownElements(final MyResourceSelectionDialog dialog) {
		// The button labelled ModelResourcesSelectionDialog_5 is pressed first; the later checks
		// on c.model, a file inside folder f, count on the tree items that press leaves.
		press(dialog, Messages.ModelResourcesSelectionDialog_5);
		final Set<Object> shown = new HashSet<>();
		collect(dialog.fViewer.getTree().getItems(), shown);
		return shown;
	}

	/**
	 * Adds each item's data and recurses into its children, so the set holds elements at every
	 * depth, folders included.
	 */
	private static void collect(final TreeItem[] items, final Set<Object> into) {
		for (final TreeItem item : items) {
			into.add(item.getData());
			collect(item.getItems(), into);
		}
	}

	@Test
	public void filterNarrowsFileNamesAndOkGivesTheCheckedFiles() {
		final MyResourceSelectionDialog dialog = open(null);
		assertEquals(Messages.ModelResourcesSelectionDialog_1, dialog.getShell().getText());
		// Opened with a null selection, nothing starts checked.
		assertEquals(0, dialog.fViewer.getCheckedElements().length);
		assertTrue(shownElements(dialog).containsAll(List.of(aModel, bText, cModel)));

		final Text filter = (Text) find(dialog.getShell(), c -> c instanceof Text);
		// The filter is expected to ignore case: *.MODEL matches a.model and c.model, while b.txt
		// drops out.
		filter.setText("*.MODEL");
		Set<Object> shown = shownElements(dialog);
		assertTrue(shown.containsAll(List.of(aModel, cModel)));
		assertFalse(shown.contains(bText));
		filter.setText("?.txt");
		shown = shownElements(dialog);
		// ?.txt keeps b.txt and also folder f, although f holds only c.model, which doesn't match;
		// folders are expected to stay shown.
		assertTrue(shown.containsAll(List.of(bText, cModel.getParent())));
		assertFalse(shown.contains(aModel) || shown.contains(cModel));
		// Clears the filter so that the checks below find a.model and c.model in the viewer again.
		filter.setText("");

		dialog.fViewer.setChecked(cModel, true);
		// The ModelResourcesSelectionDialog_3 button is expected to uncheck everything, here
		// c.model.
		press(dialog, Messages.ModelResourcesSelectionDialog_3);
		assertEquals(0, dialog.fViewer.getCheckedElements().length);
		dialog.fViewer.setChecked(aModel, true);
		// Fired through the button's listener, as a click would be, so getResult is filled from
		// the checked files.
		dialog.getOkButton().notifyListeners(SWT.Selection, new Event());
		assertTrue(List.of(dialog.getResult()).contains(aModel));
		assertFalse(List.of(dialog.getResult()).contains(bText));
	}

	@Test
	public void initialSelectionShowsCheckedAndOkReturnsIt() {
		// Both files start checked, so OK without any change returns them.
		final MyResourceSelectionDialog dialog = open(List.of(aModel, cModel));
		dialog.getOkButton().notifyListeners(SWT.Selection, new Event());
		assertTrue(List.of(dialog.getResult()).containsAll(List.of(aModel, cModel)));
		assertFalse(List.of(dialog.getResult()).contains(bText));
	}

	@Test
	public void modelContentZipsRefreshedFilesUnderTheirWorkspacePaths() throws Exception {
		// Written beside the workspace, so the file is out of sync until refreshed.
		Files.write(cModel.getLocation().toFile().toPath(), new byte[] {5, 6, 7});
		// A time ahead of the workspace's record marks the file out of sync even if the write fell
		// in the same clock tick.
		cModel.getLocation().toFile().setLastModified(System.currentTimeMillis() + 10000);
		final Map<String, byte[]> entries = new HashMap<>();
		try (ZipInputStream zip = new ZipInputStream(
				ModelResourcesSelectionDialog.getModelContentAsStream(new LinkedHashSet<>(List.of(aModel, cModel))))) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				entries.put(entry.getName(), zip.readAllBytes());
			}
		}
		// Entry names are full workspace paths beginning with the project, such as
		// /dialog/f/c.model.
		assertEquals(Set.of("/dialog/a.model", "/dialog/f/c.model"), entries.keySet());
		assertArrayEquals(new byte[] {1}, entries.get("/dialog/a.model"));
		// The zip holds 5 6 7 from disk rather than the 3 4 the workspace recorded, so files are
		// refreshed before being read.
		assertArrayEquals(new byte[] {5, 6, 7}, entries.get("/dialog/f/c.model"));
	}
}
