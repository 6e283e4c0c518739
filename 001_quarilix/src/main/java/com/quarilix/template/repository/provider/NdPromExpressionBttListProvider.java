/*
 * Narrows the inherited expression list to expressions whose type fits a type given through
 * setTypeArg, checking types against the BOM support of the current rules project. setTypeArg
 * stores the expected type descriptor, isTypeApplicable reads it for each expression, and reset
 * clears it; while it is null every expression is accepted. setTypeArg and isTypeApplicable both
 * resolve BOM support first, so both fail when the project has none. getArgumentDescriptors hides
 * the inherited "template" argument.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.template.engine.NdBusinessTemplateExpressionCategory;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdExpressionBttListProvider;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromNoBomSupportException;

import java.util.Vector;

public class NdPromExpressionBttListProvider extends NdExpressionBttListProvider
{

	
	/**
	 * Type that expressions must fit; null means no type filter.
	 */
	private NdExternalTypeDescriptor expectedTypeDescriptor;
	
	/**
	 * Resolves the BOM support
	 * 
	 * @param context Context for resolution.
	 * @return The requested BOM support
	 * @throws NdTemplateException Thrown if no BOM support exists.
	 */
	private NdPromBomSupport resolveBomSupport(NdProviderContext context)
		throws NdTemplateException
	{
		NdPromProject promProject = NdPromProviderUtil.getPromProject(context);
		// A project that is not an NdPromRulesProject, including a null one, yields null here and
		// ends in the exception below, as does a rules project whose getBomSupport returns null.
		NdPromBomSupport out = (promProject instanceof NdPromRulesProject) ? 
				((NdPromRulesProject) promProject).getBomSupport() : null;
		if (out == null)
			throw new NdPromNoBomSupportException();
		return out;
	}
	
	// Extension methods for NdExpressionBttListProvider

	// @see com.quarilix.template.engine.provider.NdExpressionBttListProvider#initialize(NdProviderContext)
	protected void initialize(NdProviderContext context)
		throws NdTemplateException
	{
		// No action needed here.
	}

	// @see com.quarilix.template.engine.provider.NdExpressionBttListProvider#setTypeArg(NdProviderContext, String)
	protected void setTypeArg(NdProviderContext context, String typeArg)
		throws NdTemplateException
	{
		NdPromBomSupport bomSupport = resolveBomSupport(context);
		try
		{
			// NdRomException from the lookup is rethrown wrapped in NdTemplateException.
			this.expectedTypeDescriptor = bomSupport.getTypeDescriptor(typeArg);
		}
		catch (NdRomException ex)
		{
			throw new NdTemplateException(ex);
		}
	}


	// @see com.quarilix.template.engine.provider.NdExpressionBttListProvider#isTypeApplicable(NdProviderContext, NdBusinessTemplateExpressionCategory)
	protected boolean isTypeApplicable(NdProviderContext context, NdBusinessTemplateExpressionCategory expression)
		throws NdTemplateException
	{
		// Resolved before the null check, so a project without BOM support throws even when no
		// expected type is set.
		NdPromBomSupport bomSupport = resolveBomSupport(context);
		if (expectedTypeDescriptor != null)
		{
			String actualBomClassName = expression.getTypeDescriptor().toString();
			// When the name is a BOM class, applicability is an assignability test: an expected
			// class A accepts an actual subclass of A, and an expected type with no BOM class
			// rejects everything.
			NdPromClass actualClass = bomSupport.getBomClass(actualBomClassName);
			try
			{
				if (actualClass != null)
				{
					NdExternalClass expectedClass = bomSupport.getBomClass(expectedTypeDescriptor);
					if (expectedClass != null && expectedClass.isAssignableFrom(actualClass))
						return true;
					else
						return false;
				}
				else
				{
					// Not a BOM class: compare descriptors instead, and accept a name that has no
					// descriptor at all.
					NdExternalTypeDescriptor actualDescriptor = bomSupport.getTypeDescriptor(actualBomClassName);
					if (actualDescriptor == null || actualDescriptor.equals(expectedTypeDescriptor))
						return true;
					else
						return false;
				}
			}
			catch (NdRomException ex)
			{
				throw new NdTemplateException(ex);
			}
		}
		return true;
	}

	// Extension methods for NdExpressionBttListProvider

	// @see com.quarilix.template.engine.provider.NdExpressionBttListProvider#reset(NdProviderContext)
	public void reset(NdProviderContext context) throws NdTemplateException
	{
		super.reset(context);
		this.expectedTypeDescriptor = null;
	}

	// Removes the "template" argument from the inherited descriptors
	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
		throws NdTemplateException
	{
		NdDesignProviderArg[] args = super.getArgumentDescriptors(context);
		int argc = args.length;
		Vector resultVector = new Vector();
		for (int i = 0; i < argc; ++i)
		{
			// Exact, case-sensitive match; the other descriptors keep their inherited order in a
			// new array.
			if (!args[i].getName().equals("template"))
				resultVector.addElement(args[i]);
		}
		NdDesignProviderArg[] result = new NdDesignProviderArg[resultVector.size()];
		resultVector.copyInto(result);
		return result;
	}

}
