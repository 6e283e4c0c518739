/*
 * Gives JavaBeans introspection the bean descriptor and icons of the Java class provider resource.
 * getBeanDescriptor pairs the resource class, loaded once and cached statically, with an optional
 * wizard class found afresh on each call; getIcon maps the four standard icon kinds to image
 * files.
 */
package com.quarilix.template.engine.resource;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * BeanInfo for <code>com.quarilix.template.engine.resource.NdTemplateJavaClassProviderResource</code>
 *
 * @see com.quarilix.template.engine.resource.NdTemplateJavaClassProviderResource
 */

public class NdTemplateJavaClassProviderResourceBeanInfo extends SimpleBeanInfo {

    static Class m_sFacetBeanClass;

    public BeanDescriptor getBeanDescriptor() {

        Class beanEditor = null;

        try {
            beanEditor = Class.forName("com.quarilix.devtools.java.NdJavaClassProviderResourceWizard");
        }
        catch (ClassNotFoundException e) {
            // The wizard is optional; describe the bean without one.
        }

        // The assignment inside the conditional fills the cache; if the resource class cannot be
        // found, classForName throws NoClassDefFoundError.
        return new BeanDescriptor(m_sFacetBeanClass != null ? m_sFacetBeanClass :
                (m_sFacetBeanClass =
                        classForName("com.quarilix.template.engine.resource.NdTemplateJavaClassProviderResource")
        ), beanEditor);
    }

    public Image getIcon(int iconType) {

        Image icon = null;

        // Unlisted iconType values fall through with icon still null.
        switch (iconType) {
            case ICON_COLOR_16x16:
                icon = loadImage("JellyBeanIconColor16.gif");
                break;
            case ICON_COLOR_32x32:
                icon = loadImage("JellyBeanIconColor32.gif");
                break;
            case ICON_MONO_16x16:
                icon = loadImage("JellyBeanIconMono16.gif");
                break;
            case ICON_MONO_32x32:
                icon = loadImage("JellyBeanIconMono32.gif");
                break;
        }

        return icon;
    }

    static Class classForName(String pClassName) {
        try {
            // The one-argument form resolves the name through the class loader that defined this
            // class.
            return Class.forName(pClassName);
        }
        catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

}
