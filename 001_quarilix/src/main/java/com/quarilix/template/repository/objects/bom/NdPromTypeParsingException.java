/*
 * Type-parsing failure whose message is given as a resource key passed to NdRomException.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.template.repository.NdRomException;

public class NdPromTypeParsingException extends NdRomException {
   public NdPromTypeParsingException(String messageResourceKey) {
      super(messageResourceKey);
   }
}
