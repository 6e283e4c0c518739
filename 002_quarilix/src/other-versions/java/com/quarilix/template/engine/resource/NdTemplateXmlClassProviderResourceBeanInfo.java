/*
 * Describes NdTemplateXmlClassProviderResource as a JavaBean for tools. The descriptor names the
 * resource class together with an optional wizard customizer, and getIcon maps each of the four
 * standard icon kinds to its own image file.
 */
package com.quarilix.template.engine.resource;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.SimpleBeanInfo;

public class NdTemplateXmlClassProviderResourceBeanInfo extends SimpleBeanInfo {
    public BeanDescriptor getBeanDescriptor() {
        Class customizer = null;

        try {
            // If the wizard class is not on the classpath, the customizer stays null and the
            // descriptor is built without one.
            customizer = Class.forName("com.quarilix.devtools.xml.NdXmlClassProviderResourceWizard");//$NON-NLS-1$
        } catch (java.lang.ClassNotFoundException ignore) {
        }

        // The resource class is loaded on the first call and cached in the static field for later
        // calls.
        return new BeanDescriptor(resourceClass != null ? resourceClass : (resourceClass = loadClass("com.quarilix.template.engine.resource.NdTemplateXmlClassProviderResource")), customizer);//$NON-NLS-1$
    }

    public Image getIcon(int iconKind) {
        Image image = null;

        switch (iconKind) {
            case BeanInfo.ICON_COLOR_16x16:
                image = loadImage("JellyBeanIconColor16.gif");//$NON-NLS-1$
                break;
            case BeanInfo.ICON_COLOR_32x32:
                image = loadImage("JellyBeanIconColor32.gif");//$NON-NLS-1$
                break;
            case BeanInfo.ICON_MONO_16x16:
                image = loadImage("JellyBeanIconMono16.gif");//$NON-NLS-1$
                break;
            case BeanInfo.ICON_MONO_32x32:
                image = loadImage("JellyBeanIconMono32.gif");//$NON-NLS-1$
                break;
            // Any other icon kind yields a null image.
            default:
                break;
        }

        return image;
    }

    /*
    ** Method to load a class
    */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // A missing class becomes an Error, so callers need not handle a checked exception.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    static Class resourceClass;

}
