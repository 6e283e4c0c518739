/*
 * Holds a template made of named parameters, named content sections and nested child templates,
 * and turns path elements into instantiation elements under a given parent. Parameters, sections
 * and children live in lazily created collections. Children are indexed both by insertion order
 * and by a storage name that is made unique on insert. The add and remove methods report each
 * change through notifyTemplateModified. The instantiate methods look up a parameter, check it,
 * build a list or instance element, attach it to the current element and return the new child,
 * throwing NdTemplateException before anything is attached when a check fails. Every
 * value-producing method throws, because isValued is false here.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdParameterReference;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.DisplayTextUtils;

import java.util.Vector;

public class NdStructuredTemplate extends NdTemplate
{
    /**
     * Set only by setFamily; the constructor that takes a family hands it to the superclass and
     * leaves this field null until setFamily is called.
     */
    private String family;
    /**
     * Ordered parameter list, null until the first insert; addParameter and insertParameterAt keep
     * parameter references unique within it.
     */
    private Vector parameters;
    /**
     * Content sections in insertion order, null until the first add; section names are unique
     * because addContentSection replaces a section of the same name in place.
     */
    private Vector contentSections;
    /**
     * Child templates in insertion order. It is created together with templatesByStorageName in
     * insertTemplateAt, so the two are null together or both present.
     */
    private Vector templates;
    /**
     * Maps each child's storage name to the child, for lookupTemplateByName; a name is written
     * here only after insertTemplateAt has made sure it is unique.
     */
    private NdHashMap templatesByStorageName;
    /**
     * Parameter-to-ArgumentBinding[] map, installed wholesale by setParameterDependencies and read
     * by getParameterDependencies.
     */
    private NdHashMap parameterMappings;
    /**
     * Parameter-to-NdProviderDynamicArg[] map, created on the first setStaticDependency call.
     */
    private NdHashMap dynamicArgs;
    /**
     * Stored as a clone of whatever was passed in. When it is non-null, getDisplayLabel may build
     * a label from the "display" section.
     */
    private NdBusinessTemplateInfo businessTemplateInfo = null;
    
    public NdStructuredTemplate(String family)
    {
        super(family);
    }
    
    public NdStructuredTemplate()
    {
        super();
    }
    
    /**
     * One specific family string is swapped for another before it is stored, and every other value
     * is stored unchanged. A null argument throws NullPointerException at the equals call.
     */
    public void setFamily(String family)
    {
        if (family.equals("Innovator project")) {
            family = "Project Items Template";
        }
        
        this.family = family;
    }
    
    public String getFamily()
    {
        return family;
    }
    
    /**
     * The family string serves as the type info, so it is null until setFamily has run.
     */
    public String getTemplateTypeInfo()
    {
        return getFamily();
    }
    
    /**
     * A structured template answers for itself; the parameter argument is not consulted.
     */
    NdTemplate resolveDelegatedTemplate(NdTemplateParameter param)
    {
        return this;
    }
    
    //////////////////////////
    // Business Template info.
    //////////////////////////
    public void setBusinessTemplateInfo( NdBusinessTemplateInfo bti ) {
        // A clone is stored so later changes to the caller's object do not reach this template; a
        // null argument throws NullPointerException. The getter below hands out the stored clone
        // itself.
        this.businessTemplateInfo = (NdBusinessTemplateInfo) bti.clone();
    }
    
    public NdBusinessTemplateInfo getBusinessTemplateInfo() {
        return this.businessTemplateInfo;
    }
    
    
    /**
     * Rejects a parameter whose reference equals one already held, throwing before any state
     * changes except creating the empty list. On success the parameter is bound to this template,
     * appended at the end, and a modification is reported.
     */
    public void addParameter(NdAbstractParameter param)
    {
        if (parameters == null) {
            parameters = new Vector();
        }
        int size = parameters.size();

        // Unlike insertParameterAt, this uses the no-argument getReference and compares without a
        // null guard.
        NdParameterReference reference = param.getReference();
        for (int i = 0; i < size; ++i) {
            if (reference.equals(((NdAbstractParameter)parameters.elementAt(i)).getReference())) {
                throw new NdTemplateRuntimeException(NdStrings.format2("ParameterAlreadyExists", param.getNameForErrorMessage(), TemplateLocationNames.describeTemplate(this)));
            }
        }
        
        param.setContainingTemplate(this);
        parameters.addElement(param);

        notifyTemplateModified(param);
    }
    
    /**
     * Same duplicate rule as addParameter, except that a null reference from getReference(false)
     * skips the duplicate check. insertLoc must lie between 0 and the current size inclusive, or
     * Vector.insertElementAt throws ArrayIndexOutOfBoundsException.
     */
    public void insertParameterAt(NdAbstractParameter param, int insertLoc)
    {
        if (parameters == null) {
            parameters = new Vector();
        }
        int size = parameters.size();
        
        NdParameterReference reference = param.getReference(false);
        for (int i = 0; i < size; ++i) {
            NdAbstractParameter p = (NdAbstractParameter)parameters.elementAt(i);
            if (reference != null && reference.equals(p.getReference())) {
                throw new NdTemplateRuntimeException(NdStrings.format2("ParameterAlreadyExists", param.getNameForErrorMessage(), TemplateLocationNames.describeTemplate(this)));
            }
        }
        
        param.setContainingTemplate(this);
        parameters.insertElementAt(param, insertLoc);
        
        notifyTemplateModified(param);
    }
    
    /**
     * Returns a fresh array in list order, so callers can reorder or null out entries without
     * touching this template; the elements are the live parameter objects. An empty array comes
     * back when none were ever added.
     */
    public NdAbstractParameter[] getParameters()
    {
        NdAbstractParameter[] array;
        if (parameters != null) {
            array = new NdAbstractParameter[parameters.size()];
            parameters.copyInto(array);
        }
        else {
            array = new NdAbstractParameter[0];
        }
        return array;
    }
    
    /**
     * Keeps list order and filters on isInstantiable. copyInto stores into an
     * NdTemplateParameter[], so an instantiable parameter of any other runtime type would raise
     * ArrayStoreException.
     */
    public NdTemplateParameter[] getInstantiableParameters()
    {
        Vector v = new Vector();
        if (parameters != null) {
            int size = parameters.size();
            for (int i = 0; i < size; ++i) {
                NdAbstractParameter p = (NdAbstractParameter)parameters.elementAt(i);
                if (p.isInstantiable()) {
                    v.addElement(p);
                }
            }
        }
        
        NdTemplateParameter[] instantiableParams = new NdTemplateParameter[v.size()];
        v.copyInto(instantiableParams);
        
        return instantiableParams;
    }
    
    /**
     * The mirror of getInstantiableParameters. Entries reported as not instantiable must be
     * NdNonInstantiableParameter instances, or copyInto throws ArrayStoreException.
     */
    public NdNonInstantiableParameter[] getNonInstantiableParameters()
    {
        Vector v = new Vector();
        if (parameters != null) {
            int size = parameters.size();
            for (int i = 0; i < size; ++i) {
                NdAbstractParameter p = (NdAbstractParameter)parameters.elementAt(i);
                if (!p.isInstantiable()) {
                    v.addElement(p);
                }
            }
        }
        
        NdNonInstantiableParameter[] netParams = new NdNonInstantiableParameter[v.size()];
        v.copyInto(netParams);
        
        return netParams;
    }
    
    /**
     * Uses Vector.indexOf, which matches by equals; the result is -1 both when the parameter is
     * absent and when no parameter was ever added.
     */
    public int indexOfParameter(NdAbstractParameter param)
    {
        return parameters != null ? parameters.indexOf(param) : -1;
    }
    
    /**
     * Removal matches by equals and drops only the first match. A parameter that is not found,
     * including when the list was never created, raises ParameterDoesNotExist, and no modification
     * is reported in that case.
     */
    public void removeParameter(NdAbstractParameter param)
    {
        boolean removed = false;
        
        if (parameters != null) {
            removed = parameters.removeElement(param);
        }
        
        
        if (removed) {
            notifyTemplateModified(param);
        }
        else {
            throw new NdTemplateRuntimeException(NdStrings.format2("ParameterDoesNotExist", param.getNameForErrorMessage(), TemplateLocationNames.describeTemplate(this)));
        }
    }
    
    
    
    /**
     * Content sections are keyed by name. Adding a section whose name already exists overwrites
     * that slot, so the replacement keeps the old position. That path returns before
     * notifyTemplateModified, so only a new name is reported as a change. For example, with
     * sections "display" and "body", adding a new "body" leaves the order as display, body. A
     * section with a null name throws NullPointerException at the equals call.
     */
    public void addContentSection(NdContentSection section)
    {
        if (contentSections == null) {
            contentSections = new Vector();
        }
        
        String sectionName = section.getSectionName();
        int size = contentSections.size();
        for (int i = 0; i < size; ++i) {
            NdContentSection s = (NdContentSection)contentSections.elementAt(i);
            if (sectionName.equals(s.getSectionName())) {
                contentSections.setElementAt(section, i);
                // The replacement is bound to this template before the early return; the section
                // it displaced is dropped from the list.
                section.setTemplate(this);
                
                return;
            }
        }
        
        contentSections.addElement(section);
        section.setTemplate(this);
        
        notifyTemplateModified(section);
    }
    
    /**
     * When the vector exists, a modification is reported even if the section was not present and
     * nothing was removed. When no section was ever added, nothing happens.
     */
    public void removeContentSection(NdContentSection section)
    {
        if (contentSections != null) {
            contentSections.removeElement(section);
            notifyTemplateModified(section);
        }
    }
    
    /**
     * Snapshot copy in insertion order; it is empty rather than null when no section exists.
     */
    public NdContentSection[] getContentSections()
    {
        NdContentSection[] array;
        if (contentSections != null) {
            array = new NdContentSection[contentSections.size()];
            contentSections.copyInto(array);
        }
        else {
            array = new NdContentSection[0];
        }
        return array;
    }
    
    /**
     * A child loses its repository reference and storage state, then gets a storage name that is
     * unique among this template's children. For example, a child already named "row" inserted
     * where "row" is taken gets whatever proposeStorageName returns instead. The vector holds the
     * order and the map holds the name index, and both are written together.
     */
    public void insertTemplateAt(NdTemplate template, int insertLoc)
    {
        template.clearRepositoryItemReference();
        template.resetStorageState();
        
        if (templatesByStorageName == null) {
            // The vector is created in the same branch, so a non-null map always comes with a
            // non-null vector.
            templatesByStorageName = new NdHashMap(11, 1.0f);
            templates = new Vector();
        }
        
        String storageName = template.getStorageName();
        // Also covers a child that carries no storage name yet; in both cases the proposed name
        // replaces it on the template itself.
        if (storageName == null || templatesByStorageName.get(storageName) != null) {
            storageName = template.proposeStorageName( this );
            template.setStorageName(storageName);
        }
        
        template.setContainingTemplate(this);
        templates.insertElementAt(template, insertLoc);
        templatesByStorageName.put(storageName, template);
        
        notifyTemplateModified(template);
    }
    
    /**
     * Appends at the end by delegating to insertTemplateAt, which has already reported the change,
     * so listeners see two notifications for one add.
     */
    public void addTemplate(NdTemplate template)
    {
        insertTemplateAt( template, (templates == null) ? 0 : templates.size());
        notifyTemplateModified(template);
    }
    
    /**
     * A null or empty name is an error that the caller must handle; a well-formed name that
     * matches no child simply yields null.
     */
    NdTemplate lookupTemplateByName(String storageName)
    throws NdNullTemplateReferenceException
    {
        if (storageName == null || storageName.length() == 0)
        {
            throw new NdNullTemplateReferenceException(this);
        }
        
        NdTemplate template;
        if ( templatesByStorageName != null ) {
            template =   (NdTemplate)templatesByStorageName.get( storageName);
        } else {
            template = null;
        }
           
        return template;
    }
    
    /**
     * Linear scan in insertion order that returns the first child whose display value equals
     * value. With a non-empty child list, a null value throws NullPointerException.
     */
    NdTemplate findTemplateByDisplayValue( final String value ) {
        // Returns the NdTemplate or null
        NdTemplate item = null;
        if (templates == null) {
            return item;
        }
       
        int size = templates.size();
        for( int i = 0; i < size; i++ ) {
            NdTemplate testItem = (NdTemplate)templates.elementAt( i );
            if( value.equals( testItem.getDisplayValue() ) ) {
                    item = testItem;
                    break;
            } 
        }

        return item;
    }
    
    /**
     * Walks the path one component at a time, each step resolving the name among the previous
     * template's children, so a component list of "a" then "b" finds child "a" of this template
     * and then child "b" of "a". A null path throws IllegalArgumentException. A path with no
     * components, or with a null or empty component, gives null. A missing component also ends the
     * loop with null.
     */
    public NdTemplate lookupTemplateByInternalLocation(NdLocation path)
    {
        if (path == null) {
            throw new IllegalArgumentException(NdStrings.getString("TemplatePathCannotBeNull"));
        }
        else {
            NdTemplate t = this;
    
            try {
                int cnt = path.getComponentLength();
                if (cnt == 0) {
                    throw new NdNullTemplateReferenceException(this);
                }
    
                for(int i = 0; t != null && i < cnt; ++i) {
                    String component = path.getComponent(i);
                    // lookupTemplateByName is called on the template reached so far, so a subclass
                    // at that level decides how its own names resolve.
                    t = t.lookupTemplateByName(component);
                }
            }
            catch (NdNullTemplateReferenceException nullException) {
                t = null;
            }
    
            return t;
        }
    }
    
    /**
     * Searches this template's direct children first, then each enclosing template outward, so the
     * nearest scope wins. The result is null if no template up to the root has a child with that
     * display value.
     */
    public NdTemplate lookupByDisplayValue( final String value )
    {
        NdTemplate item = findTemplateByDisplayValue( value );

        if( item == null ) {
            NdStructuredTemplate parentTemplate = getContainingTemplate();
            if( parentTemplate != null ) {
                // Yes, recurse!
                item = parentTemplate.lookupByDisplayValue( value );
            }
        }

        return item;
    }
    
    /**
     * The catch only handles the case where no child was ever added, because the map is null then
     * and the call raises NullPointerException; that becomes TemplateDoesNotExist. When the map
     * exists, an absent template falls through, both removals do nothing, and a modification is
     * still reported.
     */
    public void removeTemplate(NdTemplate template)
    {
        String storageName = template.getStorageName();
        try
        {
            templatesByStorageName.remove(storageName);
        }
        catch (java.lang.NullPointerException ex)
        {
            throw new NdTemplateRuntimeException(NdStrings.format2("TemplateDoesNotExist", TemplateLocationNames.describeTemplate(template), TemplateLocationNames.describeTemplate(this)));
        }
                
        templates.removeElement(template);
        notifyTemplateModified(template);
    }
    
    /**
     * When business template info is set and no explicit display name exists, a label is rendered
     * from the non-empty "display" content section. An empty rendering, or any other case, falls
     * back to the superclass label. A template error during rendering is rethrown unchecked.
     */
    public String getDisplayLabel()
    {
        // Generate the display string on-the-fly and emit <Param Display Names> if applicable.
        // access the content section.
        if( businessTemplateInfo != null
         && getDisplayName() == null ) {
            NdContentSection contentSection = this.lookupContentSection( "display" );
            if( contentSection != null
             && contentSection.getElementCount() != 0 ) {
                try {
                    XmlTemplateWriter templateWriter = new XmlTemplateWriter() {
                        // Only placeholder blocks produce output here. A placeholder whose ref
                        // names a parameter with a display name "Owner" emits "<Owner>"; otherwise
                        // the raw ref is wrapped, for example "<owner>". Other named blocks emit
                        // nothing from this override.
                        public void visit( NdNamedContent block ) {
                            if( block.getName().equals( "placeholder" ) ) {
                                String ref = block.getAttributeValue( "ref" );
                                // The String overload of lookupParameter is used, so the ref
                                // attribute is matched against each parameter's reference.
                                NdAbstractParameter param = NdStructuredTemplate.this.lookupParameter( ref );
                                if( param != null
                                 && param.getDisplayName() != null ) {
                                    // Use the display name for the parameter
                                    String displayName = param.getDisplayName();
                                    emit("<" + displayName + ">");
                                } else {
                                    // Fall back to the parameter reference
                                    emit("<" + ref + ">");
                                }
                            }
                        }
                        
                        // Every literal text run passes through reduceDisplayValue before it
                        // reaches the writer, so the label carries the reduced form of the section
                        // text.
                        protected void emitText( final String text ) {
                            super.emitText( NdStructuredTemplate.reduceDisplayValue( text ) );
                        }
                    };
                    String displayValue = templateWriter.generate(contentSection, null);
                    if( displayValue.length() > 0 ) {
                        return displayValue;
                    }
                } catch( NdTemplateException x ) {
                    throw new NdTemplateRuntimeException( x );
                }
            }
        }
        return super.getDisplayLabel();
    }
    
    /**
     * Static so the anonymous writer above can reach it without an instance; it forwards to
     * DisplayTextUtils.reduce.
     */
    public static String reduceDisplayValue( final String text ) {
        return DisplayTextUtils.reduce( text );
    }
    
   
    /**
     * Snapshot of the children in insertion order, never null.
     */
    public NdTemplate[] getTemplates()
    {
        NdTemplate[] array;
        if (templates != null) {
            array = new NdTemplate[templates.size()];
            templates.copyInto(array);
        }
        else {
            array = new NdTemplate[0];
        }
        return array;
    }
    
    /**
     * First section whose name equals sectionName. A null sectionName returns null, because
     * String.equals(null) is false.
     */
    public NdContentSection lookupContentSection(String sectionName)
    {
        if (contentSections != null) {
            int size = contentSections.size();
            for (int i = 0; i < size; ++i) {
                NdContentSection section = (NdContentSection)contentSections.elementAt(i);
                if (section.getSectionName().equals(sectionName)) {
                    return section;
                }
            }
        }
        
        return null;
    }
    
    /**
     * First parameter whose reference equals the argument, checked in list order. A null argument
     * with a non-empty list throws NullPointerException.
     */
    public NdAbstractParameter lookupParameter(NdParameterReference parameterReference)
    {
        if (parameters != null) {
            int size = parameters.size();
            for (int i = 0; i < size; ++i) {
                NdAbstractParameter p = (NdAbstractParameter)parameters.elementAt(i);
                if (parameterReference.equals(p.getReference())) {
                    return p;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Here the comparison runs the other way round: each parameter's reference equals method is
     * given the raw string id.
     */
    public NdAbstractParameter lookupParameter(String id)
    {
        if (parameters != null) {
            int size = parameters.size();
            for (int i = 0; i < size; ++i) {
                NdAbstractParameter p = (NdAbstractParameter)parameters.elementAt(i);
                if (p.getReference().equals(id)) {
                    return p;
                }
            }
        }
        
        return null;
    }
    
    /**
     * A provider argument that names a target is rejected on a structured template. Otherwise the
     * argument's name is looked up as a parameter id, which may yield null.
     */
    NdAbstractParameter lookupTargetParameter(NdProviderArg arg)
    throws NdTemplateException
    {
        if (arg.getTarget() != null) {
            throw new NdTemplateException(NdStrings.format2("IllegalTargetOnTemplate", arg.getName(), TemplateLocationNames.describeTemplate(this)));
        }
        
        return this.lookupParameter(arg.getName());
    }
    
    /**
     * Null both when nothing matches and when the match is not instantiable, so callers cannot
     * tell the two cases apart.
     */
    public NdTemplateParameter lookupInstantiableParameter(NdParameterReference parameterReference)
    {
        NdTemplateParameter instantiableParam = null;
        
        NdAbstractParameter p = this.lookupParameter(parameterReference);
        if (p != null && p.isInstantiable()) {
            instantiableParam = (NdTemplateParameter)p;
        }
        
        return instantiableParam;
    }
    
    /**
     * String-id variant with the same null rule as the reference variant above.
     */
    public NdTemplateParameter lookupInstantiableParameter(String id)
    {
        NdTemplateParameter instantiableParam = null;
        
        NdAbstractParameter p = this.lookupParameter(id);
        if (p != null && p.isInstantiable()) {
            instantiableParam = (NdTemplateParameter)p;
        }
        
        return instantiableParam;
    }
    
    /**
     * Returns the match only when it is not instantiable; the cast relies on such parameters being
     * NdNonInstantiableParameter.
     */
    public NdNonInstantiableParameter lookupNonInstantiableParameter(NdParameterReference parameterReference)
    {
        NdNonInstantiableParameter nonInstantiableParam = null;
        
        NdAbstractParameter p = this.lookupParameter(parameterReference);
        if (p != null && !p.isInstantiable()) {
            nonInstantiableParam = (NdNonInstantiableParameter)p;
        }
        
        return nonInstantiableParam;
    }
    
    /**
     * String-id variant of the non-instantiable lookup, with the same null rule.
     */
    public NdNonInstantiableParameter lookupNonInstantiableParameter(String id)
    {
        NdNonInstantiableParameter nonInstantiableParam = null;
        
        NdAbstractParameter p = this.lookupParameter(id);
        if (p != null && !p.isInstantiable()) {
            nonInstantiableParam = (NdNonInstantiableParameter)p;
        }
        
        return nonInstantiableParam;
    }
    
    /**
     * Parses the path with the manager's reference factory and returns one entry per parsed
     * element. For each element it records the element's lookup against the current template, then
     * steps into the template that element resolves to, so later elements are read relative to
     * earlier ones. When absolute is false, the walk starts at the outermost containing template;
     * when it is true, it starts at this one.
     */
    public NdAbstractParameter[] getParameterReferenceComponents(String path, boolean absolute)
    throws NdTemplateException
    {
        Vector components = new Vector();
        
        NdTemplate currentTemplate = this;
        if (!absolute) {
            NdStructuredTemplate t;
            while ((t = currentTemplate.getContainingTemplate()) != null) {
                currentTemplate = (NdTemplate)t;
            }
        }
        
        TemplatePath[] parsed = TemplatePath.parse(path, null, this.getManager().getReferenceFactory());
        for (int i = 0; i < parsed.length; ++i) {
            // The lookup is recorded before resolveTemplate runs, so an element that then fails to
            // resolve still raises an exception rather than leaving a short result.
            components.addElement(parsed[i].lookup(currentTemplate));
            
            try {
                currentTemplate = parsed[i].resolveTemplate(currentTemplate);
            }
            catch (NdInvalidPathElementException invalidPathException) {
                // An invalid path element becomes a checked template error whose message comes
                // from TemplatePath.formatError for the whole path.
                throw new NdTemplateException(TemplatePath.formatError(path, invalidPathException));
            }
        }
        
        NdAbstractParameter[] array = new NdAbstractParameter[components.size()];
        components.copyInto(array);
        
        return array;
    }
    
    /**
     * Same walk as getParameterReferenceComponents, with each component reported by its IDE name
     * in path order.
     */
    public String[] getParameterReferenceComponentNames(String path, boolean absolute)
    throws NdTemplateException
    {
        NdAbstractParameter[] parameters = getParameterReferenceComponents(path, absolute);
        
        String[] componentNames = new String[parameters.length];
        for (int i = 0; i < parameters.length; ++i) {
            componentNames[i] = parameters[i].getIdeName();
        }
        
        return componentNames;
    }
    
    /*
     * Returns copies of the elements of the named content section,
     * annotated copies if preserveAnnotation is set, plain clones
     * otherwise.  An unknown section yields an empty array.
     */
    NdContentElement[] instantiateSection( String sectionMarker,
                                            NdInstantiationElement context,
                                            NdPlaceholder resolvedParameter,
                                            boolean preserveAnnotation ) {
        NdContentSection section = lookupContentSection( sectionMarker );
        if (section != null) {
            NdContentElement[] elements = section.getElements();
            NdContentElement[] results = new NdContentElement[elements.length];
            // Each element is replaced by a new object in section order, through
            // createAnnotatedCopy or clone, so callers can attach the results elsewhere without
            // moving the section's own elements.
            for( int i = 0; i < elements.length; i++ ) {                
                results[ i ] = ( preserveAnnotation ? elements[ i ].createAnnotatedCopy() :
                                                      (NdContentElement) elements[ i ].clone() );
            }
            return results;
        }
        else {
        	return new NdContentElement[0];
        }
    }
    
    /**
     * Always false. The instantiate methods test this flag on a parameter's template when choosing
     * between a valued and a structured instance, so a child of this type becomes an
     * NdStructuredInstance.
     */
    public boolean isValued()
    {
        return false;
    }
    
    /**
     * This helper and the ones below only build a localized message and throw. Callers rely on
     * that: code after a call runs only when the check passed, even though the compiler sees an
     * ordinary void method.
     */
    private static void throwParamDoesNotExist(TemplatePath path, NdInstantiationElement context)
    throws NdTemplateException
    {
        throw new NdTemplateException(NdStrings.format3("CannotCreatePathParamDoesNotExist", path, context.getDisplayPath(), path.getParameterReference()));
    }
    
    private static void throwParamNotInstantiable(TemplatePath path, NdInstantiationElement context)
    throws NdTemplateException
    {
        throw new NdTemplateException(NdStrings.format3("CannotCreatePathParamNotInstantiable", path, context.getDisplayPath(), path.getParameterReference()));
    }
    
    private static void throwParamNotList(TemplatePath path, NdInstantiationElement context)
    throws NdTemplateException
    {
        throw new NdTemplateException(NdStrings.format3("CannotCreatePathParamNotList", path, context.getDisplayPath(), path.getParameterReference()));
    }
    
    private static void throwTemplateNotValued(TemplatePath path, NdInstantiationElement context, NdAbstractParameter param)
    throws NdTemplateException
    {
        throw new NdTemplateException(NdStrings.format3("CannotCreatePathTemplateIsNotValued", path, context.getDisplayPath(), TemplateLocationNames.describeParameter(param)));
    }
    
    private static void throwTemplateRefNotSupported(TemplatePath path, NdInstantiationElement context, NdAbstractParameter param)
    throws NdTemplateException
    {
        throw new NdTemplateException(NdStrings.format3("CannotCreatePathTemplateRefNotSupported", path, context.getDisplayPath(), TemplateLocationNames.describeParameter(param)));
    }
    
    private static void throwNoTemplateNamesProvided(TemplatePath path, NdInstantiationElement context, NdAbstractParameter param)
    throws NdTemplateException
    {
        throw new NdTemplateException(NdStrings.format3("CannotCreatePathNoTemplateNamesProvided", path, context.getDisplayPath(), TemplateLocationNames.describeParameter(param)));
    }
    
    private static void throwNoTemplateNames(TemplatePath path, NdInstantiationElement context, NdTemplateParameter param)
    throws NdTemplateException
    {
        throw new NdTemplateException(NdStrings.format3("CannotCreatePathNoTemplateNames", path, context.getDisplayPath(), TemplateLocationNames.describeParameter(param)));
    }
    
    private static void throwCannotCreateCompoundName(TemplatePath path, NdInstantiationElement context)
    throws NdTemplateException
    {
        throw new NdTemplateException(NdStrings.format2("CannotCreatePathCannotCreateCompoundName", path, context.getDisplayPath()));
    }
    
    private static void throwTemplateDoesNotSupportTemplate(ListItemPath path, NdInstantiationElement context, NdTemplateParameter param)
    throws NdTemplateException
    {
        throw new NdTemplateException(NdStrings.format4("CannotCreatePathTemplateDoesNotSupportTemplate", path, context.getDisplayPath(), TemplateLocationNames.describeParameter(param), path.getReference()));
    }
    
    private static void throwDynamicTemplateDoesNotSupportTemplate(IndexedPathElement indexedPath, NdInstantiationElement context, NdTemplateParameter param)
    throws NdTemplateException
    {
        throw new NdTemplateException(NdStrings.format4("CannotCreatePathTemplateDoesNotSupportTemplate", indexedPath, context.getDisplayPath(), TemplateLocationNames.describeParameter(param), indexedPath.getReference()));
    }
    
    /**
     * Chooses the new element from two facts. A list parameter gives a plain list, or a selectable
     * list when the parameter is a selection. A single parameter gives a valued instance when its
     * template is valued, and a structured one otherwise. The element is bound to the parameter,
     * appended to current, and returned so the caller can continue down the path.
     */
    NdInstantiationElement instantiatePath(TemplatePath path, NdInstantiationElement current)
    throws NdTemplateException
    {
        NdAbstractParameter param = lookupParameter(path.getParameterReference());
        
        // When this throws, nothing has been created or attached; past it, param is known to be
        // non-null and instantiable.
        checkInstantiableParameter(param, path, current);
        
        NdInstantiationElement newElement;
        
        if (param.isList()) {
            if (!param.isSelection()) {
                newElement = new NdInstantiationList(path.getParameterReference());
            }
            else {
                newElement = new NdSelectableInstantiationList(path.getParameterReference());
            }
        }
        else {
            NdTemplate paramTemplate = param.getTemplate();
            if (paramTemplate.isValued()) {
                newElement = new NdValuedInstance(path.getParameterReference());
            }
            else {
                newElement = new NdStructuredInstance(path.getParameterReference());
            }
        }
        
        newElement.setTemplateElement(param);
        current.addElement(newElement);
        
        return newElement;
    }
    
    /**
     * Guards shared by the instantiate methods: a missing parameter and a non-instantiable one are
     * reported with different messages.
     */
    private void checkInstantiableParameter(NdAbstractParameter param, TemplatePath path, NdInstantiationElement current)
    throws NdTemplateException
    {
        if (param == null) {
            throwParamDoesNotExist(path, current);
        }
        else if (!param.isInstantiable()) {
            throwParamNotInstantiable(path, current);
        }
    }
    
    /**
     * Makes one list item chosen by template name. The parameter must be a list whose valued
     * template lists allowed template names, the list must be non-empty, and the path index must
     * not be above 0. The first allowed name that current matches against the path's reference
     * decides the item, built as a valued or structured instance of the referenced template. The
     * parent, always a selectable list, is attached to current only when a match is found.
     */
    NdInstantiationElement instantiateListItem(ListItemPath path, NdInstantiationElement current)
    throws NdTemplateException
    {
        NdInstantiationElement instantiationChild = null;
        
        NdAbstractParameter param = lookupParameter(path.getParameterReference());
        
        checkInstantiableParameter(param, path, current);
        
        boolean isList = param.isList();
        if (!isList) {
            throwParamNotList(path, current);
        }
        
        NdTemplateParameter paramInfo = (NdTemplateParameter)param;
        NdTemplate template = paramInfo.getTemplate();
        
        if (!template.isValued()) {
            throwTemplateNotValued(path, current, paramInfo);
        }
        
        NdValuedTemplate valuedTemplate = (NdValuedTemplate)template;
        
        if (!valuedTemplate.referencesTemplateParameter(paramInfo)) {
            throwNoTemplateNamesProvided(path, current, paramInfo);
        }
        
        NdInstantiationList instantiationParent = new NdSelectableInstantiationList(path.getParameterReference());
        instantiationParent.setTemplateElement(paramInfo);
        
        // The allowed names depend on current and its template owner element, so the same path can
        // succeed under one parent and fail under another.
        String[] availableNames = valuedTemplate.getAllowedValuesForParameter(paramInfo, current, current.findTemplateOwnerElement());
        if (availableNames.length == 0) {
            throwNoTemplateNames(path, current, paramInfo);
        }
        
        // Only index 0 or below passes this check, so each call creates just one item under a new
        // parent.
        if (path.getIndex() > 0) {
            throwCannotCreateCompoundName(path, current);
        }
        
        try {
            NdRepositoryItemReference reference = path.getReference();
            
            for(int i = 0; i < availableNames.length; ++i) {
                if (current.isSameTemplateNamed(availableNames[i], reference)) {
                    NdTemplate listItemTemplate = reference.lookupTemplate(valuedTemplate);
                    if (listItemTemplate.isValued()) {
                        instantiationChild = new NdValuedInstance(reference);
                    }
                    else {
                        instantiationChild = new NdStructuredInstance(reference);
                    }
                    
                    instantiationChild.setTemplateElement(listItemTemplate);
                    
                    // The parent is attached only at this point, so a call that ends in
                    // TemplateDoesNotSupportTemplate leaves current unchanged.
                    current.addElement(instantiationParent);
                    instantiationParent.addElement(instantiationChild);
                    
                    break;
                }
            }
        }
        catch (NdInvalidTemplateException referenceResolutionException) {
            throw new NdTemplateException(referenceResolutionException);
        }
        
        if (instantiationChild == null) {
            throwTemplateDoesNotSupportTemplate(path, current, paramInfo);
        }
        
        return instantiationChild;
    }
    
    /**
     * There are three cases. A negative index yields an UnsupportedInstantiation in slot 0. A
     * reference is matched against the allowed names as in instantiateListItem. With no
     * reference, an instance of the parameter's own template is made. The parent is a selectable
     * list only when the parameter is a selection. It is attached to current only after the child
     * is built, so a thrown check adds nothing.
     */
    NdInstantiationElement instantiateList(IndexedPathElement path, NdInstantiationElement current)
    throws NdTemplateException
    {
        NdInstantiationElement instantiationChild = null;
        
        NdAbstractParameter param = lookupParameter(path.getParameterReference());
        
        checkInstantiableParameter(param, path, current);
        
        boolean isList = param.isList();
        if (!isList) {
            throwParamNotList(path, current);
        }
        
        NdTemplateParameter paramInfo = (NdTemplateParameter)param;
        NdTemplate template = paramInfo.getTemplate();
        
        NdInstantiationList instantiationParent;
        if (!paramInfo.isSelection()) {
            instantiationParent = new NdInstantiationList(path.getParameterReference());
        }
        else {
            instantiationParent = new NdSelectableInstantiationList(path.getParameterReference());
        }
        instantiationParent.setTemplateElement(paramInfo);
        
        NdRepositoryItemReference reference = path.getReference();
        // A negative index marks an instantiation that cannot be built. The placeholder child is
        // still bound to the parameter's template and stored in slot 0.
        if (path.getIndex() < 0) {
            instantiationChild = new UnsupportedInstantiation();
            instantiationChild.setTemplateElement(template);
        }
        else if (reference != null) {
            // Only a reference-carrying path needs a valued template that supplies names; the
            // plain case further down accepts any template.
            if (!template.isValued()) {
                throwTemplateNotValued(path, current, paramInfo);
            }
            
            NdValuedTemplate valuedTemplate = (NdValuedTemplate)template;
            
            if (!valuedTemplate.referencesTemplateParameter(paramInfo)) {
                throwNoTemplateNamesProvided(path, current, paramInfo);
            }
            
            String[] availableNames = valuedTemplate.getAllowedValuesForParameter(paramInfo, current, current.findTemplateOwnerElement());
            if (availableNames.length == 0) {
                throwNoTemplateNames(path, current, paramInfo);
            }
            
            try {
                for(int i = 0; i < availableNames.length; ++i) {
                    if (current.isSameTemplateNamed(availableNames[i], reference)) {
                        NdTemplate listItemTemplate = reference.lookupTemplate(valuedTemplate);
                        if (listItemTemplate.isValued()) {
                            instantiationChild = new NdValuedInstance(reference);
                        }
                        else {
                            instantiationChild = new NdStructuredInstance(reference);
                        }
                        
                        instantiationChild.setTemplateElement(listItemTemplate);
                        
                        break;
                    }
                }
            }
            catch (NdInvalidTemplateException referenceResolutionException) {
                throw new NdTemplateException(referenceResolutionException);
            }
            
            if (instantiationChild == null) {
                throwDynamicTemplateDoesNotSupportTemplate(path, current, paramInfo);
            }
        }
        else {
            // With no reference, the child is an instance of the parameter's own template
            // reference, valued or structured by the same rule used in instantiatePath.
            NdRepositoryItemReference paramTemplateRef = paramInfo.getTemplateReference();
            if (template.isValued()) {
                instantiationChild = new NdValuedInstance(paramTemplateRef);
            }
            else {
                instantiationChild = new NdStructuredInstance(paramTemplateRef);
            }
            instantiationChild.setTemplateElement(template);
        }
        
        current.addElement(instantiationParent);
        
        int index = path.getIndex();
        if (index < 0) {
            // setElementAt on the list receives the path index directly. For example, index 2 puts
            // the child in slot 2, while any negative index is mapped to slot 0.
            instantiationParent.setElementAt(instantiationChild, 0);
        }
        else {
            instantiationParent.setElementAt(instantiationChild, index);
        }
        
        return instantiationChild;
    }
    
    /**
     * Creates a list entry keyed by the path's id instead of by position or template name. A
     * parameter whose valued template draws template names from it is rejected, because this path
     * carries no name to choose one. The child is an instance of the parameter's own template, and
     * the new non-selectable parent list is appended to current.
     */
    NdInstantiationElement instantiateLink(IdPathElement path, NdInstantiationElement current)
    throws NdTemplateException
    {
        NdInstantiationElement instantiationChild = null;
        
        NdAbstractParameter param = lookupParameter(path.getParameterReference());
        
        checkInstantiableParameter(param, path, current);
        
        boolean isList = param.isList();
        if (!isList) {
            throwParamNotList(path, current);
        }
        
        NdTemplate template = param.getTemplate();
        if (template.isValued() && template.referencesTemplateParameter(param)) {
            throwTemplateRefNotSupported(path, current, param);
        }
        
        NdRepositoryItemReference paramTemplateRef = param.getTemplateReference();
        if (template.isValued()) {
            instantiationChild = new NdValuedInstance(paramTemplateRef);
        }
        else {
            instantiationChild = new NdStructuredInstance(paramTemplateRef);
        }
        
        instantiationChild.setTemplateElement(template);

        NdInstantiationList instantiationParent = new NdInstantiationList(path.getParameterReference());
        // The child is stored under path.getId() before the parent gets its template element and
        // is attached to current.
        instantiationParent.addElementWithId(instantiationChild, path.getId());
        instantiationParent.setTemplateElement(param);
        
        current.addElement(instantiationParent);
        
        
        return instantiationChild;
    }
    
    /**
     * A structured template has no value, so each value-producing method here, including the ones
     * below, throws TemplateNotValued naming this template.
     */
    String generateDefaultValue(NdProviderStaticArg[] outArgs, DefaultValueResolver defaultValueResolver, NdInstantiationElement context)
    throws NdTemplateException
    {
        throw new NdTemplateException(NdStrings.format1("TemplateNotValued", TemplateLocationNames.describeTemplate(this)));
    }

    public NdProviderStaticArg[] generateArgs( NdInstantiationElement context )
        throws NdTemplateException {
        throw new NdTemplateException(NdStrings.format1("TemplateNotValued", TemplateLocationNames.describeTemplate(this)));
    }
    
    String[] generateUniqueValues(NdProviderStaticArg[] outArgs, int semantic, DefaultValueResolver defaultValueResolver, NdInstantiationList context)
    throws NdTemplateException
    {
        throw new NdTemplateException(NdStrings.format1("TemplateNotValued", TemplateLocationNames.describeTemplate(this)));
    }
    
    /**
     * Localized description built from the name used in error messages.
     */
    public String getDescription()
    {
        return NdStrings.format1("StructuredTemplateDesc", this.getNameForErrorMessage());
    }
    
    int getValueType()
    throws NdTemplateException
    {
        throw new NdTemplateException(NdStrings.format1("TemplateNotValued", TemplateLocationNames.describeTemplate(this)));
    }
    
    int getValueTypeFor(NdInstantiationElement child)
    throws NdTemplateException
    {
        throw new NdTemplateException(NdStrings.format1("TemplateNotValued", TemplateLocationNames.describeTemplate(this)));
    }
    
    int getValueTypeForParameter(NdAbstractParameter param)
    throws NdTemplateException
    {
        throw new NdTemplateException(NdStrings.format1("TemplateNotValued", TemplateLocationNames.describeTemplate(this)));
    }
    
    /**
     * These three answers are always false, consistent with isValued: a structured template
     * neither holds a value nor draws template names from a parameter.
     */
    public boolean valueIsTemplateReference()
    {
        return false;
    }
    
    boolean referencesTemplateFor(NdInstantiationElement element)
    {
        return false;
    }
    
    boolean referencesTemplateParameter(NdAbstractParameter param)
    {
        return false;
    }
    
    /**
     * Starts from the superclass clone and then rebuilds each collection so the copy owns its own
     * parts. Parameters are cloned with clone(true) and added through addParameter, which binds
     * them to the copy and checks duplicates again. Sections go through addContentSection.
     * Children go through addTemplate, which clears each clone's repository reference and storage
     * state and may give it a new storage name. Every one of these adds reports a modification on
     * the copy.
     */
    public Object clone()
    {
        NdStructuredTemplate copy = (NdStructuredTemplate)super.clone();
        
        if (parameters != null) {
            // The list is read from the copy, which at this point still holds whatever the
            // superclass clone left in the field, before a new Vector replaces it.
            Vector temp = copy.parameters;
            int elements = temp.size();
            copy.parameters = new Vector(elements);
            
            for (int i = 0; i < elements; ++i) {
                copy.addParameter((NdAbstractParameter)((NdAbstractParameter)temp.elementAt(i)).clone(true));
            }
        }
        
        if (contentSections != null) {
            int size = copy.contentSections.size();
            copy.contentSections = new Vector(size);
            
            for (int i = 0; i < size; ++i) {
                copy.addContentSection((NdContentSection)((NdContentSection)contentSections.elementAt(i)).clone());
            }
        }
        
        // Both child collections are nulled so addTemplate creates fresh ones for the copy;
        // without this, the copy would insert into the original's vector and map.
        copy.templatesByStorageName = null;
        copy.templates = null;
        if (templates != null) {
            int size = templates.size();
            for (int i = 0; i < size; ++i) {
                copy.addTemplate((NdTemplate)((NdTemplate)templates.elementAt(i)).clone());
            }
        }
        
        // The info is cloned again so the copy and the original never share one object.
        if (this.businessTemplateInfo != null ) {
            copy.businessTemplateInfo = (NdBusinessTemplateInfo)(this.businessTemplateInfo.clone());
        }

        return copy;
    }
    
    /**
     * Null when no mappings were installed or when the parameter has no entry.
     */
    ArgumentBinding[] getParameterDependencies(NdTemplateParameter param)
    {
        return parameterMappings != null ? (ArgumentBinding[])parameterMappings.get(param) : null;
    }
    
    /**
     * Stores the given map itself, replacing any earlier one.
     */
    void setParameterDependencies(NdHashMap givenParameterMappings)
    {
        parameterMappings = givenParameterMappings;
    }
    
    /**
     * Null when no static dependency was ever recorded for the parameter; otherwise the array last
     * stored by setStaticDependency.
     */
    NdProviderDynamicArg[] getStaticDependencies(NdAbstractParameter param)
    {
        return dynamicArgs != null ? (NdProviderDynamicArg[])dynamicArgs.get(param) : null;
    }
    
    /**
     * Appends by copying into an array one longer. For example, 2 existing args give a new array
     * of 3 with arg at index 2. Arrays already returned by getStaticDependencies keep their old length.
     * Duplicates are kept.
     */
    void setStaticDependency(NdAbstractParameter param, NdProviderDynamicArg arg)
    {
        // Created on the first call, with the same initial size and load factor as the
        // storage-name map.
        if (dynamicArgs == null) {
            dynamicArgs = new NdHashMap(11, 1.0f);
        }
        
        NdProviderDynamicArg[] args = (NdProviderDynamicArg[])dynamicArgs.get(param);
        if (args == null) {
            dynamicArgs.put(param, new NdProviderDynamicArg[]{arg});
        }
        else {
            NdProviderDynamicArg[] newArgs = new NdProviderDynamicArg[args.length + 1];
            System.arraycopy(args, 0, newArgs, 0, args.length);
            
            newArgs[args.length] = arg;
            
            dynamicArgs.put(param, newArgs);
        }
    }
    
	/**
	 * Double dispatch: the visitor's overload for this runtime type handles the template.
	 */
	@Override
	public void accept(NdTemplateVisitor visitor) throws NdTemplateException {
		visitor.visit(this);
	}
}
