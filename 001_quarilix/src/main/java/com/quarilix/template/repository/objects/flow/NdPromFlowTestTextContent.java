/*
 * Text content tagged with SrlMarker for flow tests, with no members of its own.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.rules.SrlMarker;

public interface NdPromFlowTestTextContent extends SrlMarker, NdPromTextContent {

}
