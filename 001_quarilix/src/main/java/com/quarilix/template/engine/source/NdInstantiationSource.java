package com.quarilix.template.engine.source;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLocationManager;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdWorkspaceItemLoadingContext;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationElementSource;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdSourceInfo;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLinkException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.util.DeterminatorKey;

/**
 * Provider source which loads the instantiation.
 * This is specific to the template engine.
 *
 *
 */

public class NdInstantiationSource implements NdInstantiationElementSource {
    /**
     * Argument names read from the source directive.
     */
    public static final String ARG_FOLDER_VALUE = "folder";
    public static final String ARG_NAME_VALUE = "name";
    /**
     * Prepended to the source instantiation's last name component to name the sub folder, e.g.
     * "Main" gives "__Items for__Main".
     */
    public static final String FOLDER_PREFIX = "__Items for__";
    /**
     * Prefix of generated item names.
     */
    public static final String ITEM_NAME = "__Item__";

    private String folderPath;
    private String itemName;


    /**
     * folderPath must already be set by setArgs or storeInstantiationElement.
     */
    protected NdLocation getDirectoryLocation () throws NdTemplateException {
        if (folderPath == null) {
            throw new NdTemplateException(NdStrings.get("SubInstanceFolderNotReady"));
        }

        return NdLocationFactory.createLocation(folderPath, true, false, false);
    }

    /**
     * Initializes the data source with arguments from the source directive.
     *
     * @param arg the data source directive.
     * @exception NdTemplateException throw if the source cannot be initialized.
     */

    public void setArgs(NdProviderContext context, NdProviderStaticArg[] arg) throws NdTemplateException {
        // Unknown argument names are ignored; a repeated name keeps the last value.
        for (int i = 0; i < arg.length; i++) {
            String argName = arg[i].getName();

            if (argName.equals(ARG_FOLDER_VALUE)) {
                folderPath = arg[i].getValue();
            }
            else if (argName.equals(ARG_NAME_VALUE)) {
                itemName = arg[i].getValue();
            }
        }
    }

    /**
     * Resets the data source to the initial state.
     */

    public void reset (NdProviderContext context) throws NdTemplateException {
        // With both cleared, the next store creates a new folder path and item name.
        folderPath = null;
        itemName = null;
    }


    /**
     * Provides the actual instantiation element returned from the data source.
     * <p>
     * The structured instance returned is the nested structured instance stored in the item, not the
     * instance that invoked the data source.
     * </p>
     *
     * @param cont the current provider context.
     * @return an instance of NdStructuredInstance.
     * @exception NdTemplateException throw if the instantiation could not be loaded.
     */

    public NdInstantiationElement getInstantiationElement(NdProviderContext cont) throws NdTemplateException {
        // Both the folder and the item name are needed to build the item location.
        if (folderPath == null || itemName == null) {
            throw new NdTemplateException (NdStrings.get("CannotLocateSource"));
        }

        NdTemplateManager mgr = cont.getTemplateManager();
        NdRepositoryEntryLocationManager locManager = mgr.getRepository().getRepositoryEntryLocationManager();
        NdLocation location;


        try {
            NdLocation folderLocation;

            try {
                // A ClassCastException from parsing is taken to mean folderPath holds a physical
                // location.
                folderLocation = NdLocationFactory.createLocation(folderPath, true, false, false);
            }
            catch( ClassCastException ce ) {
                // The folder is a physical location; translate it and store the serialized form back into the arguments.
                folderLocation = locManager.translatePhysicalLocation( folderPath );
                // Storing the serialized form lets later calls parse folderPath directly.
                folderPath = folderLocation.getSerializedLocation();
                NdInstantiationElement currentElement = cont.getCurrentElement();
                NdInstantiationElement parentContainer = currentElement.getParent();
                // Same choice as in storeInstantiationElement: a list parent holds the folder
                // argument, otherwise the element itself.
                NdInstantiationElement elem = parentContainer.isList() ? parentContainer : currentElement;
                NdProviderStaticArg[] staticArgs = elem.getSourceArguments();

                // Only the first single folder argument is replaced; if none exists, only this
                // object's folderPath changes.
                for( int i=0; i<staticArgs.length; i++ ) {
                    if( (staticArgs[ i ] instanceof NdProviderStaticSingleArg) &&
                            ((NdProviderStaticSingleArg)staticArgs[ i ]).getName().equals( ARG_FOLDER_VALUE ) ) {
                        NdProviderStaticSingleArg folderArg = new NdProviderStaticSingleArg( ARG_FOLDER_VALUE, folderPath );
                        elem.setSourceArgument( folderArg, i );
                        break;
                    }
                }
            }

            location = folderLocation.appendExternalComponent(itemName);
        }
        catch (NdRepositoryException re) {
            throw new NdTemplateException(re);
        }

        NdWorkspaceItemLoadingContext loadingContext = cont.getCurrentElement().getInstantiation().getLoadingContext();

        try {
			// Link and invalid template failures are both rethrown as NdTemplateException.
			return mgr.loadInstantiation(location, loadingContext);
		}
		catch (NdTemplateLinkException e) {
            throw new NdTemplateException(e);
		}
        catch (NdInvalidTemplateException ite) {
            throw new NdTemplateException(ite);
        }
    }

