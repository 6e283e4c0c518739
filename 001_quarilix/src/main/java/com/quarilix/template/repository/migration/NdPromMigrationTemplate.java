/*
 * Migrates a repository template tree in place into the target format. migrate takes the root
 * through a fixed series of steps: family and IDE name fixes, parameter reference and provider
 * argument resolution, entity management properties, binding cleanup in sections and additions
 * that depend on the subtype. It then hands the root to the supplied TemplateMigrator and repeats
 * most of those steps for every nested template through migrateChildren, while migration provider
 * children migrate themselves. References that cannot be resolved are reported as warnings through
 * the notifier that migrate stores, so migrate has to run before any helper that reports. At the
 * end the tree is detached from its repository location, given the target manager and gets
 * management parameters.
 */
package com.quarilix.template.repository.migration;

import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdAbstractParameter;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdProviderArg;
import com.quarilix.template.engine.NdProviderStaticMultiArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.template.engine.StructuredContentVisitor;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromProvider;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.objects.bom.NdPromExternalBomContent;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;
import com.quarilix.template.repository.objects.group.NdPromGroupItemContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItemContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItemsContainerContent;
import com.quarilix.template.repository.properties.NdPromEntityManagementPropertiesHolder;
import com.quarilix.util.DeterminatorKey;

import java.util.Vector;

public class NdPromMigrationTemplate extends NdPromTemplate
{
	/**
	 * Override argument names starting with either prefix (the trailing space is part of it) are
	 * resolved as BT references, with a fallback into the system BT folder.
	 */
	private static final String brPrefix="BR ";
	private static final String btPrefix="BT ";

	private static final String metaphorNameProviderName="MetaphorNameProvider";
	private static final String decisionTableRulesetName="DecisionTableRuleset";
	private static final String rulesetNameParam="rulesetName";
	/**
	 * A template parameter whose source name equals the engine class name is switched to the
	 * repository class name during parameter migration.
	 */
	private static final String instantiationSourceEngineName="com.quarilix.template.engine.source.NdInstantiationSource";
	private static final String instantiationSourceRepoName="com.quarilix.template.repository.source.NdPromInstantiationSource";

	/**
	 * Set only by migrate and used by the resolution helpers to report warnings, so it is null
	 * until migrate runs.
	 */
	private MigrationNotifier errorCollector;

	/**
	 * NdPromMigrationTemplateFactory creates instances through this constructor.
	 */
	NdPromMigrationTemplate(String name,NdPromProject project)
	{
		super(name,project);
	}

	private void clearImports()
	{
		// Replaces the import list with an empty array rather than null.
		setImports(new NdRepositoryItemReference[0]);
	}

	private void removeAdvSection()
	{
		// A template without an adv section is left unchanged.
		NdContentSection section=lookupContentSection ("adv");
		if (section!=null)
		{
			removeContentSection (section);
		}
	}

	private void fixFamily(NdPromTemplate template)
	{
		// Two rewrites: Name Template becomes Code Template, and a Ruleset Items Template becomes
		// a Rule Template only when its storage name is one of the three listed.
		String family=template.getFamily();
		if (family.equals ("Name Template"))
		{
			template.setFamily("Code Template");
		}
		String storageName=template.getStorageName();
		if (family.equals("Ruleset Items Template") && (storageName.equals("Decision Table Case Template") || storageName.equals("__ND_NodesTemplate") || storageName.equals("__ND_MetaphorRuleTemplate")))
		{
			template.setFamily("Rule Template");
		}
	}

	private void setIdeNameFromReference(NdPromTemplate template)
	{
		// Keeps the text after the last dot, or after the last slash if there is no dot. For
		// example "/a/b.c" gives "c" and "/x/y" gives "y"; with neither, pos is -1 and the whole
		// string is kept.
		String referenceString=template.getReference().toString();
		int pos=referenceString.lastIndexOf(".");
		if (pos<0)
		{
			pos=referenceString.lastIndexOf ("/");
		}
		template.setIdeName (referenceString.substring (pos+1));
	}

