/*
 * Models a template built from named parameters, named content sections and nested child
 * templates, and resolves instantiation paths against them. Members are added through add methods
 * that reject or replace duplicates and point each member back at this template. Lookups then
 * search those lists in insertion order, falling back to the containing template or the superclass
 * when a name is not found locally. The resolve methods turn a path element into a new instance
 * element, attach it under the given instance and link it to the parameter or sub-template it
 * instantiates, throwing NdTemplateException through small helpers when a step is invalid. The
 * value operations throw and the isValued checks return false, while clone rebuilds each
 * collection through the add methods so the copy holds its own members.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryException;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A template that has structure rather than a value: it owns parameters, content sections and
 * child templates, and acts as the containing template for each of them.
 */
public class NdStructuredTemplate extends NdTemplate {
    public NdStructuredTemplate(NdLocalName name) { super(name); }

    /**
     * Holds the family string after setFamily has applied its one renaming rule.
     */
    private String family;
    /**
     * Parameters in insertion order, created lazily by addParameter, so null means none have been
     * added; names are unique within the vector.
     */
    private Vector parameters;
    /**
     * Content sections in insertion order, created lazily; a section added under an existing name
     * replaces the old one in place.
     */
    private Vector contentSections;
    /**
     * Child templates in insertion order, allocated together with templatesByName in addTemplate,
     * so the two are either both null or both populated with the same entries.
     */
    private Vector templates;
    /**
     * Maps each child's internal name string to the child, for constant-time lookupChild; built
     * with initial capacity 11 and load factor 1.0.
     */
    private Hashtable templatesByName;
    
    /**
     * Stays null until setBusinessTemplateInfo is called; getDefaultDisplayValue only builds a
     * display value from the "display" section when this is non-null.
     */
    private NdBusinessTemplateInfo businessTemplateInfo = null;
    public NdStructuredTemplate(NdRepositoryEntryName name, NdTemplateManager manager) throws NdRepositoryException, NdTemplateException {
        super(name, manager);

    }
    
    public NdStructuredTemplate(NdRepositoryEntryName name, NdLocalName englishName, NdTemplateManager manager) throws NdRepositoryException, NdTemplateException {
        super(name, englishName, manager);
    }
    
    public NdStructuredTemplate(NdTemplateManager manager) { super(manager); }

    /**
     * The argument must be non-null, because equals is called on it before anything is stored.
     */
    public void setFamily(String family) {
        // "Innovator project" is stored as "Project Items Template"
        if (family.equals("Innovator project"))
            family = "Project Items Template";

        this.family = family;
    }

    /**
     * Returns null until setFamily has been called.
     */
    public String getFamily() { return family; }

    /**
     * Reports the family string, so the renamed value is what callers of the type info see.
     */
    public String getTemplateTypeInfo() { return getFamily(); }

    /**
     * A structured template answers for its own parameters, so the template for any parameter is
     * this one.
     */
    NdTemplate getTemplateForParameter(NdTemplateParameter forParameter) {
        return this;
    }

    /**
     * Stores a clone, so later changes to the caller's object do not reach this template; a null
     * argument fails on the clone call.
     */
    public void setBusinessTemplateInfo(NdBusinessTemplateInfo bti) {
        businessTemplateInfo = (NdBusinessTemplateInfo)bti.clone();
    }
    
    public NdBusinessTemplateInfo getBusinessTemplateInfo() { return businessTemplateInfo; }
    
    /**
     * Rejects a parameter whose name equals one already present by throwing an unchecked
     * NdTemplateRuntimeException before anything changes, so a failed add leaves the list and the
     * parameter untouched.
     */
    public void addParameter(NdAbstractParameter param) {
        if (parameters == null)
            parameters = new Vector();

        // The duplicate scan is linear, comparing the new name with each existing one through
        // equals.
        int count = parameters.size();
        NdLocalName name = param.getName();

        for (int i = 0; i < count; i++) {
            if (name.equals(((NdAbstractParameter)parameters.elementAt(i)).getName()))
                throw new NdTemplateRuntimeException(
                                NdStrings.formatTwo(
                                    "ParameterAlreadyExists",
                                    name,
                                    getInternalName()));
        }

        // The back-reference is set before the parameter joins the list, so every listed parameter
        // knows this template as its container.
        param.setContainingTemplate(this);
        parameters.addElement(param);
    }

