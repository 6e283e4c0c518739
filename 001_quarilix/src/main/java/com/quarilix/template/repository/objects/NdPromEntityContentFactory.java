/*
 * Creates entity content objects reflectively through the configurable factory base. Each create
 * method starts from base arguments (a container, an array of containers, or a project) and
 * appends the configured type and/or subtype according to the share level. It then resets the
 * constructor cache and calls newInstance with the result. config must be set, through
 * NdPromEntityConfig, before a create call at either sharing level.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.dynobj.xml.NdXmlConfigurableFactory;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.repository.NdPromProject;

import java.util.Vector;

public class NdPromEntityContentFactory extends NdXmlConfigurableFactory {

    /**
     * Share levels decide which configured values are appended. Any other value, including the
     * default 0, appends nothing.
     */
    private static final int LEVEL_NONE = 0;
    private static final int LEVEL_SUBTYPE = 1;
    private static final int LEVEL_TYPE = 2;

    private int shareLevel;

    private NdPromEntityConfig config;

    public NdPromEntityContent createEntityContent(NdContentContainer container) {
        Vector parameters = new Vector();
        parameters.addElement(container);
        // The trailing null makes the base list two long. With LEVEL_TYPE the constructor gets
        // four arguments: container, null, type, subtype.
        parameters.addElement(null);
        Object[] constructorArgs = buildConstructorArgs(parameters);
        resetConstructorCache();
        return (NdPromEntityContent) newInstance(constructorArgs);
    }

    public NdPromEntityContent createEntityContent(NdContentContainer[] containers) {
        Vector entityContentFactoryParameters = new Vector();
        entityContentFactoryParameters.addElement(containers);
        entityContentFactoryParameters.addElement(null);
        Object[] constructorArgs = buildConstructorArgs(entityContentFactoryParameters);
        resetConstructorCache();
        return (NdPromEntityContent) newInstance(constructorArgs);
    }

    public NdPromEntityContent createEntityContent(NdPromProject project) {
        Vector entityContentFactoryParameters = new Vector();
        entityContentFactoryParameters.addElement(project);
        // Only the project goes in as a base argument here, so the list has one entry before the
        // type values are added.
        Object[] constructorArgs = buildConstructorArgs(entityContentFactoryParameters);
        resetConstructorCache();
        return (NdPromEntityContent) newInstance(constructorArgs);
    }

    /**
     * Returns the constructor arguments built from the given parameters.
     * For share level LEVEL_TYPE the configured type and subType are appended,
     * for LEVEL_SUBTYPE only the configured subType is appended.
     *
     * @param parameters base constructor parameters
     * @return constructor arguments
     */
    private Object[] buildConstructorArgs(Vector parameters) {
        // Worked example: with type 5 and subtype 3, level 2 appends 5 and then falls through to
        // append 3, while level 1 appends only 3.
        switch (shareLevel) {
            case LEVEL_TYPE:
                parameters.addElement(new Integer(config.getType()));
                // falls through to also add the subType
            case LEVEL_SUBTYPE:
                parameters.addElement(new Integer(config.getSubType()));
                break;
            default:
                break;
        }

        Object[] constructorArgs = new Object[parameters.size()];
        parameters.copyInto(constructorArgs);

        return constructorArgs;
    }

    public void setShareLevel(int shareLevel) {
        this.shareLevel = shareLevel;
    }

    void setConfig(NdPromEntityConfig config) {
        this.config = config;
    }
}
