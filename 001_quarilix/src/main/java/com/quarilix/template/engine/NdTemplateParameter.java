package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdParameterReference;
import com.quarilix.repository.naming.NdRepositoryItemReference;

import java.util.Vector;

/** A basic (scalar valued) template parameter.*/
public class NdTemplateParameter extends NdAbstractParameter {

	private String sourceName;
	private NdProviderStaticArg[] sourceArguments;

	/**
	 * Constructs a template parameter with the specified name and 
	 * template reference.
	 * @param name The name of the parameter.
	 * @param templateReference The template reference of the parameter.
	 */
	public NdTemplateParameter(String name, NdRepositoryItemReference templateReference) {
		super(name, templateReference);
	}

	public NdTemplateParameter(NdParameterReference reference, NdRepositoryItemReference templateReference) {
		super(reference, templateReference);
	}

	public NdTemplateParameter(NdRepositoryItemReference templateReference) {
		super(templateReference);
	}
	
	/** Set the symbolic name of the source that will be used to instantiate this parameter
	 *  If the sourcename is null then no special source will be used, although the template
	 *  could come from a provider. */
	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
		notifyContainerModified();
	}
	
	/** Get the symbolic name of the source that will be used to instantiate this parameter
	 *  If the sourcename is null then no special source will be used, although the template
	 *  could come from a provider. */
	public String getSourceName() {
		return sourceName;
	}

	/** Set the arguments for this NdTemplateParameter.  This is used to describe which value is
	 *  passed to the providers of the template. */
	public void setSourceArguments(NdProviderStaticArg[] args) {
		// The array is copied so later changes by the caller do not reach this parameter. The
		// elements themselves are shared, and a null array fails on args.length.
		this.sourceArguments = new NdProviderStaticArg[args.length];
		System.arraycopy(args, 0, sourceArguments, 0, args.length);
		notifyContainerModified();
	}

	/** Get a copy of the arguments for this NdTemplateParameter.  
	 *  This is used to describe which values are passed to the
	 *  providers of the template. This method never returns null, but it does return an
	 *  array of length 0 if no values are present. */
	public NdProviderStaticArg[] getSourceArguments() {
		// Returns a fresh array each call, so callers may modify it. Its elements are the same
		// objects this parameter holds.
		NdProviderStaticArg[] result;
		if (sourceArguments != null) {
			result = new NdProviderStaticArg[sourceArguments.length];
			System.arraycopy(sourceArguments, 0, result, 0, sourceArguments.length);
		}
		else {
			result = new NdProviderStaticArg[0];
		}
		return result;
	}
	
	/**
	 * Unlike setSourceArguments, this does not call notifyContainerModified.
	 */
	void setSourceArgumentsFrom(Vector sourceArguments) {
		this.sourceArguments = new NdProviderStaticArg[sourceArguments.size()];
		sourceArguments.copyInto(this.sourceArguments);
	}

	/** Get the arguments for this NdTemplateParameter. This is used to describe which values are
	 *  passed to the providers of the template. This method may return null*/
	NdProviderStaticArg[] getRawSourceArguments() {
		// Returns the stored array itself, not a copy; changes to it change this parameter.
		return sourceArguments;
	}

	/** Create a NdInstantiationElementSource from the class registered under the source name.
	 *  Returns null if no source name is set. */
	NdInstantiationElementSource createSource() throws NdTemplateException {
		// Stays null when no source name is set, and callers get null back.
		NdInstantiationElementSource result = null;
		if (sourceName != null) {
			try {
				NdTemplateManager manager = this.getContainingTemplate().getManager();
				Class clazz = manager.loadClassCached(sourceName);
				result   = (NdInstantiationElementSource) clazz.newInstance();
				result.reset(manager.getProviderContext());
			} catch (NdTemplateException e) {
				throw e;
			} catch (Exception e) {
				throw new NdTemplateException(e, NdStrings.format1("UnableToLoadSource", sourceName));
			}
		}
		return result;
	}

	/**
	 * The checks run in order: the owning template must be valued, link type 1 is rejected, and
	 * the delegated template must be valued. The last check guards the cast below.
	 */
	public ValueProviderInfo getResolvedTypeInfo() throws NdTemplateException {
		
		NdTemplate myTemplate = getTemplate();
		if (!myTemplate.isValued()) {
			throw new NdTemplateException(NdStrings.format2("CannotResolveTypeInfoForParam",
					getNameForErrorMessage(),
					TemplateLocationNames.describeParameter(this)));			
		}
		int templateLinkType = myTemplate.getValueTypeForParameter(this);
		if (templateLinkType == 1)  {
			throw new NdTemplateException(NdStrings.format1("IllegalGetResolvedTypeInfoInvocation",
					TemplateLocationNames.describeTemplate(myTemplate)));
		}
		NdTemplate template = myTemplate.resolveDelegatedTemplate(this);
		if (!template.isValued()) {
			throw new NdTemplateException(NdStrings.format2("IllegalTemplateModelTemplateNotValued",
					TemplateLocationNames.describeTemplate(template),
					TemplateLocationNames.describeTemplate(myTemplate)));			
		}
		return new ValueProviderInfo((NdValuedTemplate)template);
	}
	
	/**
	 * Same checks as the overload without context, in the same order. Keep the two in step.
	 */
	public ValueProviderInfo getResolvedTypeInfo(
			NdValuedInstance context) throws NdTemplateException {
		
		NdTemplate myTemplate = getTemplate();
		if (!myTemplate.isValued()) {
			throw new NdTemplateException(NdStrings.format2("CannotResolveTypeInfoForParam",
					getNameForErrorMessage(),
					TemplateLocationNames.describeParameter(this)));			
		}
		int templateLinkType = myTemplate.getValueTypeForParameter(this);
		if (templateLinkType == 1)  {
			throw new NdTemplateException(NdStrings.format1("IllegalGetResolvedTypeInfoInvocation",
					TemplateLocationNames.describeTemplate(myTemplate)));
		}
		NdTemplate template = myTemplate.resolveDelegatedTemplate(this);
		if (!template.isValued()) {
			throw new NdTemplateException(NdStrings.format2("IllegalTemplateModelTemplateNotValued",
					TemplateLocationNames.describeTemplate(template),
					TemplateLocationNames.describeTemplate(myTemplate)));			
		}
		return new ValueProviderInfo((NdValuedTemplate)template, context);
	}
	
	/**
	 * Resolves the default value of this parameter for the given instantiation node.
	 * A template failure is reported as a missing value if any argument is not available.
	 */
	String resolveValue(NdInstantiationElement instantiationNode, DefaultValueResolver defaultValueResolver) 
	throws NdTemplateException {
    
		NdTemplate template = getTemplate();
		// Runs outside the try, so failures while generating the arguments pass through without
		// being converted.
		NdProviderStaticArg[] sourceArgs = template.generateArgs(instantiationNode);
        String defaultValue;
        try {
            defaultValue = template.generateDefaultValue(sourceArgs, defaultValueResolver, instantiationNode);
        } catch (NdMissingValueException ex) {
            throw ex;
        } catch (NdMissingArgumentException e) {
			throw e;
        } catch (NdTemplateException e) {
            // Check to see if an argument is "not available"
            // to convert the exception
            boolean missingArgFlag = false;
            // One not-available argument is enough to report a missing default value. With no
            // arguments at all, the original exception is rethrown.
            for (int i = 0; i < sourceArgs.length; i++) {
                if (sourceArgs[i].isNotAvailable()) {
                    missingArgFlag = true;
                    break;
                }
            }
            if (missingArgFlag) {
                throw new DefaultValueMissingException(instantiationNode, e);
            }
            else {
                throw e;
            }
        }
		return defaultValue;
	}
	
	/**
	 * Differs from its parent only in the message key it supplies.
	 */
	private static class DefaultValueMissingException extends NdMissingValueException {
		DefaultValueMissingException(NdInstantiationElement instantiationNode, NdTemplateException e) {
			super(instantiationNode, e);
		}
		String getMessageKey() {
			return "MissingDefaultValue";
		}
	}

	/** Return the key name of this kind of element */
	String getKeyName() {
		return "parameter";	
	}
	
	/** Is this parameter a list (or selection) */
	public boolean isList() {
		return false;
	}

	/** Is this parameter a selection */
	public boolean isSelection() {
		return false;
	}
	
	public boolean isInstantiable() {
		return true;
	}	

	NdInstantiationElement instantiatePath(TemplatePath path, NdInstantiationElement sourceNode) throws NdTemplateException {
		return getTemplate().instantiatePath(path, sourceNode);
	}

	NdInstantiationElement instantiateListItem(ListItemPath path, NdInstantiationElement sourceNode) throws NdTemplateException {
		return getTemplate().instantiateListItem(path, sourceNode);
	}

	NdInstantiationElement instantiateList(IndexedPathElement path,	NdInstantiationElement sourceNode) throws NdTemplateException {
		return getTemplate().instantiateList(path, sourceNode);
	}

	NdInstantiationElement instantiateLink(IdPathElement path, NdInstantiationElement sourceNode) throws NdTemplateException {
		return getTemplate().instantiateLink(path, sourceNode);
	}
	
	/** Returns a representation of this template parameter. */
	public String getDescription() {
		return NdStrings.format2("ParameterdDesc",
			getNameForErrorMessage(),
			getContainingTemplate().getDescription());
	}
	
	public Object clone(boolean deep) {
		NdTemplateParameter copy = (NdTemplateParameter) super.clone(deep);
		// Whatever deep is, the copy gets its own array with each argument cloned, so edits to the
		// copy's arguments leave this parameter alone.
		if (sourceArguments != null) {
			copy.sourceArguments = new NdProviderStaticArg[sourceArguments.length];
			for (int index = 0; index < sourceArguments.length; index++) {
				copy.sourceArguments[index] = (NdProviderStaticArg) sourceArguments[index].clone();
			}
		}
		return copy;
	}

	ArgumentBinding[] getDependencies() {
		return getContainingTemplate().getRootTemplate().getParameterDependencies(this);
	}
	
	/**
	 * A null array and an empty array both count as having no dependents. Static dependencies are
	 * checked before root dynamic arguments.
	 */
	public boolean hasDependents() {
		ArgumentBinding[] dep = getDependencies();
		if (dep != null && dep.length != 0) {
			return true;
		}
		NdProviderDynamicArg[] dynamicArgs = getRootDynamicArguments();
		if (dynamicArgs != null && dynamicArgs.length != 0) {
			return true;
		}
		return false;
	}
	
	public void accept(NdTemplateVisitor visitor) throws NdTemplateException {
		visitor.visit(this);
	}
	
}