    /**
     * Returns a new array each call, so callers may modify it without affecting the internal list;
     * with no parameters the array is empty, never null.
     */
    public NdAbstractParameter[] getParameters() {
        NdAbstractParameter[] parameterArray;

        if (parameters != null) {
            parameterArray = new NdAbstractParameter[parameters.size()];
            parameters.copyInto(parameterArray);
        } else
            parameterArray = new NdAbstractParameter[0];

        return parameterArray;
    }

    /**
     * Filters parameters whose isInstantiable is true, keeping their insertion order; with no
     * parameters an empty array results.
     */
    public NdTemplateParameter[] getInstantiableParameters() {
        Vector paramVector = new Vector();
        int count = parameters != null ? parameters.size() : 0;

        for (int i = 0; i < count; i++) {
            NdAbstractParameter param = (NdAbstractParameter)parameters.elementAt(i);

            if (param.isInstantiable())
                paramVector.addElement(param);
        }

        // copyInto stores into an NdTemplateParameter array, so each parameter reporting
        // isInstantiable must be an NdTemplateParameter instance or the copy fails with
        // ArrayStoreException.
        NdTemplateParameter[] paramArray = new NdTemplateParameter[paramVector.size()];
        paramVector.copyInto(paramArray);
        return paramArray;
    }

    /**
     * Mirror of getInstantiableParameters, keeping parameters whose isInstantiable is false; each
     * must be an NdNonInstantiableParameter for the array copy to succeed.
     */
    public NdNonInstantiableParameter[] getNonInstantiableParameters() {
        Vector paramVector = new Vector();
        int count = parameters != null ? parameters.size() : 0;

        for (int i = 0; i < count; i++) {
            NdAbstractParameter param = (NdAbstractParameter)parameters.elementAt(i);

            if (!param.isInstantiable())
                paramVector.addElement(param);
        }

        NdNonInstantiableParameter[] paramArray = new NdNonInstantiableParameter[paramVector.size()];
        paramVector.copyInto(paramArray);
        return paramArray;
    }

    /**
     * Adds a section or replaces the one with the same section name at its current position, so
     * order is kept on replacement; in both paths the section is pointed back at this template.
     */
    public void addContentSection(NdContentSection sect) {
        if (contentSections == null)
            contentSections = new Vector();

        String name = sect.getSectionName();
        int count = contentSections.size();

        for (int i = 0; i < count; i++) {
            // Names are compared with equals on the new section's name, so a section with a null
            // name fails here once the list has any entry.
            if (name.equals(
                ((NdContentSection)contentSections.elementAt(i)).getSectionName())) {
                    contentSections.setElementAt(sect, i);
                    sect.setTemplate(this);
                    return;
            }

        }
        
        contentSections.addElement(sect);
        sect.setTemplate(this);
    }

    /**
     * Returns a fresh array copy, empty rather than null when no sections exist.
     */
    public NdContentSection[] getContentSections() {
        NdContentSection[] sectionArray;

        if (contentSections != null) {
            sectionArray = new NdContentSection[contentSections.size()];
            contentSections.copyInto(sectionArray);
        } else
            sectionArray = new NdContentSection[0];

        return sectionArray;
    }

    /**
     * Registers a child template under its internal name string; a second child with the same key
     * throws NdTemplateRuntimeException and leaves both collections unchanged.
     */
    public void addTemplate(NdTemplate tmplt) {
        if (templatesByName == null) {
            // A load factor of 1.0 lets the table fill all 11 initial slots before it rehashes.
            templatesByName = new Hashtable(11, 1.0f);
            templates = new Vector();
        }

        NdLocalName name = tmplt.getInternalName();
        String key = name.getName();

        if (templatesByName.get(key) != null)
            throw new NdTemplateRuntimeException(
                        NdStrings.formatTwo(
                            "TemplateAlreadyExists",
                            name,
                            getInternalName()));

        // Sets the child's containing template before storing it, which is what lets
        // lookupByDisplayValue on the child walk back up to this template.
        tmplt.setContainingTemplate(this);
        templates.addElement(tmplt);
        templatesByName.put(key, tmplt);
    }

    /**
     * Searches only direct children by exact key; a null or empty name is an error, while an
     * unknown name or having no children yields null.
     */
    NdTemplate lookupChild(String name) throws NdNullTemplateReferenceException {
        if (name == null || name.length() == 0)
            throw new NdNullTemplateReferenceException(this);

        return templatesByName != null ? (NdTemplate)templatesByName.get(name) : (NdTemplate)null;
    }

