package com.quarilix.template.engine.resource;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.SimpleBeanInfo;

/**
 * Bean info class for the resource.
 */
public class NdTemplateComClassProviderResourceBeanInfo extends SimpleBeanInfo {

    /**
     * Get the bean descriptor for this bean.
     *
     * @return Bean descriptor for this bean.
     */
    public BeanDescriptor getBeanDescriptor() {
        // The customizer is optional. If its class is absent, the descriptor is built with a null
        // customizer.
        Class customizer = null;
        try {
            customizer = Class.forName(
                    "com.quarilix.devtools.com.NdComClassProviderResourceWizard"); //NON-NLS
        } catch (ClassNotFoundException e) {
        }
        // The described class is looked up once and cached in resourceClass.
        return new BeanDescriptor((resourceClass !=
            null ? resourceClass :
            (resourceClass =
            loadClass("com.quarilix.template.engine.resource.NdTemplateComClassProviderResource"))),
            customizer);
    }

    /**
     * Return an image if available.
     *
     * @param iconType Image type. One of <i>ICON_COLOR_16x16,
     * ICON_MONO_16x16, ICON_COLOR_32x32,</i> or <i>ICON_MONO_32x32
     * </i>.
     * @return Image for the bean.
     */
    public Image getIcon(int iconType) {
        // Images are loaded relative to this class. Any icon type not listed returns null.
        Image iconImg = null;
        switch (iconType) {
            case BeanInfo.ICON_COLOR_16x16:
                iconImg = loadImage("JellyBeanIconColor16.gif"); //NON-NLS
                break;
            case BeanInfo.ICON_MONO_16x16:
                iconImg = loadImage("JellyBeanIconMono16.gif"); //NON-NLS
                break;
            case BeanInfo.ICON_COLOR_32x32:
                iconImg = loadImage("JellyBeanIconColor32.gif"); //NON-NLS
                break;
            case BeanInfo.ICON_MONO_32x32:
                iconImg = loadImage("JellyBeanIconMono32.gif"); //NON-NLS
                break;
        }
        return (iconImg);
    }

    // Cached class object of the described resource.
    static Class resourceClass;
    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing resource class becomes an unchecked error, since getBeanDescriptor
            // declares no exceptions.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
