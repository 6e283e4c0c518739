/*
 * Checked repository exception that can also carry an array of related objects, returned by
 * getObjects.
 */
package com.quarilix.repository.base;

public class NdRepositoryVersionException extends NdRepositoryException {

    public NdRepositoryVersionException() {
    }
    
    /**
     * Only the two object-array constructors set objects. The others leave getObjects returning
     * null, and this one also leaves the message unset.
     */
    public NdRepositoryVersionException(Object[] objects) {
        this.objects = objects;
    }
    
    public NdRepositoryVersionException(Object[] objects, String message) {
        super(message);
        this.objects = objects;
    }

    public NdRepositoryVersionException(Throwable cause) {
        super(cause);
    }

    public NdRepositoryVersionException(String message) {
        super(message);
    }

    public NdRepositoryVersionException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public Object[] getObjects() {
        return objects;
    }
    
    private Object[] objects;
}
