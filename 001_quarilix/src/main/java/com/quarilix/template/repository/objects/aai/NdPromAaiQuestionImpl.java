/*
 * Wraps a "question" tree node, exposing its prompt and its "classProperty" child both as editable
 * content and as a read-only question. Getters resolve and cache children lazily, while setters
 * write into the node first and then update the cache. The class/property wrapper is created with
 * this question as parent and is the only entity child reported. The parameterless constructor
 * builds a parentless question from an empty template.
 */
package com.quarilix.template.repository.objects.aai;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.PromTextContent;

class NdPromAaiQuestionImpl extends AbstractPromContentNode
		implements NdPromAaiQuestionContent, NdPromAaiQuestion
{
    /**
     * Slot 0 is used by setPromptContent and slot 1 by setAaiClassPropertyContent.
     */
    private static final String[][] childNames =
    {
        {
            "questionPrompt"
        },
        {
            "classProperty"
        }
    };

    private NdPromTextContent promptContent;
    private NdPromAaiClassPropertyContent aaiClassPropertyContent;

    NdPromAaiQuestionImpl(NdNamedContent namedContent, NdPromEntityNode parentNode)
    {
        super(namedContent, parentNode);
        // The prompt uses the EMPTY sentinel, compared by reference, as its not-yet-loaded marker,
        // while the class/property wrapper uses null.
        promptContent = PromTextContent.EMPTY;
        aaiClassPropertyContent = null;
    }

    NdPromAaiQuestionImpl()
    {
        this(createTemplateContent(), null);
    }

    /**
     * Builds question > classProperty > {class, property} with empty names and no questionPrompt
     * child.
     */
    private static NdNamedContent createTemplateContent()
    {
        NdNamedContent propertyContent = new NdNamedContent("classProperty");
        propertyContent.addElement(new NdNamedContent("class"));
        propertyContent.addElement(new NdNamedContent("property"));
        NdNamedContent questionContent = new NdNamedContent("question");
        questionContent.addElement(propertyContent);
        return questionContent;
    }

    public NdPromTextContent getPromptContent()
    {
        if(promptContent == PromTextContent.EMPTY)
            promptContent = NdPromAaiContentHelper.toTextContent(
                    node().getChildByName("questionPrompt"));
        return promptContent;
    }

    public NdPromAaiClassPropertyContent getAaiClassPropertyContent()
    {
        if(aaiClassPropertyContent == null)
            aaiClassPropertyContent =
                new NdPromAaiClassPropertyImpl(node().getChildByName("classProperty"), this);
        return aaiClassPropertyContent;
    }

    public void setPromptContent(NdPromTextContent promptContent)
    {
        NdPromTextContent renamedContent = NdPromAaiContentHelper.renameTextContent(
                "questionPrompt", promptContent);
        NdPromAaiContentHelper.updateNamedContent(node(), renamedContent, childNames, 0);
        this.promptContent = renamedContent;
    }

    public void setAaiClassPropertyContent(NdPromAaiClassPropertyContent classPropertyContent)
    {
        NdPromAaiContentHelper.updateNamedContent(node(), classPropertyContent, childNames, 1);
        // The previous wrapper is released before the new one is cached and adopted.
        releaseChild(aaiClassPropertyContent);
        aaiClassPropertyContent = classPropertyContent;
        adoptChild(aaiClassPropertyContent);
    }
	
	public String getPrompt()
	{
        NdPromTextContent promptContent = getPromptContent();
        String result;
        try
        {
            // A null prompt content gives a null prompt instead of an exception, and
            // NdRomException is rethrown unchecked because the interface declares no checked
            // exceptions.
            result = ((promptContent != null) ? promptContent.generate() : null);
        }
        catch(NdRomException ne)
        {
            throw new NdRomRuntimeException(ne);
        }
        return result;
	}

	public NdPromAaiClassProperty getAaiClassProperty()
	{
        // The cast works for wrappers created by the getter, which implement both interfaces;
        // content of another class passed to the setter would throw ClassCastException here.
        return (NdPromAaiClassProperty)getAaiClassPropertyContent();
    }

	public NdPromEntityNode[] getChildren()
	{
        NdPromEntityNode result[] = new NdPromEntityNode[1];
        result[0] = getAaiClassProperty();
        return result;
    }
	
}
