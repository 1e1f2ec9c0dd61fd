/*
 * Writes a file into the running workspace, first creating and opening its project and its parent
 * folder, so tests can start from known bytes.
 */
package com.gs.vd.eclipse.core;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * Test helper: files in the test runtime's workspace.
 */
public final class TestWorkspace {

	/** Creates or overwrites the file at a workspace path such as "/project/folder/name". */
	public static IFile file(final String path, final byte[] content) throws CoreException {
		// getFile only builds a handle; nothing exists on disk yet.
		final IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(path));
		final IProject project = file.getProject();
		if (!project.exists()) {
			project.create(null);
		}
		// Opened even when it already exists, since files of a closed project can't be read or
		// written.
		project.open(null);
		// Only the immediate parent folder is created, so a path two folders below the project
		// needs its upper folder to exist already.
		if (file.getParent() instanceof IFolder folder && !folder.exists()) {
			folder.create(true, true, null);
		}
		if (file.exists()) {
			// Force true overwrites the file even when the workspace is out of sync with the disk.
			file.setContents(new ByteArrayInputStream(content), true, false, null);
		} else {
			file.create(new ByteArrayInputStream(content), true, null);
		}
		return file;
	}

	private TestWorkspace() {
	}
}
