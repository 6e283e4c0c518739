package com.quarilix.template.repository.query;

/**
 * This is an interface defining various constants required for Query plugin.
 * The class defines the query names and class names for various versions 
 * like calls, instance of and direct instance of.
 */
public interface NdTemplateRepositoryQueryConstants {

  /**
   * Each query name pairs with the invoker class name of the same suffix below.
   */
  public static final String NAME_QUERY_CALLS = "calls";
  public static final String NAME_QUERY_INSTANCE_OF = "instance of";
  public static final String NAME_QUERY_DIRECT_INSTANCE_OF = "direct instance of";

  /**
   * Class names are plain strings. They must be updated by hand if an invoker class is renamed or
   * moved.
   */
  public static final String CLASS_NAME_JAVA_QUERY_CALLS =
   "com.quarilix.template.repository.query.NdTemplateRepositoryCallsQueryInvoker";  
  public static final String CLASS_NAME_JAVA_QUERY_INSTANCE_OF = 
   "com.quarilix.template.repository.query.NdTemplateRepositoryInstanceOfQueryInvoker";
  public static final String CLASS_NAME_JAVA_QUERY_DIRECT_INSTANCE_OF =
   "com.quarilix.template.repository.query.NdTemplateRepositoryDirectInstanceOfQueryInvoker";

}
