package com.quarilix.template.repository.reports.stat;

import com.quarilix.objects.doc.NdDocComment;
import com.quarilix.objects.doc.NdDocCommentWarningMessage;
import com.quarilix.template.metaphor.decgraph.NdDecGraphModel;
import com.quarilix.template.metaphor.dectree.NdDecTreeModel;
import com.quarilix.template.metaphor.ruleflow.NdRuleflowModel;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.NdPromDefaultEntityExtractor;
import com.quarilix.template.repository.deploy.NdPromDefaultItemExtractor;
import com.quarilix.template.repository.query.NdPromQueryElementLookup;
import com.quarilix.template.repository.reports.NdReportConfig;
import com.quarilix.template.repository.reports.NdReportDetails;
import com.quarilix.template.repository.reports.NdReportGenerator;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

import java.awt.Dimension;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This is the abstract base class for the static helper classes used by the report generator.
 */

public abstract class NdStaticReportDetails extends NdReportDetails implements NdStaticReportConstants {

  private Vector warnings;
  private Hashtable entityAdapters;
  private Hashtable subReportGenerators;
  private NdStaticReportDocSupport docSupport;
  private NdPromProject project;
  private NdPromQueryElementLookup lookup;
  private NdPromDefaultEntityExtractor entityExtractor;
  private NdPromDefaultItemExtractor itemExtractor;
  private NdEntityAdapter projectAdapter;

  /**  Labels to use in doc strings for @see. */
  protected static final String DOC_LABEL_SEE = NdStrings.getMessage("SeeAlso");

  /**  Labels to use in doc strings for @since. */
  protected static final String DOC_LABEL_SINCE = NdStrings.getMessage("Since");

  /**  Labels to use in doc strings for @deprecated. */
  protected static final String DOC_LABEL_DEPRECATED = NdStrings.getMessage("Deprecated");

  /**  Labels to use in doc strings for @author. */
  protected static final String DOC_LABEL_AUTHOR = NdStrings.getMessage("Author");

  /**  Labels to use in doc strings for @version. */
  protected static final String DOC_LABEL_VERSION = NdStrings.getMessage("Version");

  /**  Labels to use in doc strings for @param. */
  protected static final String DOC_LABEL_PARAM = NdStrings.getMessage("Param");

  /**  Labels to use in doc strings for @return. */
  protected static final String DOC_LABEL_RETURN = NdStrings.getMessage("Returns");

  /**  Labels to use in doc strings for @throws. */
  protected static final String DOC_LABEL_THROWS = NdStrings.getMessage("Throws");

  /**  Labels to use in doc strings for @exception. */
  protected static final String DOC_LABEL_EXCEPTION = NdStrings.getMessage("Throws");

  /** The @link doc tag label. */
  public static final String DOC_TYPE_LINK = "@link";

  /** The @see doc tag label. */
  public static final String DOC_TYPE_SEE = "@see";

  /** The @since doc tag label. */
  public static final String DOC_TYPE_SINCE = "@since";

  /** The @deprecated doc tag label. */
  public static final String DOC_TYPE_DEPRECATED = "@deprecated";

  /** The @author doc tag label. */
  public static final String DOC_TYPE_AUTHOR = "@author";

  /** The @version doc tag label. */
  public static final String DOC_TYPE_VERSION = "@version";

  /** The @param doc tag label. */
  public static final String DOC_TYPE_PARAM = "@param";

  /** The @return doc tag label. */
  public static final String DOC_TYPE_RETURN = "@return";

  /** The @throws doc tag label. */
  public static final String DOC_TYPE_THROWS = "@throws";

  /** The @exception doc tag label. */
  public static final String DOC_TYPE_EXCEPTION = "@exception";

  /** The list of doc tags. */
  public static final String DOC_TYPE_ARRAY[] = { DOC_TYPE_SEE,
                                                  DOC_TYPE_SINCE,
                                                  DOC_TYPE_DEPRECATED,
                                                  DOC_TYPE_AUTHOR,
                                                  DOC_TYPE_VERSION,
                                                  DOC_TYPE_PARAM,
                                                  DOC_TYPE_RETURN,
                                                  DOC_TYPE_THROWS,
                                                  DOC_TYPE_EXCEPTION
                                                };

