package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;

/**
 * Abstract base for a template value provider that supports a set
 * of named arguments. The arguments are handled by an
 * <code>NdProviderArgManager</code> which implementors supply through the
 * <code>createArgManager()</code> abstract method.
 */
public abstract class NdDefaultManagedTemplateValueProvider extends
		NdDefaultTemplateValueProvider implements NdDesignProvider,
		NdProviderArgInfo {
	/**
	 * Stays null until getArgManager first runs. Read it only through that getter.
	 */
	private NdProviderArgManager argManager;

	/**
	 * Provides access to the <code>NdProviderArgManager</code> being used by
	 * the provider to access all of its named arguments and their definitions.
	 * The manager is created lazily on first access.
	 * 
	 * @return The <code>NdProviderArgManager</code> being used.
	 */
	public NdProviderArgManager getArgManager() {
		// If createArgManager returns null, it is called again on the next access.
		if (argManager == null) {
			argManager = createArgManager();
		}
		return argManager;
	}

	/**
	 * Implementers need to override this method to create and return the
	 * <code>NdProviderArgManager</code> used by the provider. In the
	 * implementation of this method, the arguments will be defined.
	 * 
	 * @return NdProviderArgManager The argument manager initialized with all
	 *         the arguments.
	 */
	abstract protected NdProviderArgManager createArgManager();

	/**
	 * Gets the descriptor of the argument with the given argument name.
	 * 
	 * @param argName
	 *            the name of the argument being requested.
	 * @return The descriptor of the argument requested.
	 * @throws NdTemplateException
	 *             an argument with the given name was not defined on this
	 *             provider.
	 */
	public NdProviderArgDescriptor getDescriptor(String argName)
			throws NdTemplateException {
		NdProviderArgDescriptor result;

		// A null descriptor from the manager means the name is unknown. It is reported as
		// NdUnsupportedProviderArgException naming both the argument and the concrete provider
		// class.
		result = getArgManager().getDescriptor(argName);
		if (result == null) {
			throw new NdUnsupportedProviderArgException(NdStrings.formatTwo(
					"InvalidArgumentName", argName, getClass().getName()));
		}
		return result;
	}

	/**
	 * Resets this provider to its initial state with regards to its argument
	 * definitions. As implemented, this method resets all arguments.
	 */
	public void reset(NdProviderContext context) throws NdTemplateException {
		// The superclass resets first, and then every argument definition is cleared.
		super.reset(context);
		getArgManager().resetArgs();
	}

	/**
	 * Called to set the static arguments passed to the provider. This
	 * implementation hands all of the static arguments to the argument
	 * manager before passing them on to the superclass.
	 */
	public void setArgs(NdProviderContext context, NdProviderStaticArg[] args)
			throws NdTemplateException {
		// The manager receives the args before the superclass does, so the argument definitions
		// already hold their values when the superclass handles the same array.
		getArgManager().setArgs(context, args);
		super.setArgs(context, args);
	}

	/**
	 * Returns the description of the arguments that this provider supports.
	 * The default implementation of this method gets the arguments from the
	 * provider's argument manager.
	 * 
	 * @return NdDesignProviderArgs An array of <code>NdDesignProviderArg</code>
	 *         entries defining the arguments' names and behavior.
	 * @throws NdTemplateException
	 *             if something goes wrong.
	 */
	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
			throws NdTemplateException {
		return getArgManager().getArgumentDescriptors(context);
	}

	/**
	 * Gets the value of the named argument from this provider.
	 * 
	 * @param argName
	 *            the name of the argument to get.
	 * @return the argument's value.
	 * @throws NdUnsupportedProviderArgException
	 *             if the argument cannot be provided.
	 */
	public String getArgValue(String argName)
			throws NdUnsupportedProviderArgException {
		// For NdDefaultProviderArgDefinition this throws IllegalStateException when the argument
		// is multi-value. Use getArgValues for those.
		return getArgManager().getArgDefinition(argName).getArgValue();
	}

	/**
	 * Gets the named argument from this provider as a boolean.<br>
	 * This method will only work where the provider defines its argument as an
	 * instance of <code>NdProviderBooleanArgDefinition</code>.
	 * 
	 * @param argName
	 *            the name of the argument to get.
	 * @return whether the argument is true.
	 * @throws NdUnsupportedProviderArgException
	 *             if the argument cannot be provided.
	 */
	public boolean isBooleanArgTrue(String argName)
			throws NdUnsupportedProviderArgException {
		// Throws ClassCastException if the argument was not defined as an
		// NdProviderBooleanArgDefinition.
		return ((NdProviderBooleanArgDefinition) getArgManager()
				.getArgDefinition(argName)).isTrue();
	}

	/**
	 * Gets all the values given for a multi-value argument from this provider.
	 * 
	 * @param argName
	 *            the name of the argument to get.
	 * @return the argument's values.
	 * @throws NdUnsupportedProviderArgException
	 *             if the argument cannot be provided.
	 */
	public String[] getArgValues(String argName)
			throws NdUnsupportedProviderArgException {
		// For NdDefaultProviderArgDefinition this throws IllegalStateException when the argument
		// is single-value.
		return getArgManager().getArgDefinition(argName).getArgValues();
	}
}
