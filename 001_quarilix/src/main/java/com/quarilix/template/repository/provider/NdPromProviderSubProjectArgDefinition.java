/*
 * Lets a template pick a subproject by name, resolved against the project held in the provider
 * context. With no value, or a value equal to the current project's location text, the context
 * project itself is used. The design-time argument is a selectable list that starts with no
 * choices and an empty default.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.provider.NdDefaultProviderArgDefinition;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderSelectableArg;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.util.NdPromProjectUtil;

public class NdPromProviderSubProjectArgDefinition extends NdDefaultProviderArgDefinition {
    public NdPromProviderSubProjectArgDefinition() {
        super("subproject", NdStrings.getString("SubProjectArgDisplayName"), NdStrings.getString("SubProjectArgDescription"));
        setCanBeEmpty(true);
    }

    /**
     * Throws NdRomException from the project lookups. The location comparison avoids a lookup when
     * the value names the project itself.
     */
    public NdPromProject getProject(NdProviderContext context) throws NdRomException {
        NdPromProject project = NdPromProviderUtil.getPromProject(context);
        String subProjectName = getArgValue();
        if (subProjectName != null && subProjectName.length() > 0 && !project.getLocation().toString().equals(subProjectName)) {
            project = NdPromProjectUtil.lookupSubProject(project, subProjectName);
        }
        return project;
    }

    protected NdDesignProviderArg createDesignProviderArg(NdProviderContext context) {
        NdDesignProviderSelectableArg selectableArg = new NdDesignProviderSelectableArg("subproject");
        // The choice list is empty here; the selectable argument starts with nothing to pick.
        selectableArg.setChoices(new String[0]);
        selectableArg.setDefaultValue("");
        return selectableArg;
    }
}
