package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdArgumentValidationException;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdMissingDynamicArgumentException;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateElement;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Manager that supports a {@link NdTemplateValueProvider} implementation 
 * by maintaining argument (attribute) definitions, validating and setting them.
 */
public class NdProviderArgManager {
    
    /** The list of {@link NdProviderArgDefinition} objects */
    private List argDefinitions;

    /** Map of above by name */
    private Map argDefinitionsByName;

    /**
     * When true, {@link #getArgDefinition(String)} throws an exception
     * when the named argument is not in the definition list.
     */
    private boolean strict;

    /** The provider that the arguments belong to */
    private NdTemplateValueProvider provider;

    /**
     * Creates the provider argument manager for the provider
     */
    public NdProviderArgManager(NdTemplateValueProvider provider) {
        // Strict mode is the default, so unknown argument names raise an exception until
        // setStrict(false) is called.
        this.strict = true;
        this.provider = provider;
        argDefinitions = new ArrayList();
        argDefinitionsByName = new HashMap();
    }
    
    /**
     * strict is read on every lookup, so a change affects all later calls. isArgManaged always
     * looks up non-strictly.
     */
    public void setStrict(boolean flag) {
        strict = flag;
    }
    
    public boolean isStrict() {
        return strict;
    }
    
    /**
     * Adds a provider argument definition to the list.
     */
    public void addArgDefinition(NdProviderArgDefinition argDefinition) {
        // A duplicate name keeps both entries in the list, but the map keeps only the last one.
        // resetArgs and getArgumentDescriptors visit both entries, while lookups by name find only
        // the last.
        argDefinitions.add(argDefinition);
        argDefinitionsByName.put(argDefinition.getArgName(), argDefinition);
    }
    
    public void addArgDefinitions(NdProviderArgDefinitionList argDefList) {
        NdProviderArgDefinition[] argDefs = argDefList.getArgDefinitions();
        for (int i = 0; i < argDefs.length; i++) {
            addArgDefinition(argDefs[i]);
        }
    }

    /**
     * Finds an argument by name and returns it.
     * @exception NdUnsupportedProviderArgException If no known argument matches the specified name
     *  and strict mode is on
     */
    public NdProviderArgDefinition getArgDefinition(String name) throws NdUnsupportedProviderArgException {
        return findArgDefinition(name, strict);
    }

    /**
     * Gets the descriptor of the specified argument, or null if the argument is unknown
     * and strict mode is off.
     * 
     * @param name the argument name
     * @exception NdUnsupportedProviderArgException If no known argument matches the
     *  specified name and strict mode is on
     */
    public NdProviderArgDescriptor getDescriptor(String name) throws NdTemplateException {
        NdProviderArgDefinition arg = findArgDefinition(name, strict);
        return (arg == null) ? null : arg.getArgInfo();
    }

    /**
     * Sets the attribute values for the provider. Any unknown attributes are ignored if strict mode is off.
     * 
     * @param args the valid attribute values
     * @exception NdTemplateException if there is an unsupported attribute and strict mode is on
     */
    public void setArgs(NdProviderContext context, NdProviderStaticArg[] args) throws NdTemplateException {
        // In strict mode the first unknown name throws after the earlier arguments have already
        // been set, so arguments can be applied only in part.
        for (int i = 0; i < args.length; i++) {
            NdProviderArgDefinition arg = findArgDefinition(args[i].getName(), strict);
            if (arg != null) {
                arg.setArg(context, args[i]);
            }
        }
    }
    
    /** Resets the state of the arg manager */
    public void resetArgs() {
        for (Iterator iter = argDefinitions.iterator(); iter.hasNext();) {
            NdProviderArgDefinition def = (NdProviderArgDefinition) iter.next();
            def.resetArg();
        }
    }

    /**
     * Formats a list of design time arguments from the bound arg definitions.
     * @param context the context
     * @return the provider arg wrappers
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) {
        List result = new ArrayList();
        Iterator iter = argDefinitions.iterator();
        while (iter.hasNext()) {
            NdProviderArgDefinition argDef = (NdProviderArgDefinition) iter.next();
            NdDesignProviderArg designArg = argDef.getDesignProviderArg(context);
            if (designArg != null) {
                result.add(designArg);
            }
        }
        return (NdDesignProviderArg[]) result.toArray(new NdDesignProviderArg[result.size()]);
    }

    /**
     * Batch validation of named arguments.
     * 
     * @param names the names of the arguments
     * @param values the values of the arguments
     * @exception NdArgumentValidationException if an argument value is invalid
     */
    public void validateAllArguments(String[] names, String[] values) throws NdArgumentValidationException {
        // values must have at least as many entries as names, since a shorter array raises
        // ArrayIndexOutOfBoundsException; extra values are ignored. Validation stops at the first
        // failure.
        for (int i = 0; i < names.length; i++) {
            validateArgument(names[i], values[i]);
        }
    }
    
