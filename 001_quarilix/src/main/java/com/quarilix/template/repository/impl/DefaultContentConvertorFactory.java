/*
 * Supplies a convertor that passes content descriptors through unchanged and reports no
 * components, so content of any type can be handled without conversion. The factory holds no
 * state: setRoot ignores its directory, and each call creates a fresh anonymous convertor.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.template.repository.NdRomContentConvertor;
import com.quarilix.template.repository.NdRomContentConvertorFactory;
import com.quarilix.template.repository.NdRomContentDescriptor;
import com.quarilix.template.repository.NdRomDirectory;

/**
 * Factory used for content whose type no registered factory supports. Its convertor keeps the
 * content as it is and finds no components in it.
 */
public class DefaultContentConvertorFactory implements NdRomContentConvertorFactory
{
	/**
	 * A zero-length array has no elements to change, so this one instance is returned by every
	 * locateComponents call.
	 */
	private static final NdRomContentDescriptor[] NO_DESCRIPTORS = new NdRomContentDescriptor[0];

	public void setRoot (NdRomDirectory romDirectory)
	{
	}

	public NdRomContentConvertor createContentConvertor ()
	{
		return new NdRomContentConvertor ()
		{
			public NdRomContentDescriptor[] convert (NdRomContentDescriptor[] contentDescriptors)
			{
				return contentDescriptors;
			}

			public NdRomContentDescriptor[] locateComponents (NdRomContentDescriptor parentContentDescriptor)
			{
				return NO_DESCRIPTORS;
			}
		};
	}

	public String[] getSupportedContentTypes ()
	{
		return null;
	}
}
