package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.provider.NdPromProviderUtil;

/**
 * A provider that provides a default value for the project path
 */
public class NdProjectPathProvider extends NdEntryStoragePathProvider implements NdProvidesDefaultValue {

    /**
     * Provides the location path of the current project as default value.
     * 
     * @param context the context
     * @return the project location path, or an empty string
     * @exception NdTemplateException a recoverable error occured
     */
    public String provideDefaultValue(NdProviderContext context) throws NdTemplateException {
        // Without a current project the default is an empty string, never null.
        NdPromProject project = NdPromProviderUtil.getPromProject(context);
        if (project != null) {
            // The storage path is returned, not the display key; the display key serves only as a
            // check.
            String path = project.getLocation().toString();
            //  Only a path that converts to a non-blank display path is returned
            String key = convertStoragePathToDisplayPath(context, path, repConnXML, null);
            if (key != null && key.trim().length() > 0) {
                return path;
            }
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * Provides an array holding the single default value.
     * 
     * @param context the context
     * @param count the number of values requested
     * @return an array with the default value
     * @exception NdTemplateException a recoverable error occured
     */
    public String[] provideUniqueDefaultValues(NdProviderContext context, int count) throws NdTemplateException {
        // count is ignored. The result always has exactly one element, possibly the empty string;
        // for example, count 3 still gives a one-element array.
        String[] result = new String[]{ provideDefaultValue(context) };
        return result;
    }
}