    /**
     * Checks each argument with {@link #checkArgumentValue}.
     *
     * @exception NdMissingDynamicArgumentException if the value is not available but the value
     *  or availability are required.
     */
    public void checkArgumentsHaveValues(NdProviderContext context) throws NdMissingDynamicArgumentException {
        // Definitions are checked in insertion order, and the first missing or unavailable one
        // throws.
        Iterator iter = argDefinitions.iterator();
        while (iter.hasNext()) {
            NdProviderArgDefinition argDef = (NdProviderArgDefinition) iter.next();
            try {
                checkArgumentValue(argDef.getArgName(), context);
            }
            catch (NdUnsupportedProviderArgException e) {
                //  Will not happen since name is obtained from the table
            }
        }
    }

    /**
     * Checks that a required attribute has a value and that the attribute is not marked
     * as not available. Throws a MissingDynamicArgumentException if it does not.
     * Returns normally if the arg value or availability is appropriate for that argument.
     *
     * @exception NdMissingDynamicArgumentException if the value is not available but the value
     *  or availability are required.
     */
    public void checkArgumentValue(String name, NdProviderContext context) throws NdMissingDynamicArgumentException, 
            NdUnsupportedProviderArgException {
        NdProviderArgDefinition def = findArgDefinition(name, strict);
        if (def == null) {
            //  Non-existant attribute - cannot check it
            return;
        }
        boolean notAvailable = def.isArgNotAvailable();
        boolean isEmpty = false;
        // Emptiness is tested only when the argument cannot be empty. A multiple argument is empty
        // when it has zero values; a single argument is empty only when its value is null, so an
        // empty string counts as a value.
        if (!def.canBeEmpty()) {
            if (def.isMultiple()) {
               isEmpty = def.getArgValues().length == 0;
            }
            else {
               isEmpty = def.getArgValue() == null;
            }
        }
        if (isEmpty || notAvailable) {
            NdTemplateException reason = null;
            // A reason is attached only for a not-available argument, not for an empty one.
            if (notAvailable) {
                reason = def.getArgNotAvailableReason();
            }
            String providerClass = provider.getClass().getName();
            NdInstantiationElement currentElement = context.getCurrentElement();
            // The referenced parameter comes from the current element, or otherwise from its
            // parent. With no current element, refParam stays null.
            NdTemplateElement refElement = (currentElement != null) ? currentElement.getReferencedElement() : null;
            NdTemplateParameter refParam = null;
            if (refElement != null) {
                if (refElement instanceof NdTemplateParameter) {
                    refParam = (NdTemplateParameter) refElement;
                }
                else {
                    refParam = (NdTemplateParameter) currentElement.getParent().getReferencedElement();
                }
            }
            if (reason != null) {
                throw new NdMissingDynamicArgumentException(name, context.getValuedTemplate(), providerClass, refParam, reason);
            }
            else {
                throw new NdMissingDynamicArgumentException(name, context.getValuedTemplate(), providerClass, refParam);
            }
        }
    }

    /**
     * Checks that the specified value is a valid value for the named argument. If the
     * attribute name is not defined in this argument manager and strict mode is off,
     * the value is accepted.
     * 
     * @param name the name of the argument
     * @param value the value of the argument to check
     * @exception NdArgumentValidationException if the argument is unknown in strict mode
     */
    public void validateArgument(String name, String value) throws NdArgumentValidationException {
        try {
            NdProviderArgDefinition def = findArgDefinition(name, strict);
            //  Unknown arguments are not checked when not strict
            if (def != null) {
                def.validateArg(value);
            }
        }
        catch (NdUnsupportedProviderArgException e) {
            //  The only case this can throw is strict
            throw new NdArgumentValidationException(name, value, e.getMessage());
        }
    }

    /**
     * Tests whether the specified attribute name matches an attribute that is defined
     * in this argument manager.
     * 
     * @param name the attribute name
     * @return true if the named attribute is known to this argument manager
     */
    public boolean isArgManaged(String name) {
        try {
            // The lookup is always non-strict, whatever the manager's mode, so this method never
            // throws.
            return (findArgDefinition(name, false) != null);
        }
        catch (NdUnsupportedProviderArgException e) {
            //  Will not happen since we are in non-strict mode
            return false;
        }
    }

    /** @return the arg definition */
    private NdProviderArgDefinition findArgDefinition(String name, boolean strict) throws NdUnsupportedProviderArgException {
        NdProviderArgDefinition result = (NdProviderArgDefinition) argDefinitionsByName.get(name);
        // In non-strict mode an unknown name yields null, which callers treat as nothing to set or
        // check.
        if (strict && result == null) {
            throw new NdUnsupportedProviderArgException(
                NdStrings.formatTwo("InvalidArgumentName", //$NON-NLS-1$
                name, provider.getClass().getName())
            );
        }
        return result;
    }
}
