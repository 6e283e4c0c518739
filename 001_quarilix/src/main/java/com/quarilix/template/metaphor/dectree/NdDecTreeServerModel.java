package com.quarilix.template.metaphor.dectree;

import com.quarilix.template.metaphor.graph.NdGraphMetaphorModel;

/**
 * The dectree metaphor model on the server side.
 */  
public interface NdDecTreeServerModel extends NdGraphMetaphorModel {
}
