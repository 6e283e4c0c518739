/*
 * Collects the names of the enumerations declared in a template's "srl" section. It reads the
 * section from the per-manager SectionCache or, when that section is dynamic, re-resolves it
 * through the instantiation element of the same template in the current provider context. The two
 * isObjectModelDynamic methods tell whether a placeholder or container can change those names.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdRecursiveResolveException;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.util.DeterminatorKey;

import java.util.Vector;

/**
 * This class collects the enumeration names defined in the "srl" section
 * of a template.
 */

class EnumerationModelChecker
    implements NdInnovatorConstants, DynamicObjectModelChecker
{

    /**
     * This is the unique determinator type value used for
     * the enumeration model.
     */
    
    private static final DeterminatorKey determinatorType =
        new DeterminatorKey(null);

    String[] getEnumerationNames(NdProviderContext pc, NdTemplate template)
        throws NdTemplateException
    {
        Vector names = new Vector();
        
        DynamicSection rs = 
            SectionCache.getInstance(template.getManager()).getSection(
                                         template, "srl", this);
        NdContentSection s = rs;
        
        // A dynamic section may differ between instantiations, so the provider context's element
        // chain is walked upward to the element whose template is this very template (compared by
        // identity). If none is found, or resolving fails, the cached section is used.
        if (rs.getDynamic()) {
            NdInstantiationElement ie = pc.getCurrentElement();
            while (ie != null) {
                if (ie.getTemplate() == template)
                    break;
                
                ie = ie.getParent();
            }
            
            if (ie != null) {
                try { 
                    s = ie.resolveContentSection("srl", false, true);
                } 
                catch (NdRecursiveResolveException x) {
                    // The cached section is used instead.
                }
                catch (NdTemplateResolveException x) {
                    // The cached section is used instead.
                }
            }
        }
        
        // A null section from resolution yields an empty array rather than null.
        if (s != null) {
            NdNamedContentVisitor v = new NdNamedContentVisitor();
            NdNamedContent ncs[] = v.findAll(s, "enumeration");
            
            // Only the first "name" of each enumeration is used, empty names are skipped, and
            // duplicates are kept in document order.
            for (int j = 0; j < ncs.length; j++) {
                NdNamedContent ns[] = v.findAll(ncs[j], "name");
                if (ns.length != 0) {
                    String name = v.renderContent(ns[0]);
                    if (name.length() != 0)
                        names.addElement(name);
                }
            }
            
            String rslt[] = new String[names.size()];
            names.copyInto(rslt);
            return rslt;
        }
        else {
            String rslt[] = new String[0];
            return rslt;
        }
    }

    /**
     * True only when the placeholder's nearest named ancestor is "name" and the named ancestor
     * above that is "enumeration". Unnamed elements in between are skipped.
     */
    public boolean isObjectModelDynamic(NdPlaceholder ph)
    {
        NdNamedContent nc = getParentNamedContent(ph);
        if (nc == null)
            return false;
        
        if (! nc.getName().equals("name"))
            return false;

        nc = getParentNamedContent(nc);
        if (nc == null)
            return false;
        
        if (! nc.getName().equals("enumeration"))
            return false;
        
        return true;
    }

    /**
     * Starts from the parent of e, not from e itself, and skips elements that aren't named
     * content. It returns null once the top is passed.
     */
    private NdNamedContent getParentNamedContent(NdContentElement e)
    {
        for (;;) {
            if (e == null)
                return null;
            
            e = e.getParent();
            if (e != null && ! e.isNamedContent())
                continue;
            
            return (NdNamedContent) e;
        }
    }

    /**
     * Looks only inside the container; ancestors aren't considered.
     */
    public boolean isObjectModelDynamic(NdContentContainer c)
    {
        NdNamedContentVisitor v = new NdNamedContentVisitor();
        NdNamedContent ncs[] = v.findAll(c, "enumeration");

        if (ncs.length == 0)
            return false;
        else
            return true;
    }
    
    public Object getDeterminatorType()
    {
        return determinatorType;
    }
}
