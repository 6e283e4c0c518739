/*
 * Builds a subtype table for the object model of a template and answers assignability and subtype
 * questions from it. Either loadTemplate or loadInstantiation fills superTypes with each type's
 * direct supertypes, taken from the "class" entries of the "srl" content section and from
 * design-time external class providers. computeClosure then rebuilds superTypes as a set of
 * TypePair keys, so isSubtype needs only one lookup. The same class also serves as a
 * DynamicEntityProvider, deciding from the named-content ancestry of a placeholder or container
 * whether it lies inside "class" content.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.objects.base.NdDesignExternalClassProvider;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassProvider;
import com.quarilix.objects.base.PropertyTypeNames;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.ContentTypeSpecs;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdRecursiveResolveException;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdTemplateRuntimeException;
import com.quarilix.template.engine.NdTypeParsingException;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.util.DeterminatorKey;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Builds a type hierarchy from an object model and answers subtype
 * queries against it.
 */

class ObjectModelResolver implements NdInnovatorConstants, DynamicEntityProvider {

    /**
     * Both statics are shared by every resolver: getDeterminatorType returns this one key and
     * getDynamicEntityNames returns this same array, whose only name is "class".
     */
    private static final DeterminatorKey determinatorKey = new DeterminatorKey(null);
    private static String[] dynamicEntityNames = { "class" };

    /*
     * Maps each type to its direct supertypes while loading; after
     * computeClosure it holds every subtype/supertype pair as key and value.
     */
    private Hashtable superTypes = 
        new Hashtable(101, 1.0f);
    /**
     * Keys are the PropertyTypeNames type name of an external class's or interface's
     * implementation class, and values are the external name; when two entries share a key, the
     * later put wins.
     */
    private Hashtable<String, String> classNames = 
        new Hashtable<String, String>(101, 1.0f);
    /**
     * Taken from the cached section's flag by loadTemplate, and set to true by loadInstantiation.
     */
    private boolean dynamic;

    /**
     * The section comes through the shared "srl" section cache, while external classes come from
     * the root template rather than from the given template. Both register calls must run before
     * computeClosure, which reads the direct supertype table, and dynamic is assigned last, so an
     * exception thrown earlier leaves it unchanged.
     */
    void loadTemplate(NdTemplate template) throws NdTemplateException {

        SectionCache cache = SectionCache.getInstance(template.getManager(), 
            "srl");
        DynamicContentSection src = cache.resolveSection(template, this, true);

        registerSectionTypes(src);
        registerExternalClasses(template.getRootTemplate());
        computeClosure();
        dynamic = src.isDynamic();
    }

    void loadInstantiation(NdInstantiation instantiation)
        throws NdTemplateException {

        try {

            NdTemplate context = instantiation.getTemplate();
            NdContentSection src;

            try {
                // If resolution fails with a resolve exception, the section carried by that
                // exception is used, so whatever was resolved is still registered.
                src = instantiation.resolveContentSection("srl", false, true, null); 
            }
            catch (NdTemplateResolveException ex) {
                src = ex.getContentSection();
            }

            // Imported "srl" elements are appended to src in place, so the class entries of
            // imports are registered together with the local ones.
            addImportedElements(src, context, SectionCache.getInstance(
                context.getManager(), "srl")); 
            registerSectionTypes(src);
            registerExternalClasses(context);
            computeClosure();
            dynamic = true;
        }
        catch (NdRecursiveResolveException ex) { }
    }

    private void addImportedElements(NdContentSection src, 
        NdTemplate context, SectionCache cache) throws NdTemplateException {

        NdTemplate importedTemplate;
        NdRepositoryItemReference[] importedTemplateRefs = context.getImports();
        // dest starts at the current element count, so imported elements go after the existing
        // ones, in import order. References that do not resolve, or that resolve to a valued
        // template, are skipped.
        int dest = src.getElementCount();

        for (int i = 0; i < importedTemplateRefs.length; i++) {
            
            importedTemplate = context.tryLookup(importedTemplateRefs[i]);
            
            if (importedTemplate != null && !(importedTemplate instanceof NdValuedTemplate)) {
                
                DynamicContentSection importedSrc = cache.getSection(
                    importedTemplate, this);
                NdContentElement[] importedElements = importedSrc.getElements();
                
                for (int j = 0; j < importedElements.length; j++) {
                    src.insertElementAt(importedElements[j], dest++); 
                }
            }
        }
    }

