/*
 * Builds a resizable checkbox tree dialog over the whole workspace for picking model files, and
 * packs chosen files into an in-memory zip. getDialog configures and creates the dialog, then
 * returns it unopened. Inside the dialog, a search field turns wildcard text into a
 * case-insensitive regex that the tree's filter reads on each refresh, and OK stores the checked
 * elements as the dialog result. getModelContent then walks a set of files, refreshing any that
 * are out of sync with disk, and writes each one as a zip entry named by its workspace path;
 * getModelContentAsStream wraps those bytes in a stream.
 */
package com.gs.vd.eclipse.core.dialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

@SuppressWarnings("PMD.BooleanGetMethodName")
public class ModelResourcesSelectionDialog {

    /**
     * Keeps the viewer and the current filter pattern in fields because the filter text listener,
     * the viewer filter, the buttons and okPressed all share them, so createDialogArea must run
     * before any of those touch fViewer.
     */
    static class MyResourceSelectionDialog extends ResizableDialog {

        CheckboxTreeViewer fViewer;

        /**
         * Null means no filter text, in which case the viewer filter lets every element through.
         */
        Pattern wildcardPattern = null;

        protected MyResourceSelectionDialog(final Shell parent) {
            super(parent);
        }

        @Override
        public void create() {
            // Building the dialog area sets the workspace root as the tree input, which can take a
            // while, so the busy cursor is shown on the current display meanwhile.
            BusyIndicator.showWhile(null,
                    new Runnable() {
                        @Override
                        public void run() {
                            MyResourceSelectionDialog.super.create();
                        }
                    });
        }

        @Override
        protected Control createDialogArea(final Composite parent) {
            final Composite composite = (Composite) super.createDialogArea(parent);
            final Label messageLabel = createMessageArea(composite);
            messageLabel.setText(Messages.ModelResourcesSelectionDialog_0);
            final Text filterText = new Text(composite, SWT.SEARCH | SWT.ICON_CANCEL);
            filterText.setMessage(Messages.ModelResourcesSelectionDialog_10);
            filterText.addModifyListener(new ModifyListener() {

                @Override
                public void modifyText(final ModifyEvent e) {
                    // Trimmed text that ends up empty clears the pattern instead of compiling an
                    // empty regex.
                    String s = filterText.getText().trim();
                    if (s.length()==0) {
                        wildcardPattern = null;
                    } else {
                        // Translates wildcards to a regex: '*' becomes ".*", '?' becomes '.', and
                        // every other character is quoted on its own. For example "*.xmi" becomes
                        // ".*\Q.\E\Qx\E\Qm\E\Qi\E", so the dot stays literal.
                        final StringBuilder patternString = new StringBuilder(s.length());
                        for (int i = 0; i < s.length(); i++) {
                            final char c = s.charAt(i);
                            if (c=='*') {
                                patternString.append(".*"); //$NON-NLS-1$
                            } else if (c=='?') {
                                patternString.append('.');
                            } else {
                                patternString.append(Pattern.quote(String.valueOf(c)));
                            }
                        }
                        // Compiled once per edit rather than per element. The filter uses
                        // matches(), so the pattern must cover the whole file name: "model" does
                        // not match "model.xmi", but "model*" does.
                        wildcardPattern = Pattern.compile(patternString.toString(), Pattern.CASE_INSENSITIVE);
                    }
                    // Refreshing re-runs the viewer filter over the tree with the new pattern.
                    fViewer.refresh(true);
                }
            });
            GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
            filterText.setLayoutData(data);
            final CheckboxTreeViewer treeViewer = createTreeViewer(composite);
            createSelectionButtons(composite);
            data = new GridData(GridData.FILL_BOTH);
            final Tree treeWidget = treeViewer.getTree();
            treeWidget.setLayoutData(data);
            treeWidget.setFont(parent.getFont());
            return composite;
        }

        private CheckboxTreeViewer createTreeViewer(final Composite parent) {
            // ContainerCheckedTreeViewer links parent and child checks, so checking a folder
            // checks its children, and getCheckedElements can return folders and projects as well
            // as files.
            fViewer = new ContainerCheckedTreeViewer(parent,SWT.BORDER);
            fViewer.setContentProvider(new BaseWorkbenchContentProvider());
            fViewer.setLabelProvider(new WorkbenchLabelProvider());
            fViewer.addFilter(new ViewerFilter() {

                @Override
                public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
                    // Only files are tested against the pattern; folders and projects always pass,
                    // so a folder stays visible even when none of its files match.
                    boolean result = true;
                    if (wildcardPattern!=null && element instanceof IFile) {
                        result = wildcardPattern.matcher(((IFile) element).getName()).matches();
                    }
                    return result;
                }
            });
            fViewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
            // Checks the initial selection; the viewer creates the items of unexpanded folders.
            if (getInitialElementSelections() != null) {
                fViewer.setCheckedElements(getInitialElementSelections().toArray());
            }
            return fViewer;
        }

