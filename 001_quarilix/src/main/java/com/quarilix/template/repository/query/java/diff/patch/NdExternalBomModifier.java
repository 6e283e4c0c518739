/*
 * Copies external class declarations from a source external BOM content into a target one while a
 * difference is patched. createExternalBomModifier chooses a Java, XML or .NET subclass from the
 * target's class provider resource, or a fallback subclass otherwise. addClass, removeClass and
 * changeName each create a new NdPromBomAdmin and build, through getSpecificClassMappingInfo, a
 * mapping info that keeps only the name customizers of the class in question. They then import,
 * remove or customize classes in the target. Subclasses decide which kind of mapping info to
 * create and how to read a class's native name.
 */
package com.quarilix.template.repository.query.java.diff.patch;

import com.quarilix.engines.rules.NdClassMappingInfo;
import com.quarilix.engines.rules.NdClassNameCustomizingInfo;
import com.quarilix.engines.rules.NdClassProviderResource;
import com.quarilix.engines.rules.dotnet.NdDotNETClassProviderResource;
import com.quarilix.engines.rules.java.NdDefJavaClassProviderResource;
import com.quarilix.engines.rules.xml.NdAdvisorExternalXmlClass;
import com.quarilix.engines.rules.xml.NdDefXmlClassProviderResource;
import com.quarilix.engines.rules.xml.NdXmlClassMappingInfo;
import com.quarilix.objects.base.NdBoundExternalClass;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.java.NdExternalJavaType;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.admin.NdPromBomAdmin;
import com.quarilix.template.repository.objects.bom.NdPromExternalBomContent;
import com.quarilix.template.repository.query.NdRomQueryException;

import java.util.Vector;

public abstract class NdExternalBomModifier
{
    private NdPromExternalBomContent sourceContent;
    private NdPromExternalBomContent targetContent;

    NdExternalBomModifier(NdPromExternalBomContent source,
                          NdPromExternalBomContent target)
    {
        this.sourceContent = source;
        this.targetContent = target;
    }

    NdPromExternalBomContent getTargetContent()
    {
        return targetContent;
    }

    NdPromExternalBomContent getSourceContent()
    {
        return sourceContent;
    }

    /**
     * Returns the native class name that customizer entries are matched against.
     */
    protected abstract String getNativeName(NdBoundExternalClass nbec);

    /**
     * Creates the mapping info that will be filled in; info is the full mapping of the content
     * being read.
     */
    protected abstract NdClassMappingInfo createMappingInfo(NdPromBomAdmin ba,
                                                        NdClassMappingInfo info) throws NdRomException;

    /**
     * Reads the full mapping info of content, creates a new one through createMappingInfo, and
     * copies over only the customizers whose native class name equals that of nbec. For example,
     * customizers for A, B and A with nbec named A give the new info two customizers. When nothing
     * matches, an empty array is set.
     */
    protected NdClassMappingInfo getSpecificClassMappingInfo(NdBoundExternalClass nbec,
                                                         NdPromExternalBomContent content,
                                                         NdPromBomAdmin bomAdmin)
            throws NdRomException
    {
        NdClassMappingInfo src = bomAdmin.getClassesMappingInfo(content);
        NdClassMappingInfo info = createMappingInfo(bomAdmin, src);

        NdClassNameCustomizingInfo[] customizers = src.getClassNameCustomizingInfo();
        Vector vector = new Vector();
        for (int i = 0; i < customizers.length; i++) {
            if (customizers[i].getNativeClassName().equals(getNativeName(nbec))) {
                vector.addElement(customizers[i]);
            }
        }

        NdClassNameCustomizingInfo[] useFullCustomizers =
            new NdClassNameCustomizingInfo[vector.size()];
        vector.copyInto(useFullCustomizers);
        info.setClassNameCustomizingInfo(useFullCustomizers);

        return info;
    }

    /**
     * The subclass depends only on the type of the target's class provider resource. A
     * NdRomException while reading that resource is rethrown as NdRomQueryException.
     */
    public static NdExternalBomModifier createExternalBomModifier(NdPromExternalBomContent source,
                                                                  NdPromExternalBomContent target)
            throws NdRomQueryException
    {
        Object modifierObject = null;
        try {
            NdClassProviderResource resource = target.getClassProviderResource();

            if (resource instanceof NdDefJavaClassProviderResource) {
                modifierObject = new JavaBomModifier(source, target);
            } else if (resource instanceof NdDefXmlClassProviderResource) {
                modifierObject = new XmlBomModifier(source, target);
            } else if (resource instanceof NdDotNETClassProviderResource) {
                modifierObject = new DotNetBomModifier(source, target);
            } else {
                modifierObject = new UnsupportedBomModifier(source, target);
            }
        } catch (NdRomException excp) {
            throw new NdRomQueryException(excp);
        }

        return (NdExternalBomModifier) modifierObject;
    }

    /**
     * The mapping is read from the source content, which already declares the class, and is then
     * imported into the target.
     */
    public void addClass(NdExternalClass externalClass)
            throws NdRomQueryException
    {
        NdPromBomAdmin bomAdmin = new NdPromBomAdmin();

        try {
            NdClassMappingInfo info =
                getSpecificClassMappingInfo(externalClass.getRuntimeBinding(),
                                            getSourceContent(),
                                            bomAdmin);

            bomAdmin.addImportedClasses(getTargetContent(), info);
        } catch (Exception e) {
            throw new NdRomQueryException(e);
        }
    }

