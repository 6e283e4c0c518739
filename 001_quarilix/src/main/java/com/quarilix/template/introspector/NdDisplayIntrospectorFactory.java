/*
 * Builds display introspectors for an instantiation element. Each overload passes its arguments
 * unchanged to the matching NdDisplayIntrospectorImpl constructor. The overloads differ only in
 * the extra inputs they forward: a context, a table UID, a UID, or a UID combined with a context,
 * a table-of-contents flag or a table UID. The factory holds no state, so creating a fresh
 * instance for each call, as the utility class does, behaves the same as sharing one.
 */
package com.quarilix.template.introspector;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.repository.NdRomException;

public class NdDisplayIntrospectorFactory {

    public NdDisplayIntrospectorFactory() {
    }

    public NdDisplayIntrospector createDisplayIntrospector( NdInstantiationElement element)
            throws NdTemplateException, NdRomException {
        // Template and repository exceptions raised during construction propagate unchanged from
        // every overload.
        return new NdDisplayIntrospectorImpl(element);
    }

    public NdDisplayIntrospector createDisplayIntrospector( NdInstantiationElement element, NdDisplayIntrospectorContext context)
            throws NdTemplateException, NdRomException {
        return new NdDisplayIntrospectorImpl(element,context);
    }
    
    public NdDisplayIntrospector createDisplayIntrospector( NdInstantiationElement element, String tableUid)
            throws NdTemplateException, NdRomException {
        return new NdDisplayIntrospectorImpl(element,tableUid);
    }

    public NdDisplayIntrospector createDisplayIntrospector( NdInstantiationElement element, String uid, NdDisplayIntrospectorContext context)
    throws NdTemplateException, NdRomException {
        return new NdDisplayIntrospectorImpl(element,uid,context);
    }
    
    public NdDisplayIntrospector createDisplayIntrospector( NdInstantiationElement element, String uid, boolean tocIntrospection)
            throws NdTemplateException, NdRomException {
        return new NdDisplayIntrospectorImpl(element,uid,tocIntrospection);
    }

    public NdDisplayIntrospector createDisplayIntrospector( NdInstantiationElement element, String uid, String tableUid)
            throws NdTemplateException, NdRomException {
        return new NdDisplayIntrospectorImpl(element,uid,tableUid);
    }

} // NdDisplayIntrospectorFactory
