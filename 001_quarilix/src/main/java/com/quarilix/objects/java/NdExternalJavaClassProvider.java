package com.quarilix.objects.java;

import com.quarilix.objects.base.NdDesignExternalClassProvider;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalTypeDescriptor;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The class provider of a Java class provider section ("jcp"): it holds the external classes
 * imported from the Java classes the section names, and finds them by name and by
 * implementation type.
 */
public class NdExternalJavaClassProvider implements NdDesignExternalClassProvider
{
    private final NdExternalClass[] classes;

    /**
     * A provider of the given imported classes.
     */
    public NdExternalJavaClassProvider(NdExternalClass[] classes)
    {
        this.classes = (NdExternalClass[]) classes.clone();
    }

    public NdExternalClass findExternalClass(String name)
    {
        for (int i = 0; i < classes.length; i++)
        {
            if (classes[i].getName().equals(name))
            {
                return classes[i];
            }
        }
        return null;
    }

    public NdExternalClass findExternalClassForImplementation(NdExternalTypeDescriptor implementation)
    {
        for (int i = 0; i < classes.length; i++)
        {
            if (classes[i].getImplementationClass().equals(implementation))
            {
                return classes[i];
            }
        }
        return null;
    }

    /**
     * Every class this provider holds was imported for its section.
     */
    public boolean isExplicit(NdExternalClass cls)
    {
        return holds(cls);
    }

    public Enumeration getExternalClasses()
    {
        Vector result = new Vector(classes.length);
        for (int i = 0; i < classes.length; i++)
        {
            result.addElement(classes[i]);
        }
        return result.elements();
    }

    public int getNumExternalClasses()
    {
        return classes.length;
    }

    /**
     * The held classes whose superclass is the given class.
     */
    public NdExternalClass[] getSubclasses(NdExternalClass cls)
    {
        Vector result = new Vector();
        for (int i = 0; i < classes.length; i++)
        {
            if (classes[i].getSuperclass() == cls)
            {
                result.addElement(classes[i]);
            }
        }
        return toArray(result);
    }

    /**
     * The held classes that declare the given interface.
     */
    public NdExternalClass[] getImplementingClasses(NdExternalClass cls)
    {
        Vector result = new Vector();
        for (int i = 0; i < classes.length; i++)
        {
            NdExternalClass[] interfaces = classes[i].getDeclaredInterfaces();
            for (int j = 0; j < interfaces.length; j++)
            {
                if (interfaces[j] == cls)
                {
                    result.addElement(classes[i]);
                    break;
                }
            }
        }
        return toArray(result);
    }

    /**
     * None of the imported classes is a support, system or built-in class of the engine.
     */
    public boolean isSupportClass(NdExternalClass cls)
    {
        return false;
    }

    public boolean isSystemClass(NdExternalClass cls)
    {
        return false;
    }

    public boolean isBuiltinClass(NdExternalClass cls)
    {
        return false;
    }

    public boolean isHiddenClass(NdExternalClass cls)
    {
        return holds(cls) && cls.isHidden();
    }

    public boolean isExpertClass(NdExternalClass cls)
    {
        return holds(cls) && cls.isExpert();
    }

    private boolean holds(NdExternalClass cls)
    {
        for (int i = 0; i < classes.length; i++)
        {
            if (classes[i] == cls)
            {
                return true;
            }
        }
        return false;
    }

    private static NdExternalClass[] toArray(Vector classes)
    {
        NdExternalClass[] result = new NdExternalClass[classes.size()];
        classes.copyInto(result);
        return result;
    }
}
