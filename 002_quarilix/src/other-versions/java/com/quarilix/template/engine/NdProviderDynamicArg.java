package com.quarilix.template.engine;

import java.util.Vector;

/**
 * The base class for all dynamic provider arguments.
 */
public abstract class NdProviderDynamicArg extends NdProviderArg {

    private String  reference;
    private boolean relative;

    /**
     * Creates a provider dynamic argument with the specified name, reference,
     * and relative flag.
     *
     * @param name        The name of the argument.
     * @param reference   The reference.
     * @param relative    The relative flag.
     */
    public NdProviderDynamicArg (String name, String reference, boolean relative) {

        super(name);

        // Path resolved at merge time; relative chooses whether it starts at the enclosing
        // instance.
        this.reference = reference;
        this.relative = relative;

    }

    /**
     * Determines whether this is a dynamic template value provider argument.
     *
     * @return   true this is a dynamic template value provider argument
     */
    public boolean isDynamic () {

        return true;

    }

    /**
     * Determines whether the dynamic template path is a relative path or not.
     *
     * @return   true Dynamic path is relative to the instance.
     */
    public boolean isRelative () {

        return this.relative;

    }

    /**
     * Gets the template path of the argument.
     *
     * @return   The template path identifying the parameter.
     */
    public String getReference () {

        return this.reference;

    }

    /**
     * Package-private so only the engine can rewrite the path after construction.
     */
    void setReference (String reference) {

        this.reference = reference;

    }

    /**
     * Gets the containing template for this argument. Dynamic arguments do
     * not have a containing template, so it returns null.
     *
     * @return   null
     */
    NdTemplate getContainingTemplate () {

        // Always null: dynamic arguments resolve against the instance, so template lookup falls
        // back to other sources.
        return null;

    }

    /**
     * Sets the containing template for the argument. It is not used for
     * dynamic arguments so throw an exception. Dynamic arguments do not have a
     * containing template.
     *
     * @param template   The template containing the tag.
     */
    void setContainingTemplate (NdTemplate template) {

        // Always throws; callers must not attach a template to a dynamic argument.
        throw new NdTemplateRuntimeException(
            NdStrings.formatTwo("AttemptToSetTemplateOnDynamicArg", template.getInternalName(), getName()));

    }