   /** Finds a nested template by its display value.
     * This method checks only this template, not templates on
     * the containing template.
     */
    NdTemplate findLocalByDisplayValue(String displayValue) {
        NdTemplate result=null;

        // A null templates vector means no children, so the loop runs zero times and null is
        // returned; displayValue must be non-null because equals is called on it.
        int templateCount = templates != null ? templates.size() : 0;
        for (int i=0; i<templateCount; i++) {
            NdTemplate candidate = (NdTemplate) templates.elementAt(i);
            // The first child in insertion order with an equal display value wins.
            if (displayValue.equals(candidate.getDisplayValue())) {
                result = candidate;
                break;
            }
        }
        return result;
    }

    /**
     * Walks a path one segment at a time, looking each segment name up among the children of the
     * previous result; for a path a/b the result is this.lookupChild("a").lookupChild("b").
     */
    public NdTemplate lookupTemplate(NdLocalPath path) {
        if (path == null)
            throw new IllegalArgumentException(NdStrings.getString("TemplatePathCannotBeNull"));
        
        // A path whose first local name is null skips the walk and resolves to this template
        // itself.
        NdTemplate result = this;

        if (path.getLocalName() != null) {
            try {
                // The loop stops as soon as any segment is missing, leaving result null instead of
                // calling lookupChild on null.
                for (NdLocalPath i = path; i != null && result != null; i = i.getSubPath()) {
                    result = result.lookupChild(i.getLocalName().getName());
                }
            }
            catch (NdNullTemplateReferenceException e) {
                // An empty segment name makes lookupChild throw; it is reported to the caller as
                // "not found" by returning null.
                result = null;
            }
        }

        return result;
    }

    /**
     * Searches this template's direct children first and, failing that, repeats the search on each
     * containing template in turn, so the nearest enclosing match is returned; null means no
     * template up the chain matched.
     */
    public NdTemplate lookupByDisplayValue(String displayValue)
    {
           NdTemplate result = findLocalByDisplayValue(displayValue);
           if (result == null)
           {
               NdStructuredTemplate containingTemplate = getContainingTemplate();
               if (containingTemplate!=null)
               {
                   result = containingTemplate.lookupByDisplayValue(displayValue);
               }
           }
           return result;
    }

    /**
     * Builds a display value from the "display" content section when business template info is
     * set, replacing each placeholder with a bracketed parameter name; an empty result, no
     * business info or no such section falls back to the superclass value.
     */
    protected String getDefaultDisplayValue() {
        if (businessTemplateInfo != null) {
            NdContentSection sect = lookupContentSection("display");

            if (sect != null) {
                try {
                    String displayName = new SectionTextGenerator() {
                        // Only elements named "placeholder" produce output here; their ref
                        // attribute names a parameter of this template.
                        public void visit(NdNamedContent content)
                                       throws NdTemplateException {
                            if (content.getName().equals("placeholder")) {
                                String parameterName = content.getAttributeValue("ref");
                                NdAbstractParameter param = lookupParameterByName(parameterName);
                                
                                // Prefers the parameter's display name, giving for example "<Start
                                // date>"; an unknown ref or missing display name falls back to the
                                // raw ref text, as in "<startDate>".
                                if (param != null && param.getDisplayName() != null) {
                                    appendOutput("<" + param.getDisplayName() + ">");
                                    return;
                                }

                                appendOutput("<" + parameterName + ">");
                            }
                        }

                        // Literal text is stripped of HTML-like tags and has whitespace runs
                        // collapsed before it is appended, while placeholder output is appended
                        // directly and keeps its angle brackets.
                        protected void emitText(String text) {
                            super.emitText(reduceDisplayValue(text));
                        }
                    }.generate(sect, null);

                    if (displayName.length() > 0)
                        return displayName;
                } catch (NdTemplateException e) {
                    // The checked exception is wrapped in the unchecked NdTemplateRuntimeException
                    // because this override is not declared to throw it.
                    throw new NdTemplateRuntimeException(e);
                }
            }
        }
        
        return super.getDefaultDisplayValue();       
    }
    
