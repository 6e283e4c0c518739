/*
 * Graph metaphor model with one switch, enableNormalizationOnLoad, which the graph factory sets to
 * false before loading.
 */
package com.quarilix.template.metaphor.dectable;

import com.quarilix.template.metaphor.graph.NdGraphMetaphorModel;

public interface NormalizingDecTableModel
        extends NdGraphMetaphorModel {

    void enableNormalizationOnLoad(boolean enable);
}