	/**
	 * @see com.quarilix.template.engine.NdInstantiationElementSource#storeInstantiationElement(NdProviderContext, NdInstantiationElement)
	 */
	public void storeInstantiationElement(NdProviderContext cont, NdInstantiationElement instance) throws NdTemplateException {
		try {

			// If the instance is unchanged and we already have a folder and an item name, there is nothing to save.

			if (instance.getInstantiation().isSourceElementChanged(instance) == false) {
				if (folderPath != null && itemName != null) {
					return;
				}
			}

			// instance must be an NdStructuredInstance; otherwise this cast throws
			// ClassCastException, which is not caught here.
			NdInstantiation cloneInstantiation = ((NdStructuredInstance) instance).cloneAsInstantiation();
	        NdLocation sourceLocation = instance.getInstantiation().getRepositoryLocation();

	        NdTemplateManager mgr = cont.getTemplateManager();
	        NdRepository repository = mgr.getRepository();
	        NdLocation folderLocation;

	        if (folderPath == null) {
	            // Example: source "/a/b/Main" gives folder "/a/b/__Items for__Main".
	            int base = sourceLocation.getComponentLength() - 1;
	            String name = sourceLocation.getComponent(base);

	            folderLocation = sourceLocation.removeLastExternalComponent().
	            appendExternalComponent(FOLDER_PREFIX + name);
	            folderPath = folderLocation.toString();

	            // Attach the folderpath to the arguments of the parent so it can be saved into the
	            // parent instantiation.

	            NdInstantiationElement parent = instance.getParent();

	            NdProviderStaticSingleArg folderArg = new NdProviderStaticSingleArg(ARG_FOLDER_VALUE,
	                    folderPath);

	            // For a list parent the folder argument goes on the list, otherwise on the
	            // element.
	            if (parent.isList()) {
	                parent.addSourceArgument(folderArg);
	            }
	            else {
	                instance.addSourceArgument(folderArg);
	            }
	        }
	        else {
	            folderLocation = NdLocationFactory.createLocation(folderPath, true, false, false);
	        }

	        NdRepositoryDirectory directory = (NdRepositoryDirectory) NdRepositorySupport.lookupEntry(repository, folderLocation);

	        // Only the last level is created; its parent folder must already exist.
	        if (directory == null) {
	            // Create the sub folder if it does not exist.

	            int base = folderLocation.getComponentLength() - 1;

	            String objectName = folderLocation.getComponent(base);

	            folderLocation = folderLocation.removeLastExternalComponent();
	            directory = (NdRepositoryDirectory) NdRepositorySupport.lookupEntry(repository, folderLocation);

	            NdRepositoryDirectory object = directory.createRepositoryDirectory(objectName);

	            // The new folder carries its own name as its innovatorName attribute.
	            NdRepositoryEntryAttribute[] attributes = {new NdRepositoryEntryAttribute("innovatorName", objectName)};
	            directory.addRepositoryDirectory(object, attributes);
	        }

	        // We have a valid sub directory.  Save the instantiation into this directory

	        if (itemName == null) {
	            // The generated name is stored as a name argument on the instance so later saves
	            // reuse it.
	            itemName = ITEM_NAME + new DeterminatorKey(this).generate(36);
	            NdProviderStaticSingleArg nameArg = new NdProviderStaticSingleArg(
	                ARG_NAME_VALUE, itemName);
	            instance.addSourceArgument(nameArg);
	        }

	        cloneInstantiation.setName(itemName);

	        // folderLocation may have been cut back to its parent above, so the target is rebuilt
	        // from folderPath.
	        NdLocation location = getDirectoryLocation().appendExternalComponent(itemName);

	        mgr.saveInstantiation(cloneInstantiation, location);
		}
		catch (NdRepositoryException nre) {
			throw new NdTemplateException(nre);
		}
	}

	/**
	 * @see com.quarilix.template.engine.NdInstantiationElementSource#getSourceInfo(NdProviderContext)
	 */
	public NdSourceInfo getSourceInfo(NdProviderContext cont) throws NdTemplateException {
		// Returns null until both the folder and the item name are known.
		if (folderPath != null && itemName != null) {
	        NdInstantiationElement currentElement = cont.getCurrentElement();
		    NdWorkspaceItemLoadingContext loadingContext = currentElement.getInstantiation().getLoadingContext();
			NdLocation location;
			String versionId = null;

			try {
		        NdLocation folderLocation = NdLocationFactory.createLocation(folderPath, true, false, false);
		        location = folderLocation.appendExternalComponent(itemName);

				// Without a loading context versionId stays null.
				if (loadingContext != null) {
	                versionId = cont.getTemplateManager().getVersionToLoad(loadingContext, location);
	            }
			}
			catch (NdRepositoryException e) {
				throw new NdTemplateException(e);
			}

			return new NdInstantiationSourceInfo(location, versionId, currentElement.getPath());
		}
		return null;
	}



    /**
     * Indicates that this data source does not produce lists.
     *
     * @return false.
     */

    public boolean producesList(NdProviderContext context) {
        return false;
    }
}
