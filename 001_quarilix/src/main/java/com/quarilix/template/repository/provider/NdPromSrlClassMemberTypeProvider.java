/*
 * Finds the type of a named member of a BOM class so templates can use it as text. setArgs records
 * the class and member names, and both value getters call resolveMemberType with the current
 * context. The lookup needs a rules project with BOM support. It tries instance properties, then
 * static properties, then methods, and as a last step hands the name to NdFunctionMetaDataProvider
 * as a function signature. reset clears both names, so nothing resolves until they are set again.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.objects.base.NdExternalClassBase;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdInconsistentMethodSignatureException;
import com.quarilix.objects.base.NdInconsistentPropertySignatureException;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderSrlTypeArg;
import com.quarilix.template.engine.provider.NdDesignProviderTypedArg;
import com.quarilix.template.engine.provider.NdFunctionMetaDataProvider;
import com.quarilix.template.engine.provider.NdStringProvider;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromNoBomSupportException;

/**
 * Returns null until both arguments hold a value, and again after reset.
 */
public class NdPromSrlClassMemberTypeProvider extends NdStringProvider implements NdTemplateLogicalValueProvider {
    public static final String ARG_CLASS = "class-name";
    public static final String ARG_CLASS_MEMBER = "class-member";
    private String className;
    private String memberName;

    @Override
    public void reset(NdProviderContext context) throws NdTemplateException {
        super.reset(context);
        this.className = null;
        this.memberName = null;
    }

    @Override
    public String getDescription(NdProviderContext context) throws NdTemplateException {
        return NdStrings.getString("ClassMemberTypeDisplayName");
    }

    @Override
    public String getDisplayKey(NdProviderContext context) throws NdTemplateException {
        return "CustomProvider";
    }

    @Override
    public String getDisplayName(NdProviderContext context) throws NdTemplateException {
        return NdStrings.getString("ClassMemberTypeDescription");
    }

    @Override
    public Object getDisplayValue(NdProviderContext context) throws NdTemplateException {
        return resolveMemberType(context);
    }

    @Override
    public String getInstantiationValue(NdProviderContext context) throws NdTemplateException {
        return resolveMemberType(context);
    }

    @Override
    public void setArgs(NdProviderContext context, NdProviderStaticArg[] staticArgs) throws NdTemplateException {
        // The superclass processes the arguments first. This loop then reads the array without a
        // null check.
        super.setArgs(context, staticArgs);
        for (int i = 0; i < staticArgs.length; i++) {
            String name = staticArgs[i].getName();
            String value = staticArgs[i].getValue();
            // An empty or null value leaves the earlier name in place rather than clearing it.
            if (value != null && value.length() != 0) {
                if ("class-name".equals(name)) {
                    if (!value.equals(this.className)) {
                        this.className = value;
                    }
                } else if ("class-member".equals(name) && !value.equals(this.memberName)) {
                    this.memberName = value;
                }
            }
        }
    }

    @Override
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException {
        NdDesignProviderSrlTypeArg classArg = new NdDesignProviderSrlTypeArg("class-name");
        classArg.setDisplayName(NdStrings.getString("ClassMemberTypeProviderClassArgDisplayName"));
        classArg.setNewCmdName(NdStrings.getString("ClassMemberTypeProviderClassArgCmdName"));
        classArg.setDescription(NdStrings.getString("ClassMemberTypeProviderClassArgDescription"));
        // The flag and type numbers are passed on as they are; their meaning is set by the design
        // argument classes.
        classArg.setTypeFlags(26);
        classArg.setMandatory(true);
        NdDesignProviderTypedArg memberName = new NdDesignProviderTypedArg("class-member");
        memberName.setDisplayKey("Value");
        memberName.setDisplayName(NdStrings.getString("ClassMemberTypeProviderEntityArgDisplayName"));
        memberName.setNewCmdName(NdStrings.getString("ClassMemberTypeProviderEntityArgCmdName"));
        memberName.setDescription(NdStrings.getString("ClassMemberTypeProviderEntityArgDescription"));
        memberName.setType(5);
        memberName.setDynamicOnly(false);
        memberName.setMultiple(false);
        return new NdDesignProviderArg[]{classArg, memberName};
    }