    /**
     * Collapses each run of whitespace to a single space and drops anything that looks like an
     * HTML tag; for example "a  <b class='x>y'>c" becomes "a c", because the > inside the
     * single-quoted value is ignored and the tag ends only at the later >.
     */
    static public String reduceDisplayValue(String str) {
        char[] chars = str.toCharArray();
        StringBuffer buff = new StringBuffer();

        for (int i = 0; i < chars.length; i++) {
            // A space is appended only when the buffer is empty or does not already end in a
            // space, so leading whitespace becomes one space and consecutive whitespace never
            // doubles.
            if (Character.isWhitespace(chars[i])) {
                if (buff.length() == 0 || buff.charAt(buff.length() - 1) != ' ')
                    buff.append(' ');
            } else {
                // A < counts as a tag start only if another character follows and that character
                // is neither a space nor =, so "a < b", "<=" and a trailing < are kept as literal
                // text.
                if (chars[i] == '<' && i < chars.length - 1
                    && chars[i + 1] != ' ' && chars[i + 1] != '=') {
                        // this might be an HTML tag
                        i += 1;
                        // The two flags track whether the scan is inside a single-quoted or
                        // double-quoted attribute value; a quote of the other kind inside an open
                        // quote does not toggle anything.
                        boolean inAttributeSingle = false;
                        boolean inAttributeDouble = false;

                        for (int j = i; j < chars.length; j++) {
                            switch (chars[j]) {
                                case '\"' : {
                                        if (inAttributeDouble)
                                            inAttributeDouble = false;
                                        else if (!inAttributeSingle)
                                            inAttributeDouble = true;

                                        break;
                                }
                                
                                case '\'' : {
                                        if (inAttributeSingle)
                                            inAttributeSingle = false;
                                        else if (!inAttributeDouble)
                                            inAttributeSingle = true;

                                        break;
                                }
                                
                                // Only a > outside both kinds of quote closes the tag: i moves to
                                // it and setting j to the length ends the scan.
                                case '>' : {
                                    if (!inAttributeDouble && !inAttributeSingle) {
                                        i = j;
                                        j = chars.length;
                                    }
                                    break;
                                }
                            }
                        }

                        // After continue the outer loop's increment steps past the closing >; when
                        // no closing > exists, only the < and the character after it are dropped
                        // and processing resumes from there.
                        continue;
                } else {
                    buff.append(chars[i]);
                }
            }
        }

        return buff.toString();
    }

    /**
     * Find a template from a name. A local name is first searched
     * among the templates nested in this template. If the name is
     * global or not found there, the inherited lookup is used.
     */
    public NdTemplate lookup(NdName name) throws NdTemplateException, NdInvalidTemplateException {
        // A null name is an error, while a name found neither locally nor by the superclass is
        // returned as null or handled by super.lookup.
        if (name == null)
            throw new NdNullTemplateReferenceException(this);

        NdTemplate result = null;
        
        // Non-global names are cast to NdLocalName and checked against direct children before the
        // inherited lookup, so a child shadows any same-named template found by super.lookup.
        if (!name.isGlobal())
            result = lookupChild(((NdLocalName)name).getName());

        if (result == null)
            result = super.lookup(name);

        return result;
    }

    /**
     * Returns a new array of children in insertion order, empty rather than null when none were
     * added.
     */
    public NdTemplate[] getTemplates() {
        NdTemplate[] templateArray;

        if (templates != null) {
            templateArray = new NdTemplate[templates.size()];
            templates.copyInto(templateArray);
        } else
            templateArray = new NdTemplate[0];

        return templateArray;
    }

    /**
     * Returns the first section whose name equals the argument, or null when there is none or no
     * sections exist at all.
     */
    public NdContentSection lookupContentSection(String name) {
        if (contentSections != null) {
            int count = contentSections.size();

            for (int i = 0; i < count; i++) {
                NdContentSection sect = (NdContentSection)contentSections.elementAt(i);

                if (sect.getSectionName().equals(name))
                    return sect;
            }

            return null;
        } else
            return null;
    }

    /**
     * Matches with equals on the supplied NdName against each parameter's name and returns the
     * first hit, or null; name must be non-null once any parameter exists.
     */
    public NdAbstractParameter lookupParameter(NdName name) {
        if (parameters != null) {
            int count = parameters.size();

            for (int i = 0; i < count; i++) {
                NdAbstractParameter param = (NdAbstractParameter)parameters.elementAt(i);

                if (name.equals(param.getName()))
                    return param;
            }

            return null;
        } else
            return null;
    }

    /**
     * Matches a plain string rather than an NdName; the comparison is made by calling equals on
     * each parameter's name with the string argument.
     */
    NdAbstractParameter lookupParameterByName(String name) {
        if (parameters != null) {
            int count = parameters.size();

            for (int i = 0; i < count; i++) {
                NdAbstractParameter param = (NdAbstractParameter)parameters.elementAt(i);

                if (param.getName().equals(name))
                    return param;
            }

            return null;
        } else
            return null;
    }

