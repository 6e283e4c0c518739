/*
 * Creates new question-set and question contents that have no parent. The question set takes a
 * project for its management properties, while a question starts from an empty template.
 */
package com.quarilix.template.repository.objects.aai;

import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.repository.NdPromProject;

public class NdPromAaiConstructContentFactory implements NdInnovatorConstants {


  public static NdPromAaiQuestionSetContent newAaiQuestionSetContent(NdPromProject project) {
    return new NdPromAaiQuestionSetContentImpl(project);
  }
  

  public static NdPromAaiQuestionContent newAaiQuestionContent() {
    return new NdPromAaiQuestionImpl();
  }

}
