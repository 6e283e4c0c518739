/*
 * Resolves an instantiation element kept in a repository folder under an item name, both read from
 * the "folder" and "name" static arguments. Loading turns the folder name into a global name,
 * appends the item name and asks the template manager to load that entry, guarding against
 * circular loads with a marker stored in the provider context. Storing works the other way: when
 * either name is missing it derives one, writes it back as a source argument, creates the folder
 * if needed and saves a clone of the element. The two names are instance state, set by setArgs,
 * filled in by storing and cleared by reset.
 */
package com.quarilix.template.engine.source;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryEntryNameManager;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.template.engine.NdGlobalName;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationElementSource;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdName;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdRepositoryItemLoadingContext;
import com.quarilix.template.engine.NdSourceInfo;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLinkException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.util.DeterminatorKey;

public class NdInstantiationSource implements NdInstantiationElementSource {
    public static final String ARG_FOLDER_VALUE = "folder";//$NON-NLS-1$
    public static final String ARG_NAME_VALUE = "name";//$NON-NLS-1$
    /**
     * Prefixed to the last component of the instantiation's own name to form a default folder, so
     * a name ending in "orders" gives "__Items for__orders".
     */
    public static final String FOLDER_PREFIX = "__Items for__";//$NON-NLS-1$
    /**
     * Prefix of generated item names, followed by a key from DeterminatorKey.
     */
    public static final String ITEM_NAME = "__Item__";//$NON-NLS-1$
    /**
     * Both stay null until setArgs or storeInstantiationElement fills them, and reset sets them
     * back to null.
     */
    private String folderName;
    private String itemName;

    public NdInstantiationSource() {
    }

    public void setArgs(NdProviderContext context, NdProviderStaticArg[] args) throws NdTemplateException {
        // Arguments with other names are ignored, and when a name repeats the last value wins.
        for (int i = 0; i < args.length; i++) {
            String argName = args[i].getName();

            if (argName.equals(ARG_FOLDER_VALUE))
                folderName = args[i].getValue();
            else if (argName.equals(ARG_NAME_VALUE))
                itemName = args[i].getValue();
        }
    }

    public void reset(NdProviderContext context) throws NdTemplateException {
        folderName = null;
        itemName = null;
    }

    public NdInstantiationElement getInstantiationElement(NdProviderContext context) throws NdTemplateException {
        // Both names are needed to form the folder/item entry, so a missing one is an error here.
        if (folderName == null || itemName == null) {
            throw new NdTemplateException(NdStrings.get("CannotLocateSource"));
        }

        NdTemplateManager templMgr = context.getTemplateManager();
        NdRepository repository = templMgr.getRepository();
        NdRepositoryEntryNameManager nameMgr = repository.getRepositoryEntryNameManager();
        NdInstantiation inst;
        NdRepositoryEntryName instantiationEntryName;
        String folderPath;

        try {
            NdGlobalName folderGlobalName;

            try {
                // A folder name that is not a global name makes this cast fail, and that failure
                // is the cue to normalize it.
                folderGlobalName = (NdGlobalName) NdName.createName(folderName, repository);
            } catch (ClassCastException e) {
                // the folder name is not a global name, normalize it now

                NdRepositoryEntryName folderEntryName = nameMgr.createName(folderName);
                folderGlobalName = new NdGlobalName(repository, folderEntryName);
                // The normalized serialized form replaces the field, so later calls take the
                // direct path.
                folderName = folderGlobalName.getSerializedName();

                // if the instantiation element's parent is a list, update
                // the list's arguments instead of the element's

                NdInstantiationElement element = context.getCurrentElement();
                NdInstantiationElement parentEl = element.getParent();
                // The rewrite goes to the list parent when there is one, else to the element. Only
                // the first single-valued folder argument is replaced, and nothing is written if
                // none exists.
                NdInstantiationElement targetEl = (parentEl.isList()) ? parentEl : element;

                NdProviderStaticArg[] args = targetEl.getSourceArguments();

                for (int i = 0; i < args.length; i++) {
                    if (args[i] instanceof NdProviderStaticSingleArg &&
                            ((NdProviderStaticSingleArg) args[i]).getName().equals(ARG_FOLDER_VALUE)) {
                        targetEl.setSourceArgument(new NdProviderStaticSingleArg(ARG_FOLDER_VALUE, folderName), i);
                        break;
                    }
                }
            }

            instantiationEntryName = folderGlobalName.getEntryName();

            // The entry becomes folder/item; this is what is loaded and what the circular-load key
            // is built from.
            instantiationEntryName.appendNameComponent(itemName);

            folderPath = nameMgr.convertName(instantiationEntryName);
        } catch (NdRepositoryException e) {
            throw new NdTemplateException(e);
        }

        // check to see if this source is already being loaded
        // and bomb if it is

        String circularKey = new StringBuffer(this.getClass().getName()).append(folderPath).toString();

        // The key joins this class name with the converted path. A second load of the same path
        // while the first is still running finds the marker and is refused.
        if (context.getObject(circularKey) != null)
            throw new NdTemplateException(NdStrings.formatWithOneArg("CircularLoading", folderPath));

        NdInstantiationElement element = context.getCurrentElement();
        NdInstantiation currentInstantiation = ((NdInstantiationElement) element).getInstantiation();
        // The loading context of the instantiation that holds the current element is handed to
        // loadInstantiation as its parent context.
        NdRepositoryItemLoadingContext parentContext = currentInstantiation.getLoadingContext();

        try {
            // The marker is set just before loading and cleared in finally, so a failed load does
            // not leave the path blocked.
            context.setObject(circularKey, circularKey);
            inst = templMgr.loadInstantiation(instantiationEntryName, parentContext);
        } catch (NdTemplateLinkException e) {
            throw new NdTemplateException(e);
        } catch (NdInvalidTemplateException e) {
            throw new NdTemplateException(e);
        } finally {
            context.setObject(circularKey, null);
        }

        return inst;
    }