    /**
     * A provider argument that names a target is rejected for a structured template; otherwise the
     * existing parameter with the argument's name is returned, or null when there is none, and
     * nothing new is created.
     */
    NdAbstractParameter createParameter(NdProviderArg arg) throws NdTemplateException {
        if (arg.getTarget() != null)
            throw new NdTemplateException(NdStrings.formatTwo("IllegalTargetOnTemplate",
                                                              arg.getName(), getInternalName()));
        
        return lookupParameterByName(arg.getName());
    }

    /**
     * Returns the named parameter only if it is instantiable, cast to NdTemplateParameter; missing
     * and non-instantiable parameters both give null.
     */
    public NdTemplateParameter lookupInstantiableParameter(NdName name) {
        NdAbstractParameter param = lookupParameter(name);

        if (param != null && param.isInstantiable())
            return (NdTemplateParameter)param;
        else
            return null;
    }

    /**
     * Counterpart of lookupInstantiableParameter, returning the named parameter only if it is not
     * instantiable.
     */
    public NdNonInstantiableParameter lookupNonInstantiableParameter(NdName name) {
        NdAbstractParameter param = lookupParameter(name);

        if (param != null && !param.isInstantiable())
            return (NdNonInstantiableParameter)param;
        else
            return null;
    }

    /**
     * Returns null when the named section does not exist; otherwise the caller receives copies, so
     * changing the result never alters this template's section.
     */
    NdContentElement createContentElement(String sectionName,
                                          NdInstantiationElement instanceElement,
                                          boolean finalInstance) {
        NdContentContainer section = lookupContentSection(sectionName);

        if (section != null) {
            // A final instance gets a clone of the whole section, keeping its section type and
            // name.
            if (finalInstance)
                section = (NdContentSection)section.clone();
            else {
                // A non-final instance gets a plain container holding clones of the section's
                // elements, not the section object itself.
                NdContentContainer container = new NdContentContainer();
                NdContentElement[] contentElements = section.getElements();

                for (int i = 0; i < contentElements.length; i++)
                    container.addElement((NdContentElement)contentElements[i].clone());

                section = container;
            }
        }
        return section;
    }

    /**
     * Lets resolve code choose between valued and structured instance types; this template always
     * answers false.
     */
    public boolean isValued() { return false; }

    /**
     * Each throw helper below always throws and never returns; callers rely on that to keep null
     * or wrongly typed values from reaching the code after their checks.
     */
    private void throwPathParamDoesNotExist(TemplatePath targetPath, NdInstantiationElement instanceElement)
                   throws NdTemplateException {
        throw new NdTemplateException(
                        NdStrings.formatThree(
                            "CannotCreatePathParamDoesNotExist",
                            targetPath,
                            instanceElement.getPath(),
                            targetPath.getName()));
    }

    private void throwPathParamNotInstantiable(TemplatePath targetPath, NdInstantiationElement instanceElement)
                   throws NdTemplateException {
        throw new NdTemplateException(
                        NdStrings.formatThree(
                            "CannotCreatePathParamNotInstantiable",
                            targetPath,
                            instanceElement.getPath(),
                            targetPath.getName()));
    }

    private void throwPathParamNotList(TemplatePath targetPath, NdInstantiationElement instanceElement)
                   throws NdTemplateException {
        throw new NdTemplateException(
                        NdStrings.formatThree(
                            "CannotCreatePathParamNotList",
                            targetPath,
                            instanceElement.getPath(),
                            targetPath.getName()));
    }

    private void throwPathTemplateNotValued(TemplatePath targetPath, NdInstantiationElement instanceElement, NdAbstractParameter param)
                   throws NdTemplateException {
        throw new NdTemplateException(
                        NdStrings.formatThree(
                            "CannotCreatePathTemplateIsNotValued",
                            targetPath,
                            instanceElement.getPath(),
                            param.getReference()));
    }

    private void throwPathNoTemplateNamesProvided(TemplatePath targetPath, NdInstantiationElement instanceElement, NdAbstractParameter param)
                   throws NdTemplateException {
        throw new NdTemplateException(
                        NdStrings.formatThree(
                            "CannotCreatePathNoTemplateNamesProvided",
                            targetPath,
                            instanceElement.getPath(),
                            param.getReference()));
    }

    private void throwPathNoTemplateNames(TemplatePath targetPath, NdInstantiationElement instanceElement, NdTemplateParameter instantiableParam)
                   throws NdTemplateException {
        throw new NdTemplateException(
                        NdStrings.formatThree(
                            "CannotCreatePathNoTemplateNames",
                            targetPath,
                            instanceElement.getPath(),
                            instantiableParam.getReference()));
    }

