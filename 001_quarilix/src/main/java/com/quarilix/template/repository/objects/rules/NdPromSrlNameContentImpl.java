/*
 * Text content for an SRL name. It is built either over an existing section with a parent or, for
 * a new name, over a fresh section named "srl" with no parent. It reports fixed type and subtype
 * codes and passes itself to content visitors.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.PromTextContent;

public class NdPromSrlNameContentImpl
	extends PromTextContent
	implements NdPromSrlNameContent
{
	public NdPromSrlNameContentImpl(NdContentSection sectn, NdPromEntityNode parent)
	{
		super(sectn, parent);
	}

	public NdPromSrlNameContentImpl(NdPromProject project)
	{
		this(createSrlSection(), null);
	}

	private static NdContentSection createSrlSection()
	{
		return new NdContentSection("srl");
	}

	public int getType()
	{
		return 23;
	}

	public int getSubType()
	{
		return 0;
	}

	public void accept(NdPromEntityContentVisitor visitor)
		throws NdRomException
	{
		visitor.visit(this);
	}
}
