/*
 * Tests SynchronizedTargetProperties, built from a generated target URI, a workspace file and a
 * TargetInfo. It is expected to report the counters, response flags and cache time of the last
 * TransformationResult given to setResponse, to read errors from markers on the file, to keep its
 * request flags across clear, and to adapt to the file and the file's project.
 */
package com.gs.vd.eclipse.core.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gs.vd.eclipse.core.TestWorkspace;
import com.vd.communication.data.TransformationResult;
import com.vd.transformation.data.TargetInfo;

import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class SynchronizedTargetPropertiesTest {

	private IFile file;
	private SynchronizedTargetProperties properties;
	private final TransformationResult result = new TransformationResult();

	@BeforeEach
	public void createProperties() throws CoreException {
		file = TestWorkspace.file("/target/Generated.java", new byte[0]);
		// Markers left by an earlier run would make hasError true before the test adds one.
		file.deleteMarkers(null, true, IResource.DEPTH_ZERO);
		final TargetInfo info = new TargetInfo();
		// isText is expected true only until clear.
		info.getStatus().setText(true);
		properties = new SynchronizedTargetProperties(URI.create("gen:/Generated.java"), file, info);
		result.setInfo(2);
		result.setWarning(1);
		result.getResponse().setContentEquals(true);
		// Non-zero values, so they can be told apart from the cleared defaults.
		result.getResponse().setCacheTime(42);
	}

	@Test
	public void reportsTheLastResultAndErrorMarkersOnTheFile() throws CoreException {
		properties.setResponse(result);
		assertEquals(2, properties.getInfo());
		assertEquals(1, properties.getWarning());
		assertTrue(properties.isContentEquals() && properties.isText());
		assertEquals(42, properties.getCacheTime());
		assertFalse(properties.hasError());
		// A marker of this type on the file turns hasError true, although the result's error count
		// stays 0.
		file.createMarker("com.vd.jenerateit-eclipse-core.transformation_error");
		assertTrue(properties.hasError());
	}

	@Test
	public void clearDropsTheResultButKeepsTheRequestFlags() {
		properties.setResponse(result);
		// These two flags are expected to survive clear.
		properties.markContentModified();
		properties.deactivateResourceWatch();
		properties.clear();
		assertEquals(0, properties.getInfo());
		// A cleared cache time is Long.MIN_VALUE, not 0.
		assertEquals(Long.MIN_VALUE, properties.getCacheTime());
		assertFalse(properties.isText());
		assertTrue(properties.isResourceWatch() && properties.isContentModified());
	}

	@Test
	public void adaptsToItsFileAndItsProjectAndIsIdentifiedByTarget() {
		assertSame(file, properties.getAdapter(IFile.class));
		assertSame(file, properties.getAdapter(IResource.class));
		assertEquals(file.getProject(), properties.getAdapter(IProject.class));
		// Equal despite another file and a null info, so equality is expected to follow the target
		// URI.
		assertEquals(properties, new SynchronizedTargetProperties(properties.getTarget(), file.getProject().getFile("other"), null));
	}
}
