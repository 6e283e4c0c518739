/*
 * Lists the functions defined in a referenced structured template as allowed instantiation values:
 * either their names, or their full signatures when "display-signatures" is true. setArgs records
 * the template reference and the flag, and getAllowedInstantiationValues resolves the template on
 * first need, then reads its "srl" content section through SectionCache. When that section is
 * dynamic, the section resolved by the nearest enclosing instantiation element of the same
 * template is used instead. The two isObjectModelDynamic overloads report whether a placeholder or
 * container sits in function content. The static tables are shared by all instances.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdRecursiveResolveException;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.DeterminatorKey;

import java.util.Vector;

public class NdFunctionsProvider extends NdAbstractFunctionsProvider implements NdInnovatorConstants, DynamicEntityProvider {

    /** Argument name for template reference. */
    public static final String ARG_TEMPLATE = "template";
    
    /**
     * Holds only the "template" descriptor; getDescriptor defers every other name to the
     * superclass.
     */
    private static NdHashMap argDescriptors = new NdHashMap(11, 1.0F);
    static {
        argDescriptors.put(ARG_TEMPLATE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    }
    
    /**
     * One shared key, created with a null argument and returned unchanged by getDeterminatorType
     * for every instance.
     */
    private static final DeterminatorKey determinator;

    private static String[] dynamicEntityNames;
    /**
     * Used as a set through containsKey. These are the named-content names allowed between a
     * placeholder and its enclosing "function" when signatures are displayed.
     */
    private static NdHashMap structuralNames;
    private NdRepositoryItemReference templateReference;
    private NdProviderStaticArg templateArg;
    private NdStructuredTemplate template;
    private boolean displaySignatures;
    private boolean templateResolved;

    static {
        determinator = new DeterminatorKey(null);
        structuralNames = new NdHashMap(11, 1.0F);
        structuralNames.put("parameters", Boolean.TRUE);
        structuralNames.put("parameter", Boolean.TRUE);
        structuralNames.put("name", Boolean.TRUE);
        structuralNames.put("type", Boolean.TRUE);
        structuralNames.put("array", Boolean.TRUE);
        structuralNames.put("association", Boolean.TRUE);
        structuralNames.put("assoc-from", Boolean.TRUE);
        structuralNames.put("assoc-to", Boolean.TRUE);
        dynamicEntityNames = (new String[] {
            "function"
        });
    }

    public NdProviderArgDescriptor getDescriptor(String argName)
            throws NdTemplateException {
        NdProviderArgDescriptor d = (NdProviderArgDescriptor) argDescriptors.get(argName);
        if (d == null) {
            d = super.getDescriptor(argName);
        }
        return d;
    }

    /**
     * Clears the arguments and the resolved flag so the next value query looks the template up
     * again. The template field itself keeps its old object until resolveTemplate overwrites it.
     */
    public void reset(NdProviderContext context)
            throws NdTemplateException {
        templateReference = null;
        templateArg = null;
        displaySignatures = false;
        templateResolved = false;
    }

    public void setArgs(NdProviderContext context, NdProviderStaticArg args[])
            throws NdTemplateException {
        for (int i = 0; i < args.length; i++) {
            String argName = args[i].getName();
            String argValue = args[i].getValue();
            // Null or empty values are skipped, so they cannot clear a template or flag already
            // set by an earlier argument in the same array.
            if (argValue == null || argValue.length() == 0) {
                continue;
            }
            if (argName.equals(ARG_TEMPLATE)) {
                templateArg = args[i];
                templateReference = createRepositoryItemReference(context, argValue);
                continue;
            }
            if (argName.equals("display-signatures")) {
                // Boolean.valueOf treats anything but a case-insensitive "true" as false.
                displaySignatures = Boolean.valueOf(argValue).booleanValue();
            }
        }

    }

    /**
     * Looks the template up from the stored reference. A null result becomes
     * UnableToLocateTemplate, a non-structured template becomes NotAStructuredTemplate through the
     * ClassCastException, and an invalid template is wrapped. templateResolved is set only on
     * success.
     */
    private void resolveTemplate(NdProviderContext context)
            throws NdTemplateException {
        if (templateReference == null) {
            missingArgument(ARG_TEMPLATE, context);
        }
        try {
            template = (NdStructuredTemplate) context.lookupTemplate(templateReference, templateArg);
            if (template == null) {
                throw new NdTemplateException(NdStrings.formatOne("UnableToLocateTemplate", TemplateLocationNames.describeReference(templateReference, context.getTemplateManager().getRepository())));
            }
            templateResolved = true;
        } catch (NdInvalidTemplateException nite) {
            throw new NdTemplateException(nite);
        } catch (ClassCastException cce) {
            throw new NdTemplateException(NdStrings.formatOne("NotAStructuredTemplate", TemplateLocationNames.describeReference(templateReference, context.getTemplateManager().getRepository())));
        }
    }

    public String[] getAllowedInstantiationValues(NdProviderContext context)
            throws NdTemplateException {
        if (!templateResolved) {
            resolveTemplate(context);
        }
        DynamicContentSection dcs = SectionCache.getInstance(template.getManager(), "srl").getSection(template, this);
        NdContentSection contentSection = dcs;
        if (dcs.isDynamic()) {
            NdInstantiationElement element = context.getCurrentElement();
            // Walks up the instantiation elements until one belongs to this template; if none is
            // found, the cached section stays in use.
            for (; element != null && element.getTemplate() != template; element = element.getParent()) {
                ;
            }
            if (element != null) {
                // A recursive resolve is ignored and keeps the cached section, while a resolve
                // failure still supplies the partial section carried by the exception.
                try {
                    contentSection = element.resolveContentSection("srl", false, true, null);
                } catch (NdRecursiveResolveException rre) {
                } catch (NdTemplateResolveException tre) {
                    contentSection = tre.getContentSection();
                }
            }
        }
        Vector functionNames = new Vector();
        if (contentSection != null) {
            NamedContentExtractor extractor = new NamedContentExtractor();
            NdNamedContent functions[] = extractor.findNamedContents(contentSection, "function");
            for (int i = 0; i < functions.length; i++) {
                // With signatures on, each function yields its built signature. Otherwise only the
                // first "name" child's text is taken, and functions without a name, or with empty
                // name text, are left out.
                if (displaySignatures) {
                    functionNames.addElement(ProviderContentLookup.buildSignature(functions[i], extractor));
                } else {
                    NdNamedContent names[] = extractor.findNamedContents(functions[i], "name");
                    if (names.length != 0) {
                        String functionName = extractor.extractText(names[0]);
                        if (functionName.length() != 0) {
                            functionNames.addElement(functionName);
                        }
                    }
                }
            }

        }
        String res[] = new String[functionNames.size()];
        functionNames.copyInto(res);
        return res;
    }

    /**
     * Returns true when the placeholder's nearest named ancestor is a "name" directly inside a
     * "function". With signatures on, it also walks upward through structural names, so type,
     * parameter, parameters, function gives true, while any non-structural name met first gives
     * false.
     */
    public boolean isObjectModelDynamic(NdPlaceholder placeholder) {
        NdNamedContent inameContent = findNamedParent(placeholder);
        if (inameContent == null) {
            return false;
        }
        if (inameContent.getName().equals("name")) {
            NdNamedContent iparentNamedContent = findNamedParent(inameContent);
            if (iparentNamedContent != null && iparentNamedContent.getName().equals("function")) {
                return true;
            }
        }
        if (displaySignatures) {
            for (NdNamedContent namedContent = inameContent; namedContent != null; namedContent = findNamedParent(namedContent)) {
                String name = namedContent.getName();
                if (name.equals("function")) {
                    return true;
                }
                if (!structuralNames.containsKey(name)) {
                    return false;
                }
            }

        }
        return false;
    }

    /**
     * Starts from the element's parent, so the element itself is never returned even if it is
     * named content; returns null when no ancestor is named.
     */
    private NdNamedContent findNamedParent(NdContentElement contentElement) {
        while (contentElement != null) {
            contentElement = contentElement.getParent();
            if (contentElement != null && contentElement.isNamedContent()) {
                return (NdNamedContent) contentElement;
            }
        }

        return null;
    }

    /**
     * True when the container holds at least one "function" named content at any depth searched by
     * the extractor.
     */
    public boolean isObjectModelDynamic(NdContentContainer container) {
        NamedContentExtractor extractor = new NamedContentExtractor();
        NdNamedContent functions[] = extractor.findNamedContents(container, "function");
        return functions.length != 0;
    }

    public Object getDeterminatorType() {
        return determinator;
    }

    public String[] getDynamicEntityNames() {
        return dynamicEntityNames;
    }

    /**
     * Puts the mandatory template argument first, followed by the superclass arguments in their
     * own order. It allows global, local and imported templates, restricted to the "Project Items
     * Template" family and excluding "Decision Table Template".
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
            throws NdTemplateException {
        NdDesignProviderArg args[] = super.getArgumentDescriptors(context);
        Vector allArgs = new Vector();
        NdDesignProviderStructuredTemplateArg templateArg = new NdDesignProviderStructuredTemplateArg(ARG_TEMPLATE);
        templateArg.setDisplayName(NdStrings.getString("FunctionsTemplateArgDisplayName"));
        templateArg.setDescription(NdStrings.getString("FunctionsTemplateArgDescription"));
        templateArg.setGlobalTemplateAllowed(true);
        templateArg.setLocalTemplateAllowed(true);
        templateArg.setTemplateImported(true);
        templateArg.setMandatory(true);
        String[] ATF = { "Project Items Template" };
        String[] DTF = { "Decision Table Template" };
        templateArg.setAllowedTemplateFamilies(ATF);
        templateArg.setDisallowedTemplateFamilies(DTF);
        allArgs.addElement(templateArg);
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                allArgs.addElement(args[i]);
            }

        }
        args = new NdDesignProviderArg[allArgs.size()];
        allArgs.copyInto(args);
        return args;
    }
}
