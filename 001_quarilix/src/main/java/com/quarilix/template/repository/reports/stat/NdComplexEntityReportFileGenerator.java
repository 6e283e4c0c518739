package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.repository.reports.NdReportException;
import com.quarilix.template.repository.reports.NdStringBufferPool;
import com.quarilix.util.NdGenerator;
import com.quarilix.util.NdHashMap;

/**
 * Generator for Complex Entity Reports
 */
public class NdComplexEntityReportFileGenerator extends NdStaticReportFileGenerator {

  /**
   * Parent Entity to be used during processing
   */
  private NdEntityAdapter parentAdapter;

  /**
   * Sub entity adapters currently being processed
   */
  private NdEntityAdapter[] currentSubResAdapters;

  /**
   * Constructor
   *
   * @param parentAdapter    Parent Entity to be used during processing
   * @param stringBufferPool Pool of string buffers
   */
  public NdComplexEntityReportFileGenerator(NdEntityAdapter parentAdapter, NdStringBufferPool stringBufferPool) {
    super(stringBufferPool);
    setParentEntityAdapter(parentAdapter);
    // The parent is also pushed as the current adapter, so template callbacks have an entity
    // before any section is entered.
    pushCurrentEntityAdapter(parentAdapter);
  }

  protected NdEntityAdapter getParentEntityAdapter() {
    return parentAdapter;
  }

  protected NdEntityAdapter[] getCurrentSubResAdapt() {
    return currentSubResAdapters;
  }

  protected void setCurrentSubResAdapt(NdEntityAdapter[] currentSubResAdapters) {
    this.currentSubResAdapters = currentSubResAdapters;
  }

  /**
   * Returns the number of entities in an entity collection array
   *
   * @param entityCollection an entity collection array
   * @return the number of entities in a given array
   */
  protected int getEntityCount(NdEntityAdapter[][] entityCollection) {
    // Sums the sizes of all groups; for example, groups of 3 and 0 give 3. A null group counts as
    // empty.
    int count = 0;
    for (int i = 0; i < entityCollection.length; i++) {
      if (entityCollection[i] != null) {
        count += entityCollection[i].length;
      }
    }
    return count;
  }

  public void setParentEntityAdapter(NdEntityAdapter parent) {
    parentAdapter = parent;
  }

  /**
   * Generates a report file if a parent entity adapter is set
   *
   * @param fileName  The name to use for the file generated
   * @param templates The templates to use
   * @throws NdReportException if an error occurs creating the file
   */
  public void generateFile(String fileName, NdHashMap templates) throws NdReportException {
    // Without a parent, nothing is written and no exception is raised.
    if (getParentEntityAdapter() != null) {
      super.generateFile(fileName, templates);
    }
  }

  /**
   * Sets the parent entity adapter and generates a report file
   *
   * @param fileName  The name to use for the file generated
   * @param parent    The parent entity adapter
   * @param templates The templates to use
   * @throws NdReportException if an error occurs creating the file
   */
  public void generateFile(
    String fileName, NdEntityAdapter parent, NdHashMap templates
  ) throws NdReportException {
    // The new parent stays in place for this and every later generation.
    setParentEntityAdapter(parent);
    generateFile(fileName, templates);
  }

  /**
   * Generates the content for each top level type that has entities
   *
   * @return the generated content
   */
  public String allEntities(NdGenerator.GeneratorSource generatorSource) {

    StringBuffer buffer = getStringBufferPool().get();
    int nextSectionNumber = 1;

    for (int i = 0; i < TOP_LEVEL_RES_TYPES.length; i++) {

      // get entities for the current type
      NdEntityAdapter[] entityAdapters = getEntityAdaptersForType(TOP_LEVEL_RES_TYPES[i]);

      // Types with no entities are skipped and use no section number, so numbering stays
      // consecutive. If only the first and third types have entities, they become sections 1 and
      // 2.
      if (entityAdapters != null && entityAdapters.length > 0) {
        // increment section number
        setCurrentType(TOP_LEVEL_RES_TYPES[i]);
        setSectionNumber(nextSectionNumber++);

        // The first entity stands in as the current adapter while the section is generated. The
        // pop below keeps pushes and pops balanced.
        pushCurrentEntityAdapter(entityAdapters[0]);

        buffer.append(generateContent(generatorSource));

        popCurrentEntityAdapter();

      }
    }

    String content = buffer.toString();

    // The content is copied out before the buffer goes back to the pool, since the pool may hand
    // the buffer out again.
    getStringBufferPool().put(buffer);

    return content;
  }

  /**
   * Generates the content for each entity of the current type
   *
   * @return the generated content
   */
  public String entities(NdGenerator.GeneratorSource generatorSource) {

    StringBuffer buffer = getStringBufferPool().get();

    // Relies on the current type set by allEntities.
    NdEntityAdapter[] entityAdapters = getEntityAdaptersForType(getCurrentType());

    // for each entity
    for (int i = 0; i < entityAdapters.length; i++) {
      pushCurrentEntityAdapter(entityAdapters[i]);

      // increment sub section number
      setSubSectionNumber(i + 1);

      // The current type is switched to each entity's own type, so after the loop it holds the
      // last entity's type. allEntities sets it again for each section.
      setCurrentType(getCurrentEntityAdapter().getType());

      buffer.append(generateContent(generatorSource));

      popCurrentEntityAdapter();
    }

    String content = buffer.toString();

    getStringBufferPool().put(buffer);

    return content;
  }

  /**
   * Generates the content if the parent entity has sub entities
   *
   * @return the generated content, or an empty string
   */
  public String hasSubEntities(NdGenerator.GeneratorSource generatorSource) {

    String content = "";

    // Counts entities across all groups, so one non-empty group is enough to generate content.
    if (getEntityCount(getParentEntityAdapter().getSubEntities()) > 0) {
      content = generateContent(generatorSource);
    }

    return content;
  }

  /**
   * Generates the content for each non-empty group of sub entities
   *
   * @return the generated content
   */
  public String allSubEntities(NdGenerator.GeneratorSource generatorSource) {

    StringBuffer buffer = getStringBufferPool().get();
    NdEntityAdapter[][] subResAdapt = getParentEntityAdapter().getSubEntities();

    for (int i = 0; i < subResAdapt.length; i++) {
      // The current group stays set after each iteration, so subEntities works on whichever group
      // was set last.
      setCurrentSubResAdapt(subResAdapt[i]);
      if (getCurrentSubResAdapt() != null && getCurrentSubResAdapt().length > 0) {
        pushCurrentEntityAdapter(getCurrentSubResAdapt()[0]);

        buffer.append(generateContent(generatorSource));

        popCurrentEntityAdapter();
      }
    }

    String content = buffer.toString();

    getStringBufferPool().put(buffer);

    return content;
  }

  /**
   * Generates the content for each sub entity of the current group
   *
   * @return the generated content
   */
  public String subEntities(NdGenerator.GeneratorSource generatorSource) {

    StringBuffer buffer = getStringBufferPool().get();

    // A null group yields an empty string.
    if (getCurrentSubResAdapt() != null) {
      for (int i = 0; i < getCurrentSubResAdapt().length; i++) {
        pushCurrentEntityAdapter(getCurrentSubResAdapt()[i]);
        buffer.append(generateContent(generatorSource));
        popCurrentEntityAdapter();
      }
    }

    String content = buffer.toString();

    getStringBufferPool().put(buffer);

    return content;
  }

}
