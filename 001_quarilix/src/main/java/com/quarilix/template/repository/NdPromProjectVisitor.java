/*
 * Visitor with separate overloads for project, directory and item; Java picks the overload from
 * the argument's static type at the call site.
 */
package com.quarilix.template.repository;

public interface NdPromProjectVisitor {
    public abstract void visit (NdPromProject project) throws NdRomException;

    public abstract void visit (NdPromDirectory directory) throws NdRomException;

    public abstract void visit (NdPromItem item) throws NdRomException;
}
