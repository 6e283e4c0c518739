package com.quarilix.template.repository.query;

/**
 * This is the Abstract implementation for the core query plugin.
 * The class implements the query interface and defines the
 * first set of methods by defining the query name, short description,
 * description, category and equals, hashcode and toString() methods.
 */

public abstract class NdAbstractTemplateRepositoryQuery
            implements NdTemplateRepositoryQuery {
  
  private String name;
  private String shortDescription;
  private String description;
  private String category;

  /**
   * Construct query with the specified properties.
   *
   */
  public NdAbstractTemplateRepositoryQuery(String name, String shortDescription, String description, String category)
                                      throws NdTemplateRepositoryQueryException {
    // Values are stored as given, without checks, so any of them may be null.
    this.name = name;
    this.shortDescription = shortDescription;
    this.description = description;
    this.category = category;
  }

  /**
   * Default constructor.
   */
  public NdAbstractTemplateRepositoryQuery() throws NdTemplateRepositoryQueryException {
    // Empty strings rather than null, so the getters return non-null text until configure or a
    // setter changes them.
    this("", "", "","");
  }

  /**
   * Construct new query with properties from configuration element.
   */
  public NdAbstractTemplateRepositoryQuery(NdTemplateRepositoryQueryConfig config) throws NdTemplateRepositoryQueryException {
    // The fields are first set to empty strings, and configure can then overwrite them.
    this();
    // This calls the subclass override before the subclass's own field initializers and
    // constructor body have run, so the override must not rely on subclass fields.
    configure(config);
  }

  /**
   * Retrieve name of the query.
   *
   */
  public String getName() {
    return name;
  }

  // FIXME: ISSUE: localized??
  public String getShortDescription() {
    return shortDescription;
  }

  // FIXME: ISSUE: localized??
  public String getDescription() {
    return description;
  }
  
  // Fixme : ISSUE : Localized ??
  public String getCategory() {
    return category;
  }

  /**
   * Set query name.
   *
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Set query short description.
   *
   */
  public void setShortDescription(String shortDescription) {
    this.shortDescription = shortDescription;
  }

  /**
   * Set query description.
   *
   */
  public void setDescription(String description) {
    this.description = description;
  }
 
  /**
   * Set query category.
   *
   */
  public void setCategory(String category) {
    this.category = category;
  }

  /**
   * Configure the query info with given properties.
   */
  public abstract void configure(NdTemplateRepositoryQueryConfig config) throws NdTemplateRepositoryQueryException;

  /**
   * Compare against another query.
   *
   */
  public boolean equals(Object object) {
    boolean equals = false;
    if (object != null) {
      try {
        NdTemplateRepositoryQuery other = (NdTemplateRepositoryQuery)object;
        // Equality depends on the name only. Description and category are ignored, and any
        // NdTemplateRepositoryQuery implementation with the same name counts as equal.
        equals = getName().equals(other.getName());
      }
      catch (ClassCastException e) {
        // An object that is not a query compares unequal instead of raising an exception.
        equals = false;
      }
    }
    return equals;
  }

  /**
   * Return the hash code for the query.
   *
   */
  public int hashCode() {
    // Hashes by name only, to stay consistent with equals. A null name hashes to 0.
    return (getName() != null) ? getName().hashCode() : 0;
  }

  /**
   * Return the name of the query.
   *
   */
  public String toString() {
    // Returns null if the name has been set to null.
    return getName();
  }

  /**
   * Checks if this query applies to the given context.
   *   
   * Sub classes override this method
   * to perform checking for specific query types.
   */
  public abstract boolean isApplicable(NdTemplateRepositoryQueryExecutionContext context)
                           throws NdTemplateRepositoryQueryException;

  /**
   * Creates and returns session for executing the query.
   *   
   * Sub classes override this method
   * to perform execution for specific query types.
   */
  public abstract NdTemplateRepositoryQuerySession createSession(
             NdTemplateRepositoryQueryExecutionContext context)
             throws NdTemplateRepositoryQueryException;
}
