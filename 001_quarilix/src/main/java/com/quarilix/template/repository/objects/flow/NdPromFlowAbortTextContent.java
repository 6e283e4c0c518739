package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.rules.RuleMarker;

/**
 *  Interface that defines NdPromFlowAbortTextContent content node.
 */

public interface NdPromFlowAbortTextContent
extends RuleMarker, NdPromTextContent
{

}
