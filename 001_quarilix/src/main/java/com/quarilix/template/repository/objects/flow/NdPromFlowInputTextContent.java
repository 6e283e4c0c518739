/*
 * Text content for a flow input, tagged with SrlMarker, declaring no methods of its own.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.rules.SrlMarker;

public interface NdPromFlowInputTextContent extends SrlMarker, NdPromTextContent {
}
