/*
 * Offers a repository project and all of its subprojects as a constrained choice. Project
 * locations serve as the stored values and display names as what users see. reset and setArgs set
 * the optional subproject, and every value or conversion method resolves it afresh from the
 * context project before reading the list. The location and display arrays are built in the same
 * order, the resolved project first and then the getAllSubProjects order, so entries at the same
 * index describe the same project. Converting between the two forms is a linear search by equality
 * over that list.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.provider.NdDesignProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderSelectableArg;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.util.NdPromProjectUtil;

import java.util.Hashtable;

public class NdPromSrlProjectsProvider
    extends NdDefaultConstrainedListProvider
    implements NdDesignProvider, NdProviderArgInfo
{
    /**
     * Returned by both conversion methods when no project matches or no project can be resolved.
     */
    private static final String EMPTY = "";

    private static final Hashtable argDescriptors;


    static
    {
        // subproject is the only argument this provider accepts; getDescriptor rejects every other
        // name.
        argDescriptors = new Hashtable(2, 1.0f);
        argDescriptors.put("subproject", new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    }


    private String subProject;
    private boolean subProjectNotAvailable;
    private NdTemplateException subProjectNotAvailableReason;


    public NdPromSrlProjectsProvider()
    {
    }


    /**
     * Clears the subproject state so that arguments from an earlier use do not carry over into the
     * next one.
     */
    public void reset(NdProviderContext context)
    {
        subProject = null;
        subProjectNotAvailable = false;
        subProjectNotAvailableReason = null;
    }


    /**
     * Names other than subproject are ignored. An empty or null value keeps any earlier subProject
     * and only records the not-available flag and its reason, which each value method then reports
     * through missingDynamicArgument.
     */
    public void setArgs(NdProviderContext context, NdProviderStaticArg[] dynamicArgs)
    {
        for (int i = 0; i < dynamicArgs.length; i++)
        {
            String name = dynamicArgs[i].getName();
            String value = dynamicArgs[i].getValue();
            if (name.equals("subproject"))
            {
                if (value == null || value.length() == 0)
                {
                    subProjectNotAvailable = dynamicArgs[i].isNotAvailable();
                    subProjectNotAvailableReason = dynamicArgs[i].getNotAvailableReason();
                }
                else
                {
                    subProject = value;
                }
            }
        }
    }


    public String[] getAllowedInstantiationValues(NdProviderContext context)
        throws NdTemplateException
    {
        if (subProjectNotAvailable)
        {
            missingDynamicArgument("subproject", context, subProjectNotAvailableReason);
        }

        NdPromProject promProject = NdPromProviderUtil.getPromProject(context);

        NdPromProject subProjects[];
        try
        {
            // A non-empty subproject that names a location other than the context project's is
            // looked up; otherwise the context project itself is listed. The other value methods
            // repeat this resolution on every call.
            if (subProject != null && subProject.length() > 0 &&
                !promProject.getLocation().toString().equals(subProject))
            {
                promProject = NdPromProjectUtil.lookupSubProject(promProject, subProject);
            }

            // A null project yields an empty list here, whereas the conversion methods return
            // EMPTY.
            if (promProject == null)
            {
                return new String[0];
            }

            subProjects = NdPromProjectUtil.getAllSubProjects(promProject);
        }
        catch (NdRomException ex)
        {
            // Repository failures are rethrown as NdTemplateException wrapping the cause.
            throw new NdTemplateException(ex);
        }

        // Slot 0 holds the resolved project and the slots after it hold its subprojects. Example:
        // a project with two subprojects gives three locations, the project's own first.
        String values[] = new String[subProjects.length + 1];
        values[0] = promProject.getLocation().toString();
        for (int i = 0; i < subProjects.length; i++)
        {
            values[i + 1] = subProjects[i].getLocation().toString();
        }

        return values;
    }


    public Object[] getAllowedDisplayValues(NdProviderContext context)
        throws NdTemplateException
    {
        if (subProjectNotAvailable)
        {
            missingDynamicArgument("subproject", context, subProjectNotAvailableReason);
        }

        NdPromProject promProject = NdPromProviderUtil.getPromProject(context);

        try
        {
            if (subProject != null && subProject.length() > 0 &&
                !promProject.getLocation().toString().equals(subProject))
            {
                promProject = NdPromProjectUtil.lookupSubProject(promProject, subProject);
            }

            if (promProject == null)
            {
                return new String[0];
            }

            NdPromProject subProjects[] = NdPromProjectUtil.getAllSubProjects(promProject);

            // Built in the same order as the locations in getAllowedInstantiationValues, so index
            // i in both arrays refers to the same project.
            String values[] = new String[subProjects.length + 1];
            values[0] = promProject.getDisplayName();
            for (int i = 0; i < subProjects.length; i++)
            {
                values[i + 1] = subProjects[i].getDisplayName();
            }

            return values;
        }
        catch (NdRomException ex)
        {
            throw new NdTemplateException(ex);
        }
    }


    public String convertFromDisplayValue(NdProviderContext context, Object displayValue)
        throws NdTemplateException
    {
        if (subProjectNotAvailable)
        {
            missingDynamicArgument("subproject", context, subProjectNotAvailableReason);
        }

        NdPromProject promProject = NdPromProviderUtil.getPromProject(context);

        try
        {
            if (subProject != null && subProject.length() > 0 &&
                !promProject.getLocation().toString().equals(subProject))
            {
                promProject = NdPromProjectUtil.lookupSubProject(promProject, subProject);
            }

            if (promProject != null )
            {
                NdPromProject subProjects[] = NdPromProjectUtil.getAllSubProjects(promProject);
                // The resolved project is checked first, then the subprojects in order. The first
                // display name equal to displayValue wins, so repeated display names always map to
                // the earliest location.
                if( promProject.getDisplayName().equals(displayValue))
                {
                    return promProject.getLocation().toString();
                }
                else
                {
                    for(int index=0; index < subProjects.length; index++ )
                    {
                        if(subProjects[index].getDisplayName().equals(displayValue))
                        {
                            return subProjects[index].getLocation().toString();
                        }
                    }
                    // A display value that matches no project converts to the empty string rather
                    // than raising an error.
                    return EMPTY;
                }

            }
            else
            {
                return EMPTY;
            }
        }
        catch (NdRomException ex)
        {
            throw new NdTemplateException(ex);
        }
    }


    public String convertToContentValue(NdProviderContext context, String value)
        throws NdTemplateException
    {
        // Stored values are already location strings, so they pass through unchanged.
        return value;
    }


    public Object convertToDisplayValue(NdProviderContext context, String contenValue)
        throws NdTemplateException
    {
        if (subProjectNotAvailable)
        {
            missingDynamicArgument("subproject", context, subProjectNotAvailableReason);
        }

        NdPromProject promProject = NdPromProviderUtil.getPromProject(context);

        try
        {
            if (subProject != null && subProject.length() > 0 &&
                !promProject.getLocation().toString().equals(subProject))
            {
                promProject = NdPromProjectUtil.lookupSubProject(promProject, subProject);
            }

            if (promProject != null )
            {
                NdPromProject subProjects[] = NdPromProjectUtil.getAllSubProjects(promProject);
                // The reverse of convertFromDisplayValue: the first project whose location string
                // equals contenValue supplies its display name, and EMPTY is returned when none
                // matches.
                if( promProject.getLocation().toString().equals(contenValue))
                {
                    return promProject.getDisplayName();
                }
                else
                {
                    for(int index=0; index < subProjects.length; index++ )
                    {
                        if(subProjects[index].getLocation().toString().equals(contenValue))
                        {
                            return subProjects[index].getDisplayName();
                        }
                    }
                    return EMPTY;
                }

            }
            else
            {
                return EMPTY;
            }
        }
        catch (NdRomException ex)
        {
            throw new NdTemplateException(ex);
        }
    }


    public String getProviderType(NdProviderContext context)
        throws NdTemplateException
    {
            // A fixed, unlocalized type label, whereas the display name and description come from
            // NdStrings.
            return "Projects provider";
    }


    public String getDisplayName(NdProviderContext context)
        throws NdTemplateException
    {
        return NdStrings.getString("ProjectsProviderDisplayName");
    }


    public String getDescription(NdProviderContext context)
        throws NdTemplateException
    {
        return NdStrings.getString("ProjectsProviderDescription");
    }


    public String getDisplayKey(NdProviderContext context)
        throws NdTemplateException
    {
        return "ProjectsProvider";
    }


    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
        throws NdTemplateException
    {
        NdDesignProviderSelectableArg subprojectArgDesc = new NdDesignProviderSelectableArg("subproject");
        subprojectArgDesc.setDisplayName(NdStrings.getString("SubProjectArgDisplayName"));
        subprojectArgDesc.setDescription(NdStrings.getString("SubProjectArgDescription"));
        // Choices start empty and the empty default means no subproject, so the context project is
        // used.
        subprojectArgDesc.setChoices(new String[0]);
        subprojectArgDesc.setDefaultValue(EMPTY);
        return new NdDesignProviderArg[]{subprojectArgDesc};
    }


    public NdProviderArgDescriptor getDescriptor(String argName)
        throws NdTemplateException
    {
        NdProviderArgDescriptor descriptor = (NdProviderArgDescriptor) argDescriptors.get(argName);
        if (descriptor == null)
        {
            throw new NdUnsupportedProviderArgException(
                NdStrings.formatWithTwo("InvalidArgumentName", argName, getClass().getName()));
        }
        return descriptor;
    }
}
