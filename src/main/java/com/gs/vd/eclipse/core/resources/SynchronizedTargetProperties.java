/*
 * Tracks the synchronization state of one generated target: its URI, the workspace file it maps
 * to, the target info, the last transformation result, a saved file-history state and a flag for
 * watching the file for modifications. The transformation request is created once per instance and
 * only its modified and new flags change afterwards, through the mark and unmark methods. Queries
 * that read the result or the target info return false, 0 or Long.MIN_VALUE while that field is
 * null, so callers can ask before any transformation has run. Two instances are equal exactly when
 * their target URIs are equal.
 */
package com.gs.vd.eclipse.core.resources;

import com.vd.communication.data.TransformationResult;
import com.vd.transformation.data.TargetInfo;
import com.vd.transformation.data.TransformationRequest;

import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFileState;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;

public class SynchronizedTargetProperties implements IAdaptable {

    private URI target;

    private final IFile targetFile;

    /**
     * May be null, from the constructor, setTargetInfo or clear; the status queries then all
     * report false.
     */
    private TargetInfo targetInfo = null;

    private IFileState generatedVersion = null;

    /**
     * Starts true and clear sets it back to true, so watching is on unless deactivateResourceWatch
     * was called since the last reset.
     */
    private boolean watchModifications = true;

    /**
     * Final and returned as the same object by getRequestParams, so flag changes made here are
     * seen by anyone holding the request.
     */
    private final TransformationRequest request;

    /**
     * Set by setResponse and dropped by clear; every result-based query checks it for null first.
     */
    private TransformationResult result = null;

    /**
     * target and targetFile are required, while targetInfo may be null; both request flags start
     * false.
     */
    public SynchronizedTargetProperties(URI target, IFile targetFile, TargetInfo targetInfo) {
        if(target == null){
            throw new NullPointerException("The target reference may not be null");
        } else if(targetFile == null){
            throw new NullPointerException("The target file may not be null");
        }

        this.target = target;
        this.targetFile = targetFile;
        this.targetInfo = targetInfo;

        this.request = new TransformationRequest();
        this.request.setModified(false);
        this.request.setNew(false);
    }

    /**
     * Resets only transformation-derived state: target, targetFile and the request's modified and
     * new flags keep their values.
     */
    public void clear() {
        this.targetInfo = null;
        this.generatedVersion = null;
        this.watchModifications = true;
        this.result = null;
    }

    public void setResponse(final TransformationResult result) {
        this.result = result;
    }

    /**
     * Reports an error when the result has a positive error count or the file itself carries a
     * marker of this type; the false argument leaves out marker subtypes, and DEPTH_ZERO limits
     * the lookup to the file alone. A CoreException from the marker lookup is treated as no error.
     */
    public boolean hasError() {
        try {
            return (this.result != null && this.result.getError() > 0) || (this.targetFile != null && this.targetFile.findMarkers("com.vd.jenerateit-eclipse-core.transformation_error", false, IResource.DEPTH_ZERO).length > 0);
        }
        catch(final CoreException ex) {
            return false;
        }
    }

    public boolean isContentEmpty() {
        return this.result != null && this.result.getResponse().isContentEmpty();
    }

    public boolean isContentEquals() {
        return this.result != null && this.result.getResponse().isContentEquals();
    }

    public boolean isDoNotWrite() {
        return this.result != null && this.result.getResponse().isDoNotWrite();
    }

    /**
     * With no result yet the counts read 0, e.g. getError() is 0 right after construction or
     * clear.
     */
    public Integer getInfo() {
        return this.result != null ? this.result.getInfo() : 0;
    }

    public Integer getWarning() {
        return this.result != null ? this.result.getWarning() : 0;
    }

    public Integer getError() {
        return this.result != null ? this.result.getError() : 0;
    }

    public boolean isOneOff(){
        return this.targetInfo != null ? this.targetInfo.getStatus().isOneOff() : false;
    }

    public boolean isStateTransformed(){
        return this.targetInfo != null ? this.targetInfo.getStatus().isTransformed() : false;
    }

    public boolean isStateNew(){
        return this.targetInfo != null ? this.targetInfo.getStatus().isNew() : false;
    }

    public boolean isText(){
        return this.targetInfo != null ? this.targetInfo.getStatus().isText() : false;
    }

    public final TransformationRequest getRequestParams() {
        return request;
    }

    public void markContentModified(){
        this.request.setModified(true);
    }

    public void unmarkContentModified(){
        this.request.setModified(false);
    }

    public boolean isContentModified(){
        return this.request.isModified();
    }

    public void markContentNew(){
        this.request.setNew(true);
    }

    public void unmarkContentNew(){
        this.request.setNew(false);
    }

    public boolean isContentNew(){
        return this.request.isNew();
    }

    public void activateResourceWatch(){
        this.watchModifications = true;
    }

    public void deactivateResourceWatch(){
        this.watchModifications = false;
    }

    public boolean isResourceWatch(){
        return this.watchModifications;
    }

    public final IFileState getGeneratedVersion() {
        return generatedVersion;
    }

    public final void setGeneratedVersion(IFileState generatedVersion) {
        this.generatedVersion = generatedVersion;
    }

    public final TargetInfo getTargetInfo() {
        return targetInfo;
    }

    public final void setTargetInfo(TargetInfo targetInfo) {
        this.targetInfo = targetInfo;
    }

    public final URI getTarget() {
        return target;
    }

    public final void setTarget(URI target) {
        this.target = target;
    }

    public final IFile getTargetFile() {
        return targetFile;
    }

    /**
     * Only target feeds the hash, which matches equals; for a target whose hashCode is 7 this
     * gives 31 * 1 + 7 = 38.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.target == null) ? 0 : this.target.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SynchronizedTargetProperties other = (SynchronizedTargetProperties) obj;
        if (this.target == null) {
            if (other.target != null)
                return false;
        } else if (!this.target.equals(other.target))
            return false;
        return true;
    }

    /**
     * Long.MIN_VALUE with no result, which is lower than any cache time a real response can carry.
     */
    public final long getCacheTime() {
        return this.result != null ? this.result.getResponse().getCacheTime() : Long.MIN_VALUE;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
     */
    @SuppressWarnings("unchecked")
    @Override
    public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {

        // IProject is checked before IResource, because IProject is itself an IResource: a
        // request for IProject returns the target file's project, any other resource type the
        // target file.
        if(adapter == null){
            // A null adapter class throws rather than returning null.
            throw new NullPointerException();
        } else if(IProject.class.isAssignableFrom(adapter)){
            return this.getTargetFile().getProject();
        } else if(IResource.class.isAssignableFrom(adapter)){
            return this.getTargetFile();
        }

        // Any type that is neither a project nor a resource gets no adapter.
        return null;
    }
}