    /**
     * For each "class" section, the first "name" section supplies the type name; the class is
     * skipped when that text cannot be extracted or is empty. The supertype spec comes from the
     * first "type" section, or failing that "array", or failing that "association".
     */
    void registerSectionTypes(NdContentSection src) throws NdTemplateException {

        NamedContentExtractor nce1 = new NamedContentExtractor(false);
        NamedContentExtractor nce2 = new NamedContentExtractor(true);
        NdNamedContent[] classSections = 
            nce1.findNamedContents(src, "class");
        NdNamedContent[] namedSection, typedSection;
        SrlType superType;
        SrlType[] superTypes2;
        String typeName, typeSpec, superTypeSpec;
            
        for (int i = 0; i < classSections.length; i++) {
            
            namedSection = nce2.findNamedContents(
                classSections[i], "name");

            if (namedSection.length != 0) {

                try {
                    typeName = nce2.extractText(namedSection[0]);
                }
                catch (NdTemplateRuntimeException ex) {
                    continue;
                }

                if (typeName.length() != 0) {
                
                    typedSection = nce2.findNamedContents(
                        classSections[i], "type");
                    superTypeSpec = null;

                    if (typedSection.length != 0) {
                        try {
                            // A parsing exception that carries a source throwable skips just this
                            // class, while one without a source throwable propagates and ends the
                            // registration.
                            superTypeSpec = ContentTypeSpecs.formatSpecOptions(
                                typedSection[0], true, true); 
                        }
                        catch (NdTypeParsingException ex) {
                            if (ex.getSourceThrowable() != null) {
                                continue;
                            }
                            throw ex;
                        }
                    }
                    
                    // This lookup runs only when no "type" section exists, so a "type" section
                    // always takes precedence over "array" and "association".
                    if (typedSection.length == 0) {
                        typedSection = nce2.findNamedContents(
                            classSections[i], "array");
                        if (typedSection.length != 0) {
                            try {
                                superTypeSpec = ContentTypeSpecs.formatSpecOptions(
                                    typedSection[0], true, true); 
                            }
                            catch (NdTypeParsingException ex) {
                                if (ex.getSourceThrowable() != null) {
                                    continue;
                                }
                                throw ex;
                            }
                        }
                    }

                    if (typedSection.length == 0) {
                        typedSection = nce2.findNamedContents(
                            classSections[i], "association");
                        if (typedSection.length != 0) {
                            try {
                                superTypeSpec = ContentTypeSpecs.formatSpecOptions(
                                    typedSection[0], true, true); 
                            }
                            catch (NdTypeParsingException ex) {
                                if (ex.getSourceThrowable() != null) {
                                    continue;
                                }
                                throw ex;
                            }
                        }
                    }

                    // A class without a spec gets no entry and is then a subtype only of itself,
                    // through the equality fallback in isSubtype. Each class records exactly one
                    // direct supertype, and a later class with the same name replaces the earlier
                    // entry.
                    if (superTypeSpec != null) {
                        superType = SrlType.parse(superTypeSpec);
                        superTypes2 = new SrlType[] {superType};
                        this.superTypes.put(SrlType.parse(typeName), superTypes2);  
                    }
                }
            }
        }
    }