	private void renameOverrideArguments(NdAbstractParameter parameter,String providerName)
	{
		// Renames the argument objects in place; a null from mapArgumentName means no mapping, and
		// the argument keeps its current name.
		NdProviderArg[] args=parameter.getOverrideArguments();
		for (int i=0;i<args.length;i++)
		{
			NdProviderArg arg=args[i];
			String newName=NdPromMigrationProvider.mapArgumentName (providerName,arg.getName());
			if (newName!=null)
			{
				arg.setName (newName);
			}
		}
	}

	private void removeOverrideArgument(NdAbstractParameter parameter,String name)
	{
		// Removes only the first argument whose name matches exactly; if no name matches, the
		// parameter is unchanged.
		NdProviderArg[] overrideArguments=parameter.getOverrideArguments();
		for (int i=0;i<overrideArguments.length;i++)
		{
			NdProviderArg overrideArgument=overrideArguments[i];
			if (overrideArgument.getName().equals (name))
			{
				parameter.removeOverrideArgument (overrideArgument);
				return;
			}
		}
	}

	private void resolveSingleArg(NdPromTemplate template,NdProviderStaticSingleArg singleArg,NdPromMigrationProvider.ReferenceArguments refArguments,NdMigrationContext context)
	{
		// Routing is by argument name: "BR " or "BT " prefixes go to BT resolution, and names in
		// either reference list go to possible reference resolution. Any other argument is left
		// untouched.
		String name=singleArg.getName();
		if (name.startsWith(brPrefix) || name.startsWith(btPrefix))
		{
			resolveBtReference (template,singleArg,context);
		}
		else if (refArguments.getPossibleReferenceArguments().contains (name) || refArguments.getReferenceArguments().contains (name))
		{
			resolvePossibleReference (template,singleArg,context);
		}
	}

	private void resolveMultiArg(NdPromTemplate template,NdProviderStaticMultiArg multiArg,NdPromMigrationProvider.ReferenceArguments refArguments,NdMigrationContext context)
	{
		// Each element is routed by its own name, using the same reference lists as the enclosing
		// argument.
		NdProviderStaticSingleArg[] singleArgs=multiArg.getMultiValue();
		for (int i=0;i<singleArgs.length;i++)
		{
			resolveSingleArg(template,singleArgs[i],refArguments,context);
		}
	}

	private void resolvePossibleReference(NdPromTemplate template,NdProviderStaticSingleArg singleArg,NdMigrationContext context)
	{
		// Null or empty values are skipped. An unchanged result means resolution failed: the value
		// stays as it is, and a warning is raised only when it looks like a template reference, so
		// plain literal values produce no warning.
		String name=singleArg.getValue();
		if (name!=null && name.length()>0)
		{
			String newName=MigrationHelper.resolveReferenceString(template,name,context);
			if (name.equals(newName))
			{
				if (MigrationHelper.isTemplateReference (name))
				{
					//only produce warnings for names that look like references
					errorCollector.reportWarning(NdStrings.formatThree("InvalidPossibleReferenceInTemplateArgument",name,singleArg.getName(),template.getIdeName()));
				}
			}
			else
			{
				singleArg.setValue (newName);
			}
		}
	}

	private void resolveBtReference(NdPromTemplate template,NdProviderStaticSingleArg singleArg,NdMigrationContext context)
	{
		// A relative value that does not resolve is retried under the system BT folder. For
		// example "Foo" is retried as "/system/BT Templates and Providers.Foo"; if that also comes
		// back unchanged, the original value is kept and the argument is not written.
		String name=singleArg.getValue();
		if (name!=null && name.length()>0)
		{
			String newName=MigrationHelper.resolveReferenceString(template,name,context);
			if (newName.equals(name) && !name.startsWith("/"))
			{
				String withPrefix="/system/BT Templates and Providers."+name;
				newName=MigrationHelper.resolveReferenceString(template,withPrefix,context);
				if (newName.equals(withPrefix))
				{
					newName=name;
				}
			}
			if (!newName.equals(name))
			{
				singleArg.setValue (newName);
			}
		}
	}

