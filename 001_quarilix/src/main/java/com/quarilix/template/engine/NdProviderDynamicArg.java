/*
 * Dynamic provider args turn a reference path into resolved static args by walking an
 * instantiation tree. collectArgs first checks the manager's argument cache, which is keyed by
 * element, parameter, reference and scope. On a miss it parses the reference into TemplatePath
 * steps and lets collectArgsForPath follow them recursively from the given scope. When the last
 * step is reached, the subclass's toStaticArg or toStaticArgs converts the reached element, while
 * a non-instantiable last step goes through addNonInstantiableArgs. For list args, everything one
 * path yields is merged into a single list arg at the outermost level.
 */
package com.quarilix.template.engine;

import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdHashMap;

import java.util.Vector;

public abstract class NdProviderDynamicArg
    extends NdProviderArg
{
    private String reference;
    private boolean relative;

    public NdProviderDynamicArg(String name,
                                String reference, boolean relative)
    {
        super(name);

        this.reference = reference;
        this.relative = relative;
    }

    public boolean isDynamic()
    {
        return true;
    }

    public boolean isRelative()
    {
        return relative;
    }

    public void setRelative(boolean relative)
    {
        this.relative = relative;
    }

    public String getReference()
    {
        return reference;
    }

    public void setReference(String reference)
    {
        this.reference = reference;
    }

    /* package */ NdTemplate getTemplate()
    {
        // A dynamic arg has no template of its own, so this getter returns null and setTemplate
        // rejects any assignment.
        return null;
    }

    /* package */ void setTemplate(NdTemplate template)
    {
        // Unconditional: the message names the offered template and this arg, so a template can
        // never be attached to a dynamic arg.
        throw new NdTemplateRuntimeException(
            NdStrings.format2("AttemptToSetTemplateOnDynamicArg",
                              TemplateLocationNames.describeTemplate(template),
                              getName()));
    }

    /**
     * Key for the manager's argument cache; the hash is computed once in the constructor because
     * the fields are never changed afterwards.
     */
    private static class ArgKey
    {
        private NdInstantiationElement instance;
        private NdAbstractParameter parameter;
        private String reference;
        private NdInstantiationElement scope;
        private int hash;

        ArgKey(NdInstantiationElement element, NdAbstractParameter parameter,
               String reference, NdInstantiationElement scope)
        {
            this.instance = element;
            this.parameter = parameter;
            this.scope = scope; // may be null
            this.reference = reference;

            // The parameter hash is XORed with the reference hash, then the instance and scope
            // hashes are added when present, e.g. parameter 6 and reference 3 give 5, and an
            // instance hash of 10 makes it 15.
            if (reference != null)
                hash = parameter.hashCode() ^ reference.hashCode();
            else
                hash = parameter.hashCode();

            if (instance != null)
                hash += instance.hashCode();

            if (scope != null)
                hash += scope.hashCode();
        }

        public boolean equals(Object o)
        {
            ArgKey other = (ArgKey)o;
            // Instance, parameter and scope match only when they are the same objects; the
            // reference string alone is compared by value through areEqual.
            return instance == other.instance && parameter == other.parameter
                && scope == other.scope
                && NdBaseObject.areEqual(reference, other.reference);
        }

        public int hashCode()
        {
            return hash;
        }
    }

    /* package */
    void collectArgs(NdInstantiationElement element,
                     NdAbstractParameter forParameter, Vector v,
                     NdInstantiationElement scope)
        throws NdTemplateException, NdInvalidPathElementException
    {
        // With no cache every call walks the path afresh and nothing is stored.
        NdHashMap argsCache = element.getManager().getArgumentNameCache();
        ArgKey key;
        Vector args;

        if (argsCache != null)
        {
            // The key holds the reference but not this arg's name, so args with equal references
            // can share an entry; that is why hits are renamed below.
            key = new ArgKey(element, forParameter, getReference(), scope);
            args = (Vector)argsCache.get(key);
        }
        else
        {
            key = null;
            args = null;
        }

        if (args != null)
        {
            // Found in the cache, so just use it.

            for (int i = 0, vm = args.size(); i < vm; i++)
            {
                // Each cached arg is cloned before setName so renaming never alters the shared
                // cached entry.
                NdProviderStaticArg arg =
                    (NdProviderStaticArg)
                    ((NdProviderArg)args.elementAt(i)).clone();

                // Use own name for the cached arg.

                arg.setName(getName());
                v.addElement(arg);
            }
        }
        else
        {
            // Not found in cache, so collect the args.

            args = new Vector();

            // The reference is parsed against the element's instantiation into one TemplatePath
            // per step.
            TemplatePath[] path =
                TemplatePath.parse(getReference(), element.getInstantiation());

            collectArgsForPath(element, forParameter, path, 0, args, scope);

            // On a miss the new vector itself goes into the cache and its entries are handed to v
            // uncloned; only later hits receive clones.
            if (argsCache != null)
                argsCache.put(key, args);

            for (int i = 0, vm = args.size(); i < vm; i++)
                v.addElement(args.elementAt(i));
        }
    }

    private void collectArgsForPath(NdInstantiationElement element,
                                    NdAbstractParameter forParameter,
                                    TemplatePath[] path, int p,
                                    Vector args, NdInstantiationElement scope)
        throws NdTemplateException, NdInvalidPathElementException
    {
        // A null scope adds nothing, so an unreachable branch simply contributes no args.
        if (scope == null)
        {
            // If scope becomes null while moving along the path, there are
            // no arg values, so do nothing.

            return;
        }

        // Only the outermost call remembers where its own args start, so the merge at the end
        // touches nothing that was already in the vector.
        int countBefore = 0;
        if (p == 0 && isListValue())
            countBefore = args.size();

        // All steps consumed: the scope is the target, and a list target goes through
        // toStaticArgs, which yields one arg per element by default.
        if (p == path.length)
        {
            try
            {
                if (scope.isList())
                {
                    NdProviderStaticArg[] staticArgs =
                        toStaticArgs((NdInstantiationList)scope);
                    for (int i = 0; i < staticArgs.length; i++)
                        args.addElement(staticArgs[i]);
                }
                else
                    args.addElement(toStaticArg(scope));
            }
            catch (NdRecursiveLogicalValueException e)
            {
                // Only the first resolution that catches the loop rewrites the message;
                // markMessageFixed stops any enclosing resolution that sees the same exception
                // from overwriting it.
                if (!e.isMessageFixed())
                {
                    String paramName =
                        TemplateLocationNames.describeParameter(forParameter);
                    // When the loop was detected at the element being resolved, the message
                    // reports a self reference; otherwise it names both the referring path and the
                    // path where the loop closed.
                    if (e.getInstance() == element)
                    {
                        e.setMessage(
                            NdStrings.format3("DynamicOverrideArgSelfReference",
                                              getName(), paramName,
                                              scope.getDisplayPath()));
                    }
                    else
                    {
                        String referredPath =
                            element.getDisplayPath();
                        String loopPath =
                            e.getInstance().getDisplayPath();

                        e.setMessage(
                            NdStrings.format4(
                                "DynamicOverrideArgCircularReference",
                                getName(), paramName, referredPath, loopPath));
                    }
                    e.markMessageFixed();
                }

                throw e;
            }
        }
        else
        {
            // Looks up the parameter this step names within the current scope.
            NdAbstractParameter forParam = path[p].lookup(scope);

            // A step that names no parameter throws a kind-one NdInvalidPathElementException,
            // which the list loop below may absorb.
            if (forParam != null)
            {
                // Intermediate steps must be instantiable to walk further; a non-instantiable last
                // step creates values straight from the parameter and ends the walk.
                if (p != path.length - 1)
                {
                    if (!forParam.isInstantiable())
                    {
                        throw new
                            NdTemplateException(
                                NdStrings.format3(
                                    "InvalidNonInstantiableElement",
                                    path[p].getParameterReference(),
                                    getReference(), getName()));
                    }
                }
                else if (!forParam.isInstantiable())
                {
                    addNonInstantiableArgs(
                        (NdNonInstantiableParameter)forParam, forParameter,
                        scope, args);
                    return;
                }

                // A missing element adds a not-available arg rather than throwing, so the failure
                // is reported when the value is used.
                NdInstantiationElement next = path[p].findElement(scope);

                if (next == null)
                {
                    NdProviderStaticArg arg =
                        new NdProviderNotAvailableArg(getName());
                    arg.setTemplateParameter(forParameter);
                    args.addElement(arg);
                }
                else if (next.isList() && (p != path.length - 1))
                {
                    // List element in the middle of the path--each of its
                    // elements must be followed separately.

                    NdInstantiationElement[] elements = next.getElements();

                    // An empty list in the middle of the path likewise yields a single
                    // not-available arg.
                    if (elements.length == 0)
                    {
                        NdProviderStaticArg arg =
                            new NdProviderNotAvailableArg(getName());
                        arg.setTemplateParameter(forParameter);
                        args.addElement(arg);
                    }
                    else
                    {
                        // Elements are followed in order and all append to the same args vector.
                        for (int i = 0; i < elements.length; i++)
                        {
                            try
                            {
                                collectArgsForPath(element, forParameter,
                                                   path, p + 1, args,
                                                   elements[i]);
                            }
                            catch (NdInvalidPathElementException e)
                            {
                                // Rethrown unless the element is valued and
                                // the exception is of kind one.

                                NdTemplate template = next.getTemplate();
                                // A kind-one failure is dropped only when the list's template is
                                // valued and references the template for that element; that
                                // element then adds nothing and the loop goes on.
                                boolean check = template.isValued()
                                    && template.referencesTemplateFor(elements[i]);

                                if (!check || !e.isKindOne())
                                    throw e;
                            }
                        }
                    }
                }
                else
                    collectArgsForPath(element, forParameter, path, p + 1, args,
                                       next);
            }
            else
                throw new NdInvalidPathElementException(path[p], 1);
        }

        // Merge example: a list reference passing through three elements collects three list args
        // holding 2, 1 and 0 values; since 3 > 0 + 1 they are replaced by one list arg of 3
        // values, while one or zero args stay as they are.
        if (p == 0 && isListValue())
        {
            int count = args.size();
            if (count > countBefore + 1)
            {
                // Merge the list args collected for this path into a single
                // list arg.

                NdProviderStaticListArg[] listArgs =
                    new NdProviderStaticListArg[count - countBefore];

                for (int i = countBefore; i < count; i++)
                {
                    listArgs[i - countBefore] =
                        (NdProviderStaticListArg)args.elementAt(i);
                }

                // setSize truncates back to the entry count, dropping the pieces before the merged
                // arg is appended.
                args.setSize(countBefore);
                args.addElement(new NdProviderStaticListArg(getName(), listArgs));
            }
        }
    }

    private void addNonInstantiableArgs(NdNonInstantiableParameter parameter,
                                        NdAbstractParameter forParameter,
                                        NdInstantiationElement instance,
                                        Vector args)
        throws NdTemplateException
    {
        // The kind of each created value follows this arg: strings for list and single args,
        // static args carrying multi values otherwise.
        Object[] createdArgs = parameter.createValues(instance);

        // A non-repeatable template argument with more than one value is rejected before any arg
        // is added.
        if (parameter.isTemplateArgument()
            && !((NdStructuredTemplateArgument)parameter).isRepeatable()
            && createdArgs.length > 1)
        {
            throw new NdTemplateException(
                NdStrings.format2("MoreThanOneValueForNonRepeatableParam",
                                  parameter.getNameForErrorMessage(),
                                  TemplateLocationNames.describeTemplate(
                                      parameter.getContainingTemplate())));
        }

        // No values means no args at all, not even a not-available placeholder.
        if (createdArgs.length == 0)
            return;

        // A list arg gets all values in one arg, a single arg gets one arg per value, and a multi
        // arg gets one arg per value with each component renamed through findMapping.
        if (isListValue())
        {
            NdProviderArg arg =
                new NdProviderStaticListArg(getName(), (String[])createdArgs);
            arg.setTemplateParameter(forParameter);
            args.addElement(arg);
        }
        else if (isSingleValue())
        {
            for (int i = 0; i < createdArgs.length; i++)
            {
                NdProviderArg arg =
                    new NdProviderStaticSingleArg(getName(),
                                                  (String)createdArgs[i]);
                arg.setTemplateParameter(forParameter);
                args.addElement(arg);
            }
        }
        else
        {
            for (int i = 0; i < createdArgs.length; i++)
            {
                NdProviderStaticMultiArg arg =
                    new NdProviderStaticMultiArg(getName());
                NdProviderStaticSingleArg[] multiArgs =
                    ((NdProviderStaticArg)createdArgs[i]).getMultiValue();
                Vector vargs = new Vector();

                for (int j = 0; j < multiArgs.length; j++)
                {
                    // Find the argname for the parameter name.

                    NdParameterMapping mapping =
                        findMapping(multiArgs[j].getName());

                    // The dynamic arg may map the parameter to a parameter
                    // with a different name.  Use argname.

                    vargs.addElement(
                        new NdProviderStaticSingleArg(mapping.getArgName(),
                                                      multiArgs[j].getValue()));
                }

                arg.setArgumentsFromVector(vargs);
                arg.setTemplateParameter(forParameter);
                args.addElement(arg);
            }
        }
    }

    /* package */
    NdParameterMapping findMapping(String parameterName)
        throws NdTemplateException
    {
        // Throws for any arg type that does not override it; NdProviderDynamicMultiArg overrides
        // it with its mapping lookup.
        throw new NdTemplateException(NdStrings.format1("ArgNotDynamicMultiValue",
                                                        getName()));
    }

    /* package */
    NdProviderStaticArg[] toStaticArgs(NdInstantiationList list)
        throws NdTemplateException
    {
        // One static arg per list element, in order; an empty list gives an empty array.
        NdInstantiationElement[] elements = list.getElements();
        NdProviderStaticArg[] staticArgs =
            new NdProviderStaticArg[elements.length];

        for (int i = 0; i < elements.length; i++)
            staticArgs[i] = toStaticArg(elements[i]);

        return staticArgs;
    }

    /* package */
    abstract NdProviderStaticArg toStaticArg(NdInstantiationElement element)
        throws NdTemplateException;

    /* package */
    void throwParamNotValued()
        throws NdTemplateException
    {
        // The error message is built from this arg's name, its template parameter and that
        // parameter's containing template.
        NdAbstractParameter forParameter = getTemplateParameter();

        throw new NdTemplateException(
            NdStrings.format3("ArgOfParamNotValued",
                              getName(), forParameter.getNameForErrorMessage(),
                              TemplateLocationNames.describeTemplate(
                                  forParameter.getContainingTemplate())));
    }

    /* package */
    void throwMappingNotValued(String argName)
        throws NdTemplateException
    {
        NdAbstractParameter forParameter = getTemplateParameter();

        throw new NdTemplateException(
            NdStrings.format4("MappingOfParamNotValued",
                              argName, getName(),
                              forParameter.getNameForErrorMessage(),
                              TemplateLocationNames.describeTemplate(
                                  forParameter.getContainingTemplate())));
    }

    /* package */
    void throwNotStructured()
        throws NdTemplateException
    {
        // Uses this arg's own name in the error message.
        throwNotStructured(getName());
    }

    /* package */
    void throwNotStructured(String argName)
        throws NdTemplateException
    {
        NdAbstractParameter forParameter = getTemplateParameter();
        throw new NdTemplateException(
            NdStrings.format3("ArgOfParamNotStructured",
                              argName, forParameter.getNameForErrorMessage(),
                              TemplateLocationNames.describeTemplate(
                                  forParameter.getContainingTemplate())));
    }
}
