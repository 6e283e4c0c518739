/*
 * Supplies JavaBeans metadata for the JDBC template class provider resource: a descriptor with an
 * optional editor as customizer, and four icon kinds.
 */
package com.quarilix.template.engine.resource;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

public class NdTemplateJDBCClassProviderResourceBeanInfo extends SimpleBeanInfo {

	/**
	 * Contruct and/or return a BeanDescriptor with the associated 
	 * customizer in place.
	 */
	public BeanDescriptor getBeanDescriptor() {
		Class customizerClass = null;
		try {
			// A missing editor class is ignored, leaving customizerClass null, so the descriptor
			// has no customizer.
			customizerClass = Class.forName("com.quarilix.devtools.jdbc.NdJDBCClassProviderEditor");
		} catch(ClassNotFoundException e) {}
		BeanDescriptor bd = new BeanDescriptor(NdTemplateJDBCClassProviderResource.class,customizerClass);
		return bd;
	}

	/**
	 * Return an icon for our Bean.
	 */
	public Image getIcon(int iconKind) {
		Image img = null;

		// Unlisted icon kinds return null; loadImage also returns null if the GIF is missing.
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