	/**
	 * Used when the provider is not a valued template, so no known reference list exists. Every
	 * static single-valued override argument is treated as a possible reference, and the definite
	 * reference list stays as the new object creates it.
	 */
	private NdPromMigrationProvider.ReferenceArguments collectReferenceArguments(NdAbstractParameter parameter)
	{
		NdPromMigrationProvider.ReferenceArguments refArgs=new NdPromMigrationProvider.ReferenceArguments();
		Vector possibleReferenceArguments=refArgs.getPossibleReferenceArguments();
		NdProviderArg[] args=parameter.getOverrideArguments();
		for (int i=0;i<args.length;i++)
		{
			NdProviderArg arg=args[i];
			if (!arg.isDynamic() && !arg.isMultiValue())
			{
				possibleReferenceArguments.addElement (arg.getName());
			}
		}
		return refArgs;
	}

	private void resolveOverrideArguments(NdPromTemplate template,NdAbstractParameter parameter,NdTemplate providerTemplate,NdMigrationContext context) throws NdTemplateException
	{
		// The reference lists come from the valued provider when there is one; otherwise they are
		// guessed from the parameter's own arguments. Dynamic arguments are never resolved.
		NdPromMigrationProvider.ReferenceArguments referenceArguments=null;
		if (providerTemplate.isValued())
		{
			referenceArguments=NdPromMigrationProvider.findReferenceArguments((NdPromProvider)providerTemplate,context);
		}
		else
		{
			referenceArguments=collectReferenceArguments (parameter);
		}
		NdProviderArg[] args=parameter.getOverrideArguments();
		for (int i=0;i<args.length;i++)
		{
			NdProviderArg arg=args[i];
			if (arg.isDynamic()==false)
			{
				if (arg.isMultiValue())
				{
					resolveMultiArg(template,(NdProviderStaticMultiArg)arg,referenceArguments,context);
				}
				else
				{
					resolveSingleArg(template,(NdProviderStaticSingleArg)arg,referenceArguments,context);
				}
			}
		}
	}

	private void resolveParameterProvider(NdPromTemplate template,NdAbstractParameter parameter,NdTemplate providerTemplate,NdMigrationContext context) throws NdTemplateException
	{
		String providerName=null;
		// Renaming and removing the template argument happen before resolution, so resolution sees
		// the mapped argument names and never the removed argument.
		if (providerTemplate.isValued())
		{
			providerName=((NdPromProvider)providerTemplate).getProviderName();
			if (NdPromMigrationProvider.hasArgumentNameMap (providerName))
			{
				//change override arg names
				renameOverrideArguments(parameter,providerName);
			}
			String tplArgName=NdPromMigrationProvider.getProviderTemplateArgName(providerName);
			if (tplArgName!=null)
			{
				//template arg removed
				removeOverrideArgument (parameter,tplArgName);
			}
		}
		resolveOverrideArguments(template,parameter,providerTemplate,context);
		if (providerTemplate.isValued() && NdPromMigrationProvider.mapProviderClassName(providerName)==null)
		{
			String fullClassName=providerName;
		}
	}

	private NdTemplate findTemplate(NdPromTemplate template,NdRepositoryItemReference initialRef,NdRepositoryItemReference resolvedRef)
	{
		// Tries the reference as stored in the parameter first, then the resolved one. A template
		// that fails validation is still used, taken from the exception. Any other lookup failure
		// yields null without an error, and migrateParameters then skips provider handling.
		NdTemplate providerTemplate=null;
		try
		{
			providerTemplate=initialRef.lookupTemplate (template);
		}
		catch (NdInvalidTemplateException itex)
		{
			providerTemplate=itex.getTemplate();
		}
		catch (NdTemplateException tex)
		{
			providerTemplate=null;
		}
		if (providerTemplate==null)
		{
			try
			{
				providerTemplate=resolvedRef.lookupTemplate (template);
			}
			catch (NdInvalidTemplateException itex)
			{
				providerTemplate=itex.getTemplate();
			}
			catch (NdTemplateException tex)
			{
				//don't raise an error here
				providerTemplate=null;
			}
		}
		return providerTemplate;
	}

