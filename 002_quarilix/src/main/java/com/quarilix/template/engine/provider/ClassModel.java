/*
 * Builds a model of the classes declared in a template's "srl" section and of the classes offered
 * by design-time external class providers, and answers subtype questions over it. load and
 * loadInstantiation first fill the supertypes table with each type's direct supertypes.
 * buildTransitiveSupertypes then replaces that table with the set of all (subtype, ancestor)
 * pairs, so isSubtypeOf is a single hash lookup. The two isObjectModelDynamic methods report
 * whether a placeholder lies within, or a container holds, a class definition.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.objects.base.ImplementationClassNames;
import com.quarilix.objects.base.NdDesignExternalClassProvider;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassProvider;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdName;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdRecursiveResolveException;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.TypeSpecs;
import com.quarilix.util.DeterminatorKey;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class contains a model of the classes of a template and their
 * supertypes, used to check subtype relations between types.
 */

class ClassModel 
    implements NdInnovatorConstants, DynamicObjectModelChecker 
{

    /**
     * This is the unique determinator type value used for
     * the class model.
     */
    
    private static final DeterminatorKey determinatorKey =
        new DeterminatorKey(null);

    /**
     * Holds SrlType to direct-supertype arrays while loading; after buildTransitiveSupertypes it
     * holds SupertypePair keys mapped to themselves, one for each type and each of its ancestors,
     * the type itself included.
     */
    private Hashtable supertypes = new Hashtable(101, 1);
    /**
     * Maps an implementation class name to the external class name, filled for external classes
     * and their declared interfaces.
     */
    private Hashtable externalNames = new Hashtable(101, 1);
    /**
     * Set from the cached section's dynamic flag by load, and always set to true by
     * loadInstantiation.
     */
    private boolean dynamic;
    
    /**
     * Reading the class definitions and external classes must come before the closure step,
     * because buildTransitiveSupertypes reads the direct-supertype arrays and then discards them.
     */
    void load(NdTemplate template)
        throws NdTemplateException
    {
        DynamicSection rs = 
            SectionCache.getInstance(template.getManager()).lookupSection(
                             template, "srl", this, true);

        readClassDefinitions(rs);
        loadExternalClasses(template.getRootTemplate());
        buildTransitiveSupertypes();
        
        this.dynamic = rs.getDynamic();
    }

    /**
     * Builds the model from the section resolved for one instantiation, with the "srl" elements of
     * its imported templates appended. Because that content is per instantiation, the model is
     * marked dynamic.
     */
    void loadInstantiation(NdInstantiation instantiation)
       throws NdTemplateException
    {
        try {
            NdTemplate t = instantiation.getTemplate();
            NdContentSection s = 
                instantiation.resolveContentSection("srl", false, true);
            addImportedElements(s, t, SectionCache.getInstance(t.getManager()));

            readClassDefinitions(s);
            loadExternalClasses(t);
            buildTransitiveSupertypes();
        
            this.dynamic = true;
        }
        catch (NdRecursiveResolveException x) {
            // The model is left as it was.
        }
        catch (NdTemplateResolveException x) {
            // The model is left as it was.
        }
    }
   
    /**
     * Appends, in import order, the cached "srl" elements of each import at the end of the given
     * section. indx starts at the original element count and grows with each insert, so the
     * imported elements keep their order. Imports that can't be found, or that are valued
     * templates, are skipped.
     */
    private void addImportedElements(NdContentSection section,
                                     NdTemplate template,
                                     SectionCache rsc)
        throws NdTemplateException
    {
        NdName names[] = template.getImports();
        int indx = section.getElementCount();
        
        for (int j = 0; j < names.length; j ++) {
            NdTemplate t = template.tryLookup(names[j]);
            if (t == null || t instanceof NdValuedTemplate)
                continue;
        
            DynamicSection rs = rsc.getSection(t, "srl", this);
            NdContentElement elements[] = rs.getElements();
            
            for (int i = 0; i < elements.length; i ++)
                section.insertElementAt(elements[i], indx ++);
        }
    }
    
    /**
     * Uses the first "name" of each "class" element and skips classes whose rendered name is
     * empty. The single direct supertype comes from the first "type", or failing that the first
     * "array", or else the first "association". A class with none of these gets no entry, and a
     * repeated name overwrites the earlier entry.
     */
    void readClassDefinitions(NdContentSection section)
       throws NdTemplateException
    {
        NdNamedContentVisitor visitor = new NdNamedContentVisitor();
        NdNamedContent ncs[] = visitor.findAll(section, "class");
    
        for (int j = 0; j < ncs.length; j ++) {
            NdNamedContent ns[] = visitor.findAll(ncs[j], "name");
            if (ns.length == 0) 
                continue;
            
            String name = visitor.renderContent(ns[0]);
            if (name.length() == 0)
                continue;

            String stype = null;

            ns = visitor.findAll(ncs[j], "type");
            if (ns.length != 0) {
                stype = TypeSpecs.toTypeString(ns[0]);
            }
            
            // ns is still the empty "type" result here, so "array" is only tried when no "type"
            // was found; the same holds for "association" below.
            if (ns.length == 0) {
                ns = visitor.findAll(ncs[j], "array");
                if (ns.length != 0) {
                    stype = TypeSpecs.toTypeString(ns[0]);
                }
            }
            
            if (ns.length == 0) {
                ns = visitor.findAll(ncs[j], "association");
                if (ns.length != 0) {
                    stype = TypeSpecs.toTypeString(ns[0]);
                }
            }
            
            if (stype != null) {
                supertypes.put(SrlType.parse(name),
                               new SrlType [] { SrlType.parse(stype) });
            }
        }       
    }

    /**
     * Only providers that are design-time providers are read; any other provider for a section
     * name is skipped.
     */
    void loadExternalClasses(NdTemplate baseTemplate) 
        throws NdTemplateException
    {
        ExternalClassResolver ecr = 
            ExternalClassResolver.getInstance(baseTemplate.getManager());
        
        String sectionNames[] = NdContentSection.getClassProviderSectionNames();
        
        for (int j = 0; j < sectionNames.length; j ++) {
            NdDesignExternalClassProvider provider =  null;
        
            NdExternalClassProvider xxx = ecr.findProvider(baseTemplate, 
                                                           sectionNames[j], true);
            if (xxx instanceof NdDesignExternalClassProvider)
                provider = (NdDesignExternalClassProvider) xxx;
            else
                continue;
            
            Enumeration classes = provider.getExternalClasses();
            while (classes.hasMoreElements()) {
                NdExternalClass nec = (NdExternalClass) classes.nextElement();
                String name = nec.getName();
                String icn = ImplementationClassNames.toName(nec.getImplementationClass());

                externalNames.put(icn, name);

                NdExternalClass sup = nec.getSuperclass();
                NdExternalClass ifs[] = nec.getDeclaredInterfaces();
                // Slot 0 holds the superclass, or "object" when there is none; the declared
                // interfaces follow it, so a class with two interfaces gets an array of three.
                SrlType sups[] = new SrlType[ifs.length + 1];
                sups[0] = sup != null? 
                          SrlType.parseWithSeparators(sup.getName()) : SrlType.parse("object");

                for (int k = 0; k < ifs.length; k ++) {
                    name = ifs[k].getName();
                    icn = ImplementationClassNames.toName(ifs[k].getImplementationClass());

                    externalNames.put(icn, name);

                    sups[k + 1] = SrlType.parseWithSeparators(name);
                }
                
                supertypes.put(SrlType.parseWithSeparators(nec.getName()), sups);
            }
        }
    }

    /**
     * The pairs are built into a separate table because addAncestors still reads the
     * direct-supertype arrays in the old one.
     */
    private void buildTransitiveSupertypes()
    {
        Hashtable super1 = new Hashtable(101, 1);
        
        Enumeration enm = supertypes.keys();
        while (enm.hasMoreElements()) {
            SrlType type = (SrlType) enm.nextElement();
            addAncestors(super1, type, type);
        }
        
        // Sizes the new table to an odd capacity near the pair count, for example 10 pairs give 11
        // and 7 pairs give 7.
        int c = super1.size() / 2 * 2 + 1;
        this.supertypes = new Hashtable(c, 1);
        
        enm = super1.keys();
        while (enm.hasMoreElements()) {
            SupertypePair p = (SupertypePair) enm.nextElement();
            // Binding can change a type's hash, so it is done before the pair is stored in the
            // table that lookups use.
            p.resolveTypes(this);
            supertypes.put(p, p);
        }
    }

    /**
     * Records (subtype, type) and recurses into each direct supertype of type. The first call
     * passes the same type twice, so every key type is also its own ancestor. Types with no entry
     * end the recursion.
     */
    private void addAncestors(Hashtable super1, 
                              SrlType subtype,
                              SrlType type)
    {
        SupertypePair p = new SupertypePair(subtype, type);
        super1.put(p, p);
        
        SrlType sups[] = (SrlType[]) supertypes.get(type);
        if (sups == null)
            return;
        
        for (int j = 0; j < sups.length; j ++)
            addAncestors(super1, subtype, sups[j]);
    }
    
    boolean isDynamic()
    {
        return dynamic;
    }

    /**
     * A property with pending binding is bound to this model before its type is read.
     */
    boolean isAssignable(NdPropertyDescriptor property, SrlType type)
    {
        if (property.isBindingPending())
            property.bind(this);
        
        return isSubtypeOf(property.getType(), type);
    }
    
    boolean isSubtypeOf(SrlType subtype, SrlType supertype) 
    {
       SupertypePair key = new SupertypePair(subtype, supertype);
       
       // A missing pair falls back to equality, so a type that has no entry in the model is still
       // a subtype of itself.
       boolean rslt = supertypes.get(key) != null;
       if (! rslt) {
           rslt = subtype.equals(supertype);
       }
       
       return rslt;
    }
    
    String getExternalClassName(String icn)
    {
        return (String) externalNames.get(icn);
    }

    /**
     * Walks up from the placeholder, skipping elements that aren't named content. The first named
     * ancestor must be "name", "type", "array" or "association", and the next named one above it
     * must be "class". For example class > name > placeholder gives true, while class > name >
     * other > placeholder gives false.
     */
    public boolean isObjectModelDynamic(NdPlaceholder ph)
    {
        boolean rslt = false;
        boolean seenName = false;
        NdContentElement e = ph;
        
        while (e != null) {
            if (e.isNamedContent()) {
                String name = ((NdNamedContent) e).getName();
                if (seenName) {
                    if (name.equals("class"))
                        rslt = true;
            
                    return rslt;
                }
                else if (name.equals("name")     || 
                         name.equals("type")     ||
                         name.equals("array")    ||
                         name.equals("association"))
                     seenName = true;
                else
                     return rslt;
            }
            
            e = e.getParent();
        }
        
        return rslt;
    }

    /**
     * True when the container holds a "class" element. Otherwise it is true when a "name", "type",
     * "array" or "association" element in it has "class" as its nearest named ancestor, which may
     * lie outside the container.
     */
    public boolean isObjectModelDynamic(NdContentContainer c)
    {
        NdNamedContentVisitor v = new NdNamedContentVisitor();

        NdNamedContent ncs[] = v.findAll(c, "class");
        if (ncs.length != 0)
            return true;

        boolean rslt = hasClassAncestor(v.findAll(c, "name"));
        if (! rslt)
            rslt = hasClassAncestor(v.findAll(c, "type"));
        if (! rslt)
            rslt = hasClassAncestor(v.findAll(c, "array"));
        if (! rslt)
            rslt = hasClassAncestor(v.findAll(c, "association"));
        return rslt;
    }

    /**
     * For each element, finds its nearest named ancestor and stops there; the result is true as
     * soon as one such ancestor is named "class".
     */
    private boolean hasClassAncestor(NdNamedContent ncs[])
    {
        boolean rslt = false;
        
        for (int j = 0; j < ncs.length; j ++) {
            NdContentElement e = ncs[j].getParent();
            
            while (e != null) {
                if (! e.isNamedContent()) {
                    e = e.getParent();
                    continue;
                }
                
                if (((NdNamedContent) e).getName().equals("class"))
                    rslt = true;
                
                break;
            }
            
            if (rslt)
                return true;
        }
        
        return false;
    }

    /**
     * Every ClassModel returns this same static key.
     */
    public Object getDeterminatorType()
    {
        return determinatorKey;
    }

    /**
     * A (subtype, supertype) key whose equality compares both types.
     */
    private static class SupertypePair
    {
        private SrlType sub;
        private SrlType sup;
        private int hash;
        
        SupertypePair(SrlType sub, SrlType sup)
        {
            this.sub = sub;
            this.sup = sup;
            // When both types are equal, XOR would give 0, so the subtype's hash is used instead.
            this.hash = this.sub.equals(this.sup)? this.sub.hashCode() :
                        this.sub.hashCode() ^ this.sup.hashCode();
        }
        
        public int hashCode()
        {
            return hash;
        }
        
        public boolean equals(Object x)
        {
            try {
                SupertypePair p = (SupertypePair) x;
                if (! sub.equals(p.sub))
                    return false;
        
                if (! sup.equals(p.sup))
                    return false;
        
                return true;
            }
            catch (ClassCastException ex) {
                return false;
            }
        }
        
        /**
         * Multi-valued types are bound to the model, which can change their hashes, so the cached
         * hash is recomputed only when a binding happened.
         */
        void resolveTypes(ClassModel model)
        {
            boolean rehash = false;
            
            if (sub.isMultiValued()) {
                rehash = true;
                sub.bindContext(model);
            }
            
            if (sup.isMultiValued()) {
                rehash = true;
                sup.bindContext(model);
            }
            
            if (rehash) {
                this.hash = sub.equals(sup)? sub.hashCode() :
                            sub.hashCode() ^ sup.hashCode();
            }
        }
    }

}
