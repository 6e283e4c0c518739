/*
 * Holds a content section together with a flag telling whether it is dynamic. copyOf builds one
 * from an existing section by inserting that section's elements, in their original order, into a
 * new section of the same name.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;

class DynamicSection extends NdContentSection
{
	DynamicSection(String theSectionName, boolean theDynamic)
	{
		super(theSectionName);
		dynamic = theDynamic;
	}
	
	static DynamicSection copyOf(NdContentSection theSection, boolean theDynamic)
	{
		DynamicSection groovy = new DynamicSection(theSection.getSectionName(), theDynamic);
		NdContentElement[] elements = theSection.getElements();
		for (int i = 0; i < elements.length; i++)
		{
			groovy.insertElementAt(elements[i], i);
		}
		return groovy;
	}
	
	boolean getDynamic()
	{
		return dynamic;
	}
	
	private boolean dynamic;
}
