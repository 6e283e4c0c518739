/*
 * Describes the JDBC class provider resource to JavaBeans introspection: a bean descriptor pairing
 * the resource class with an optional editor class, plus icons in four variants. The resource
 * class is loaded on first request and kept in a static field, while the editor is looked up again
 * on every call.
 */
package com.quarilix.template.engine.resource;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * BeanInfo for <code>com.quarilix.template.engine.resource.NdTemplateJDBCClassProviderResource</code>
 *
 * @see com.quarilix.template.engine.resource.NdTemplateJDBCClassProviderResource
 */

public class NdTemplateJDBCClassProviderResourceBeanInfo extends SimpleBeanInfo {

    /**
     * Null until getBeanDescriptor first loads the resource class; later calls reuse it.
     */
    static Class m_sFacetBeanClass;

    public BeanDescriptor getBeanDescriptor() {

        Class beanEditor = null;

        try {
            // When this class is absent, the descriptor is built with a null customizer.
            beanEditor = Class.forName("com.quarilix.devtools.jdbc.NdJDBCClassProviderEditor");
        }
        catch (ClassNotFoundException e) {
            // The editor is optional; describe the bean without one.
        }

        return new BeanDescriptor(m_sFacetBeanClass != null ? m_sFacetBeanClass :
            (m_sFacetBeanClass =
                    classForName("com.quarilix.template.engine.resource.NdTemplateJDBCClassProviderResource")
        ), beanEditor);
    }

    public Image getIcon(int iconType) {

        Image icon = null;

        // Any other iconType returns null, meaning no icon.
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

    static Class classForName(String pClassName)
    {
        try
        {
            return Class.forName(pClassName);
        }
        catch (ClassNotFoundException cnfe)
        {
            // Turns the checked exception into an Error so callers need not declare it.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

}
