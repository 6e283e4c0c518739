package com.quarilix.template.engine.provider;

import com.quarilix.objects.base.NdDesignExternalClassProvider;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassProvider;
import com.quarilix.objects.base.NdExternalEnumeration;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdRecursiveResolveException;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Object model provider that lists object names from an SRL section and from
 * design time class providers.
 */
abstract class AbstractObjectModelProvider
implements ObjectNameLister,
		   NdInnovatorConstants,
		   DynamicEntityProvider
{

/**
 * Return the name for the SRL section that this provider uses.
 */
protected abstract String getSectionName();

/**
 * Return <code>true</code> if the given external class is supposed to be visible to
 * external (template) users. This means the class is not a support, hidden, expert,
 * builtin or system class.
 */
protected boolean isUserVisibleClass(NdDesignExternalClassProvider ndecp, NdExternalClass ndec)
{
	// A class must pass all five checks. Being support, hidden, expert, builtin or system on its
	// own hides it.
	return  !ndecp.isSupportClass(ndec)
		 && !ndecp.isHiddenClass(ndec)
		 && !ndecp.isExpertClass(ndec)
		 && !ndecp.isBuiltinClass(ndec)
		 && !ndecp.isSystemClass(ndec);
}

/**
 * Collect names of visible classes from design time.
 */
private void collectClassNames(NdProviderContext context, NdTemplate node, String ndceSection, Vector names)
throws NdTemplateException
{
	ExternalClassResolver ecr = ExternalClassResolver.getInstance(context.getTemplateManager());
	NdExternalClassProvider ndecp;
	ndecp = null;
	try {
		// Providers are looked up on the root template, not on the given node.
		ndecp = ecr.findProvider(node.getRootTemplate(), ndceSection, false);
	}
	// If node doesn't have a class section, catch the exception and
	// continue with ndecp = null.
	catch (NdNoContentSectionException ex) { }

	// For the "enumeration" section only enumeration classes are collected. Every other section
	// takes all visible classes.
	boolean makingEnums = getSectionName().equals("enumeration");

	// False when no provider was found or it is not a design provider, and then nothing is added.
	if (ndecp instanceof NdDesignExternalClassProvider) {
		NdDesignExternalClassProvider nddecp = (NdDesignExternalClassProvider)ndecp;
		Enumeration classes = nddecp.getExternalClasses();
		while (classes.hasMoreElements()) {
			NdExternalClass ndec = (NdExternalClass)classes.nextElement();
			if (isUserVisibleClass(nddecp, ndec)) {
				if (makingEnums) {
					if (ndec instanceof NdExternalEnumeration)
						names.addElement(ndec.getName());
				}
				else
					names.addElement(ndec.getName());
			}
		}
	}
}

/**
 * This is my implementation of ObjectNameLister.listNames. It calls the
 * getSectionName method which supplies the section name that I use.
 *
 * @return an array of the names found
 */
public String [] listNames(NdProviderContext context, NdTemplate node)
throws NdTemplateException
{
	// Try a cache lookup first.
	TemplateVariableCache cache = TemplateVariableCache.getInstance(context.getTemplateManager());
	// Cached names are keyed by node and instantiation. The "class" section uses the names cache
	// and every other section the values cache.
	DynamicContentSection cs = SectionCache.getInstance(node.getManager(), "srl").getSection(node, this);
	NdContentSection ns = cs;
	NdInstantiation inst = null;
	if (cs.isDynamic()) {
		NdInstantiationElement nie;
		// Walks up from the current element to the one built from this template, to get its
		// instantiation for the cache key.
		for (nie = context.getCurrentElement();
						nie!=null && nie.getTemplate()!=node;
						nie = nie.getParent())
			{ }
		// With no such element, inst stays null, the cache is not read, and the result is stored
		// under a null instantiation.
		if (nie != null) {
			inst = nie.getInstantiation();
			String [] p = getSectionName().equals("class") ? cache.getNames(node, inst) : cache.getValues(node, inst);
			if (p!=null) return p;
			try {
				// Get the content of this content section.
				ns = nie.resolveContentSection("srl", false, true, null);
			}
			// Carry on as best we can
			catch (NdRecursiveResolveException ex) { }
			catch (NdTemplateResolveException ex) {
				// Uses whatever section the failed resolve produced. If that is null, only class
				// provider names are listed.
				ns = ex.getContentSection();
			}
		}
	}
	else {
		String [] p = getSectionName().equals("class") ? cache.getNames(node, null) : cache.getValues(node, null);
		if (p!=null) return p;
	}

	Vector allNames = new Vector();

	// If ns is null, carry on and get the names from the external class providers.
	if (ns != null) {
		NamedContentExtractor ex = new NamedContentExtractor();
		NdNamedContent [] ndAry;
		ndAry = ex.findNamedContents(ns, getSectionName());
		for (int i=0; i<ndAry.length; i++) {
			NdNamedContent [] ndName = ex.findNamedContents(ndAry[i], "name");
			if (ndName.length != 0) {
				String name = ex.extractText(ndName[0]);
				// Empty names are skipped and duplicates are kept.
				if (name.length() != 0)
					allNames.addElement(name);
			}
		}
	}
	// Next, add the names of the classes from each class provider section.
	String [] ndceSections = NdContentSection.getClassProviderSectionNames();
	// Names from the section come first, then class names from each provider section in order.
	for (int j=0; j<ndceSections.length; j++) {
		collectClassNames(context, node, ndceSections[j], allNames);
	}
	String [] ary = new String [allNames.size()];
	allNames.copyInto(ary);

	// Update the cache
	if (getSectionName().equals("class"))
		cache.putNames(node, inst, ary);
	else
		cache.putValues(node, inst, ary);

	return ary;
}

/**
 * Starts from the parent, so the given element itself is never returned. Returns null when no
 * named ancestor exists.
 */
private NdNamedContent findNamedAncestor(NdContentElement nd)
{
	while (nd != null)
	{
		nd = nd.getParent();
		if (nd != null && nd.isNamedContent()) return (NdNamedContent)nd;
	}
	return null;
}

/**
 * See the doc for this method on DynamicEntityProvider. In this implementation, the
 * placeholder is dynamic when its nearest named ancestor is a "name" section whose
 * nearest named ancestor is this provider's section.
 */
public boolean isObjectModelDynamic(NdPlaceholder ph)
{
	NdNamedContent ndn = findNamedAncestor(ph);
	if (ndn == null) return false;
	// Dynamic only when the nearest named ancestor is "name" and the next named ancestor is this
	// provider's section.
	if (ndn.getName().equals("name")) {
		NdNamedContent ndo = findNamedAncestor(ndn);
		if (ndo != null && ndo.getName().equals(this.getSectionName())) return true;
	}
	return false;
}

/**
 * See the doc for this method on DynamicEntityProvider. In this implementation, the
 * content is dynamic when this provider's section is found within it.
 */
public boolean isObjectModelDynamic(NdContentContainer cc)
{
	NamedContentExtractor ex = new NamedContentExtractor();
	// True if the section appears anywhere findNamedContents searches in cc, not only as a direct
	// child.
	NdContentContainer [] clsSection = ex.findNamedContents(cc, getSectionName());
	return (clsSection.length != 0);
}

}
