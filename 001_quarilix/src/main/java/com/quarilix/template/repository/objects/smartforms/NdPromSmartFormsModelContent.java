/*
 * Text content with no members of its own, used for model-style content.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.repository.objects.NdPromTextContent;

public abstract interface NdPromSmartFormsModelContent extends NdPromTextContent
{
}
