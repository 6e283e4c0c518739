/*
 * Supplies JavaBeans metadata for the COM template class provider resource: a descriptor with an
 * optional customizer class, and icons for the four standard kinds.
 */
package com.quarilix.template.engine.resource;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

public class NdTemplateComClassProviderResourceBeanInfo extends SimpleBeanInfo {

    /**
     * Contruct and/or return a BeanDescriptor with the associated
     * customizer in place.
     */
    public BeanDescriptor getBeanDescriptor() {
        Class customizerClass = null;
        try {
            // If the customizer class cannot be loaded, the exception is ignored and
            // customizerClass stays null, so the descriptor carries no customizer.
            customizerClass = Class.forName("com.quarilix.devtools.com.NdComClassProviderResourceWizard");
        } catch (ClassNotFoundException e) {
        }
        BeanDescriptor bd = new BeanDescriptor(NdTemplateComClassProviderResource.class, customizerClass);
        return bd;
    }

    /**
     * Return an icon for our Bean.
     */
    public Image getIcon(int iconKind) {
        Image img = null;

        // The four standard icon kinds map to GIFs loaded relative to this class; any other kind
        // returns null, as does loadImage when the file is missing.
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