	private void migrateSrlSection(NdPromTemplate template) throws NdTemplateException
	{
		NdContentSection srlSection=template.lookupContentSection("srl");
		if(srlSection == null){
			return;
		}
		StructuredContentVisitor contentVisitor=new StructuredContentVisitor();
		srlSection.accept(contentVisitor);
	}

	private void migrateParameters(NdPromTemplate template,NdMigrationContext context) throws NdTemplateException
	{
		// For each parameter, in order: IDE name from its reference, template reference replaced
		// by its resolved form, source class renamed, then provider arguments fixed against the
		// template found by findTemplate.
		NdAbstractParameter[] params=template.getParameters();
		for (int i=0;i<params.length;i++)
		{
			NdAbstractParameter param=params[i];
			param.setIdeName(param.getReference().toString());
			NdRepositoryItemReference initialRef=param.getTemplateReference();
			//set resolved reference
			NdRepositoryItemReference resolvedRef=(NdRepositoryItemReference)MigrationHelper.resolveReference(template,initialRef,context);
			// Identity comparison: the reference is replaced only when resolveReference returned a
			// different object.
			if (initialRef!=resolvedRef)
			{
				param.setTemplateReference(resolvedRef);
			}
			if (param instanceof NdTemplateParameter)
			{
				NdTemplateParameter tplParam=(NdTemplateParameter)param;
				String srcName=tplParam.getSourceName();
				if (srcName!=null && srcName.equals(instantiationSourceEngineName))
				{
					tplParam.setSourceName(instantiationSourceRepoName);
				}
			}
			NdTemplate providerTemplate=findTemplate (template,initialRef,resolvedRef);
			if (providerTemplate!=null)
			{
				resolveParameterProvider(template,param,providerTemplate,context);
			}
		}
	}

	private void setEntityManagementProperties(Object entity, int entityType, int entitySubType, NdPromProject project) throws NdRomException
	{
		// Only content that holds management properties receives them, and entity type 24 is
		// skipped. The properties come from the project's management properties manager for the
		// given type and subtype.
		if (entity instanceof NdPromEntityManagementPropertiesHolder)
		{
			if (entityType != 24)
			{
				NdPromEntityManagementPropertiesHolder parent = (NdPromEntityManagementPropertiesHolder) entity;
				NdInstantiation props = project.getManagementPropertiesManager().createEntityContentManagementProperties(entityType, entitySubType, project);
				parent.setEntityManagementProperties(props);
			}
		}
	}

