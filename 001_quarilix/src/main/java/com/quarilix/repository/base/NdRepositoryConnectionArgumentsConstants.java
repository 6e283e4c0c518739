package com.quarilix.repository.base;

/**
 * This interface defines common sub argument names in which repository information,
 * like the repository class name, can be provided.
 * The common sub-arguments name are: repositoryFolder, user, URL, password, accessor, driver,
 * contextFactory
 *
 * <P>Tag Summary
 * <DIV><P><TABLE WIDTH="100%" BORDER="1" CELLSPACING="0" CELLPADDING="3">
 * <TR><TD><B>Tag</B></TD><TD><B>Description</B></TD></TR>
 * <TR><TD>@quarilix.level</TD><TD>public</TD></TR>
 * </TABLE></DIV><P>
 */
public interface NdRepositoryConnectionArgumentsConstants
{
  /**
   * Use these constants rather than literals, since the spellings mix case. repositoryName,
   * repositoryFolder and contextFactory are camel case, while user, url, password, driver, table
   * and accessor are lower case. SUB_ARG_URL is lower-case url even though the class comment
   * writes URL.
   */
  public static final String SUB_ARG_REPOSITORY_NAME = "repositoryName";

  /**
   * sub argument name of the folder in which repository information's will be found
   */
  public static final String SUB_ARG_REPOSITORY_FOLDER = "repositoryFolder";
  /**
   * sub argument name of the user to connect to the repository
   */
  public static final String SUB_ARG_USER = "user";
  /**
   * sub argument name for the URL needed by the repository connection.
   */
  public static final String SUB_ARG_URL = "url";
  /**
   * sub argument name for the password to access the repository
   */
  public static final String SUB_ARG_PASSWORD = "password";
  /**
   * sub argument name for the driver class name (a driver is mostly used to access relational
   * database)
   */
  public static final String SUB_ARG_DRIVER = "driver";
  /**
   * sub argument name for the table name, found in a database repository
   */
  public static final String SUB_ARG_TABLE = "table";
  /**
   * sub argument name for the class name of the implementation that allows to access
   * the repository or the database.
   */
  public static final String SUB_ARG_ACCESSOR = "accessor";
  /**
   * sub argument name for the factory class name necessary to instance the repository connection.
   */
  public static final String SUB_ARG_CONTEXT_FACTORY = "contextFactory";
}
