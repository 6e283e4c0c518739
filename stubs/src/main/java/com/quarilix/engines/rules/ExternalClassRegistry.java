// Stand-in for the rule engine's ExternalClassRegistry: the external classes registered with it, by name and by
// implementation.
package com.quarilix.engines.rules;

import com.quarilix.objects.base.NdDuplicateExternalClassException;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalTypeDescriptor;

import java.util.Enumeration;
import java.util.Vector;

public class ExternalClassRegistry
{
    private Vector classes = new Vector();

    public ExternalClassRegistry()
    {
    }

    /**
     * Registers the class while holding the lock; a second class of the same name is refused.
     */
    public void addClass(NdExternalClass cls, Object lock) throws NdDuplicateExternalClassException
    {
        synchronized (lock) {
            if (lookup(cls) != null) {
                return;
            }
            if (findByName(cls.getName()) != null) {
                throw new NdDuplicateExternalClassException(cls.getName());
            }
            classes.addElement(cls);
        }
    }

    public void removeClass(NdExternalClass cls)
    {
        classes.removeElement(cls);
    }

    public void clear()
    {
        classes.removeAllElements();
    }

    public Enumeration elements()
    {
        return ((Vector) classes.clone()).elements();
    }

    public int size()
    {
        return classes.size();
    }

    /**
     * Returns the registered class itself, or null when it is not registered.
     */
    public NdExternalClass lookup(NdExternalClass cls)
    {
        return classes.contains(cls) ? cls : null;
    }

    public NdExternalClass findByName(String name)
    {
        for (int i = 0; i < classes.size(); i++) {
            NdExternalClass cls = (NdExternalClass) classes.elementAt(i);
            if (cls.getName().equals(name)) {
                return cls;
            }
        }
        return null;
    }

    public NdExternalClass findByImplementation(NdExternalTypeDescriptor implementation)
    {
        for (int i = 0; i < classes.size(); i++) {
            NdExternalClass cls = (NdExternalClass) classes.elementAt(i);
            if (implementation != null && implementation.equals(cls.getImplementationClass())) {
                return cls;
            }
        }
        return null;
    }
}