	private void migrateEntityManagement(NdPromTemplate template,NdMigrationContext context) throws NdRomException
	{
		// Properties are set on the root content and then on nested content up to two levels deep:
		// the group items and the items inside ruleset group items, or the items of a ruleset
		// items container. Null content means there is nothing to do.
		NdPromEntityContent entityContent=template.getEntityContent();
		if (entityContent == null)
		{
			return;
		}
		setEntityManagementProperties(entityContent,
						              entityContent.getType(),
						              entityContent.getSubType(),
						              context.getProject());
		if (entityContent instanceof NdPromGroupContent)
		{
			NdPromGroupContent groupContent = (NdPromGroupContent) entityContent;
			NdPromGroupItemContent[] grpItems = groupContent.getGroupItemContents();
			for (int i = 0; i < grpItems.length; i++)
			{
				NdPromGroupItemContent grpItemsItem = grpItems[i];
				if (grpItemsItem instanceof NdPromEntityContent)
				{
					NdPromEntityContent grpItemsEntityContent= (NdPromEntityContent) grpItemsItem;
					setEntityManagementProperties(grpItemsEntityContent,
									              grpItemsEntityContent.getType(),
									              grpItemsEntityContent.getSubType(),
									              context.getProject());
					if (grpItemsEntityContent instanceof NdPromSrlRulesetContent)
					{
						NdPromSrlRulesetContent rulesetContent=(NdPromSrlRulesetContent)grpItemsEntityContent;
						NdPromSrlRulesetItemContent[] items=rulesetContent.getSrlRulesetItemContents();
						for (int j=0;j<items.length;j++)
						{
							NdPromSrlRulesetItemContent item=items[j];
							if (item instanceof NdPromEntityContent)
							{
								NdPromEntityContent rsEntityContent=(NdPromEntityContent)item;
								setEntityManagementProperties(rsEntityContent,
										              rsEntityContent.getType(),
										              rsEntityContent.getSubType(),
										              context.getProject());
							}
						}
					}
				}
			}
		}
		else if (entityContent instanceof NdPromSrlRulesetItemsContainerContent)
		{
			NdPromSrlRulesetItemsContainerContent rulesetItems=(NdPromSrlRulesetItemsContainerContent)entityContent;
			NdPromSrlRulesetItemContent[] items=rulesetItems.getSrlRulesetItemContents();
			for (int index=0;index<items.length;index++)
			{
				NdPromSrlRulesetItemContent item=items[index];
				if (item instanceof NdPromEntityContent)
				{
					NdPromEntityContent rsEntityContent=(NdPromEntityContent)item;
					setEntityManagementProperties(rsEntityContent,
							              rsEntityContent.getType(),
							              rsEntityContent.getSubType(),
							              context.getProject());
				}
			}
		}
	}

	private void removeBadBindingRefs(NdPromTemplate template,NdContentContainer container,NdMigrationContext context)
	{
		// References that still resolve to themselves after resolution are collected here and
		// removed, with a warning; resolvable ones are rewritten in place. A binding reference
		// with an empty or missing ref is left alone.
		Vector removedBindingRefs=new Vector();
		NdContentElement[] elements=container.getElements();
		for (int i=0;i<elements.length;i++)
		{
			NdContentElement element=elements[i];
			if (element.isNamedContent())
			{
				NdNamedContent node=(NdNamedContent)element;
				if (node.getName().equals("binding-reference"))
				{
					String ref=node.getAttributeValue("ref");
					if (ref!=null && ref.length()>0)
					{
						String newRef=MigrationHelper.resolveReferenceString(template,ref,context);
						if (ref.equals(newRef))
						{
							removedBindingRefs.addElement(element);
							errorCollector.reportWarning(NdStrings.formatTwo("InvalidBindingRef",ref,template.getIdeName()));
						}
						else
						{
							node.setAttributeValue("ref",newRef);
						}
					}
				}
				else if (element.isContentContainer())
				{
					removeBadBindingRefs(template,(NdContentContainer)element,context);
				}
			}
		}
		// Collected elements are detached only after the scan over this container has finished,
		// each from its own parent.
		for (int i=0;i<removedBindingRefs.size();i++)
		{
			NdContentElement element=(NdContentElement)removedBindingRefs.elementAt(i);
			NdContentContainer parent=(NdContentContainer)element.getParent();
			parent.removeChild(element);
		}
	}

	private void processSection(NdPromTemplate template,String sectionName,NdMigrationContext context)
	{
		// Sections that are absent are skipped.
		NdContentSection section=template.lookupContentSection (sectionName);
		if (section!=null)
		{
			removeBadBindingRefs(template,section,context);
		}
	}

	private void processSections(NdPromTemplate template,NdMigrationContext context)
	{
		processSection(template,"dectable",context);
		processSection(template,"dectree",context);
		processSection(template,"scoremodel",context);
	}

