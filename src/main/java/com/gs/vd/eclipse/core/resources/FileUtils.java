package com.gs.vd.eclipse.core.resources;

import com.gs.vd.eclipse.core.Activator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Static helpers that read and write Eclipse workspace files as whole byte arrays or streams, with
 * an optional text mode that decodes through the file's declared charset.
 */
public class FileUtils {

    /**
     * Binary read: same as getContent(file, false).
     */
    public static byte[] getContent(IFile file) throws CoreException {

            return getContent(file,false);
    }
    /**
     * Read completely the content of the file.
     * @param file {@link IFile} reference,
     * @return content
     * @throws CoreException
     */
    public static byte[] getContent(IFile file,boolean isText) throws CoreException  {

        // A null file is a programming error (NullPointerException); an inaccessible file is a
        // CoreException the caller can report.
        if(file == null){
            throw new NullPointerException("The file may not be null");
        } else if(!file.isAccessible()){
            throw new CoreException(new Status(IStatus.ERROR, "com.vd.jenerateit-eclipse-core", "The file '"+file.getName()+"' can not be accessed"));
        }

        if (isText) {
            try (InputStream in = file.getContents(); ) {

                String coding = file.getCharset();

                // A charset name the running JRE does not know gives null here, so text mode fails
                // rather than falling back to some default decoding.
                Charset cSet = Charset.availableCharsets().get(coding);
                if (cSet != null) {

                    try (InputStreamReader r = new InputStreamReader(in,cSet);) {
                        StringBuffer sb = new StringBuffer();
                        char[] buffer = new char[1024];
                        int len = -1;
                        // Reader.read returns -1 at end of stream; a 0 return also ends the loop,
                        // which is why the test is > 0.
                        while ((len = r.read(buffer)) > 0) {
                            sb.append(buffer, 0, len);
                        }
                        // The decoded text is encoded again with the platform default charset, so
                        // text mode turns file-charset bytes into default-charset bytes.
                        return sb.toString().getBytes();
                    }
                } else {
                    throw new CoreException(new Status(IStatus.ERROR, "com.vd.jenerateit-eclipse-core", "Can not detect the file encoding of '"+file.getName()+"'"));
                }
            } catch (IOException e) {
                throw new CoreException(new Status(IStatus.ERROR, "com.vd.jenerateit-eclipse-core", "Error while read output file '"+file.getName()+"'", e));
            }
        }

        // Binary mode returns the raw bytes unchanged, with no charset lookup.
        try (InputStream is = file.getContents()) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            while((len = is.read(buffer)) > 0){
                os.write(buffer,0,len);
            }
            // The explicit close is redundant with try-with-resources; closing an already closed
            // stream again does no harm.
            os.flush(); is.close();
            return os.toByteArray();
        } catch (IOException e) {
            throw new CoreException(new Status(IStatus.ERROR, "com.vd.jenerateit-eclipse-core", "Error while read output file '"+file.getName()+"'", e));
        }
    }

    /**
     * Binary stream read: same as getContentAsStream(file, false).
     */
    public static InputStream getContentAsStream(IFile file) throws CoreException {
        return getContentAsStream(file,false);
    }
    /**
     * Read completely the content of the file and return it as {@link InputStream}.
     * @param file {@link IFile} reference,
     * @return file content as {@link InputStream}
     * @throws CoreException
     */
    public static InputStream getContentAsStream(IFile file,boolean isText) throws CoreException  {

        if(file == null){
            throw new NullPointerException("The file may not be null");
        } else if(!file.isAccessible()){
            throw new CoreException(new Status(IStatus.ERROR, "com.vd.jenerateit-eclipse-core", "The file '"+file.getName()+"' can not be accessed"));
        }

        if (isText) {
            try (InputStream in = file.getContents(); ) {

                String coding = file.getCharset();

                Charset cSet = Charset.availableCharsets().get(coding);
                if (cSet != null) {

                    try (InputStreamReader r = new InputStreamReader(in,cSet);) {
                        StringBuffer sb = new StringBuffer();
                        char[] buffer = new char[1024];
                        int len = -1;
                        while ((len = r.read(buffer)) > 0) {
                            sb.append(buffer, 0, len);
                        }
                        // The whole content is held in memory before being wrapped, so the
                        // returned stream does not depend on the workspace file staying open.
                        return new ByteArrayInputStream(sb.toString().getBytes());
                    }
                } else {
                    throw new CoreException(new Status(IStatus.ERROR, "com.vd.jenerateit-eclipse-core", "Can not detect the file encoding of '"+file.getName()+"'"));
                }
            } catch (IOException e) {
                throw new CoreException(new Status(IStatus.ERROR, "com.vd.jenerateit-eclipse-core", "Error while read output file '"+file.getName()+"'", e));
            }
        }

        try (InputStream is = file.getContents()) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            while((len = is.read(buffer)) > 0){
                os.write(buffer,0,len);
            }
            os.flush(); is.close();
            return new ByteArrayInputStream(os.toByteArray());
        } catch (IOException e) {
            throw new CoreException(new Status(IStatus.ERROR, "com.vd.jenerateit-eclipse-core", "Error while read output file '"+file.getName()+"'", e));
        }
    }

    /**
     * Binary section read: same as getContent(file, start, end, false).
     */
    public static InputStream getContent(IFile file, int start, int end) throws CoreException  {
        return getContent(file,start,end,false);
    }

    /**
     * Read a section from file content.
     * @param file {@link IFile} reference
     * @param start start (including) of reading position
     * @param end end (including) of reading position
     * @return file content from start to end position
     * @throws CoreException in case of failures while reading from file
     */
    public static InputStream getContent(IFile file, int start, int end, boolean isText) throws CoreException  {

        if(file == null){
            throw new NullPointerException("The file may not be null");
        } else if(!file.isAccessible()){
            throw new CoreException(new Status(IStatus.ERROR, "com.vd.jenerateit-eclipse-core", "The file '"+file.getName()+"' can not be accessed"));
        } else if(start < 0){
            throw new IllegalArgumentException("The start position to read may not be less then zero");
        } else if(end < start){
            throw new IllegalArgumentException("The end position must be greator or equals the start position");
        } else{

            try {
                InputStream in = file.getContents();
                // The file size is taken from available(), so the range is clamped to what the
                // stream reports as readable right now, not to the file's length on disk.
                int maxReadPos = in.available() -1;
                // For an empty stream the limit stays at 0; the buffer below is then empty.
                maxReadPos = maxReadPos < 0 ? 0 : maxReadPos;

                // Both ends are clamped to the last readable index. For a 10-byte file and a range
                // of 4..20, the read covers 4..9 and returns 6 bytes.
                int readStart = start > maxReadPos ? maxReadPos : start;
                int readEnd = end > maxReadPos ? maxReadPos : end;

                // Both ends are inclusive, hence +1; a range with start == end reads one byte. An
                // empty file, or a start beyond its end, gives an empty section.
                byte[] buffer = new byte[start >= in.available() ? 0 : readEnd-readStart +1];
                try{
                    if(in.markSupported()){
                        // skipNBytes and readNBytes go on until all bytes are skipped or read.
                        in.skipNBytes(readStart);
                        in.readNBytes(buffer, 0, buffer.length);
                    } else{
                        // Without mark support, the leading bytes are consumed by reading them
                        // into a throwaway array of size readStart.
                        in.readNBytes(new byte[readStart], 0, readStart);
                        in.readNBytes(buffer, 0, buffer.length);
                    }
                } finally{
                    // The workspace stream is closed before any decoding, because decoding works
                    // on the in-memory copy.
                    in.close();
                }
                InputStream newInput = new ByteArrayInputStream(buffer);

                if (isText) {

                    String coding = file.getCharset();

                    Charset cSet = Charset.availableCharsets().get(coding);
                    if (cSet != null) {

                        InputStreamReader r = new InputStreamReader(newInput,cSet);
                            StringBuffer sb = new StringBuffer();
                        char[] cBuffer = new char[1024];
                            int len = -1;
                        while ((len = r.read(cBuffer)) > 0) {
                                sb.append(cBuffer, 0, len);
                            }
                        // Unlike the whole-file readers, the decoded section is re-encoded as
                        // UTF-8 and not with the platform default charset.
                        return new ByteArrayInputStream(sb.toString().getBytes(StandardCharsets.UTF_8));
                    } else {
                        throw new CoreException(new Status(IStatus.ERROR, "com.vd.jenerateit-eclipse-core", "Can not detect the file encoding of '" + file.getName() + "'"));
                    }
                }
                return newInput;
            } catch (IOException ioe){
                // The cause is not attached here, so only this message reaches the caller.
                throw new CoreException(new Status(IStatus.ERROR, "com.vd.jenerateit-eclipse-core", "Error while read file content in '"+file.getName()+"'"));
            }
        }
    }

    /**
     * Write content on a file.
     * @param file {@link IFile} reference, may not be null
     * @param content may not be null
     * @throws CoreException
     */
    public static void setContent(IFile file, byte[] content) throws CoreException {
        // Binary write: same as setContent(file, content, false).
        setContent(file, content, false);
    }

    /**
     * Write content on a file.
     * @param file {@link IFile} reference, may not be null
     * @param content may not be null
     * @throws CoreException
     */
    public static void setContent(IFile file, byte[] content, boolean isText) throws CoreException {

        // Both arguments are required; null is rejected before any charset lookup or write.
        if(file == null){
            throw new NullPointerException("The file to write to may not be null");
        } else if(content == null){
            throw new NullPointerException("The content to write may not be null");
        }
        InputStream in = null;
        if (isText) {

            String coding = file.getCharset();

            // An unknown charset does not fail the write: the INFO branch below logs it and writes
            // the bytes as given.
            Charset cSet = Charset.availableCharsets().get(coding);
            if (cSet != null) {

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                Writer w = new OutputStreamWriter(baos,cSet);
                try {


                    // The input bytes are decoded with the platform default charset and then
                    // encoded into the file's charset.
                    w.append(new String(content, 0, content.length));

                    w.flush();
                    w.close();

                } catch (IOException e) {
                    // An encoding failure leaves the file as it is, rather than writing the partial
                    // or empty content of baos.
                    throw new CoreException(new Status(IStatus.ERROR, "com.vd.jenerateit-eclipse-core",
                            "Error while encode file '" + file.getName() + "' with charset '" + cSet.name() + "'", e));
                }

                in = new ByteArrayInputStream(baos.toByteArray());
            } else {
                // Unknown charset: content is written untranslated and only an INFO entry is
                // logged.
                Activator.getDefault().getLog().log(new Status(IStatus.INFO, "com.vd.jenerateit-eclipse-core",
                        "Can not find a valid charset '" + coding + "' of file '" + file.getName() + "' in the JRE -> write content as is"));
                in = new ByteArrayInputStream(content);
            }
        } else {
            in = new ByteArrayInputStream(content);
        }

        /*
         * The resources plug-in will close <code>source</code> when done.
         */
        file.setContents(in, true, true, null);
    }

    /**
     * Write content on a file.
     * @param file {@link IFile} reference, may not be null
     * @param content may not be null, will be closed by the callee
     * @throws CoreException
     */
    public static void setContent(IFile file, InputStream content) throws CoreException {
        // Binary stream write: same as setContent(file, content, false).
        setContent(file, content, false);
    }

    /**
     * Write content on a file.
     * @param file {@link IFile} reference, may not be null
     * @param content may not be null, will be closed by the callee
     * @throws CoreException
     */
    public static void setContent(IFile file, InputStream content, boolean isText) throws CoreException  {

        // The stream must be non-null; it is consumed either by the re-encoding loop or by
        // setContents.
        if(file == null){
            throw new NullPointerException("The file to write to may not be null");
        } else if(content == null){
            throw new NullPointerException("The content to write may not be null");
        }

        if (isText) {

            String coding = file.getCharset();

            Charset cSet = Charset.availableCharsets().get(coding);
            if (cSet != null) {
                try (ByteArrayOutputStream baos = new ByteArrayOutputStream();) {

                    try(Writer w= new OutputStreamWriter(baos,cSet);) {

                        // The whole stream is decoded at once with the platform default charset,
                        // so a multi-byte character is never split.
                        w.append(new String(content.readAllBytes()));

                    }
                    // On success the re-encoded bytes are written and the method returns, skipping
                    // the raw write below.
                    file.setContents(new ByteArrayInputStream(baos.toByteArray()), true, true, null);

                    return;
                } catch (IOException e) {
                    // The stream has already been partly consumed by the read, so the file is left
                    // as it is and the failure goes to the caller.
                    throw new CoreException(new Status(IStatus.ERROR, "com.vd.jenerateit-eclipse-core",
                            "Error while encode file '" + file.getName() + "' with charset '" + cSet.name() + "'", e));
                }
            } else {
                Activator.getDefault().getLog().log(new Status(IStatus.INFO, "com.vd.jenerateit-eclipse-core",
                        "Can not find a valid charset '" + coding + "' of file '" + file.getName() + "' in the JRE -> write content as is"));
            }
        }


        /*
         * The resources plug-in will close <code>source</code> when done.
         */
        file.setContents(content, true, true, null);
    }
}