  /** The documentaiton tags to include in the documentation. */
  private DocTagTable docTags;

  /**
   * Constructs an instance with a prom project.
   *
   * @param project The prom project associated with this report details.
   */
  public NdStaticReportDetails(NdPromProject project) {
      this.project = project;
    warnings = new Vector();

    entityAdapters = new Hashtable();
    subReportGenerators = new Hashtable();
    // The doc support object receives this instance before the doc tag table below exists, so it
    // must not ask for doc labels, separators or multiplicity while it is being built.
    docSupport = new NdStaticReportDocSupport(this);

    // Only these nine tags are registered. @link is in neither this table nor DOC_TYPE_ARRAY, so
    // lookups for it get the table's fallbacks.
    docTags = new DocTagTable();
    // Tags marked true may repeat; their separator joins the entries. @param, @throws and
    // @exception join with line breaks, while @see and @author join with commas.
    docTags.addEntry(DOC_TYPE_SEE, DOC_LABEL_SEE, true, ", ");
    docTags.addEntryWithDefaultSeparator(DOC_TYPE_SINCE, DOC_LABEL_SINCE, false);
    docTags.addEntryWithDefaultSeparator(DOC_TYPE_DEPRECATED, DOC_LABEL_DEPRECATED, false);
    docTags.addEntry(DOC_TYPE_AUTHOR, DOC_LABEL_AUTHOR, true, ", ");
    docTags.addEntryWithDefaultSeparator(DOC_TYPE_VERSION, DOC_LABEL_VERSION, false);
    docTags.addEntry(DOC_TYPE_PARAM, DOC_LABEL_PARAM, true, "<BR>");
    docTags.addEntryWithDefaultSeparator(DOC_TYPE_RETURN, DOC_LABEL_RETURN, false);
    docTags.addEntry(DOC_TYPE_THROWS, DOC_LABEL_THROWS, true, "<BR>");
    // @exception shares the "Throws" label with @throws, so both render under the same heading.
    docTags.addEntry(DOC_TYPE_EXCEPTION, DOC_LABEL_EXCEPTION, true, "<BR>");

  }


  /**
   * Indicates whether it is OK to show a message that generation is completed. If there were problems (some exceptions were
   * caught) or if the report is being displayed, then return false.
   *
   */
  protected boolean canDisplayGenerationMessage() {
    // A report that caught exceptions, or one that is being displayed, suppresses the completion
    // message.
    return (!hasExceptions() && !getConfig().getBooleanProperty("displayingReport"));
  }


  /**
   * Creates a report generator
   *
   */
  protected NdReportGenerator createReportGenerator() {
    return new NdStaticReportGenerator();
  }


  /**
   * Configures this report details with a configuration.
   *
   * @param config The configuration to use.
   */
  protected void configure(NdReportConfig config) {
    super.configure(config);

    // The base configuration is applied first, so the prefix is set on an already configured
    // object.
    setPrefix(config.getStringProperty("prefix"));
  }


  /**
   * Returns the content extraction strategy used by the report
   *
   */
  protected abstract NdContentExtractionStrategy getContentExtractionStrategy();


  /**
   * Returns the reportable types.
   *
   */
  protected abstract String[] getReportableTypes();


  /**
   * Gets the documentation support object associated with this object.
   */
  protected NdStaticReportDocSupport getDocSupport() {
    return docSupport;
  }


  /**
   * Returns the label to use for a given documentation comment tag.
   *
   * @param tag The tag for which the label is requested (see DOC_TYPE_* constants).
   */
  protected String getDocLabel(String tag) {
    return docTags.getLabel(tag);
  }


  /**
   * Indicates whether or not multiple documenation comments of a specified type may be present.
   *
   * @param tag The targeted documenation comment (See the DOC_TYPE_* constants defined in this class).
   */
  protected boolean isMultipleDocPossible(String tag) {
    return docTags.isMultipleDocPossible(tag);
  }


  /**
   * Returns the separator to use for documentation elements that require multiple lines.
   *
   * @param tag the tag for which the separator is requested (see DOC_TYPE_* constants).
   */
  protected String getDocMultiLineSeparator(String tag) {
    return docTags.getMultiLineSeparator(tag);
  }