	private void addMetaphorRuleNameParameter(NdPromTemplate ruleTemplate,NdMigrationContext context)
	{
		// Precondition: the template has an srl section whose first element is named content. A
		// new name node holding a placeholder for the new parameter is appended to that element.
		NdRepositoryItemReference valueHolderRef=context.getSourceManager().getBuiltinTemplate (5).getReference();
		NdTemplateParameter nameParam=new NdTemplateParameter("__ND_MetaphorRuleNameVH",valueHolderRef);
		ruleTemplate.addParameter(nameParam);
		NdContentSection section=ruleTemplate.lookupContentSection("srl");
		NdContentElement[] elements=section.getElements();
		NdNamedContent nodeContent=(NdNamedContent)elements[0];
		NdNamedContent nameNode=new NdNamedContent("name");
		nameNode.addElement(new NdPlaceholder(nameParam.getReference().toString(),true));
		nodeContent.addNamedContent(nameNode);
	}

	private void addMetaphorNameProvider(NdPromTemplate template,NdMigrationContext context)
	{
		//add template and parameter providing metaphor rule name
		NdPromProject project=context.getProject();
		// Adds a provider child whose default value is DecisionTableRuleset, then points the first
		// parameter whose IDE name is rulesetName at it. This relies on migrateParameters having
		// already set IDE names from references.
		NdPromProvider metaphorProvider=new NdPromProvider(109,project);
		metaphorProvider.setIdeName(metaphorNameProviderName);
		metaphorProvider.setDefaultValue(decisionTableRulesetName);
		template.addTemplate (metaphorProvider);
		NdAbstractParameter[] parameters=template.getParameters();
		for (int i=0;i<parameters.length;i++)
		{
			NdAbstractParameter param=parameters[i];
			if (param.getIdeName().equals(rulesetNameParam))
			{
				param.setTemplateReference(metaphorProvider.getReference());
				break;
			}
		}
		//add __ND_MetaphorRuleNameVH parameter and name content for metaphor rules
		NdTemplate[] children=template.getTemplates();
		// Only the first child stored as Decision Table Case Template gets the rule name
		// parameter.
		for (int i=0;i<children.length;i++)
		{
			NdTemplate dtFolder=children[i];
			if (dtFolder.getStorageName().equals("Decision Table Case Template"))
			{
				addMetaphorRuleNameParameter((NdPromTemplate)dtFolder,context);
				break;
			}
		}

	}

	private void migrateBySubType(NdPromTemplate template,NdMigrationContext context)
	{
		// Every template gets the binding cleanup for its decision table, decision tree and score
		// model sections; subtype 11 additionally gets the metaphor name provider.
		processSections(template,context);
		int subType=template.getSubType();
		if (subType==11)
		{
			addMetaphorNameProvider(template,context);
		}
	}

	private void fixExternalBomNames(NdPromTemplate template)
	{
		// Only external BOM items directly inside group content are renamed, each to the BOM type
		// name for its own subtype.
		NdPromEntityContent entityContent=template.getEntityContent();
		if (entityContent instanceof NdPromGroupContent)
		{
			NdPromGroupContent groupContent=(NdPromGroupContent)entityContent;
			NdPromGroupItemContent[] items=groupContent.getGroupItemContents();
			for (int i=0;i<items.length;i++)
			{
				if (items[i] instanceof NdPromExternalBomContent)
				{
					NdPromExternalBomContent bomContent=(NdPromExternalBomContent)items[i];
					int subType=bomContent.getSubType();
					String bomType=ClassProviderMigrator.getBomTypeName (subType);
					bomContent.setNameContent(MigrationHelper.createTextContent(bomType));
				}
			}
		}
	}