    private void throwPathCompoundNameNotAllowed(TemplatePath targetPath, NdInstantiationElement instanceElement)
                   throws NdTemplateException {
        throw new NdTemplateException(
                        NdStrings.formatTwo(
                            "CannotCreatePathCannotCreateCompoundName",
                            targetPath,
                            instanceElement.getPath()));
    }

    private void throwListTemplateNotSupported(
            ListPathElement targetPathElement,
            NdInstantiationElement instanceElement, 
            NdTemplateParameter instantiableParam)
                   throws NdTemplateException {
        throw new NdTemplateException(
                        NdStrings.formatFour(
                            "CannotCreatePathTemplateDoesNotSupportTemplate",
                            targetPathElement,
                            instanceElement.getPath(),
                            instantiableParam.getReference(),
                            targetPathElement.getElementName()));
    }

    private void throwItemTemplateNotSupported(
                    IndexedPathElement targetPathElement,
                    NdInstantiationElement instanceElement,
                    NdTemplateParameter instantiableParam)
                   throws NdTemplateException {
        throw new NdTemplateException(
                        NdStrings.formatFour(
                            "CannotCreatePathTemplateDoesNotSupportTemplate",
                            targetPathElement,
                            instanceElement.getPath(),
                            instantiableParam.getReference(),
                            targetPathElement.getSubName()));
    }

    /**
     * Creates an instance element for a single-segment path and adds it to startInstance: a list
     * parameter gives an instantiation list that carries the parameter's selection flag, while any
     * other instantiable parameter gives a valued or structured instance according to its
     * template.
     */
    NdInstantiationElement resolvePath(TemplatePath path, NdInstantiationElement startInstance) throws NdTemplateException {
        NdInstantiationElement resultElement = null;
        NdAbstractParameter param = lookupParameter(path.getName());

        if (param == null)
            throwPathParamDoesNotExist(path, startInstance);
        else if (!param.isInstantiable())
            throwPathParamNotInstantiable(path, startInstance);
        else if (param.isList())
            resultElement = new NdInstantiationList(path.getName(),
                                                    param.isSelection());
        else {
            NdTemplate template = param.getTemplate();

            if (template.isValued())
                resultElement = new NdValuedInstance(path.getName(), false);
            else
                resultElement = new NdStructuredInstance(path.getName(), false);
        }

        // Associate the newly created instance element with the parameter
        // that it is "instantiating".
        resultElement.setTemplateElement(param);

        startInstance.addElement(resultElement);
        return resultElement;
    }

    /**
     * Resolves a list path naming one allowed element, such as a list parameter that allows
     * sub-templates "x" and "y" with the path asking for "y": a selection list is created, a "y"
     * instance is built from the valued template's lookup, and the list with its one entry is
     * added to instanceElement.
     */
    NdInstantiationElement resolveList(
                    ListPathElement targetPathElement,
                    NdInstantiationElement instanceElement) throws NdTemplateException {
        NdInstantiationElement resultElement = null;
        NdAbstractParameter param = lookupParameter(targetPathElement.getName());

        if (param == null)
            throwPathParamDoesNotExist(targetPathElement, instanceElement);
        else if (!param.isInstantiable())
            throwPathParamNotInstantiable(targetPathElement, instanceElement);
        else if (!param.isList())
            throwPathParamNotList(targetPathElement, instanceElement);

        // The casts here are only reached after the checks above, since each failing check throws
        // through its helper.
        NdTemplateParameter instantiableParam = (NdTemplateParameter)param;
        NdTemplate template = instantiableParam.getTemplate();

        if (!template.isValued())
            throwPathTemplateNotValued(targetPathElement, instanceElement, instantiableParam);

        targetPathElement.getInstantiation();
        NdValuedTemplate valuedTemplate = (NdValuedTemplate)template;

        if (!valuedTemplate.isParameterValued(instantiableParam))
            throwPathNoTemplateNamesProvided(targetPathElement, instanceElement, instantiableParam);

        // This list is always created as a selection list, whatever the parameter's own selection
        // flag.
        NdInstantiationList list = new NdInstantiationList(targetPathElement.getName(), true);
        list.setTemplateElement(instantiableParam);
        String[] allowedNames = valuedTemplate.getAllowedValuesForParameter(
            instantiableParam, instanceElement, instanceElement.getContainingInstance());

        // An empty allowed-value list and a compound index above zero are both rejected before any
        // matching is attempted.
        if (allowedNames.length == 0)
            throwPathNoTemplateNames(targetPathElement, instanceElement, instantiableParam);
        if (targetPathElement.getCompoundIndex() > 0)
            throwPathCompoundNameNotAllowed(targetPathElement, instanceElement);

        try {
            NdName elementName = targetPathElement.getElementName();
            for (int i = 0; i < allowedNames.length; i++) {
                NdName localName = NdName.createName(allowedNames[i], null);
                // The element name must equal one of the allowed names parsed through
                // NdName.createName; without a match nothing is added to instanceElement and the
                // method throws after the loop.
                if (elementName.equals(localName)) {
                    NdTemplate subTemplate = valuedTemplate.lookup(elementName);
                    if (subTemplate.isValued())
                        resultElement = new NdValuedInstance(elementName, true);
                    else
                        resultElement = new NdStructuredInstance(elementName, true);
                    resultElement.setTemplateElement(subTemplate);
                    // The list joins instanceElement only once a match is found, so a failed
                    // resolve leaves instanceElement unchanged.
                    instanceElement.addElement(list);
                    list.addElement(resultElement);
                    break;
                }
            }
        } catch (NdInvalidTemplateException ex) {
            throw new NdTemplateException(ex);
        }

        if (resultElement == null)
            throwListTemplateNotSupported(targetPathElement, instanceElement, instantiableParam);
        
        return resultElement;
    }

