package com.quarilix.template.engine.provider;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLinkException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;

import java.util.Hashtable;
import java.util.Vector;

/**
 * <code>NdInstanceCloneProvider</code> is an element provider to select
 * an instance to be cloned.
 */
public class NdInstanceCloneProvider extends NdTemplateListProvider {
    /**
     * <code>search-current-file</code> is the name of an optional argument which when <code>true</code> 
     * will cause searches to encompass the current file, it's lists and their 
     * respective sub-lists.  The default is <code>true</code>.
     */
    public static final String ARG_SEARCH_CURRENT_FILE = "search-current-file";
    /**
     * <code>search-current-list</code> is the name of an optional argument which when <code>true</code> 
     * will cause searches to encompass the current list and its sub-lists.
     * The default is <code>false</code>.
     */
    public static final String ARG_SEARCH_CURRENT_LIST = "search-current-list";
    /**
     * <code>search-root</code> is the name of an optional argument which identifies 
     * the repository location to be searched. This argument contains a String which 
     * may be a repository location such as "/Expenses Template".
     * The combination of
     * <code>search-current-file</code> and <code>search-root</code> provide possible search
     * scopes similar to a file explorer as follows:
     * <code>search-current-file</code> = <code>false</code>, <code>search-root</code> = <code>""</code> - explicit element selection only.
     * <code>search-current-file</code> = <code>false</code>, <code>search-root</code> = <code>"/"</code> - search all folders.
     * <code>search-current-file</code> = <code>false</code>, <code>search-root</code> = <code>"/folder"</code> - search sub-folder.
     * <code>search-current-file</code> = <code>true</code>, <code>search-root</code> = <code>""</code> - search current file.
     * <code>search-current-file</code> = <code>true</code>, <code>search-root</code> = <code>"/"</code> - search current file and all folders.
     * <code>search-current-file</code> = <code>true</code>, <code>search-root</code> = <code>"/folder"</code> - search current file and sub-folder.
     */
    public static final String ARG_SEARCH_ROOT = "search-root";
    /**
     * <code>search-subfolders</code> is the name of an optional argument which when <code>true</code> 
     * will cause searchs to encompass all repository entries within
     * the target folder including its sub-folders. The default is <code>true</code>.
     */
    public static final String ARG_SEARCH_SUBFOLDERS = "search-subfolders";
    /**
     * <code>search-subinstances</code> is the name of an optional argument which when <code>true</code> 
     * will cause searches to encompass the sub-instances of the target's instances.
     * The default is <code>false</code>.
     */
    public static final String ARG_SEARCH_SUBINSTANCES = "search-subinstances";
    /**
     * <code>show-instance-paths</code> is the name of an optional argument which when <code>true</code> 
     * will cause the instance path of each target to be shown in the drop down 
     * list as shown below.  The default is <code>false</code>.<br>
     * <code>false</code> = "ItemType1Instance"<br>
     * <code>true</code> = "/Employee Template.Employee ID".
     */
    public static final String ARG_SHOW_INSTANCE_PATHS = "show-instance-paths";
    /**
     * These are the argument names this provider accepts, and getDescriptor rejects any name not
     * put here. The six search and display arguments are registered with false, matching their
     * documentation as optional.
     */
    private static Hashtable argDescriptors5;
    // Initialize the set of argument descriptors.
    static {
        argDescriptors5 = new Hashtable(11, 1f);
        argDescriptors5.put("element", new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, true));
        argDescriptors5.put("list", new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, true));
        argDescriptors5.put(ARG_SEARCH_CURRENT_FILE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors5.put(ARG_SEARCH_CURRENT_LIST, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors5.put(ARG_SEARCH_ROOT, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors5.put(ARG_SEARCH_SUBFOLDERS, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors5.put(ARG_SEARCH_SUBINSTANCES, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors5.put(ARG_SHOW_INSTANCE_PATHS, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    }
    // Runtime state.
    private Hashtable templatesByLocation;
    private NdLocation searchRoot;
    private boolean searchCurrentFile;
    private boolean searchCurrentList;
    private boolean searchSubfolders;
    private boolean searchSubinstances;
    private boolean showInstancePaths;
    private boolean templatesLoaded;


    /**
     * An unknown name raises NdUnsupportedProviderArgException rather than returning null.
     */
    public NdProviderArgDescriptor getDescriptor(String name) throws NdTemplateException {
        NdProviderArgDescriptor descriptor = (NdProviderArgDescriptor)argDescriptors5.get(name);
        if (descriptor == null)
            throw new NdUnsupportedProviderArgException(
                    NdStrings.formatTwo("InvalidArgumentName", name, getClass().getName()));
        return descriptor;
    }

    public String getProviderType(NdProviderContext context) {
        return "Instance Location Provider";
    }

    /**
     * Restores the documented defaults and drops the template index, so the next candidate
     * collection rebuilds it from the current template list.
     */
    public void reset(NdProviderContext context) throws NdTemplateException {
        // Reset all arguments.
        super.reset(context);
        templatesByLocation = null;
        searchCurrentFile = true;
        searchCurrentList = false;
        searchRoot = null;
        searchSubfolders = true;
        searchSubinstances = false;
        showInstancePaths = false;
        templatesLoaded = false;
    }

    /**
     * Null or empty values are skipped, which leaves the defaults from reset in place.
     * Boolean.valueOf yields true only for "true" in any letter case, so other text such as "yes"
     * turns a flag off. Names not handled here are ignored.
     */
    public void setArgs(NdProviderContext context, NdProviderStaticArg[] theArgs) throws NdTemplateException {
        // Extract our arguments from the incoming arguments.
        super.setArgs(context, theArgs);
        for (int i = 0; i < theArgs.length; i++) {
            String argName = theArgs[i].getName();
            String argValue = theArgs[i].getValue();
            if (argValue == null || argValue.length() == 0)
                continue;
            // Extract the search-current-file argument.
            if (argName.equals(ARG_SEARCH_CURRENT_FILE)) {
                searchCurrentFile = Boolean.valueOf(argValue).booleanValue();
            } else if (argName.equals(ARG_SEARCH_CURRENT_LIST)) {
                searchCurrentList = Boolean.valueOf(argValue).booleanValue();
            } else if (argName.equals(ARG_SEARCH_ROOT)) {
                if (argValue.length() != 0) {
                    // "/" is documented as searching all folders and is passed to createLocation
                    // as an empty string.
                    if (argValue.equals("/")) {
                        argValue = "";
                    }
                    searchRoot = NdLocationFactory.createLocation(argValue);
                }
            } else if (argName.equals(ARG_SEARCH_SUBFOLDERS)) {
                searchSubfolders = Boolean.valueOf(argValue).booleanValue();
            } else if (argName.equals(ARG_SEARCH_SUBINSTANCES)) {
                searchSubinstances = Boolean.valueOf(argValue).booleanValue();
            } else if (argName.equals(ARG_SHOW_INSTANCE_PATHS)) {
                showInstancePaths = Boolean.valueOf(argValue).booleanValue();
            }
        }
    }

    /**
     * Builds the compatibility index once. collectCandidates checks templatesLoaded, so repeated
     * calls reuse the index until reset.
     */
    private void loadTemplateIndex(NdProviderContext context) throws NdTemplateException, NdInvalidTemplateException {
        // To improve performance load all of the compatible templates into a local table index.
        templatesByLocation = new Hashtable(11, 1f);
        NdTemplate[] templates = getTemplateList(context);
        for (int i = 0; i < templates.length; i++)
            indexTemplate(templates[i]);
        templatesLoaded = true;
    }

    /**
     * Valued templates are never indexed, so their instances never become candidates. Two
     * templates with the same location string leave only the later one.
     */
    private void indexTemplate(NdTemplate template) {
        // Index non-valued templates by their repository location.
        if (template == null || template.isValued())
            return;
        templatesByLocation.put(template.getRepositoryLocation().toString(), template);
    }


    /**
     * One selectable instance. displayValue is the full path accepted by
     * generateInstantiationElementFromValue, and instanceValue is the short name shown when
     * show-instance-paths is false. For repository items both hold the same path.
     */
    private class Candidate {
        String displayValue;
        String instanceValue;
    }


    public Object[] getAllowedDisplayValues(NdProviderContext context) throws NdTemplateException {
        // Collect some potential candidates.
        Candidate[] candidates = collectCandidates(context);
        // Build the array of display values.
        Object[] displayValues = new Object[candidates.length];
        // With show-instance-paths false the list shows short names, which need not be unique.
        for (int i = 0; i < candidates.length; i++)
            displayValues[i] = showInstancePaths ? candidates[i].displayValue : candidates[i].instanceValue;
        return displayValues;
    }

    public String convertFromDisplayValue(NdProviderContext context, Object displayValue) throws NdTemplateException {
        // Shown paths already are instantiation values. Otherwise the short name is mapped back to
        // a path: the first candidate with that name wins, and a name with no match is returned
        // unchanged.
        if (showInstancePaths)
            return (String)displayValue;
        // Get some potential candidates.
        Candidate[] candidates = collectCandidates(context);
        // Use the selected instance value to lookup the matching instance path.
        for (int i = 0; i < candidates.length; i++)
            if (candidates[i].instanceValue.equals(displayValue))
                return candidates[i].displayValue;
        return (String)displayValue;
    }

    /**
     * Gathers candidates from the search root first and from the current file second, so
     * repository entries come before current-file instances in the returned order. The invocation
     * flag stops this provider from being re-entered while it is collecting.
     */
    private Candidate[] collectCandidates(NdProviderContext context) throws NdTemplateException {
        // Prevent infinite recursion.
        if (context.isInvoked(this, 22))
            throw new NdProviderRecursiveInvocationException(this, context);
        // The flag is set inside the try so the finally block clears it on every exit, including a
        // thrown exception. Otherwise later calls would be refused as recursive.
        try {
            // Set invocation flag.
            context.setInvoker(this, 22);
            // Start the search.
            Vector candidates = new Vector();
            // Load the template list if we haven't done it already.
            if (!templatesLoaded)
                loadTemplateIndex(context);
            if (searchRoot != null) {
                String searchRootPath = searchRoot.toString();
                NdRepositoryEntry searchRootEntry = NdRepositorySupport.lookupEntry(context.getTemplateManager().getRepository(), searchRootPath);
                // lookupEntry's result is tested by type, so a missing root collects nothing from
                // the repository.
                if (searchRootEntry instanceof NdRepositoryDirectory) {
                    collectFromDirectory(context, searchRootPath, (NdRepositoryDirectory)searchRootEntry, candidates);
                }
                if (searchRootEntry instanceof NdRepositoryItem) {
                }
            }
            if (searchCurrentFile) {
                // Start from the top of the target instantiation.
                collectInstances(context, null, context.getInstantiation(), candidates);
            }
            // Return the candidates as an array.
            Candidate[] candidateArray = new Candidate[candidates.size()];
            candidates.copyInto(candidateArray);
            return candidateArray;
        } catch (NdInvalidTemplateException e) {
            throw new NdTemplateException(e);
        } catch (NdRepositoryException e) {
            throw new NdTemplateException(e);
        } finally {
            context.removeInvoker(this, 22);
        }
    }

    /**
     * Walks the children of args depth first. A valued element is skipped together with its whole
     * subtree. A list is never a candidate itself but is still descended. Candidates are non-list
     * elements whose template location is in the index.
     */
    private void collectInstances(NdProviderContext context, String path, NdInstantiationElement args, Vector candidates)
            throws NdTemplateException {
        NdInstantiationElement[] arglist = args.getElements();
        for (int i = 0; i < arglist.length; i++) {
            NdInstantiationElement instance = arglist[i];
            if (instance.isValued())
                continue;
            if (!instance.isList()) {
                String locString = instance.getTemplate().getRepositoryLocation().toString();
                // Only compatible templates become candidates.
                if (templatesByLocation.get(locString) != null) {
                    String instancePath = instance.getPath();
                    Candidate candidate = new Candidate();
                    // Example: path "/Folder/Item" and instance path "Employee ID" give
                    // "/Folder/Item.Employee ID", the form that
                    // generateInstantiationElementFromValue splits at the first '.'.
                    candidate.displayValue = path != null ? path + '.' + instancePath : instancePath;
                    candidate.instanceValue = resolveInstanceName(instance);
                    candidates.addElement(candidate);
                }
            }
            // Unless search-current-list is true, children of the current element and of its
            // parent may still become candidates, but their own descendants are not searched.
            if (!searchCurrentList) {
                NdInstantiationElement currentElement = context.getCurrentElement();
                if (args == currentElement || args == currentElement.getParent()) {
                    continue;
                }
            }
            collectInstances(context, path, instance, candidates);
        }
    }

    /**
     * Name preference is the entity name first. Failing that, when the parent is a list with
     * maximum 1, it is the name resolved for that list's parent, which climbs through nested
     * single-element lists. The display name is the last resort.
     */
    private String resolveInstanceName(NdInstantiationElement instance) {
        // Try for entity ID.
        String instanceName = instance.getSRLEntityName();
        if (instanceName != null)
            return instanceName;
        // Try for a single element / parent list name.
        NdInstantiationElement listElement = instance.getParent();
        if (listElement != null && listElement.isList() && ((NdInstantiationList)listElement).getMaximum() == 1) {
            NdInstantiationElement parentElement = listElement.getParent();
            if (parentElement != null)
                return resolveInstanceName(parentElement);
        }
        // Resort to using the display name.
        return instance.getDisplayName();
    }

    /**
     * path is the directory's own path, and each child is addressed as path + "/" + name, e.g.
     * "/Folder" and "Item" give "/Folder/Item".
     */
    private void collectFromDirectory(NdProviderContext context, String path, NdRepositoryDirectory dir, Vector candidates) throws NdTemplateException, NdInvalidTemplateException {
        try {
            NdRepositoryEntry[] entries = dir.getRepositoryEntries();
            for (int i = 0; i < entries.length; i++) {
                // Skip "__Items" folder.
                if (entries[i].getName().startsWith("__Items"))
                    continue;
                // Compose the actual path.
                String combinedPath = path + "/" + entries[i].getName();
                // Process items.
                if (entries[i] instanceof NdRepositoryItem) {
                    // Every item is cast to NdWorkspaceEntry, and items marked for deletion are
                    // left out.
                    if (! ((NdWorkspaceEntry)entries[i]).isMarkedForDeletion()) {
                        //Check for "Innovator instance" item type
                        String[] attbNames = {"innovatorItemType", "innovatorTemplateRef"};
                        // Attribute values come back in the order of attbNames: [0] is the item
                        // type and [1] is the template reference. The reference is matched against
                        // the index keys, which are template location strings.
                        NdRepositoryEntryAttribute[] attbs = NdRepositorySupport.getRepositoryEntryAttributes(entries[i], attbNames);
                        // Skip any item which is not an Innovator Instance.
                        if (attbs[0].getAttbValue().equals("Innovator instance")) {
                            // Skip any item which isn't compatible.
                            if (templatesByLocation.get(attbs[1].getAttbValue()) != null) {
                                Candidate candidate = new Candidate();
                                candidate.displayValue = combinedPath;
                                candidate.instanceValue = combinedPath;
                                candidates.addElement(candidate);
                            }
                            // Sub-instances are searched even when the item itself is not a
                            // compatible candidate. A failure while loading or walking an item
                            // leaves out that item's sub-instances, and the walk continues.
                            if (searchSubinstances) {
                                try {
                                    // Now load the instantiation.
                                    NdInstantiationElement instantiation = context.getTemplateManager().loadInstantiation(combinedPath);
                                    // Collect its sub-instances.
                                    collectInstances(context, combinedPath, instantiation, candidates);
                                } catch (Exception ex) {
                                    // drop through.
                                }
                            }
                        }
                    }
                }
                // Process directories.
                if ((entries[i] instanceof NdRepositoryDirectory) && searchSubfolders) {
                    collectFromDirectory(context, combinedPath, (NdRepositoryDirectory)entries[i], candidates);
                }
            }
        } catch (NdRepositoryException e) {
            throw new NdTemplateException(e);
        }
    }

    /**
     * value must be non-empty, and its first character picks the form. "/Folder/Item" loads that
     * instantiation, and "/Folder/Item.Employee ID" then looks up the path after the first '.', so
     * the location part cannot contain a dot. A value without a leading "/" is looked up in the
     * current instantiation.
     */
    public NdInstantiationElement generateInstantiationElementFromValue(NdProviderContext context, String value) throws NdTemplateException, NdTemplateLinkException, NdInvalidTemplateException {
        NdInstantiationElement instance;
        // Path with preceding "/".
        if (value.charAt(0) == '/') {
            // Check for a template path prefix segment.
            int dotPos = value.indexOf('.');
            String templatePath = dotPos >= 0 ? value.substring(0, dotPos) : value;
            String instancePath = dotPos >= 0 ? value.substring(dotPos + 1) : null;
            // Create the location of the instantiation.
            NdLocation location = NdLocationFactory.createLocation(templatePath);
            // Load the instantiation.
            instance = context.getTemplateManager().loadInstantiation(location);
            // Check for an instance path suffix (.path).
            if (instancePath != null)
                instance = instance.lookup(instancePath);
            // Path without preceding "/".
        } else {
            instance = context.getInstantiation().lookup(value);
        }
        // Clone the instance.
        NdInstantiationElement element;
        // A whole instantiation is cloned with cloneAsInstance, and any other element with clone.
        if (instance instanceof NdInstantiation) {
            //Clones the instance 
            element = ((NdInstantiation)instance).cloneAsInstance();
        } else {
            element = (NdInstantiationElement)instance.clone();
        }
        if (element.getTemplateElementReference().isInternal())
            element.setTemplateElementReference(element.getTemplate().getReference());
        return (element);
    }

    /**
     * The returned order is the order shown in the UI. The boolean defaults given here match those
     * set in reset.
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException {
        // Create the UI item for the descriptor name of the "search-current-file"
        // argument.  For boolean typed arguments additional default values are not
        // needed.
        //
        NdDesignProviderBooleanArg argSearchCurrentFile = new NdDesignProviderBooleanArg(ARG_SEARCH_CURRENT_FILE, true);
        argSearchCurrentFile.setDisplayName(
            NdStrings.getString("SearchCurrentFileArgDisplayName"));
        argSearchCurrentFile.setDescription(
            NdStrings.getString("SearchCurrentFileArgDescription"));
        argSearchCurrentFile.setMandatory(true);
        //
        // Create the UI item for the descriptor name of the "search-current-list"
        // argument.  For boolean typed arguments additional default values are not
        // needed.
        //
        NdDesignProviderBooleanArg argSearchCurrentList = new NdDesignProviderBooleanArg(ARG_SEARCH_CURRENT_LIST, false);
        argSearchCurrentList.setDisplayName(
            NdStrings.getString("SearchCurrentListArgDisplayName"));
        argSearchCurrentList.setDescription(
            NdStrings.getString("SearchCurrentListArgDescription"));
        argSearchCurrentList.setMandatory(true);
        //
        // Create the UI item for the descriptor name of the "search-root"
        // argument.
        NdDesignProviderTypedArg argSearchRoot = new NdDesignProviderTypedArg(ARG_SEARCH_ROOT);
        argSearchRoot.setDisplayName(
            NdStrings.getString("SearchRootArgDisplayName"));
        argSearchRoot.setDescription(
            NdStrings.getString("SearchRootArgDescription"));
        argSearchRoot.setType(5);
        argSearchRoot.setDefaultValue("");
        argSearchRoot.setMandatory(true);
        //
        // Create the UI item for the descriptor name of the "search-subfolders"
        // argument, which is a boolean value.
        //
        NdDesignProviderBooleanArg argSearchSubfolders = new NdDesignProviderBooleanArg(ARG_SEARCH_SUBFOLDERS, true);
        // The display name is obtained from the string resources.
        argSearchSubfolders.setDisplayName(
            NdStrings.getString("SearchSubfoldersArgDisplayName"));
        argSearchSubfolders.setDescription(
            NdStrings.getString("SearchSubfoldersArgDescription"));
        argSearchSubfolders.setMandatory(true);
        //
        // Create the UI item for the descriptor name of the "search-subinstances"
        // argument.
        //
        NdDesignProviderBooleanArg argSearchSubinstances = new NdDesignProviderBooleanArg(ARG_SEARCH_SUBINSTANCES, false);
        argSearchSubinstances.setDisplayName(
            NdStrings.getString("SearchSubinstancesArgDisplayName"));
        argSearchSubinstances.setDescription(
            NdStrings.getString("SearchSubinstancesArgDescription"));
        argSearchSubinstances.setMandatory(true);
        //
        // Create the UI item for the descriptor name of the "show-instance-paths"
        // argument.
        //
        NdDesignProviderBooleanArg argShowInstancePaths = new NdDesignProviderBooleanArg(ARG_SHOW_INSTANCE_PATHS, false);
        argShowInstancePaths.setDisplayName(
            NdStrings.getString("ShowInstancePathsArgDisplayName"));
        argShowInstancePaths.setDescription(
            NdStrings.getString("ShowInstancePathsArgDescription"));
        argShowInstancePaths.setMandatory(true);
        //
        // Get the base class arguments.
        NdDesignProviderArg[] baseArgs = super.getArgumentDescriptors(context);
        // Return an array of UI item descriptors that will collectively appear
        // in the UI for the provider's feature instance UI.
        // Put the first two base args first.
        return new NdDesignProviderArg[] {
            baseArgs[0],
            baseArgs[1],
            argSearchCurrentFile,
            argSearchCurrentList,
            argSearchRoot,
            argSearchSubfolders,
            argSearchSubinstances,
            argShowInstancePaths
        };
    }
}