    /**
     * Only providers that are NdDesignExternalClassProvider instances contribute; any other
     * provider returned for a section name is ignored.
     */
    void registerExternalClasses(NdTemplate template) throws NdTemplateException {
        
        ExternalClassResolver externalClassResolver = 
            ExternalClassResolver.getInstance(template.getManager());
        
        String[] classProviderSectionNames = 
            NdContentSection.getClassProviderSectionNames();
        String superTypeName;

        for (int i = 0; i < classProviderSectionNames.length; i++) {

            Enumeration classes;
            NdExternalClassProvider externalClassProvider = 
                externalClassResolver.findProvider(template,
                classProviderSectionNames[i], true);
            NdExternalClass ndClass;
            String typeName;
            NdExternalClass superClass;
            NdExternalClass[] declaredInterfaces;
            String interfaceName;
            SrlType[] superTypes2;

            if (externalClassProvider instanceof NdDesignExternalClassProvider) {

                classes = ((NdDesignExternalClassProvider) externalClassProvider)
                    .getExternalClasses();
                
                while (classes.hasMoreElements()) {

                    ndClass = (NdExternalClass) classes.nextElement();
                    typeName = ndClass.getName();
                    superTypeName = PropertyTypeNames.typeNameOf(
                        ndClass.getImplementationClass());
                    // superTypeName is reused here as the key of classNames, not as a supertype.
                    classNames.put(superTypeName, typeName);
                    superClass = ndClass.getSuperclass();
                    declaredInterfaces = ndClass.getDeclaredInterfaces();
                    // Slot 0 holds the superclass, or "object" when there is none, and the
                    // declared interfaces follow; a class with two interfaces gets an array of
                    // length 3.
                    superTypes2 = new SrlType[declaredInterfaces.length + 1];
                    superTypes2[0] = superClass != null ? 
                        SrlType.parseAny(superClass.getName()) :
                        SrlType.parse("object");

                    for (int j = 0; j < declaredInterfaces.length; j++) {
                        interfaceName = declaredInterfaces[j].getName();
                        superTypeName = PropertyTypeNames.typeNameOf(
                            declaredInterfaces[j].getImplementationClass());
                        classNames.put(superTypeName, interfaceName);
                        superTypes2[j + 1] = SrlType.parseAny(interfaceName);
                    }

                    this.superTypes.put(SrlType.parseAny(ndClass.getName()), superTypes2);
                }
            }
        }
    }

    /*
     * Replaces the direct supertype table by the transitive closure of
     * subtype/supertype pairs.
     */
    private void computeClosure() {

        // Walks from every registered type with itself as the first pair. For A→B and B→C,
        // starting at A records (A,A), then (A,B), then (A,C). C gets no (C,C) pair of its own
        // unless it is a key, which isSubtype covers by falling back on equality.
        Hashtable<TypePair, TypePair> closure = new Hashtable<TypePair, TypePair>(101, 1.0f);
        Enumeration enumeration = superTypes.keys();
        TypePair typePair;
        SrlType srlType;

        while (enumeration.hasMoreElements()) {
            srlType = (SrlType) enumeration.nextElement();
            addClosure(closure, srlType, srlType);
        }

        // Rounds the size to an odd bucket count: 7 pairs give 7 buckets, 8 pairs give 9.
        int nbuckets = (closure.size() / 2) * 2 + 1;
        superTypes = new Hashtable(nbuckets, 1.0f); 
        enumeration = closure.keys();

        while (enumeration.hasMoreElements()) {

            typePair = (TypePair) enumeration.nextElement(); 
            // Resolution can change a pair's hash, so each pair is resolved before being put into
            // the new table. The closure table, hashed with the old values, is discarded.
            typePair.resolve(this);
            superTypes.put(typePair, typePair);
        }
    }

    private void addClosure(Hashtable<TypePair, TypePair> closure, SrlType subType,
            SrlType srlType) {

        TypePair typePair = new TypePair(subType, srlType);
        // A non-null return means this pair was already reached, so the walk stops here. This
        // avoids repeated work on shared supertypes and also ends cycles such as A→B→A.
        if (closure.put(typePair, typePair) != null) {
            return;
        }
        SrlType[] srlSuperTypes = (SrlType[]) superTypes.get(srlType);

        if (srlSuperTypes != null) {

            for (int i = 0; i < srlSuperTypes.length; i++) {
                addClosure(closure, subType, srlSuperTypes[i]);
            }
        }
    }

    boolean isDynamic() {
        return dynamic;
    }

    /**
     * A pending descriptor is resolved against this resolver first, so that getType yields a type
     * that can be compared with the closure table.
     */
    boolean isPropertyAssignable(NdPropertyDescriptor pd, SrlType type) {

        if (pd.isPending()) {
            pd.resolveWith(this);
        }

        return isSubtype(pd.getType(), type);
    }

    /**
     * Relies on computeClosure having run: before that, superTypes is keyed by SrlType, so a pair
     * lookup finds nothing and only equality can succeed.
     */
    boolean isSubtype(SrlType subType, SrlType superType) {
        
        TypePair typePair = new TypePair(subType, superType);
        boolean subtype = superTypes.get(typePair) != null;

        if (!subtype) {
            subtype = subType.equals(superType);
        }

        return subtype;
    }

    String getClassName(String typeName) {
        return classNames.get(typeName);
    }

