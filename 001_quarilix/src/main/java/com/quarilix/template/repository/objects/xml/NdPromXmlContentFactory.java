/*
 * Static factories that build XML entity content. The one-argument form passes a null project and
 * subtype 0, while the others pass project, type and subtype straight to the plain or named
 * implementation.
 */
package com.quarilix.template.repository.objects.xml;

import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.repository.NdPromProject;

public class NdPromXmlContentFactory implements NdInnovatorConstants
{
  public static NdPromXmlEntity newXmlEntityContent(int type) {
    return new NdPromXmlEntityImpl((NdPromProject) null,type,0); 
  }

  public static NdPromXmlEntity newXmlEntityContent(NdPromProject grabProject, int type, int subType) {
    return new NdPromXmlEntityImpl(grabProject,type,subType);
  }

  public static NdPromXmlEntity newXmlNamedEntityContent(NdPromProject grabProject, int type, int subType) {
    return new NdPromXmlNamedEntityImpl(grabProject,type,subType);
  }
}
