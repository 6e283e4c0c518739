/*
 * Text content tagged with GenericTypeMarker, used as the cached type of a flow variable's "type"
 * child.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.rules.GenericTypeMarker;

public interface NdPromFlowTypeTextContent extends GenericTypeMarker, NdPromTextContent {

}
