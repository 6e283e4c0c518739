package com.quarilix.template.metaphor.graph;

import com.quarilix.template.engine.TextWriter;
import com.quarilix.template.engine.TemplateRenderer;

/**
 *  This class is used to store the SRL text parts generated for an action node.
 *
 */
public final class ActionSrlParts {

    /**
     * getEngine, getProcedure and getGraphModel all go through this, so it must be non-null for
     * them to work.
     */
    private final MetaphorGraph context;

    /**
     * The label of the action
     */
    private final String label;

    /**
     * These arrays are stored and returned by reference, not copied, so callers that edit them
     * change the parts held here.
     */
    private final StringBuffer[] prologue;


    private final StringBuffer[] setup;

    private final StringBuffer[] mainBody;

    private final StringBuffer[] epilogue;

    private final StringBuffer[] cleanup;

    private final String[] names;

    /**
     * Constructor.
     * @param parent Parent cache of the atom.
     */
    public ActionSrlParts(MetaphorGraph parent, String label,
                StringBuffer[] prologue, StringBuffer[] setup, StringBuffer[] mainBody,
                StringBuffer[] epilogue, StringBuffer[] cleanup, String[] names)
    {
        this.context = parent;

        this.label = label;
        this.prologue = prologue;
        this.setup = setup;
        this.mainBody = mainBody;
        this.epilogue = epilogue;
        this.cleanup = cleanup;
        this.names = names;
    }

    /**
     * The text writer held by the parent graph's cache, visible only within the package.
     */
    final TextWriter getEngine() { return context.getCache(); }


    /**
     * @return the label
     */
    public final String getLabel() {
        return label;
    }

    /**
     * @return the prologue
     */
    public final StringBuffer[] getPrologue() {
        return prologue;
    }

    /**
     * @return the setup
     */
    public final StringBuffer[] getSetup() {
        return setup;
    }

    /**
     * @return the mainBody
     */
    public final StringBuffer[] getMainBody() {
        return mainBody;
    }

    /**
     * @return the epilogue
     */
    public final StringBuffer[] getEpilogue() {
        return epilogue;
    }

    /**
     * @return the cleanup
     */
    public final StringBuffer[] getCleanup() {
        return cleanup;
    }

    /**
     * @return the names
     */
    public final String[] getNames() {
        return names;
    }

    public MetaphorGraph getContext() {
        return this.context;
    }

    public TemplateRenderer getProcedure() {
        return this.context.getContext();
    }

    public NdGraphMetaphorModel getGraphModel() {
        return this.context.getMetaphor();
    }
}
