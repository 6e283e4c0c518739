package com.quarilix.template.introspector;

import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.metaphor.NdMetaphorModel;
import com.quarilix.template.metaphor.NdMetaphorWarningException;

/**
 * A metaphor node tracks the metaphor definition used by its Instantiation element.
 */

public interface NdMetaphorNode
    extends NdTemplateDefItemTypes, NdInstanceNode
{
    /**
     * Type codes returned by getMetaphorType start at 1, so 0 matches no metaphor type.
     */
    public static final int TYPE_DECTABLE = 1;
    public static final int TYPE_DECTREE = 2;
    public static final int TYPE_SCOREMODEL = 3;
    public static final int TYPE_CODEEDITOR = 4;
    public static final int TYPE_RULEFLOW = 5;
    public static final int TYPE_DECGRAPH = 6;

    /**
     * Returns the metaphor type
     *
     * @return one of TYPE_DECTABLE, TYPE_DECTREE, TYPE_SCOREMODEL, TYPE_CODEEDITOR,
     *         TYPE_RULEFLOW, TYPE_DECGRAPH.
     */

    public int getMetaphorType();

    /**
     * Returns the width of the metaphor cell.
     *
     * @return string widcth.
     *
     * @see com.quarilix.template.metaphor.NdMetaphorModel
     */

    public String getWidth();

    /**
     * Returns the height of the metaphor cell.
     *
     * @return string height.
     *
     * @see com.quarilix.template.metaphor.NdMetaphorModel
     */

    public String getHeight();

    /**
     * Returns the metaphor model representing the data in this node.
     *
     * @return metaphor model.
     *
     * @exception NdMetaphorWarningException if the metaphor model cannot be obtained
     *
     * @see com.quarilix.template.metaphor.NdMetaphorModel
     */

    public NdMetaphorModel getMetaphorModel()
        throws NdMetaphorWarningException;
}
