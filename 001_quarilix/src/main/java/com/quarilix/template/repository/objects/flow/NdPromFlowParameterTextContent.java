/*
 * Text content for a flow parameter, combined with the GenericTypeMarker interface.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.rules.GenericTypeMarker;

public interface NdPromFlowParameterTextContent
  extends GenericTypeMarker, NdPromTextContent {
}