   /**
    * Resolves an indexed path element against a list parameter and
    * places the resulting instance into a new instantiation list.
    * An index less than zero denotes an item path.
    */
    NdInstantiationElement resolveItem(IndexedPathElement targetPathElement,
                                       NdInstantiationElement instanceElement) throws NdTemplateException {
        // The parameter checks match resolveList, so only an instantiable list parameter reaches
        // the casts below.
        NdInstantiationElement resultElement = null;
        NdAbstractParameter param = lookupParameter(targetPathElement.getName());

        if (param == null)
            throwPathParamDoesNotExist(targetPathElement, instanceElement);
        else if (!param.isInstantiable())
            throwPathParamNotInstantiable(targetPathElement, instanceElement);
        else if (!param.isList())
            throwPathParamNotList(targetPathElement, instanceElement);

        NdTemplateParameter instantiableParam = (NdTemplateParameter)param;
        NdTemplate template = instantiableParam.getTemplate();
        // Unlike resolveList, the new list keeps the parameter's own selection flag.
        NdInstantiationList list = new NdInstantiationList(targetPathElement.getName(),
                                                instantiableParam.isSelection());
        list.setTemplateElement(instantiableParam);

        NdName subName = targetPathElement.getSubName();
        targetPathElement.getInstantiation();

        // If the index is less than zero, then this is an *item* path.
        if (targetPathElement.getIndex() < 0) {
            resultElement = new UnsupportedInstantiationInstance();
            resultElement.setTemplateElement(template);
        } else if (subName != null) {
            if (!template.isValued())
                throwPathTemplateNotValued(targetPathElement, instanceElement, instantiableParam);

            NdValuedTemplate valuedTemplate = (NdValuedTemplate)template;

            if (!valuedTemplate.isParameterValued(instantiableParam))
                throwPathNoTemplateNamesProvided(targetPathElement, instanceElement, instantiableParam);

            String[] allowedNames = valuedTemplate.getAllowedValuesForParameter(
                instantiableParam, instanceElement, instanceElement.getContainingInstance());

            if (allowedNames.length == 0)
                throwPathNoTemplateNames(targetPathElement, instanceElement, instantiableParam);

            try {
                for (int i = 0; i < allowedNames.length; i++) {
                    NdName localName = NdName.createName(allowedNames[i], null);
                    if (subName.equals(localName)) {
                        NdTemplate subTemplate = valuedTemplate.lookup(subName);

                        if (subTemplate.isValued())
                            resultElement = new NdValuedInstance(subName, true);
                        else
                            resultElement = new NdStructuredInstance(subName, true);

                        resultElement.setTemplateElement(subTemplate);
                        break;
                    }
                }
            } catch (NdInvalidTemplateException ex) {
                throw new NdTemplateException(ex);
            }

            if (resultElement == null)
                throwItemTemplateNotSupported(targetPathElement, instanceElement, instantiableParam);
        } else {
            // Without a sub-name the instance is named by the parameter's reference and linked to
            // the parameter's template.
            NdName name = instantiableParam.getReference();

            if (template.isValued())
                resultElement = new NdValuedInstance(name, true);
            else
                resultElement = new NdStructuredInstance(name, true);

            resultElement.setTemplateElement(template);
        }

        // Unlike resolveList, the list is added here on every successful path, including item
        // paths and unnamed items.
        instanceElement.addElement(list);
        // The instance is placed at the path's index, so index 2 stores it at position 2 of the
        // new list.
        int index = targetPathElement.getIndex();

        // An item path has an index less than zero;
        // its instance goes to position 0.
        if (index < 0)
            list.setElementAt(resultElement, 0);
        else
            list.setElementAt(resultElement, index);

        return resultElement;
    }

