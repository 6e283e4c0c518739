/*
 * Exposes a template section's questions group as a read-only question set. The group is looked up
 * once under the aai/interface named content and cached. After that, the name, prompt and question
 * list are read from its children on every call, and the setters do nothing.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.manager.NdTemplateRepositoryManager;

class AaiQuestionSetImpl extends AbstractTemplateSection implements NdTemplateRepositoryAaiQuestionSet {
  /**
   * Cached questions group. It stays null until the first getter runs loadQuestionsGroup, and
   * every getter reads from it after that.
   */
  private NdNamedContent questionsGroup;

  AaiQuestionSetImpl (String qsTemplatePath,
                      TemplateDirectory rootDirectory,
                      NdTemplateRepositoryManager templateManager) {
    super (qsTemplatePath, rootDirectory);
  }

  /**
   * Looks up the group only on the first call. Every getter depends on the aai/interface content
   * having a questionsGroup child.
   */
  private void loadQuestionsGroup() {
    if (this.questionsGroup == null)
      // find the questions group
      this.questionsGroup = (NdNamedContent) findNamedContent ("aai", "interface").getChildByName ("questionsGroup");
  }

  public String getName() {
    loadQuestionsGroup();
    return getTextContent (questionsGroup.getChildByName ("name"));
  }

  public String getDescription() {
    loadQuestionsGroup();
    return getTextContent (questionsGroup.getChildByName ("questionPrompt"));
  }

  public NdTemplateRepositoryAaiQuestion[] getQuestions() {
    loadQuestionsGroup();
    // Questions are taken to run from the first question child to the end of the group. With 5
    // children and the first question at index 2, the array holds the 3 elements at 2, 3 and 4.
    // Null means there is no question child at all.
    int questionIndex = questionsGroup.locateChild ("question");
    if (questionIndex == -1)
      return null;
    int elementCount = questionsGroup.getElementCount();
    NdTemplateRepositoryAaiQuestion[] questions =
        new NdTemplateRepositoryAaiQuestion[elementCount - questionIndex];
    for (int i=questionIndex; i < elementCount; i++)
      questions[i-questionIndex] = new AaiQuestionObject ((NdNamedContent) questionsGroup.getElementAt(i));
    return questions;
  }

  // mutators are unsupported
  public void setName (String name) {
  }

  public void setDescription (String description) {
  }

  public void setQuestions (NdTemplateRepositoryAaiQuestion[] questions) {
  }

}
