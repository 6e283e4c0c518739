package com.quarilix.repository.base;

/**
 * A method on a repository element is not supported.
 */
public class NdRepositoryNotSupportedException extends NdRepositoryException {

    /**
     * Configure the exception with the class and method that is not supported.
     *
     * @param clazz      The class object in which the method exists.
     * @param methodName The name of the method.
     */
    public NdRepositoryNotSupportedException(Class clazz, String methodName) {
        // Only the class name is kept, not the Class object; a null clazz throws
        // NullPointerException here.
        className = clazz.getName();
        this.methodName = methodName;
    }

    /**
     * Get the message.
     *
     * @return The message.
     */
    public String getMessage() {
        // The message is rebuilt on each call from the MethodNotSupported resource, with the
        // method name first and the class name second.
        return NdStrings.formatWithTwoArgs("MethodNotSupported", methodName, className);
    }

    private String className, methodName;
}