  /**
   * Adds documentation comment warnings to the warnings for the report. Emits warnings for misformated doc comments.
   *
   * @param comment The documenation comment.
   */
  protected void addDocCommentWarnings(NdDocComment comment) {
    Object file = null;
    NdDocCommentWarningMessage[] messages = comment.getWarnings();
    if (messages.length > 0) {
      for (int i = 0; i < messages.length; i++) {
        String s = "";

        String location;
        // An end line of -1 marks an unknown extent. The location is then printed relative to the
        // comment, as "(+n): ".
        if (comment.getEndLine() != -1) {
          // For a comment spanning lines 10 to 14 and a warning on its line 2, this gives 10 + 2 -
          // 1 = 11, printed as "(11): ".
          location = "(" + (comment.getStartLine() + messages[i].getLine()-1) + "): ";
        }
        else {
          location = "(+" + messages[i].getLine() + "): ";
        }
        // Each message is prefixed with the comment's file name and location, and passes through
        // the duplicate check below.
        addDocCommentWarning(comment.getFileName() + location + messages[i].getText());
      }
    }
  }


  /**
   * Adds a documenation comment warning to the warnings for this report. If the warning has already been added, the call has no
   * effect.
   *
   * @param message The warning message.
   */
  protected void addDocCommentWarning(String message) {
    // Vector.contains compares with equals, so an identical text is kept once. The first
    // occurrence keeps its place in the order.
    if (!warnings.contains(message)) {
      warnings.addElement(message);
    }
  }


  /**
   * Returns the context object for this report.
   *
   */
  protected Object getReportContextObject() {
    return project;
  }


  /**
   * Returns the prom project associated with this object.
   *
   */
  public NdPromProject getPromProject() {
    return project;
  }


  /**
   * Returns the prom query element lookup associated with this object.
   *
   */
  protected NdPromQueryElementLookup getLookup() {
    if (lookup == null) {
      // The lookup is created on first use and cached. The first call needs the project's
      // connection context to be available.
      lookup = NdPromQueryElementLookup.getLookup(getPromProject().getRomConnectionContext().getQueryManager());
    }
    return lookup;
  }


  /**
   * Returns an entity extractor for the target ROM.
   *
   */
  protected NdPromDefaultEntityExtractor getPromEntityExtractor() {
    if (entityExtractor == null) {
      // The extractor is built once, over the project's schema manager, and then reused for the
      // life of this object.
      entityExtractor = new NdPromDefaultEntityExtractor(new NdRomSchemaSupport(getPromProject()
                                                                                .getRomConnectionContext()
                                                                                .getSchemaManager()));
    }
    return entityExtractor;
  }


  /**
   * Returns a prom item extractor for the target ROM, creating it on first use.
   *
   */
  protected NdPromDefaultItemExtractor getPromItemExtractor() {
    if (itemExtractor == null) {
      itemExtractor = new NdPromDefaultItemExtractor(new NdRomSchemaSupport(getPromProject()
                                                                            .getRomConnectionContext()
                                                                            .getSchemaManager()));
    }
    return itemExtractor;
  }


  /**
   * Adds a sub report generator with the specified key.
   *
   * @param key The key to use.
   * @param generator The generator to add.
   */
  public void addSubReportGenerator(String key, NdSubReportGenerator generator) {
    // Hashtable replaces any generator already stored under the same key, and it throws
    // NullPointerException for a null key or generator.
    subReportGenerators.put(key, generator);
  }


  /**
   * Returns the sub report generator associated with the specified key.
   *
   * @param key The key for the sub report generator to find.
   */
  public NdSubReportGenerator getSubReportGenerator(String key) {
    // Returns null when no generator is registered under the key.
    return (NdSubReportGenerator) subReportGenerators.get(key);
  }


  /**
   * Adds an entity adapter with the specified key.
   *
   * @param key THe key to use.
   * @param entityAdapter the entity adapter to add.
   */
  public void addEntityAdapter(String key, NdEntityAdapter entityAdapter) {
    // A later adapter under the same key replaces the earlier one, and a null key or adapter
    // throws NullPointerException.
    entityAdapters.put(key, entityAdapter);
  }


