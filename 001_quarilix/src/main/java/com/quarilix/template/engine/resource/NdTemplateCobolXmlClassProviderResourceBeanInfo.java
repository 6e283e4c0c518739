/*
 * Supplies JavaBeans metadata for the COBOL template class provider resource: a descriptor naming
 * the bean class with an optional customizer, and icons for the four standard kinds.
 */
package com.quarilix.template.engine.resource;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

public class NdTemplateCobolXmlClassProviderResourceBeanInfo extends SimpleBeanInfo {

    /**
     * Contruct and/or return a BeanDescriptor with the associated
     * customizer in place.
     */
    public BeanDescriptor getBeanDescriptor() {
        Class customizerClass = null;
        try {
            // The customizer is looked up by name; if it cannot be loaded, the exception is
            // ignored and customizerClass stays null, so the descriptor is built without a
            // customizer.
            customizerClass = Class.forName("com.quarilix.devtools.cobol.NdCobolXmlClassProviderResourceWizard");
        } catch (ClassNotFoundException e) {
        }
        BeanDescriptor bd = new BeanDescriptor(NdTemplateCobolXmlClassProviderResource.class, customizerClass);
        return bd;
    }

    /**
     * Return an icon for our Bean.
     */
    public Image getIcon(int iconKind) {
        Image img = null;

        // Each standard icon kind maps to a GIF loaded relative to this class; any other kind
        // leaves img null, and loadImage also yields null when the file cannot be read.
        switch (iconKind) {
            case java.beans.BeanInfo.ICON_COLOR_16x16:
                img = loadImage("JellyBeanIconColor16.gif");
                break;
            case java.beans.BeanInfo.ICON_COLOR_32x32:
                img = loadImage("JellyBeanIconColor32.gif");
                break;
            case java.beans.BeanInfo.ICON_MONO_16x16:
                img = loadImage("JellyBeanIconMono16.gif");
                break;
            case java.beans.BeanInfo.ICON_MONO_32x32:
                img = loadImage("JellyBeanIconMono32.gif");
                break;
        }

        return img;
    }
}
