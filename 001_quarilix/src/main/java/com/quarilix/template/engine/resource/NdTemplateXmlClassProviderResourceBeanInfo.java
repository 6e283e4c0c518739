/*
 * Supplies JavaBeans metadata for the template XML class provider resource: a bean descriptor that
 * pairs the resource class with an optional customizer wizard, and icons in four kinds. The
 * resource class is resolved by name once and cached in a static field, while the wizard class is
 * looked up again on every descriptor request.
 */
package com.quarilix.template.engine.resource;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * A bean information class for NdTemplateXmlClassProviderResource.
 */

public class NdTemplateXmlClassProviderResourceBeanInfo extends SimpleBeanInfo {
    /**
     * Cached resource class, null until the first getBeanDescriptor call resolves it through
     * loadClass.
     */
    static Class resourceClass;

    /**
	 * @see java.beans.BeanInfo#getBeanDescriptor()
	 */
	public BeanDescriptor getBeanDescriptor() {
	    Class customizerClass = null;

	    // When the wizard class is not on the classpath, customizerClass stays null and the
	    // descriptor is built without a customizer.
	    try {
	        customizerClass = Class.forName("com.quarilix.devtools.xml.NdXmlClassProviderResourceWizard");
	    }
	    catch (ClassNotFoundException e) {
	        // The wizard is not available.  Don't assign it
	    }

		BeanDescriptor descriptor = new BeanDescriptor(resourceClass == null ?
			(resourceClass = loadClass(
			"com.quarilix.template.engine.resource.NdTemplateXmlClassProviderResource")) :
			resourceClass, customizerClass);
		   return descriptor;
	}

	/**
	 * @see java.beans.BeanInfo#getIcon(int)
	 */
	public Image getIcon(int iconKind) {
		Image icon = null;

        // Any icon kind other than these four leaves icon null, so null is returned.
        switch (iconKind) {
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

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so the
	 * lookup can sit inline in an expression.
	 */
	static Class loadClass (String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
