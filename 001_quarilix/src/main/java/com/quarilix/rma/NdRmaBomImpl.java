/*
 * Exposes the external classes of a bom as arrays of wrapped classes and enumerations. The classes
 * come either from a bom object handed to the second constructor or from the class provider of the
 * file's external bom content. getClassProvider picks the source, and loadClassesAndEnumerations
 * sorts and wraps what it yields. getClasses and getEnumerations load on their first call and keep
 * both arrays in fields. toString walks both arrays and their properties, and on failure appends
 * the exception's message instead of throwing.
 */
package com.quarilix.rma;

import com.quarilix.engines.rules.NdClassProviderResource;
import com.quarilix.objects.base.NdDesignExternalClassProvider;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalEnumeration;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.bom.NdPromBom;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.objects.bom.NdPromExternalBomContent;

import java.util.Enumeration;
import java.util.Vector;

public class NdRmaBomImpl extends RmaFileContentBase implements NdRmaBom {

    /**
     * Location string of the item content, filled on the first getReferenceId call and reused
     * after that.
     */
    private String referenceId;
    private NdPromBomSupport support;
    /**
     * Null until loadClassesAndEnumerations runs; afterwards holds only the classes that passed
     * the instantiable check.
     */
    private NdRmaClass[] classes;
    private NdRmaEnumeration[] enumerations;
    /**
     * Set only by the second constructor; while it is non-null, getClassProvider returns it
     * without reading any item content.
     */
    private NdPromBom bom;

    protected NdRmaBomImpl(NdRmaFile conn, NdPromBomSupport support) {
        super(conn);
        this.support = support;
    }

    /**
     * Passes a null file to the base, so the class provider comes from bomRef rather than from
     * file content.
     */
    protected NdRmaBomImpl(NdPromBom bomRef, NdPromBomSupport support) {
        super(null);
        this.bom = bomRef;
        this.support = support;
    }

    public NdPromExternalBomContent getExternalBomContent() throws NdRMAException {
        // The cast assumes the item content is external bom content; any other content type fails
        // with ClassCastException.
        return (NdPromExternalBomContent) getItemContent();
    }

    public NdClassProviderResource getClassProviderResource() throws NdRMAException {
        try {
            return getExternalBomContent().getClassProviderResource();
        } catch (NdRomException nre) {
            // Wraps the repository exception so callers handle only NdRMAException.
            throw new NdRMAException(nre);
        }
    }

    protected NdPromBomSupport getBomSupport() throws NdRMAException {
        return support;
    }

    public NdDesignExternalClassProvider getClassProvider() throws NdRMAException {
        if (bom != null) {
            return bom;
        } else {
            // Reached only without a bom reference; the provider is looked up through the
            // content's class provider resource on every call, not cached.
            return (NdDesignExternalClassProvider) getClassProviderResource().getClassProvider();
        }
    }

    public String getReferenceId() throws NdRMAException {
        if (referenceId == null) {
            // Computed once; later calls skip the content lookup entirely.
            referenceId = getExternalBomContent().getPromItem().getLocation().toString();
        }
        return referenceId;
    }

    // Splits the provider's external classes into instantiable classes and enumerations.
    public void loadClassesAndEnumerations() throws NdRMAException {

        Vector vClasses = new Vector();
        Vector vEnums = new Vector();
        Enumeration eExternalClasses = getClassProvider().getExternalClasses();
        // The same support object is passed to every class and enumeration wrapper built below.
        NdPromBomSupport support = getBomSupport();
        while (eExternalClasses.hasMoreElements()) {
            Object o = eExternalClasses.nextElement();
            
            // Enumerations are tested first, so an object of both types is stored only as an
            // enumeration; objects of neither type are dropped.
            if (o instanceof NdExternalEnumeration) {
                vEnums.addElement( o );  
            } else if (o instanceof NdExternalClass) {
                vClasses.addElement( o );
            }
        }
        
        
        Vector vDesignClasses = new Vector();
        for(int i=0; i<vClasses.size(); i++)
        {
            NdExternalClass nec = (NdExternalClass)vClasses.elementAt(i);   
            // Non-instantiable classes are skipped: a provider yielding instantiable A,
            // non-instantiable B and enumeration E ends with one class and one enumeration.
            if(RmaClassWrapper.isInstantiableClass( nec))
            vDesignClasses.addElement(new RmaClassWrapper( nec, support));
        }
        
        // Sized to the filtered count, so copyInto fills the array exactly.
        classes = new NdRmaClass[vDesignClasses.size()];
        vDesignClasses.copyInto(classes);
        enumerations = new NdRmaEnumeration[vEnums.size()];
        // Enumerations are wrapped without filtering and keep the provider's order.
        for (int i = 0; i < vEnums.size(); i++) {
            enumerations[i] = new RmaEnumerationClass((NdExternalEnumeration) vEnums.
                    elementAt(i),support);
        }        
    }

    public NdRmaClass[] getClasses() throws NdRMAException {

        if (classes == null) // hasn't been loaded yet
        {
            // Loading also fills the enumerations array, so a later getEnumerations call does not
            // load again.
            loadClassesAndEnumerations();
        }
        return classes;
    }

    public NdRmaEnumeration[] getEnumerations() throws NdRMAException {

        if (enumerations == null) {
            loadClassesAndEnumerations();
        }
        return enumerations;
    }

    public String toString() {

        StringBuffer output = new StringBuffer();

        try {
            NdRmaClass classes[] = getClasses();

            output.append("Classes: \n");
            for (int i = 0; i < classes.length; i++) {
                NdRmaClass nrc = classes[i];
                output.append("\t" + nrc.toString() + "\n");
                // Classes list getProperties here, while the enumeration loop below lists
                // getStaticProperties.
                NdRmaClassProperty[] props = nrc.getProperties();
                for (int j = 0; j < props.length; j++) {
                    output.append("\t\t" + props[j].toString() + "\n");
                }
            }


            NdRmaEnumeration[] enums = getEnumerations();

            output.append("Enums: \n");
            for (int i = 0; i < enums.length; i++) {
                NdRmaEnumeration nrc = enums[i];
                output.append("\t" + nrc.toString() + "\n");
                NdRmaClassProperty[] props = nrc.getStaticProperties();
                for (int j = 0; j < props.length; j++) {
                    output.append("\t\t" + props[j].toString() + "\n");
                }
            }
        } catch (NdRMAException nre) {
            // add error info
            output.append(nre.getMessage());
        }

        return output.toString();
    }
}