        private Composite createSelectionButtons(final Composite composite) {
            final Composite buttonComposite = new Composite(composite, SWT.RIGHT);
            GridLayout layout = new GridLayout();
            // Starts at zero because Dialog.createButton adds one column to the parent's
            // GridLayout for each button it creates, ending at three here.
            layout.numColumns = 0;
            layout.marginWidth = 0;
            layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
            buttonComposite.setLayout(layout);
            buttonComposite.setFont(composite.getFont());
            GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.GRAB_HORIZONTAL);
            data.grabExcessHorizontalSpace = true;
            buttonComposite.setLayoutData(data);
            // The standard DESELECT_ALL_ID is not handled by the dialog's own buttonPressed, so
            // the listener below does the work.
            final Button deselectButton = createButton(buttonComposite,
                    IDialogConstants.DESELECT_ALL_ID, Messages.ModelResourcesSelectionDialog_3, false);
            deselectButton.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(final SelectionEvent e) {
                    // Unchecks each checked element together with its whole subtree, then redraws
                    // the tree without updating labels.
                    Object[] selectedElements = fViewer.getCheckedElements();
                    for(Object selectedElement:selectedElements) {
                        fViewer.setSubtreeChecked(selectedElement,false);
                    }
                    fViewer.refresh(false);
                }
            });
            // Offsets from CLIENT_ID give the collapse and expand buttons ids distinct from the
            // standard dialog ids.
            final Button collapseAll = createButton(buttonComposite,
                    IDialogConstants.CLIENT_ID + 1, Messages.ModelResourcesSelectionDialog_4, false);
            collapseAll.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(final SelectionEvent e) {
                    fViewer.collapseAll();
                }});
            final Button expandAll = createButton(buttonComposite,
                    IDialogConstants.CLIENT_ID + 2, Messages.ModelResourcesSelectionDialog_5, false);
            expandAll.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(final SelectionEvent e) {
                    fViewer.expandAll();
                }
            });
            return buttonComposite;
        }

        @Override
        protected void okPressed() {
            // The result is whatever is checked, which may include containers; a null array
            // becomes an empty list. It is set before the superclass closes the dialog.
            Object[] result = fViewer.getCheckedElements();
            setResult(result != null ? Arrays.asList(result) : new ArrayList<>(0));
            super.okPressed();
        }

    }



    /**
     * Returns a new model selection dialog.
     *
     * @param parentShell
     *            Shell to parent the dialog on
     * @param initialSelection
     *            initial selection or <code>null</code>
     * @return the created dialog
     */
    public static SelectionDialog getDialog(final Shell parentShell, final List<IFile> initialSelection) {
        // Order matters: initial selections must be set before create() because createTreeViewer
        // checks them while the area is built, and create() must run before getShell() returns a
        // shell for the help context.
        final SelectionDialog rsd =  new MyResourceSelectionDialog(parentShell);
        rsd.setBlockOnOpen(true);
        rsd.setTitle(Messages.ModelResourcesSelectionDialog_1);
        rsd.setInitialElementSelections(initialSelection);
        rsd.setHelpAvailable(true);
        rsd.create();
        PlatformUI.getWorkbench().getHelpSystem().setHelp(rsd.getShell(), "com.vd.jenerateit-eclipse-core.model_selection_dialog");//$NON-NLS-1$
        return rsd;
    }

    /**
     * Get an input stream where the selected model is packaged.
     * @param resources the selected resources
     * @return an {@link InputStream}
     * @throws IOException if there are problems with the input/output processing
     * @throws CoreException if there are any problems with Eclipse's file system
     */
    public static InputStream getModelContentAsStream(final Set<IFile> resources) throws IOException, CoreException {
        // The whole zip is built in memory first, so memory use grows with the size of the
        // selected files.
        return new ByteArrayInputStream(getModelContent(resources));
    }

    @SuppressWarnings("PMD.AvoidFileStream")
    public static byte[] getModelContent(final Set<IFile> resources) throws IOException, CoreException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Closing the zip stream at the end of the try block writes the zip's central directory
        // before toByteArray reads the buffer. An empty set still gives a valid zip with no
        // entries.
        try(final ZipOutputStream zos = new ZipOutputStream(baos)) {
            // getContents(false) fails for a file that is out of sync with the file system, which
            // is why each stale file is refreshed before it is read.
            for(IFile file:resources) {
                // check if resource is in sync
                if (!file.isSynchronized(IResource.DEPTH_ZERO)) {
                    // refresh
                    file.refreshLocal(IResource.DEPTH_ZERO, null);
                }
                // Entry names are the path part of the URI for the workspace full path, so file
                // a.xmi in folder models of project proj becomes entry "/proj/models/a.xmi",
                // leading slash included.
                zos.putNextEntry(new ZipEntry(URIUtil.toURI(file.getFullPath()).getPath()));
                writeToZip(zos, file);
            }
        }
        return baos.toByteArray();
    }

    /**
     * Copies the file's raw bytes in 1024-byte chunks into the entry the caller opened, then
     * closes that entry; the file's charset is left as it is.
     */
    private static void writeToZip(final ZipOutputStream zos, final IFile file) throws IOException, CoreException {
        try(final InputStream is = file.getContents(false)) {
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = is.read(buffer)) > 0) {
                zos.write(buffer, 0, len);
            }
        }
        zos.closeEntry();
    }

    @SuppressWarnings("unused")
    private static void writeToZipConvertToUTF8(final ZipOutputStream zos, final IFile file) throws IOException, CoreException {
        char[] buf = new char[1024];
        InputStream is = file.getContents(false);
        InputStreamReader reader = new InputStreamReader(is, file.getCharset());
        int len;
        while ((len = reader.read(buf)) > 0) {
            CharBuffer cb = CharBuffer.wrap(buf,0,len);
            ByteBuffer bb = StandardCharsets.UTF_8.encode(cb);
            // Writes the encoded byte count, which differs from the char count len for
            // multi-byte characters.
            zos.write(bb.array(), 0, bb.limit());
        }
        is.close();
        reader.close();
        zos.closeEntry();
    }

}
