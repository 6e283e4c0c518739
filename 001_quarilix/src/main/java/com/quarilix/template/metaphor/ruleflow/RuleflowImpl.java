/*
 * Presents ruleflow repository content as a ruleflow with a name, a comment and a single top-level
 * flow. The static generateText turns text fields into strings, and other nodes in this package
 * call it too. It asks the content to generate itself, supplying a handler that renders each
 * unresolved placeholder as its reference components joined by dots inside angle brackets.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnresolvedContentHandler;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflowContent;
import com.quarilix.util.NdWrappedRuntimeException;

public class RuleflowImpl implements NdMetaphorRuleflow
{
	private NdPromFlowRuleflowContent ruleflowContent;
	private NdMetaphorFlow flow;

	public RuleflowImpl (NdPromFlowRuleflowContent ruleflowContent)
	{
		this.ruleflowContent = ruleflowContent;
		// The top-level flow is created once with this ruleflow as its container, so getFlow
		// always returns the same FlowImpl.
		flow = new FlowImpl (ruleflowContent.getFlowFlowContent (), this);
	}

	public String getComment ()
	{
		return generateText (getCommentContent ());
	}

	public NdPromTextContent getCommentContent ()
	{
		return ruleflowContent.getCommentContent ();
	}

	public String getName ()
	{
		return generateText (getNameContent ());
	}

	public NdPromTextContent getNameContent ()
	{
		return ruleflowContent.getNameContent ();
	}

	public NdMetaphorFlow getFlow ()
	{
		return flow;
	}

	public NdPromFlowRuleflowContent getRuleflowContent ()
	{
		return ruleflowContent;
	}

	static String generateText (NdPromTextContent ndPromTextContent)
	{
		String text;
		try
		{
			text = ndPromTextContent.generate (new NdUnresolvedContentHandler ()
			{
				public String getReplacementText (NdContentElement ndContentElem) throws NdTemplateException
				{
					// Unresolved elements that are not placeholders are replaced by empty text.
					String replacement = "";
					if (ndContentElem instanceof NdPlaceholder)
					{
						StringBuffer text1 = new StringBuffer ();
						NdPlaceholder ndPlaceholder = (NdPlaceholder) ndContentElem;
						String[] referenceComponentNames = ndPlaceholder.getReferenceComponentNames ();
						// Example: components [order, total] produce <order.total>, and an empty
						// array gives <>.
						text1.append ('<');
						for (int i = 0; i < referenceComponentNames.length; i++)
						{
							if (i > 0)
							{
								text1.append ('.');
							}
							text1.append (referenceComponentNames[i]);
						}
						text1.append ('>');
						replacement = text1.toString ();
					}
					return replacement;
				}
			});
		} catch (NdRomException e)
		{
			// Repository failures surface as an unchecked NdWrappedRuntimeException wrapping the
			// original, so callers of the text getters need no throws clause.
			throw new NdWrappedRuntimeException (e);
		}
		return text;
	}
}
