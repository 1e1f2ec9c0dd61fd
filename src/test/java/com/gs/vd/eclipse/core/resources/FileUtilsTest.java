/*
 * Tests FileUtils on a workspace file holding TEXT in ISO-8859-1, with that charset set on the
 * file. Calls passing true are expected to give and take UTF-8 bytes and convert from and to the
 * file's charset, while the others pass raw bytes. Further tests cover inclusive ranged reads, a
 * character split across byte 1024 in streamed text, a failing input stream, null and bad
 * arguments, and an unknown charset.
 */
package com.gs.vd.eclipse.core.resources;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gs.vd.eclipse.core.Activator;
import com.gs.vd.eclipse.core.TestWorkspace;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The file's charset is ISO-8859-1; the runtime's default, as in Eclipse, is UTF-8. */
public class FileUtilsTest {

	/**
	 * Five characters, one byte each in ISO-8859-1; the two escaped ones take two bytes each in
	 * UTF-8, so the encodings give 5 and 7 bytes.
	 */
	private static final String TEXT = "Gr\u00fc\u00dfe";

	private IFile file;

	@BeforeEach
	public void createLatinFile() throws CoreException {
		file = TestWorkspace.file("/files/latin.txt", TEXT.getBytes(ISO_8859_1));
		// Set after creation; text reads decode with this instead of the UTF-8 default.
		file.setCharset(ISO_8859_1.name(), null);
	}

	@Test
	public void readsRawTextAndInclusiveClampedSections() throws Exception {
		assertArrayEquals(TEXT.getBytes(ISO_8859_1), FileUtils.getContent(file));
		// With true the bytes come back as UTF-8: 7 bytes instead of the 5 stored.
		assertArrayEquals(TEXT.getBytes(UTF_8), FileUtils.getContent(file, true));
		assertArrayEquals(TEXT.getBytes(ISO_8859_1), FileUtils.getContentAsStream(file).readAllBytes());
		assertArrayEquals(TEXT.getBytes(UTF_8), FileUtils.getContentAsStream(file, true).readAllBytes());
		// Indices 2 and 3, both inclusive, select the two escaped characters, which become 4 bytes
		// in UTF-8.
		assertArrayEquals("\u00fc\u00df".getBytes(UTF_8), FileUtils.getContent(file, 2, 3, true).readAllBytes());
		// An end past the 5 bytes is cut to the last one, so 3 to 99 gives the last two
		// characters.
		assertArrayEquals("\u00dfe".getBytes(ISO_8859_1), FileUtils.getContent(file, 3, 99).readAllBytes());
	}

	@Test
	public void writesRawAndReencodedText() throws Exception {
		// UTF-8 input with true is stored in the file's charset: 3 bytes, not 4.
		FileUtils.setContent(file, "Ma\u00df".getBytes(UTF_8), true);
		assertArrayEquals("Ma\u00df".getBytes(ISO_8859_1), FileUtils.getContent(file));
		FileUtils.setContent(file, new ByteArrayInputStream("\u00e4".getBytes(UTF_8)), true);
		assertArrayEquals("\u00e4".getBytes(ISO_8859_1), FileUtils.getContent(file));
		// Without the flag the bytes go in unchanged.
		FileUtils.setContent(file, new byte[] {1, 2});
		assertArrayEquals(new byte[] {1, 2}, FileUtils.getContent(file));
		FileUtils.setContent(file, new ByteArrayInputStream(new byte[] {3}));
		assertArrayEquals(new byte[] {3}, FileUtils.getContent(file));
	}

	@Test
	public void streamedTextWithACharacterAcrossByte1024ReadsBackEqual() throws Exception {
		// The two UTF-8 bytes of the a-umlaut are bytes 1023 and 1024.
		final String text = "a".repeat(1023) + "\u00e4" + "b".repeat(100);
		FileUtils.setContent(file, new ByteArrayInputStream(text.getBytes(UTF_8)), true);
		// The whole string must read back equal, so the write must not split the two-byte
		// character at that boundary.
		assertEquals(text, new String(FileUtils.getContent(file, true), UTF_8));
	}

	@Test
	public void aReadFailureInStreamedTextFailsTheWriteAndKeepsTheFile() throws Exception {
		// Scripted reads: abc, then a failure, then def, then -1 for the end.
		final Iterator<Object> reads = List.<Object>of("abc", new IOException("read failed"), "def").iterator();
		final InputStream flaky = new InputStream() {
			@Override
			public int read() {
				// Only the array read is scripted; a caller using the single-byte read gets this
				// exception.
				throw new UnsupportedOperationException();
			}

			@Override
			public int read(final byte[] b, final int off, final int len) throws IOException {
				if (!reads.hasNext()) {
					return -1;
				}
				final Object next = reads.next();
				if (next instanceof IOException e) {
					throw e;
				}
				final byte[] chunk = ((String) next).getBytes(UTF_8);
				System.arraycopy(chunk, 0, b, off, chunk.length);
				return chunk.length;
			}
		};
		// The IOException is expected to surface as a CoreException.
		assertThrows(CoreException.class, () -> FileUtils.setContent(file, flaky, true));
		// The file keeps its old bytes, so none of abc reached it before the failure.
		assertArrayEquals(TEXT.getBytes(ISO_8859_1), FileUtils.getContent(file));
	}

	@Test
	public void nullInaccessibleAndBadRangeEndAsTheCodeSays() {
		assertThrows(NullPointerException.class, () -> FileUtils.getContent(null));
		assertThrows(NullPointerException.class, () -> FileUtils.setContent(file, (byte[]) null));
		// A file that doesn't exist gives a CoreException, not a null result.
		assertThrows(CoreException.class, () -> FileUtils.getContent(file.getProject().getFile("missing.txt"), true));
		// A negative start and a start after the end are rejected, unlike 3 to 99 above, where
		// only the end is clamped.
		assertThrows(IllegalArgumentException.class, () -> FileUtils.getContent(file, -1, 2));
		assertThrows(IllegalArgumentException.class, () -> FileUtils.getContent(file, 3, 2));
	}

	@Test
	public void unknownCharsetFailsTextReadAndWritesTextAsIs() throws Exception {
		// No charset of this name exists, so text cannot be converted to or from it.
		file.setCharset("x-no-such-charset", null);
		assertThrows(CoreException.class, () -> FileUtils.getContent(file, true));
		final List<IStatus> logged = new ArrayList<>();
		final ILogListener listener = (status, plugin) -> logged.add(status);
		// A listener on the plug-in log collects what setContent logs.
		Activator.getDefault().getLog().addLogListener(listener);
		try {
			FileUtils.setContent(file, TEXT.getBytes(UTF_8), true);
		} finally {
			Activator.getDefault().getLog().removeLogListener(listener);
		}
		assertArrayEquals(TEXT.getBytes(UTF_8), FileUtils.getContent(file));
		// The UTF-8 bytes are written unchanged and an INFO status is logged rather than an
		// exception thrown.
		assertTrue(logged.stream().anyMatch(status -> status.getSeverity() == IStatus.INFO));
	}
}
