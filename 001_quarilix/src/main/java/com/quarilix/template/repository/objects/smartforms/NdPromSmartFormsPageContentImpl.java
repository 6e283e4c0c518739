/*
 * Represents one smart-forms page as an entity backed by a tree of named content nodes, and
 * exposes each section (model, XHTML, CSS, external items, event rules, parameters, variables,
 * document type) through a wrapper built lazily. Getters build the wrapper from the child node on
 * first use and cache it in a field. Setters write the given content into the node tree through
 * PromContentUtils.updateNamedContent and then replace the cached field. The string accessors and
 * invoke generate text from these wrappers and rethrow NdRomException as NdRomRuntimeException.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.CloneVisitor;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlProjectItems;

/**
 * The class also implements NdPromSmartFormsPage, so one object serves as both the page entity and
 * its content.
 */
public class NdPromSmartFormsPageContentImpl extends EntityWithLocalId
		implements NdPromSmartFormsPageContent, NdPromSmartFormsPage
{
	/**
	 * These are cached wrappers over child nodes of the page node, where null means not built yet;
	 * resetContentFields clears them all.
	 */
	private NdPromSmartFormsModelContent pageModelContent;
	private NdPromSmartFormsModelContent pageXhtmlContent;
	private NdPromSmartFormsModelContent pageCssContent;
	private NdPromSmartFormsExternalCollectionContent externalCollectionContent;
	private EventRuleHolder eventRuleCollectionContent;
	private NdPromSmartFormsMetaCollectionContent variableContents;
	private NdPromSmartFormsMetaCollectionContent parameterContents;
	private NdPromTextContent documentTypeContent;

	/**
	 * Builds a new page from the default skeleton with no parent group, then generates a fresh
	 * local id and applies the project's management properties, in that order.
	 */
	public NdPromSmartFormsPageContentImpl(NdPromProject project)
	{
		this(createDefaultContent(), (NdPromGroup)null);
		generateLocalId();
		PromContentUtils.applyManagementProperties(this, project);
	}

	public NdPromSmartFormsPageContentImpl(NdNamedContent nodeContent,
		NdPromGroup parent)
	{
		super(nodeContent, parent);
		// Every cache starts cleared, so each getter builds its wrapper from nodeContent on its
		// first call.
		resetContentFields();
	}

	/**
	 * The skeleton has a "page" root holding empty name and local-id nodes, page-model, page-xhtml
	 * and page-css nodes that each hold an empty content child, and an empty i18n node;
	 * page-items, event-rules, parameters and variables are left for their getters to create.
	 */
	private static NdNamedContent createDefaultContent()
	{
		NdNamedContent rootContent = new NdNamedContent("page");
		rootContent.addElement(new NdNamedContent("name"));
		rootContent.addElement(new NdNamedContent("local-id"));
		NdNamedContent pageModelContent = new NdNamedContent("page-model");
		pageModelContent.addElement(new NdNamedContent("content"));
		rootContent.addElement(pageModelContent);
		NdNamedContent pageXhtmlContent = new NdNamedContent("page-xhtml");
		pageXhtmlContent.addElement(new NdNamedContent("content"));
		rootContent.addElement(pageXhtmlContent);
		NdNamedContent pageCssContent = new NdNamedContent("page-css");
		pageCssContent.addElement(new NdNamedContent("content"));
		rootContent.addElement(pageCssContent);
		rootContent.addElement(new NdNamedContent("i18n"));
		return rootContent;
	}

	/**
	 * Used by the constructor and by clone so that the next getter call rebuilds each wrapper from
	 * the current node.
	 */
	private void resetContentFields()
	{
		pageModelContent = null;
		pageXhtmlContent = null;
		pageCssContent = null;
		externalCollectionContent = null;
		documentTypeContent = null;
		eventRuleCollectionContent = null;
		variableContents = null;
		parameterContents = null;
	}

	public void setI18NContent(NdPromSmartFormsModelContent content)
	{
		if (content != null)
		{
			PromContentUtils.updateNamedContent(node().getChildByName("i18n"), content, contentNames, 0);
			this.i18nContent = content;
		}
	}

	/**
	 * Wraps the content child of page-model and passes this page as the owner; it relies on both
	 * nodes existing, as the default skeleton provides.
	 */
	public NdPromSmartFormsModelContent getPageModelContent()
	{
		if (pageModelContent == null)
		{
			pageModelContent = new SmartFormsModelContent(
				node().getChildByName("page-model").
				getChildByName("content"), this);
		}
		return pageModelContent;
	}

	/**
	 * A null argument is ignored. Otherwise index 0 of contentNames ("content") is applied inside
	 * the page-model node rather than on the page node itself.
	 */
	public void setPageModelContent(NdPromSmartFormsModelContent pageModelContent)
	{
		if (pageModelContent != null)
		{
			PromContentUtils.updateNamedContent(
				node().getChildByName("page-model"), pageModelContent,
				contentNames, 0);
			this.pageModelContent = pageModelContent;
		}
	}

	/**
	 * Follows the same lazy pattern as getPageModelContent, over page-xhtml/content.
	 */
	public NdPromSmartFormsModelContent getPageXhtmlContent()
	{
		if (pageXhtmlContent == null)
		{
			pageXhtmlContent = new SmartFormsModelContent(
				node().getChildByName("page-xhtml").
				getChildByName("content"), this);
		}
		return pageXhtmlContent;
	}

	public void setPageXhtmlContent(NdPromSmartFormsModelContent pageXhtmlContent)
	{
		if (pageXhtmlContent != null)
		{
			PromContentUtils.updateNamedContent(
				node().getChildByName("page-xhtml"), pageXhtmlContent,
				contentNames, 0);
			this.pageXhtmlContent = pageXhtmlContent;
		}
	}

	/**
	 * Follows the same lazy pattern as getPageModelContent, over page-css/content.
	 */
	public NdPromSmartFormsModelContent getPageCssContent()
	{
		if (pageCssContent == null)
		{
			pageCssContent = new SmartFormsModelContent(
				node().getChildByName("page-css").
				getChildByName("content"), this);
		}
		return pageCssContent;
	}

	public void setPageCssContent(NdPromSmartFormsModelContent pageCssContent)
	{
		if (pageCssContent != null)
		{
			PromContentUtils.updateNamedContent(
				node().getChildByName("page-css"), pageCssContent,
				contentNames, 0);
			this.pageCssContent = pageCssContent;
		}
	}
	
	/**
	 * Uses the page-items child when present. Otherwise it gets an empty collection from the
	 * factory and routes it through the setter, which writes it into the node and caches it.
	 */
	public NdPromSmartFormsExternalCollectionContent getExternalCollectionContent()
	{
		if (externalCollectionContent == null)
		{
			NdNamedContent children = node().getChildByName("page-items");
			if (children != null)
			{
				externalCollectionContent = new ExternalItemCollection(
						node().getChildByName("page-items"), this);
			}
			else
			{
				externalCollectionContent =
					NdPromSmartFormsContentFactory.newExternalItemCollectionContent();
				// attach the new collection to the page node
				setExternalCollectionContent(externalCollectionContent);
			}
		}
		return externalCollectionContent;
	}

	public void setExternalCollectionContent(
			NdPromSmartFormsExternalCollectionContent externalCollectionContent)
	{
		if (externalCollectionContent != null)
		{
			// Index 5 is the position of "page-items" in allNames.
			PromContentUtils.updateNamedContent(node(), externalCollectionContent,
												allNames, 5);
			this.externalCollectionContent = externalCollectionContent;
		}
	}

	/**
	 * Follows the same pattern as getExternalCollectionContent for the event-rules child, and
	 * attaches a newly created collection at once.
	 */
	public EventRuleHolder getEventRuleCollectionContent()
	{
		if (eventRuleCollectionContent == null)
		{
			NdNamedContent children = node().getChildByName("event-rules");
			if (children != null)
			{
				eventRuleCollectionContent = new EventRuleCollection(
						node().getChildByName("event-rules"), this);
			}
			else
			{
				eventRuleCollectionContent =
					NdPromSmartFormsContentFactory.newEventRulesCollectionContent();
				// attach the new collection to the page node
				setEventRuleCollectionContent(eventRuleCollectionContent);
			}
		}
		return eventRuleCollectionContent;
	}

	public void setEventRuleCollectionContent(
			EventRuleHolder eventRuleCollectionContent)
	{
		if (eventRuleCollectionContent != null)
		{
			// Index 7 is the position of "event-rules" in allNames; index 6, "assertion-rules",
			// has no accessor in this class.
			PromContentUtils.updateNamedContent(node(), eventRuleCollectionContent,
				allNames, 7);
			this.eventRuleCollectionContent = eventRuleCollectionContent;
		}
	}

	/**
	 * When the parameters child is missing, the new empty collection is only cached in the field
	 * and is not written into the page node; it reaches the node only through
	 * setParameterContents.
	 */
	public NdPromSmartFormsMetaCollectionContent getParameterContents()
	{
		if (parameterContents == null)
		{
			NdNamedContent children = node().getChildByName("parameters");
			if (children != null)
			{
				parameterContents = new ParameterCollection(
					node().getChildByName("parameters"), this);
			}
			else
			{
				parameterContents =
					NdPromSmartFormsContentFactory.newParametersCollectionContent();
			}
		}
		return parameterContents;
	}

	public void setParameterContents(
			NdPromSmartFormsMetaCollectionContent parameterContents)
	{
		if (parameterContents != null)
		{
			// Index 8 is the position of "parameters" in allNames.
			PromContentUtils.updateNamedContent(node(), parameterContents, allNames,
				8);
			this.parameterContents = parameterContents;
		}
	}

	/**
	 * Works like getParameterContents for the variables child; a newly created collection is
	 * likewise cached but not attached.
	 */
	public NdPromSmartFormsMetaCollectionContent getVariableContents()
	{
		if (variableContents == null)
		{
			NdNamedContent children = node().getChildByName("variables");
			if (children != null)
			{
				variableContents = new VariableCollection(
					node().getChildByName("variables"), this);
			}
			else
			{
				variableContents =
					NdPromSmartFormsContentFactory.newVariablesCollectionContent();
			}
		}
		return variableContents;
	}

	public void setVariableContents(
			NdPromSmartFormsMetaCollectionContent variableContents)
	{
		if (variableContents != null)
		{
			// Index 9 is the position of "variables" in allNames.
			PromContentUtils.updateNamedContent(node(), variableContents, allNames,
				9);
			this.variableContents = variableContents;
		}
	}

	/**
	 * Unlike the collection getters, this has no factory fallback when the document-type child is
	 * absent.
	 */
	public NdPromTextContent getDocumentTypeContent()
	{
		if (documentTypeContent == null)
		{
			documentTypeContent = new CollectionItem(
					node().getChildByName("document-type"), this);
		}
		return documentTypeContent;
	}

	/**
	 * The argument is first renamed to document-type, and only a non-null result is written at
	 * allNames index 10 and cached.
	 */
	public void setDocumentTypeContent(NdPromTextContent documentTypeContent)
	{
		NdPromTextContent newDocTypeContent =
			PromContentUtils.renameTextContent("document-type", documentTypeContent);
		if (newDocTypeContent != null)
		{
			PromContentUtils.updateNamedContent(node(), newDocTypeContent, allNames(),
				10);
			this.documentTypeContent = newDocTypeContent;
		}
	}

	/**
	 * Returns null, not an empty array, when getEventRules() returns null. Each element must also
	 * be an NdPromSmartFormsEventRule, or the cast throws ClassCastException.
	 */
	public NdPromSmartFormsEntity[] getEventRuleEntities()
	{
		NdPromSmartFormsEventRuleContent[] eventRuleContents =
				getEventRuleCollectionContent().getEventRules();
		if (eventRuleContents == null)
		{
			return null;
		}
		NdPromSmartFormsEntity[] smartFormsEventRules =
				new NdPromSmartFormsEntity[eventRuleContents.length];
		for (int i = 0; i < eventRuleContents.length; i++)
		{
			smartFormsEventRules[i] = (NdPromSmartFormsEventRule)eventRuleContents[i];
		}
		return smartFormsEventRules;
	}

	/**
	 * Returns the rule references in collection order; a null rule array yields an empty array.
	 */
	public String[] getEventRules()
	{
		NdPromSmartFormsEventRuleContent[] eventRuleContents =
				getEventRuleCollectionContent().getEventRules();
		if (eventRuleContents == null)
		{
			return new String[0];
		}
		String[] eventRules = new String[eventRuleContents.length];
		for (int i = 0; i < eventRuleContents.length; i++)
		{
			// getReference() must be non-null for every rule, because toString is called on it
			// directly.
			eventRules[i] = eventRuleContents[i].getReference().toString();
		}
		return eventRules;
	}

	/**
	 * A null item gives a null entry, and a null item array gives an empty array. The first
	 * NdRomException stops the loop and is rethrown unchecked, so no partial array is returned.
	 */
	public String[] getParameters()
	{
		NdPromTextContent[] paramContents = getParameterContents().getItems();
		if (paramContents == null)
		{
			return new String[0];
		}
		String[] parameters = new String[paramContents.length];
		for (int i = 0; i < paramContents.length; i++)
		{
			NdPromTextContent nameContent = paramContents[i];
			try
			{
				parameters[i] = (nameContent != null ? nameContent.generate() : null);
			}
			catch (NdRomException exception)
			{
				throw new NdRomRuntimeException(exception);
			}
		}
		return parameters;
	}

	/**
	 * Works like getParameters, over the variables collection.
	 */
	public String[] getVariables()
	{
		NdPromTextContent[] varContents = getVariableContents().getItems();
		if (varContents == null)
		{
			return new String[0];
		}
		String[] variables = new String[varContents.length];
		for (int i = 0; i < varContents.length; i++)
		{
			NdPromTextContent nameContent = varContents[i];
			try
			{
				variables[i] = (nameContent != null ? nameContent.generate() : null);
			}
			catch (NdRomException exception)
			{
				throw new NdRomRuntimeException(exception);
			}
		}
		return variables;
	}

	public String getDocumentType()
	{
		NdPromTextContent docTypeContent = getDocumentTypeContent();
		try
		{
			return (docTypeContent != null ? docTypeContent.generate() : null);
		}
		catch (NdRomException exception)
		{
			throw new NdRomRuntimeException(exception);
		}
	}

	/**
	 * Any parent that is not group content, or no parent at all, gives null.
	 */
	public NdPromGroupContent getContainingGroupContent()
	{
		NdPromEntityNode parent = getParent();
		return parent instanceof NdPromGroupContent ? (NdPromGroupContent)parent : null;
	}

	public NdPromGroup getContainingGroup()
	{
		return (NdPromGroup)getContainingGroupContent();
	}

	/**
	 * A non-null group must be an NdPromSrlProjectItems, or this cast throws ClassCastException;
	 * null passes through as null.
	 */
	public NdPromSrlProjectItems getContainingSrlProjectItems()
	{
		return (NdPromSrlProjectItems)getContainingGroup();
	}

	/**
	 * A page has no child entities, so this returns a new empty array every time.
	 */
	public NdPromEntityNode[] getChildren()
	{
		return new NdPromEntityNode[0];
	}

	/**
	 * The cached wrappers were built over this page's nodes with this page as owner, so the clone
	 * clears them and rebuilds its own. The CloneVisitor built around this original then visits
	 * the clone, and its checked exception is rethrown unchecked because clone declares none.
	 */
	public Object clone()
	{
		NdPromSmartFormsPageContentImpl clone =
			(NdPromSmartFormsPageContentImpl)super.clone();
		clone.resetContentFields();
		try
		{
			clone.accept(new CloneVisitor(this));
		}
		catch (NdRomException exception)
		{
			throw new NdRomRuntimeException(exception);
		}
		return clone;
	}

	/**
	 * The overload of visit chosen for this class's static type handles the page.
	 */
	public void accept(NdPromEntityContentVisitor visitor)
		throws NdRomException
	{
		visitor.visit(this);
	}

	/**
	 * Protected so subclasses can read the table; setDocumentTypeContent uses this accessor, while
	 * the other setters read the field directly.
	 */
	protected String[][] allNames()
	{
		return allNames;
	}

	public int getType()
	{
		return 302;
	}

	/**
	 * Invokes <code>name</code> on the page model with no parameter types and
	 * no arguments.
	 * @param invocationType the invocation type
	 * @param name the name to invoke
	 * @return the invocation result, or null if the page model is empty
	 */
	public Object invoke(int invocationType, String name)
	{
		return invoke(invocationType, name, null, null);
	}

	/**
	 * Invokes <code>name</code> on the page model. The generated page model
	 * text is passed to {@link NdPromSmartFormsContentUtil} together with the
	 * parameter types and arguments.
	 * @param invocationType the invocation type
	 * @param name the name to invoke
	 * @param paramTypes parameter types of the invocation
	 * @param argus argument values of the invocation
	 * @return the invocation result, or null if the page model is empty
	 */
	public Object invoke(int invocationType, String name, Class[] paramTypes,
			Object[] argus)
	{
		String pageModelJavascript = null;
		NdPromTextContent pageModelTextContent = getPageModelContent();
		try
		{
			// Generating the model text can throw NdRomException, which is rethrown unchecked
			// below, as in the other text accessors.
			pageModelJavascript = 
					(pageModelTextContent != null ? pageModelTextContent.generate() : null);
			if (pageModelJavascript == null ||
				"".equals(pageModelJavascript))
			{
				return null;
			}
			// The caller's invocation type, name and arrays pass through unchanged, and the
			// generated text goes as the last argument.
			return NdPromSmartFormsContentUtil.getInstance().invoke(invocationType, name,
					paramTypes, argus, pageModelJavascript);
		}
		catch (NdRomException exception)
		{
			throw new NdRomRuntimeException(exception);
		}
	}

	protected int getLocalIdIndex()
	{
		// 11 is the position of "local-id" in allNames.
		return 11;
	}

	/**
	 * Lists the child names of the page node, one per row; the row index is the number each setter
	 * passes to updateNamedContent, for example 5 for page-items and 10 for document-type.
	 * Reordering the rows changes what every such index names.
	 */
	private final static String[][] allNames = new String[][] {
		new String[] {"comment"},
		new String[] {"name"},
		new String[] {"page-model"},
		new String[] {"page-xhtml"},
		new String[] {"page-css"},
		new String[] {"page-items"},
		new String[] {"assertion-rules"},
		new String[] {"event-rules"},
		new String[] {"parameters"},
		new String[] {"variables"},
		new String[] {"document-type"},
		new String[] {"local-id"},
		new String[] {"i18n"}
	};

	/**
	 * Used with index 0 by the section setters to reach the content child inside page-model,
	 * page-xhtml, page-css or i18n.
	 */
	private final static String[][] contentNames = new String[][] {
		new String[] {"content"}
	};
}
