package com.quarilix.template.repository.objects;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdInstantiationModelListener;
import com.quarilix.template.engine.NdStructureChangedEvent;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValueChangedEvent;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromItemStorageContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.events.NdPromManagementPropertiesChangedEvent;
import com.quarilix.template.repository.impl.NdPromProviderConfig;
import com.quarilix.template.repository.properties.NdPromProviderManagementPropertiesHolder;
import com.quarilix.template.repository.properties.NdRomManagementPropertiesConstants;

/**
 * Provider template stored as repository item content. It listens to its own management-properties
 * instantiation and republishes those changes as project events.
 */
public class NdPromProvider extends NdValuedTemplate implements NdPromItemContent, NdPromItemStorageContent, NdPromProviderManagementPropertiesHolder, NdInstantiationModelListener, NdRomSchemaConstants, NdRomManagementPropertiesConstants {

    private NdPromItem item;
    private NdPromProject project;
    private NdInstantiation providerManagementProperties;

    /**
     * Creates an empty Provider object with the specified name.
     *
     * @param name The name of the Provider object
     * @param prj The project this provider is bound to.
     */
    public NdPromProvider(String name, NdPromProject prj) {
        // Unlike the project-only constructor, this one sets neither the template manager nor
        // management properties.
        super(name);
        initFields(prj);
    }

    /**
     * Creates an empty Provider object with the specified type.
     *
     * @param typeConstant The type of the Provider object
     * @param prj The project this provider is bound to.
     */
    public NdPromProvider(int typeConstant, NdPromProject prj) {
        // Delegates to the project constructor, so management properties exist even when
        // typeConstant is unknown. The provider name is only set when the schema has a config for
        // it.
        this(prj);
        NdPromProviderConfig pc = prj.getRomConnectionContext().getSchemaManager().lookupProviderConfig(typeConstant);
        if (pc != null) {
            setProviderName(pc.getProviderName());
        }
    }

    /**
     * Creates an empty Provider object.
     *
     * @param prj The project this provider is bound to.
     */
    public NdPromProvider(NdPromProject prj) {
        setManager(prj.getTemplateManager());
        initFields(prj);

        try {
            // The checked NdRomException is rethrown unchecked, so the constructor declares no
            // checked exception.
            setProviderManagementProperties(prj.getManagementPropertiesManager().createInnovatorManagementProperties(5, prj));
        } catch (NdRomException x) {
            throw new NdRomRuntimeException(x);
        }

    }

    private void initFields(NdPromProject prj) {
        item = null;
        project = prj;
        providerManagementProperties = null;
    }

    public void setProject(NdPromProject project) {
        this.project = project;
    }

    /**
     * Return TYPE definition of this provider (Provider).<br>
     * Value for this var is defined in constants class.
     *
     * @return TYPE definition of this item (Provider). Value for
     *  this var is defined in constants class.
     */
    public int getType() {
        NdPromProviderConfig pc = project.getRomConnectionContext().getSchemaManager().lookupProviderConfig(getProviderName());
        // Falls back to a fixed type when the schema has no config for the provider name.
        return (pc != null) ? pc.getType() : 144;
    }

    /**
     *
     * @return item this content belongs to
     */
    public NdPromItem getItem() {
        // The item is looked up lazily from the repository location and cached. Without a location
        // it stays null, and the lookup is retried on the next call.
        if (item == null) {
            NdLocation loc = getRepositoryLocation();
            if (loc != null) {
                try {
                    item = (NdPromItem) project.lookupEntryByAbsoluteLocation(loc);
                } catch (NdRomException e) {
                    throw new NdRomRuntimeException(e);
                }
            }
        }
        return item;
    }

    void setItem(NdPromItem item) {
        this.item = item;
    }

    /**
     * Sets the storage name before the location. Engine and repository errors both surface as
     * NdRomException.
     */
    void setStorageLocation(NdLocation parentLocation, String itemName) throws NdRomException {
        setStorageName(itemName);
        try {
            setRepositoryLocation(parentLocation.appendExternalComponent(itemName));
        } catch (NdTemplateException e) {
            throw new NdRomException(e);
        } catch (NdRepositoryException e) {
            throw new NdRomException(e);
        }
    }

    /**
     * Method returns properties that are attached to this Provider
     *
     * @return Provider management properties
     */
    public NdInstantiation getProviderManagementProperties() throws NdRomException {
        // lazy lookup of the sub instantiation
        if (providerManagementProperties == null) {
            providerManagementProperties = lookupSubInstantiationById("Provider");
            // Registers this provider as a listener, so changes to the found instantiation reach
            // valueChanged and structureChanged.
            if (providerManagementProperties != null) {
                providerManagementProperties.addListener(this);
            }
        }
        return providerManagementProperties;
    }

    /**
     * Method sets supplied management properties as Provider management properties.
     *
     * @param props properties that will be set as properties for this Provider
     */
    public void setProviderManagementProperties(NdInstantiation props) throws NdRomException {
        // Same object: nothing to detach or attach, and no event is fired.
        if (providerManagementProperties == props) {
            return;
        }

        // clean up after last instantiation
        if (providerManagementProperties != null) {
            // Detaches the old properties so they stop notifying this provider and leave the
            // sub-instantiations.
            providerManagementProperties.removeListener(this);
            removeSubInstantiation(providerManagementProperties);
        }
        NdInstantiation oldProps = providerManagementProperties;

        providerManagementProperties = props;

        if (providerManagementProperties != null) {
            providerManagementProperties.addListener(this);
            // The id must match the one getProviderManagementProperties looks up.
            providerManagementProperties.setId("Provider");
            addSubInstantiation(providerManagementProperties);
        }
        // The event carries the old properties, and the new ones through the field. It is fired
        // even when props is null.
        fireChange(oldProps, null, null);
    }

    private void fireChange(NdInstantiation oldMgrProps, NdStructureChangedEvent structureEvent, NdValueChangedEvent valueEvent) {
        // The root template must be item content. Events are only fired once that content belongs
        // to an item.
        NdPromItemContent container = (NdPromItemContent) getRootTemplate();
        NdPromItem item = container.getItem();
        if (item != null) {
            NdPromProject prj = item.getProject();
            prj.getEventManager().fireManagementPropertiesChangedEvent(new NdPromManagementPropertiesChangedEvent(this, oldMgrProps, providerManagementProperties, structureEvent, valueEvent));
        }
    }

    public void valueChanged(NdValueChangedEvent event) throws NdInstantiationException {
        fireChange(providerManagementProperties, null, event);
    }

    public void structureChanged(NdStructureChangedEvent event) throws NdInstantiationException {
        fireChange(providerManagementProperties, event, null);
    }

    public Object clone() {
        NdPromProvider clone = (NdPromProvider) super.clone();
        // The clone starts with no item and no management properties, keeping only the project, so
        // it never shares the original's listener registration.
        clone.initFields(project);
        return clone;
    }
}