    public void storeInstantiationElement(NdProviderContext context, NdInstantiationElement element) throws NdTemplateException {
        NdInstantiation srcInst = element.getInstantiation();

        // an unchanged element is only skipped when both the folder
        // and the item name are already known

        if (srcInst.isNodeChanged(element) || folderName == null || itemName == null) {
            // The element must be an NdStructuredInstance; the clone is what gets saved, not the
            // element itself.
            NdInstantiation value = ((NdStructuredInstance) element).cloneAsInstantiation();

            try {
                NdTemplateManager templMgr = context.getTemplateManager();
                NdRepository repository = templMgr.getRepository();
                NdRepositoryEntryNameManager entryNameMgr = repository.getRepositoryEntryNameManager();
                NdRepositoryEntryName folderEntryName;

                if (folderName == null) {
                    // derive the folder from the instantiation's own name
                    folderEntryName = srcInst.getGlobalName().getEntryName();

                    String[] folderComps = folderEntryName.getNameComponents();

                    // change the folder path to add the folder name
                    folderEntryName.removeLastNameComponent();
                    // For an instantiation whose entry name is a/b/orders, the folder becomes
                    // a/b/__Items for__orders.
                    folderEntryName.appendNameComponent(FOLDER_PREFIX + folderComps[folderComps.length - 1]);

                    NdGlobalName folderGlobalName = new NdGlobalName(repository, folderEntryName);

                    folderName = folderGlobalName.getSerializedName();

                    // we need to set the folder argument into the generating
                    // instantiation element

                    NdInstantiationElement parent = element.getParent();
                    NdProviderStaticSingleArg arg = new NdProviderStaticSingleArg(ARG_FOLDER_VALUE, folderName);

                    // The folder argument goes to the list parent if there is one, otherwise to
                    // the element, matching where getInstantiationElement rewrites it.
                    if (parent.isList())
                        parent.addSourceArgument(arg);
                    else
                        element.addSourceArgument(arg);
                } else {
                    // A folder name that is already set must parse as a global name here.
                    NdGlobalName globalName = (NdGlobalName) NdName.createName(folderName, repository);
                    folderEntryName = globalName.getEntryName();
                }

                // The result is cast to a directory; null means the folder does not exist yet.
                NdRepositoryDirectory dir = (NdRepositoryDirectory)
                        repository.lookupRepositoryEntry(folderEntryName);

                if (dir == null) {
                    // the repository folder doesn't exist yet - so create it

                    String[] folderComps = folderEntryName.getNameComponents();

                    // Only the last component is created. Its parent directory is looked up, and
                    // the new folder is added with an innovatorName attribute equal to its name.
                    // The component is then appended back so the entry name is complete again.
                    String folder = folderComps[folderComps.length - 1];
                    folderEntryName.removeLastNameComponent();

                    dir = (NdRepositoryDirectory)
                            repository.lookupRepositoryEntry(folderEntryName);

                    NdRepositoryDirectory newDir = dir.createRepositoryDirectory(folder);
                    NdRepositoryEntryAttribute attrs[] = {new NdRepositoryEntryAttribute("innovatorName", folder)};

                    dir.addRepositoryDirectory(newDir, attrs);
                    folderEntryName.appendNameComponent(folder);
                }

                if (itemName == null) {
                    // A generated name is added as a "name" argument on the element itself, even
                    // when the element's parent is a list.
                    itemName = ITEM_NAME + new DeterminatorKey(this).generateKey(62);
                    NdProviderStaticSingleArg arg = new NdProviderStaticSingleArg(ARG_NAME_VALUE, itemName);

                    element.addSourceArgument(arg);
                }

                // The saved entry is folder/item, and the clone is renamed to the item name before
                // saving.
                folderEntryName.appendNameComponent(itemName);
                value.setName(itemName);

                templMgr.saveInstantiation(value, folderEntryName);
            } catch (NdRepositoryException e) {
                throw new NdTemplateException(e);
            }
        }
    }

    public NdSourceInfo getSourceInfo(NdProviderContext context) throws NdTemplateException {
        // Without both names there is no source to describe, so null is returned instead of
        // throwing.
        if (folderName == null || itemName == null)
            return null;

        NdTemplateManager templMgr = context.getTemplateManager();
        NdRepository repository = templMgr.getRepository();
        NdRepositoryEntryNameManager nameMgr = repository.getRepositoryEntryNameManager();
        NdRepositoryEntryName folderEntryName;

        NdInstantiationElement element = context.getCurrentElement();
        NdInstantiation currentInstantiation = ((NdInstantiationElement) element).getInstantiation();
        NdRepositoryItemLoadingContext parentContext = currentInstantiation.getLoadingContext();

        String versionToLoad = null;

        try {
            NdGlobalName folderGlobalName = (NdGlobalName) NdName.createName(folderName, repository);
            folderEntryName = folderGlobalName.getEntryName();
            folderEntryName.appendNameComponent(itemName);

            // A version is asked for only when the instantiation has a loading context; otherwise
            // the info carries a null version.
            if (parentContext != null)
                versionToLoad = parentContext.getVersionToLoad(folderEntryName);
        } catch (NdRepositoryException e) {
            throw new NdTemplateException(e);
        }

        return new NdInstantiationSourceInfo(repository, folderEntryName, versionToLoad, element.getPath());
    }

    public boolean producesList(NdProviderContext context) {
        // Each source yields one instantiation, never a list.
        return false;
    }
}