    private String resolveMemberType(NdProviderContext context) throws NdTemplateException {
        String fullMemberName = null;
        // Returning early keeps a half-configured provider from needing a project at all.
        if (this.className == null || this.memberName == null) {
            return null;
        }
        NdPromProject promProject = NdPromProviderUtil.getPromProject(context);
        // Only a rules project offers BOM support, so any other project fails with
        // NdPromNoBomSupportException rather than giving null.
        NdPromBomSupport bomSupport = promProject instanceof NdPromRulesProject ? ((NdPromRulesProject) promProject).getBomSupport() : null;
        if (bomSupport == null) {
            throw new NdPromNoBomSupportException();
        }
        // An unknown class gives null here, which skips the whole lookup so the method returns
        // null.
        NdPromClass classInfo = bomSupport.getBomClass(this.className);
        String memberName = this.memberName;
        // Code 46 is '.', so a qualified member such as "Customer.age" is reduced to "age" before
        // matching.
        int lastDotIndex = this.memberName.lastIndexOf(46);
        if (lastDotIndex > -1) {
            memberName = memberName.substring(lastDotIndex + 1);
        }
        // a member name holding both '<' and '>' is not resolved
        int openValueDispIndex = memberName.indexOf(60);
        int closeValueDispIndex = memberName.indexOf(62);
        // The lookup runs only when a class was found and the name does not hold both angle
        // brackets (codes 60 and 62).
        if ((openValueDispIndex <= -1 || closeValueDispIndex <= -1) && classInfo != null) {
            try {
                NdExternalProperty[] extProps = NdExternalClassBase.getAllAccessibleProperties(classInfo);
                for (int i = 0; i < extProps.length; i++) {
                    NdExternalProperty extProperty = extProps[i];
                    // The first property with that name wins. The type is turned into text by the
                    // BOM support.
                    if (memberName.equals(extProperty.getName())) {
                        fullMemberName = bomSupport.getTypeName(extProperty.getPropertyType());
                        break;
                    }
                }
                if (fullMemberName == null) {
                    NdExternalProperty[] extProps2 = NdExternalClassBase.getAllAccessibleStaticProperties(classInfo);
                    for (int i2 = 0; i2 < extProps2.length; i2++) {
                        NdExternalProperty extProperty2 = extProps2[i2];
                        if (memberName.equals(extProperty2.getName())) {
                            fullMemberName = bomSupport.getTypeName(extProperty2.getPropertyType());
                            break;
                        }
                    }
                }
                if (fullMemberName == null) {
                    // Methods are matched by name alone, so among overloads the first one returned
                    // gives the return type.
                    NdExternalMethod[] extMethods = NdExternalClassBase.getAllAccessibleMethods(classInfo);
                    for (int i3 = 0; i3 < extMethods.length; i3++) {
                        NdExternalMethod extMethod = extMethods[i3];
                        if (memberName.equals(extMethod.getName())) {
                            fullMemberName = bomSupport.getTypeName(extMethod.getReturnType());
                            break;
                        }
                    }
                }
                // a member name with a space is treated as a function signature
                if (fullMemberName == null && this.memberName.indexOf(32) > -1) {
                    NdFunctionMetaDataProvider provider = new NdFunctionMetaDataProvider();
                    NdProviderStaticSingleArg functionArg = new NdProviderStaticSingleArg("function", this.memberName);
                    // Asks the function provider for type metadata about the signature rather than
                    // the function's own value.
                    NdProviderStaticSingleArg metaDataTypeArg = new NdProviderStaticSingleArg("metadata-type", "METADATATYPE");
                    provider.setArgs(context, new NdProviderStaticArg[]{functionArg, metaDataTypeArg});
                    String instantiationValue = provider.getInstantiationValue(context);
                    // A null answer falls through and the method returns null.
                    if (instantiationValue != null) {
                        return instantiationValue;
                    }
                }
            } catch (NdRomException rome) {
            } catch (NdInconsistentMethodSignatureException immse) {
            } catch (NdInconsistentPropertySignatureException ipse) {
            }
        }
        return fullMemberName;
    }
}