    /**
     * Walks up from the placeholder itself. The first named content met must be "name", "type",
     * "array" or "association", and the next one must be "class". A placeholder in "name" inside
     * "class" gives true; in "name" inside any other section, or with a different first named
     * section, it gives false.
     */
    public boolean isObjectModelDynamic(NdPlaceholder placeholder) {

        boolean foundSection = false;
        NdContentElement element = placeholder;
        String sectionName;
        boolean dynamic = false;
        
        while (element != null) {

            if (element.isNamedContent()) {
                sectionName = ((NdNamedContent) element).getName();
                if (foundSection) {
                    if (sectionName.equals("class")) {
                        dynamic = true;
                    }
                    break;
                }        
                else if (sectionName.equals("name") ||
                        sectionName.equals("type") ||
                        sectionName.equals("array") ||
                        sectionName.equals("association")) {
                    foundSection = true;
                }
                else {
                    break;
                }
            }
            element = element.getParent();
        }

        return dynamic;
    }

    public boolean isObjectModelDynamic(NdContentContainer container) {

        NamedContentExtractor nce = new NamedContentExtractor();

        // Any "class" section inside the container makes it dynamic without further checks.
        if (nce.findNamedContents(container, "class").length != 0) {
            return true;
        }

        // Otherwise, the container is dynamic when a "name", "type", "array" or "association"
        // section found in it has "class" as its nearest named ancestor; the checks stop at the
        // first hit.
        boolean dynamic = hasClassAncestor(nce.findNamedContents(container, "name"));

        if (!dynamic) { 
            dynamic = hasClassAncestor(nce.findNamedContents(container, "type"));
        }

        if (!dynamic) { 
            dynamic = hasClassAncestor(nce.findNamedContents(container, "array"));
        }

        if (!dynamic) { 
            dynamic = hasClassAncestor(nce.findNamedContents(container, "association"));
        }
            
        return dynamic;
    }

    /**
     * Only the nearest named ancestor of each section counts: a "class" section further up, behind
     * another named section, does not.
     */
    private boolean hasClassAncestor(NdNamedContent[] sections) {

        boolean classAncestor = false;
        NdContentElement parent;

        for (int i = 0; i < sections.length; i++) {

            parent = sections[i].getParent();
                
            while (parent != null) {

                if (parent.isNamedContent()) {
                    if (((NdNamedContent) parent).getName().equals(
                            "class")) {
                        classAncestor = true;
                    }
                    break;
                }
                parent = parent.getParent();
            }
            
            if (classAncestor) {
                return true;
            }
        }
        
        return false;
    }

    public Object getDeterminatorType() {
        return determinatorKey;
    }

    public String[] getDynamicEntityNames() {
        return dynamicEntityNames;
    }

    /**
     * Ordered pair used as a hash key. equals depends on order, but the XOR hash does not, so
     * (A,B) and (B,A) share a hash without being equal. When both types are equal, the hash is
     * that type's hash rather than the XOR, which would always be zero.
     */
    private static class TypePair {

        private SrlType first;
        private SrlType second;
        private int cachedHash;

        TypePair(SrlType first, SrlType second) {

            this.first = first;
            this.second = second;
            cachedHash = this.first.equals(this.second) ? this.first.hashCode() :
                this.first.hashCode() ^ this.second.hashCode();
        }

        public int hashCode() { return cachedHash; }

        public boolean equals(Object obj) {

            try {
                TypePair typePair = (TypePair) obj;
                return first.equals(typePair.first) && second.equals(typePair.second); 
            }
            catch (ClassCastException ex) {
                return false;
            }
        }

        /**
         * Strict types have applyMatch called with the resolver, and when that happens the cached
         * hash is recomputed by the same rule as the constructor, so that hashCode stays
         * consistent with equals in the rebuilt table.
         */
        void resolve(ObjectModelResolver resolver) {

            boolean matched = false;

            if (first.isStrict()) {
                matched = true;
                first.applyMatch(resolver);
            }

            if (second.isStrict()) {
                matched = true;
                second.applyMatch(resolver);
            }
            
            if (matched) {
                cachedHash = first.equals(second) ? first.hashCode() :
                    first.hashCode() ^ second.hashCode();
            }
        }

        SrlType getFirst() { return first; }
        SrlType getSecond() { return second; }
    }
}