    /**
     * The value operations below all throw TemplateNotValued, because a structured template has no
     * value to format, expand or type.
     */
    String formatValue(NdProviderStaticArg[] argInstances, TemplateInstantiator instantiationContext, NdInstantiationElement targetInstance) throws NdTemplateException {
        throw new NdTemplateException(
                            NdStrings.formatOne(
                                    "TemplateNotValued",
                                    getInternalName()));
    }

    NdProviderStaticArg[] getProviderStaticArgs(NdInstantiationElement instance) throws NdTemplateException {
        throw new NdTemplateException(
                        NdStrings.formatOne(
                                "TemplateNotValued",
                                getInternalName()));
    }

    String[] expandValues(NdProviderStaticArg[] argInstances, int index, TemplateInstantiator instantiationContext, NdInstantiationList forList) throws NdTemplateException {
        throw new NdTemplateException(
                            NdStrings.formatOne(
                                "TemplateNotValued",
                                getInternalName()));
    }

    /**
     * The description embeds the internal name through the StructuredTemplateDesc message.
     */
    public String getDescription() {
        return NdStrings.formatOne("StructuredTemplateDesc", getInternalName());
    }


    int getValueType() throws NdTemplateException {
        throw new NdTemplateException(
                        NdStrings.formatOne(
                            "TemplateNotValued",
                            getInternalName()));
    }

    int getValueTypeFor(NdInstantiationElement forInstance) throws NdTemplateException {
        throw new NdTemplateException(
                                NdStrings.formatOne(
                                    "TemplateNotValued",
                                    getInternalName()));
    }

    int getParameterValueType(NdAbstractParameter param) throws NdTemplateException {
        throw new NdTemplateException(
                                NdStrings.formatOne(
                                    "TemplateNotValued",
                                    getInternalName()));
    }

    /**
     * This and the two checks below always return false, so callers treat a structured template
     * and its parameters as never valued.
     */
    boolean isFullyValued() { return false; }

    boolean isValuedFor(NdInstantiationElement instance) { return false; }

    boolean isParameterValued(NdAbstractParameter param) { return false; }

    // copy of this template
    public Object clone() {
        // The superclass copy is adjusted below so that each collection in the copy is rebuilt
        // rather than taken over from the original.
        NdStructuredTemplate copy = (NdStructuredTemplate)super.clone();

        if (parameters != null) {
            // The copy's parameter vector is read before being replaced with an empty one, and
            // each parameter is cloned and re-added through addParameter so its containing
            // template becomes the copy.
            Vector oldParameters = copy.parameters;
            int count = oldParameters.size();

            copy.parameters = new Vector(count);

            for (int i = 0; i < count; i++)
                copy.addParameter((NdAbstractParameter)
                                  ((NdAbstractParameter)oldParameters.elementAt(i)).clone());
        }

        if (contentSections != null) {
            // Sections are counted through the copy's vector but cloned from this template's
            // vector; addContentSection then points each clone at the copy.
            int count = copy.contentSections.size();
            copy.contentSections = new Vector(count);

            for (int i = 0; i < count; i++)
                copy.addContentSection((NdContentSection)
                                       ((NdContentSection)contentSections.elementAt(i)).clone());
        }

        // Clearing the map makes the first addTemplate call allocate a new map and vector for the
        // copy, so its children are not stored in collections carried over from this template.
        copy.templatesByName = null;

        if (templates != null) {
            int count = templates.size();
            for (int i = 0; i < count; i++)
                copy.addTemplate((NdTemplate)
                                 ((NdTemplate)templates.elementAt(i)).clone());
        }
        
        // Business info is cloned again so the copy and the original never share that object.
        if (businessTemplateInfo != null)
                copy.businessTemplateInfo = (NdBusinessTemplateInfo)businessTemplateInfo.clone();
                
        return copy;
    }

    /**
     * Double dispatch: the visitor's visit overload for this type handles the template, and is
     * responsible for visiting any children.
     */
    public void accept(NdTemplateVisitor visitor) throws NdTemplateException {
        visitor.visit(this);
    }
}