    /**
     * The mapping is read from the target content, because that is where the class being removed
     * is declared.
     */
    public void removeClass(NdExternalClass externalClass)
            throws NdRomQueryException
    {
        NdPromBomAdmin bomAdmin = new NdPromBomAdmin();

        try {
            NdClassMappingInfo info =
                getSpecificClassMappingInfo(externalClass.getRuntimeBinding(),
                                            getTargetContent(),
                                            bomAdmin);

            bomAdmin.removeImportedClasses(getTargetContent(), info);
        } catch (Exception excp) {
            throw new NdRomQueryException(excp);
        }
    }

    /**
     * The customizers are read from the source content and applied to the target, carrying the
     * source's naming of this class into the target.
     */
    public void changeName(NdExternalClass externalClass)
            throws NdRomQueryException
    {
        NdPromBomAdmin bomAdmin = new NdPromBomAdmin();

        try {
            NdClassMappingInfo info =
                getSpecificClassMappingInfo(externalClass.getRuntimeBinding(),
                                            getSourceContent(),
                                            bomAdmin);

            bomAdmin.customizeImportedClasses(getTargetContent(), info);
        } catch (Exception excp) {
            throw new NdRomQueryException(excp);
        }
    }

    /**
     * Handles targets whose class provider resource is a Java class provider resource.
     */
    private static class JavaBomModifier extends NdExternalBomModifier
    {
        JavaBomModifier(NdPromExternalBomContent source,
                        NdPromExternalBomContent target)
        {
            super(source, target);
        }

        protected NdClassMappingInfo createMappingInfo(NdPromBomAdmin ba,
                                                   NdClassMappingInfo info)
                throws NdRomException
        {
            // The source mapping passed in is ignored; a new mapping info of kind 21 is created.
            return (ba.newClassMappingInfo(21));
        }

        protected String getNativeName(NdBoundExternalClass nbec)
        {
            // The cast requires the runtime binding's implementation class to be an
            // NdExternalJavaType. The native name is the name of its Java class.
            return ((NdExternalJavaType) nbec.getImplementationClass()).getJavaClass().getName();
        }
    }

    /**
     * Handles targets whose class provider resource is an XML class provider resource.
     */
    private static class XmlBomModifier extends NdExternalBomModifier
    {
        XmlBomModifier(NdPromExternalBomContent source,
                        NdPromExternalBomContent target)
        {
            super(source, target);
        }

        protected NdClassMappingInfo createMappingInfo(NdPromBomAdmin ba,
                                                   NdClassMappingInfo info)
                throws NdRomException
        {
            // The allow-unused-values flag, base file path and schema are copied from the source
            // mapping, which must be an NdXmlClassMappingInfo for the schema cast to succeed.
            NdXmlClassMappingInfo mappingInfo = (NdXmlClassMappingInfo) ba.newClassMappingInfo(24);

            mappingInfo.setAllowUnusedValues(info.getAllowUnusedValues());
            mappingInfo.setBaseFilePath(info.getBaseFilePath());
            mappingInfo.setXmlSchema(((NdXmlClassMappingInfo) info).getXmlSchema());

            return mappingInfo;
        }

        protected String getNativeName(NdBoundExternalClass nbec)
        {
            return ((NdAdvisorExternalXmlClass) nbec).getNativeClassName();
        }
    }

    /**
     * Handles targets whose class provider resource is a .NET class provider resource.
     */
    private static class DotNetBomModifier extends NdExternalBomModifier
    {
        private static final String DOT_NET_HANDLER_CLASS_NAME =
                "com.quarilix.template.repository.query.java.diff.merge.NdDotNetClassMappingInfoHandler";

        private NdClassMappingInfoHandler handler;

        DotNetBomModifier(NdPromExternalBomContent source,
                          NdPromExternalBomContent target)
        {
            super(source, target);

            // The handler is loaded by name at run time. If the class is absent or cannot be
            // instantiated, the no-op handler is used. Other failures, such as a
            // ClassCastException, propagate out of the constructor.
            try {
                handler = (NdClassMappingInfoHandler) Class.forName(DOT_NET_HANDLER_CLASS_NAME).newInstance();
            } catch (ClassNotFoundException| InstantiationException | IllegalAccessException e) {
                handler = new NdDefaultClassMappingInfoHandler();
            }
        }

        @Override
        protected NdClassMappingInfo createMappingInfo(NdPromBomAdmin ba,
                                                       NdClassMappingInfo info)
                throws NdRomException {

            final NdClassMappingInfo mappingInfo =
                    ba.newClassMappingInfo(27);
            // The handler can adjust the new mapping before getSpecificClassMappingInfo sets its
            // customizers.
            handler.handleClassMappingInfo(mappingInfo);
            return mappingInfo;
        }

        @Override
        protected String getNativeName(NdBoundExternalClass nbec)
        {
            return ((NdExternalJavaType) nbec.getImplementationClass()).getJavaClass().getName();
        }
    }

    /**
     * Fallback for a target resource of none of the known kinds; both hooks return null.
     */
    private static class UnsupportedBomModifier extends NdExternalBomModifier {

        UnsupportedBomModifier(NdPromExternalBomContent source,
                               NdPromExternalBomContent target) {
            super(source, target);
        }

        protected NdClassMappingInfo createMappingInfo(NdPromBomAdmin ba,
                                                       NdClassMappingInfo info) {
            return null;
        }

        protected String getNativeName(NdBoundExternalClass nbec) {
            return null;
        }
    }
}