    /**
     * Collects arguments into a vector. This is necessary because the tokens
     * on which a dynamic value is being selected may be a list. This means
     * that the value must be collected for all paths down the lists.
     *
     * @param instanceContext      The instance for which the arguments are collected
     * @param templateParameter    The template parameter that is associated with the argument
     * @param path                 The path elements to follow
     * @param pathIndex            Index into the path being retrieved
     * @param args                 The vector of arguments to add to
     * @param element              Current element being processed
     * @throws NdTemplateException
     * @throws NdInvalidPathElementException
     */
    void collectArgs(NdInstantiationElement instanceContext,
            NdAbstractParameter templateParameter, TemplatePath[] path, int pathIndex,
            Vector args, NdInstantiationElement element)
            throws NdTemplateException, NdInvalidPathElementException  {

        // Recursion shares one vector; only the top call of a list argument records where its
        // additions start.
        int startingSize = 0;
        if (pathIndex == 0 && isListValue()) {
            // Mark the position in the list of args to add lists
            startingSize = args.size();
        }

        // Whole path consumed: a list element contributes one arg per child, anything else a
        // single arg.
        if (pathIndex == path.length) {
            //  The end of the path. If it is a list, add all of the children for the selection path
            try {
                if (element.isList()) {
                    NdProviderStaticArg[] subArgs = toStaticArgs((NdInstantiationList)element);
                    for (int i = 0; i < subArgs.length; i++) {
                        args.addElement(subArgs[i]);
                    }
                }
                else {
                    args.addElement(toStaticArg(element));
                }
            }
            catch (NdRecursiveLogicalValueException e) {
                // The message is set only once, at the innermost frame that sees the exception,
                // then rethrown unchanged by outer frames.
                if (!e.isReported()) {
                    // Self reference when the cycle returns to the instance being collected for,
                    // otherwise a circular reference through another instance.
                    if (e.getInstance() == instanceContext) {
                        e.setMessage(NdStrings.formatThree("DynamicOverrideArgSelfReference", this.getName(),
                                templateParameter.getReference().getName(), element.getPath()));
                    }
                    else {
                        e.setMessage(NdStrings.formatFour("DynamicOverrideArgCircularReference", this.getName(),
                                templateParameter.getReference().getName(),
                                instanceContext.getPath(), e.getInstance().getPath()));
                    }
                    e.markReported();
                }
                throw e;
            }
        }
        else {
            //  Pull out the parameter of the path element to make sure that it exists
            NdAbstractParameter parameter = path[pathIndex].lookupElementParameter(element);
            // The path element must name a real parameter of the current element, even when no
            // instance exists for it.
            if (parameter == null) {
                throw new NdInvalidPathElementException(path[pathIndex], 1);
            }

            //  For every intermediate token, the parameter must be instantiable. If it is not,
            //  throw an exception. An exception is not thrown for the last one in the path.
            if (pathIndex != path.length - 1 && !parameter.isInstantiable()) {
                throw new NdTemplateException(NdStrings.formatThree("InvalidNonInstantiableElement",
                        path[pathIndex].getName(), this.getReference(), this.getName()));
            }
            else if (!parameter.isInstantiable()) {
                // Handle non-instantiable parameters directly because they are not actually in
                // the instantiation
                addNonInstantiableArgs((NdNonInstantiableParameter)parameter, templateParameter, element, path[pathIndex], args);
                // Returning here skips the list assembly below; addNonInstantiableArgs already
                // builds a single list arg for list arguments.
                return;
            }

            //  If we cannot find an element, generate a null arg to signal the source
            //  was not found. Otherwise, continue following the path to its children.
            NdInstantiationElement childElement = path[pathIndex].findElement(element);
            // A missing child becomes a not-available placeholder arg, not an error, so the caller
            // can see the source was absent.
            if (childElement == null) {
                NdProviderStaticSingleArg dummyArg = new NdProviderStaticSingleArg(this.getName(), null);
                dummyArg.setTemplateParameter(templateParameter);
                dummyArg.markNotAvailable();
                args.addElement(dummyArg);
                return;
            }
            // Only an intermediate list fans out; a list at the last step is passed through and
            // expanded at the end of the path.
            if (childElement.isList() && pathIndex != path.length - 1) {
                //  If we have an intermediate list (not the end of the path) recursively generate
                //  args for each element in the list. An empty list produces a null arg.
                NdInstantiationElement[] listElements = ((NdInstantiationList)childElement).getElements();
                // An empty intermediate list also yields a not-available placeholder rather than
                // no arg at all.
                if (listElements.length == 0) {
                    NdProviderStaticSingleArg dummyArg = new NdProviderStaticSingleArg(this.getName(), null);
                    dummyArg.setTemplateParameter(templateParameter);
                    dummyArg.markNotAvailable();
                    args.addElement(dummyArg);
                    return;
                }
                for (int i = 0; i < listElements.length; i++) {
                    try {
                        collectArgs(instanceContext, templateParameter, path, pathIndex + 1, args, listElements[i]);
                    }
                    catch (NdInvalidPathElementException e) {
                        // An invalid path is ignored only when the list's template is valued for
                        // that list entry and the error concerns the source reference; otherwise
                        // it propagates.
                        boolean skipException = false;
                        NdTemplate valuedTemplate = childElement.getTemplate();
                        if (valuedTemplate.isValued() && ((NdValuedTemplate)valuedTemplate).isValuedFor(listElements[i])) {
                            skipException = true;
                        }
                        if (!skipException || !e.isSourceReference()) {
                            throw e;
                        }
                    }
                }
            }
            else {
                //  For any other case, just continue generating child args for the next element
                //  in the path.
                collectArgs(instanceContext, templateParameter, path, pathIndex + 1, args, childElement);
            }
        }

        //  If we are the initial path element for a list, pick up any arg
        //  elements added since the start and build a single list arg from them.
        if (pathIndex == 0 && this.isListValue()) {
            int endingSize = args.size();
            // Merges only when more than one arg was added: with startingSize 3 and endingSize 5,
            // two list args are replaced by one, leaving size 4.
            if (endingSize > startingSize + 1) {
                NdProviderStaticListArg[] argList = new NdProviderStaticListArg[endingSize - startingSize];
                for (int i = startingSize; i < endingSize; i++) {
                    // Every arg added since startingSize must be a static list arg, or this cast
                    // fails.
                    argList[i - startingSize] = (NdProviderStaticListArg)args.elementAt(i);
                }
                // Truncates to the recorded start so the merged arg takes the place of the pieces.
                args.setSize(startingSize);
                args.addElement(new NdProviderStaticListArg(this.getName(), argList));
            }
        }
    }

