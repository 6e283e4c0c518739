/*
 * Wraps a "classProperty" tree node as an editable class/property name pair. Each getter resolves
 * its named child ("class" or "property") into text content on first use and caches it. Each
 * setter renames the given content to that child name, writes it into the node, and then refreshes
 * the cache so later reads skip the lookup. The string getters generate text from the cached
 * contents, and the pair is a leaf with no entity children.
 */
package com.quarilix.template.repository.objects.aai;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromTextContent;

class NdPromAaiClassPropertyImpl extends AbstractPromContentNode
		implements NdPromAaiClassPropertyContent, NdPromAaiClassProperty
{

    /**
     * Rows are indexed by the slot numbers the setters pass to updateNamedContent: 0 is "class"
     * and 1 is "property".
     */
    private static final String[][] childNames =
    {
        {
            "class"
        },
        {
            "property"
        }
    };

    /**
     * Null until the matching getter or setter fills it, so null means the child has not been read
     * yet.
     */
    private NdPromTextContent classNameContent;
    private NdPromTextContent propertyNameContent;

    NdPromAaiClassPropertyImpl(NdNamedContent namedContent, NdPromEntityNode parentNode)
    {
        super(namedContent, parentNode);
        classNameContent = null;
        propertyNameContent = null;
    }

	public NdPromTextContent getClassNameContent()
    {
        if(classNameContent == null)
			classNameContent = NdPromAaiContentHelper.toTextContent(
					node().getChildByName("class"));
        return classNameContent;
    }

    public NdPromTextContent getPropertyNameContent()
    {
        if(propertyNameContent == null)
            propertyNameContent = NdPromAaiContentHelper.toTextContent(
                    node().getChildByName("property"));
        return propertyNameContent;
    }

    public void setClassNameContent(NdPromTextContent classNameContent)
    {
        NdPromTextContent renamedContent = NdPromAaiContentHelper.renameTextContent(
                "class", classNameContent);
        NdPromAaiContentHelper.updateNamedContent(node(), renamedContent, childNames, 0);
        this.classNameContent = renamedContent;
    }

    public void setPropertyNameContent(NdPromTextContent propertyNameContent)
    {
        NdPromTextContent renamedContent = NdPromAaiContentHelper.renameTextContent(
                "property", propertyNameContent);
        NdPromAaiContentHelper.updateNamedContent(node(), renamedContent, childNames, 1);
        this.propertyNameContent = renamedContent;
    }


    /**
     * Generation throws the checked NdRomException, which this interface method does not declare,
     * so it is rethrown wrapped in NdRomRuntimeException.
     */
    public String getClassName()
    {
		try
		{
            return getClassNameContent().generate();
        }
        catch(NdRomException ne)
		{
            throw new NdRomRuntimeException(ne);
        }
    }

    public String getPropertyName()
    {
        try
		{
            return getPropertyNameContent().generate();
        }
        catch(NdRomException ne)
		{
            throw new NdRomRuntimeException(ne);
        }
    }

	public NdPromEntityNode[] getChildren()
	{
        return new NdPromEntityNode[0];
    }
}