	private void migrateChildren(NdPromTemplate parent,NdMigrationContext context) throws NdTemplateException, NdRomException
	{
		// Runs the same per-template steps as migrate except clearing imports, removing the adv
		// section and the TemplateMigrator pass, and recurses depth-first. Migration provider
		// children migrate themselves, and other children are left untouched.
		NdTemplate[] children=parent.getTemplates();
		for (int i=0;i<children.length;i++)
		{
			NdTemplate child=children[i];
			if (child instanceof NdPromTemplate)
			{
				NdPromTemplate template=(NdPromTemplate)child;
				fixFamily(template);
				setIdeNameFromReference(template);
				migrateSrlSection(template);
				migrateParameters(template,context);
				migrateEntityManagement(template,context);
				migrateBySubType(template,context);
				fixExternalBomNames(template);
				migrateChildren(template,context);
			}
			else if (child instanceof NdPromMigrationProvider)
			{
				NdPromMigrationProvider migrationProvider=(NdPromMigrationProvider)child;
				migrationProvider.migrate(context,errorCollector);
			}
		}
	}

	private void addManagementParameters(NdPromTemplate parent,NdMigrationContext ctx) throws NdRomException
	{
		// Adds the parameter to this template before its children; the walk follows only
		// NdPromTemplate children.
		parent.addEntityManagementPropertiesParameter (parent.getType(),parent.getSubType(),ctx.getProject());
		NdTemplate[] children=parent.getTemplates();
		for (int i=0;i<children.length;i++)
		{
			NdTemplate child=children[i];
			if (child instanceof NdPromTemplate)
			{
				addManagementParameters((NdPromTemplate)child,ctx);
			}
		}
	}

	private void setManagerRecursive(NdTemplate template,NdTemplateManager manager)
	{
		// Sets the manager on this template and on every template below it through structured
		// templates.
		template.setManager(manager);
		if (template instanceof NdStructuredTemplate)
		{
			NdTemplate[] children=((NdStructuredTemplate)template).getTemplates();
			for (int i=0;i<children.length;i++)
			{
				setManagerRecursive(children[i],manager);
			}
		}
	}

	private void clearReferences(NdTemplate template)
	{
		// Clears the repository item reference of every template in the subtree, parent before
		// children.
		template.clearRepositoryItemReference();
		if (template instanceof NdStructuredTemplate)
		{
			NdTemplate[] children=((NdStructuredTemplate)template).getTemplates();
			for (int i=0;i<children.length;i++)
			{
				clearReferences(children[i]);
			}
		}
	}

	public void migrate(TemplateMigrator migrator,NdMigrationContext context,MigrationNotifier errorCollector) throws NdRomException, NdTemplateException, NdResourceException
	{
		// The notifier is stored first because the resolution helpers report warnings through it.
		this.errorCollector = errorCollector;
		// The source manager's cache is cleared and its srl providers are set before any reference
		// is resolved.
		context.getSourceManager().clearCache ();
		context.getSourceManager().set5xSrlProviders();
		// The key is looked up once by full location while the repository location is still set.
		// It is applied again after clearReferences so that the root ends up carrying it.
		DeterminatorKey dk=context.getDefinition(this.getFullLocation().toString());
		setRepositoryItemGUID(dk);
		setProject(context.getProject());
		clearImports();
		removeAdvSection();
		fixFamily(this);
		setIdeNameFromReference(this);
		migrateSrlSection(this);
		migrateParameters(this,context);
		migrateEntityManagement(this,context);
		migrateBySubType(this,context);
		fixExternalBomNames(this);
		// The supplied migrator sees the root after its own steps and before any child is
		// migrated.
		migrator.migrate(this,context);
		migrateChildren(this,context);
		// Detaching: the location is cleared, references are cleared across the tree, the key is
		// restored and the tree is marked as not loaded from the repository.
		setRepositoryLocation(null);
		clearReferences(this);
		setRepositoryItemGUID(dk);
		setLoadedFromRepository(false);
		// The manager and the management parameters are applied last, over the whole tree,
		// including templates added during migration.
		setManagerRecursive(this,context.getTargetManager());
		this.addManagementParameters(this,context);
	}
}