    private void addNonInstantiableArgs(NdNonInstantiableParameter parameter,
            NdAbstractParameter templateParameter, NdInstantiationElement element,
            TemplatePath path, Vector args) throws NdTemplateException  {

        // Produce the values of the non-instantiable parameter and convert them to
        // the kind of argument that is being requested.
        Object[] values = parameter.instantiateValues(element);

        // A non-repeatable structured template argument cannot have multiple values.
        if (parameter.isTemplateArgument() && !((NdStructuredTemplateArgument)parameter).isRepeatable() && values.length > 1) {
            throw new NdTemplateException(NdStrings.formatTwo("MoreThanOneValueForNonRepeatableParam",
                    parameter.getName(), parameter.getContainingTemplate().getInternalName()));
        }

        // If there are no values, just return.
        if (values.length == 0) {
            // No values adds nothing, unlike a missing child, which adds a not-available arg.
            return;
        }

        // A list argument takes all values as one list arg.
        if (this.isListValue()) {
            // The values array must have runtime type String[] for this cast to succeed.
            NdProviderArg arg = new NdProviderStaticListArg(this.getName(), (String[])values);
            arg.setTemplateParameter(templateParameter);
            args.addElement(arg);
        }
        else if (this.isSingleValue()) {
            // Create an argument for each value
            for (int i = 0; i < values.length; i++) {
                NdProviderArg arg = new NdProviderStaticSingleArg(this.getName(), (String)values[i]);
                arg.setTemplateParameter(templateParameter);
                args.addElement(arg);
            }
        }
        else {
            // Create a static multi arg for each value. The values are expected to be static
            // args with multi values; their sub args are renamed through the parameter mappings.
            for (int i = 0; i < values.length; i++) {
                NdProviderStaticMultiArg multiArg = new NdProviderStaticMultiArg(this.getName());
                NdProviderStaticSingleArg[] subArgs = ((NdProviderStaticArg)values[i]).getMultiValue();
                Vector dynamicChildren = new Vector();
                for (int j = 0; j < subArgs.length; j++) {
                    // Sub-args are renamed from parameter names to the provider's argument names.
                    NdParameterMapping mapping = findMapping(subArgs[j].getName());
                    dynamicChildren.addElement(new NdProviderStaticSingleArg(mapping.getArgName(), subArgs[j].getValue()));
                }
                multiArg.setArgsFromVector(dynamicChildren);
                multiArg.setTemplateParameter(templateParameter);
                args.addElement(multiArg);
            }
        }
    }

    /**
     *  Find mapping is only valid for dynamic multi args so by default throw an exception
     *
     *  @param parameter   The parameter name to find.
     */
    NdParameterMapping findMapping(String parameter) throws NdTemplateException {
        // Default for all dynamic kinds except multi, which overrides this.
        throw new NdTemplateException(NdStrings.formatOne("ArgNotDynamicMultiValue", this.getName()));
    }

    /**
     * One static arg per list child; list arguments override this to produce a single arg.
     */
    NdProviderStaticArg[] toStaticArgs(NdInstantiationList element) throws NdTemplateException {
        NdInstantiationElement[] children = element.getElements();
        NdProviderStaticArg[] args = new NdProviderStaticArg[children.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = toStaticArg(children[i]);
        }
        return args;
    }

    abstract NdProviderStaticArg toStaticArg(NdInstantiationElement element) throws NdTemplateException;

    /**
     * Requires a template parameter to have been assigned; its name and containing template go
     * into the message.
     */
    void throwParamNotValued() throws NdTemplateException {
        NdAbstractParameter templateParameter = this.getTemplateParameter();
        throw new NdTemplateException(NdStrings.formatThree("ArgOfParamNotValued",
                this.getName(), templateParameter.getName(), templateParameter.getContainingTemplate().getInternalName()));
    }

    void throwMappingNotValued(String mappedName) throws NdTemplateException {
        NdAbstractParameter templateParameter = this.getTemplateParameter();
        throw new NdTemplateException(NdStrings.formatFour("MappingOfParamNotValued",
                    mappedName, this.getName(), templateParameter.getName(), templateParameter.getContainingTemplate().getInternalName()));
    }

    void throwParamNotStructured() throws NdTemplateException {
        throwParamNotStructuredNamed(this.getName());
    }

    void throwParamNotStructuredNamed(String mappedName) throws NdTemplateException {
        NdAbstractParameter templateParameter = this.getTemplateParameter();
        throw new NdTemplateException(NdStrings.formatThree("ArgOfParamNotStructured",
                    mappedName, templateParameter.getName(), templateParameter.getContainingTemplate().getInternalName()));
    }

}