  /**
   * Returns the entity adapted associated with the specified key.
   *
   * @param key The key for the entity adapter to find.
   */
  public NdEntityAdapter getEntityAdapter(String key) {
    return (NdEntityAdapter) entityAdapters.get(key);
  }


  /**
   * Returns the URL used to start the report.
   *
   */
  public String getStartURL() {
    String url = "file:///" + getLocation().replace('\\', '/');
    // Adds the slash only when it is missing, so a location that already ends in one does not get
    // a double slash.
    if (!url.endsWith("/")) {
      url += "/";
    }
    return url + getContentsFileName();
  }


  /**
   * Returns the warnings messages as an array of strings.
   *
   */
  public String[] getWarningMessages() {
    // The caller gets a new array in insertion order, so changing it leaves the stored warnings
    // untouched.
    String[] w = new String[warnings.size()];
    warnings.copyInto(w);
    return w;
  }


  /**
   * Indicates whether the specified entity type should be included in the configured report.
   *
   * @param type The object type to test.
   */
  protected boolean isTypeIncluded(String type) {
    // A type counts as included only when the "entityDisplay" compound property lists it.
    return getConfig().hasCompoundProperty("entityDisplay", type);
  }


  /**
   * Returns the configured sub-entities for the specified entity type. The returned array has length 0 if the type is not
   * included in the report.
   *
   * @param type The object type whose configured sub-entities are requested.
   */
  protected NdEntityAdapter[] getConfiguredSubEntitiesForType(String type) {
    NdEntityAdapter[] entities;
    if (isTypeIncluded(type)) {
      entities = NdEntityExtractor.getTopLevelEntityAdaptersForType(this, type);
    }
    else {
      entities = new NdEntityAdapter[0];
    }
    return entities;
  }


  /**
   * Returns an estimate of the number of top-level pages that will be in the generated report that come from loaded items.
   *
   */
  public int getEstimatedSize() {
    // The count starts at 3 before any reportable type is added.
    int size = 3;

    String[] types = getReportableTypes();
    for (int i = 0; i < types.length; i++) {
      NdEntityAdapter[] adapters = getConfiguredSubEntitiesForType(types[i]);
      // Types with no configured entities add nothing. A complex type adds one page plus one per
      // adapter, and a simple type adds one.
      if (adapters.length > 0) {
        if (NdEntityAdapter.isComplex(types[i])) {
          // For example, a complex type with 4 adapters and a simple type with 2 give 3 + (1 + 4)
          // + 1 = 9.
          size++;
          size += adapters.length;
        }
        else {
          size += 1;
        }
      }
    }
    return size;
  }


  /**
   * Returns the adapter for the root node (i.e., the project level node).
   *
   */
  public NdEntityAdapter getProjectAdapter() {
    // The adapter is cached once found. If none exists the method returns null, and the lookup
    // runs again on the next call.
    if (projectAdapter == null) {
      NdEntityAdapter[] adapters = NdEntityExtractor.getTopLevelEntityAdaptersForType(this, "project");
      if (adapters.length > 0) {
        // Only the first project-level adapter is used.
        projectAdapter = adapters[0];
      }
    }
    return projectAdapter;
  }


  /**
   * Returns the description of this task for report monitoring purposes.
   *
   */
  protected String getTaskDescription() {
    String name;
    try {
      name = getPromProject().getDisplayName();
    }
    catch (NdRomException e) {
      // If the display name cannot be read, the storage name is used instead, so a description is
      // still produced.
      name = getPromProject().getStorageName();
    }
    return NdStrings.formatMessage1("GeneratingReportForProject", name);
  }


  /**
   * Generates the decision tree graph when needed. This implementation returns an empty dimension.
   *
   * @param model The model to graph.
   * @param fileName The file that will contain the image.
   */
  protected Dimension generateDecisionTreeGraph(NdDecTreeModel model, String fileName) {
    // A 0 x 0 size is returned here; subclasses that draw decision trees override this.
    Dimension dim = new Dimension(0,0);
    return dim;
  }

