/*
 * Answers true only when the target is a class and the argument is a named object whose generic
 * type, turned into a name by the lookup, equals the class name; every other pairing yields false.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.query.NdRomQueryException;

public class NdPromXRefDirectInstanceOfQueryPrimitive extends NdPromXRefInstanceOfQueryPrimitive {

    protected boolean executeInternal() throws NdRomQueryException {

        boolean result = false;

        if (getTarget() instanceof NdPromClass) {
            NdPromClass target = (NdPromClass)getTarget();
            Object arg = getArgument();
            if (arg instanceof NdPromSrlNamedObject) {
                NdPromSrlNamedObject objCalled = (NdPromSrlNamedObject)arg;
                String targetName = target.getName();
                // The comparison uses String.equals, so names must match exactly, including case.
                if (getLookup().getTypeName(objCalled.getSrlGenericType()).equals(targetName)) {
                    result = true;
                }
            }
        }
        return result;
    }
}
