package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromTextContent;

/**
 * Source Rule Language code content element of a function or rule body.
 * 
 */
public interface NdPromSrlCodeContent extends NdPromTextContent,
    NdPromEntityContent
{
}