  /**
   * Generates the ruleflow graph when needed. This implementation returns an empty dimension.
   *
   * @param model The model to graph.
   * @param fileName The file that will contain the image.
   */
  protected Dimension generateRuleflowGraph(NdRuleflowModel model, String fileName) {
    // A 0 x 0 size is returned here; subclasses that draw ruleflows override this.
    Dimension dim = new Dimension(0,0);
    return dim;
  }

  /**
   * Generates the decision graph when needed. This implementation returns an empty dimension.
   *
   * @param model The model to graph.
   * @param fileName The file that will contain the image.
   */
  protected Dimension generateDecisionGraph(NdDecGraphModel model, String fileName) {
    // A 0 x 0 size is returned here; subclasses that draw decision graphs override this.
    Dimension dim = new Dimension(0,0);
    return dim;
  }


  /**
   * A helper class that represents a table of documenation tags. The table has the following columns:
   *
   * <ul>
   *   <li>Tag - The documentation tag type (e.g., @link, @see).</li>
   *   <li>Label - The label used to formatted the doc tag entry.</li>
   *   <li>Multiple - Indicates whether or not multiple tags are allowed.</li>
   *   <li>Separator - The separator to use between multiple items.</li>
   * </ul>
   */
  private class DocTagTable {

    /** The table to hold the documenation entries. */
    private Hashtable entries;

    /**
     * Cosntructs an empty instance.
     */
    public DocTagTable() {
      entries = new Hashtable();
    }


    /**
     * Adds an entry to the table.
     */
    public void addEntry(String tag, String label, boolean multiple, String separator) {
      entries.put(tag, new DocTagEntry(label, multiple, separator));
    }


    /**
     * Adds an entry to the table with the default separator string.
     */
    public void addEntryWithDefaultSeparator(String tag, String label, boolean multiple) {
      // The default separator is ", ". An unregistered tag instead gets "<BR>" from
      // getMultiLineSeparator.
      addEntry(tag, label, multiple, ", ");
    }


    /**
     * Returns the label for a particular tag.
     *
     * @param tag the tag type (e.g., @link, @see).
     */
    public String getLabel(String tag) {
      // An unregistered tag gets an empty label rather than null.
      String label = "";
      DocTagEntry entry = (DocTagEntry) entries.get(tag);
      if (entry != null) {
        label = entry.getLabel();
      }
      return label;
    }


    /**
     * Indicates whether or not multiple tags are allowed.
     *
     * @param tag The tag type (e.g., @link, @see).
     */
    public boolean isMultipleDocPossible(String tag) {
      // An unregistered tag is treated as allowing multiple entries.
      boolean isMultiple = true;
      DocTagEntry entry = (DocTagEntry) entries.get(tag);
      if (entry != null) {
        isMultiple = entry.isMultiple();
      }
      return isMultiple;
    }


    /**
     * Returns the separator to use for multiple entries.
     *
     * @param tag The tag type (e.g., @link, @see).
     */
    public String getMultiLineSeparator(String tag) {
      // The "<BR>" fallback applies only to unregistered tags; registered ones use their stored
      // separator.
      String separator = "<BR>";
      DocTagEntry entry = (DocTagEntry) entries.get(tag);
      if (entry != null) {
        separator = entry.getSeparator();
      }
      return separator;
    }


    /**
     * An entry in the documentation tag table.
     */
    private class DocTagEntry {
      /*** The label to use for this tag. */
      private String label;

      /** Indicates whether or not multiple tags of this type are allowed. */
      private boolean multiple;

      /** The separator to use between multiple elements. */
      private String separator;

      /**
       * Constructs an entry in the documenation tag table.
       *
       * @param label The label for this tag (where used).
       * @param multiple Indicates whether multiple tags of this type are allowed.
       * @param separator THe separtor to use between multiple entries of this type.
       */
      public DocTagEntry(String label, boolean multiple, String separator) {
        this.label = label;
        this.multiple = multiple;
        this.separator = separator;
      }


      /**
       * Returns the label for this tag (where used).
       */
      public String getLabel() {
        return label;
      }


      /**
       * Returns true if multiple tags of this type are allowed. Returns false otherwise.
       */
      public boolean isMultiple() {
        return multiple;
      }


      /**
       * Returns the separator to use between multiple tags of this type.
       */
      public String getSeparator() {
        return separator;
      }
    }
  }

}
