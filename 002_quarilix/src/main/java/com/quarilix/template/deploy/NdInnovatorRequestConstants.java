/*
 * Builds request parameter names from word tokens joined by an underscore. Every name starts with
 * "blaze_", operation names start with "blaze_op_" and node names with "blaze_node_". An operation
 * name adds an action and, for set and remove actions, the kind of value they act on. For example,
 * OP_ADD_AT_SET_DISPLAY_VALUE is "blaze_op_addAt_set_displayValue" and OP_SET_VALUE is
 * "blaze_op_set_value".
 */
package com.quarilix.template.deploy;

public interface NdInnovatorRequestConstants
   {
   // REQUEST PARAM SYNTAX
   public static final String REQUEST_PARAM_SEPARATOR = "_";
   
   // TOKEN: BLAZE
   public static final String TOKEN_BLAZE = "blaze";

   // OPTOKEN: REQUEST PARAM PREFIX
   public static final String REQUEST_PARAM_PREFIX = TOKEN_BLAZE + REQUEST_PARAM_SEPARATOR;

   // TOKEN: OP
   public static final String TOKEN_OP = "op";

   // OPTOKEN: OP PREFIX
   public static final String OP_PREFIX = REQUEST_PARAM_PREFIX + TOKEN_OP + REQUEST_PARAM_SEPARATOR;

   // TOKEN: NODE
   public static final String TOKEN_NODE = "node";
   /**
    * Gives "blaze_node_", built from the same request prefix as the op names but with the node
    * token.
    */
   public static final String NODE_PREFIX = REQUEST_PARAM_PREFIX + TOKEN_NODE + REQUEST_PARAM_SEPARATOR;

   // OP ARGUMENT SEPARATOR (separates op-arguments)
   public static final String OP_ARG_SEPARATOR = "$";
   
   // OP LEADER DELIMITERS
   public static final String REQUEST_PARAM_DELIMITERS = REQUEST_PARAM_SEPARATOR + OP_ARG_SEPARATOR;

   // TOKEN: SET
   public static final String TOKEN_SET = "set";

   // TOKEN: DISPLAYVALUE
   public static final String TOKEN_DISPLAY_VALUE = "displayValue";

   // TOKEN: SET-DISPLAY-VALUE
   public static final String OP_SET_DISPLAY_VALUE = OP_PREFIX + TOKEN_SET + REQUEST_PARAM_SEPARATOR + TOKEN_DISPLAY_VALUE;

   // TOKEN: OBJECTDISPLAYVALUE
   public static final String TOKEN_OBJECT_DISPLAY_VALUE = "objectDisplayValue";

   // TOKEN: SET-OBJECT-DISPLAY-VALUE
   public static final String OP_SET_OBJECT_DISPLAY_VALUE = OP_PREFIX + TOKEN_SET + REQUEST_PARAM_SEPARATOR + TOKEN_OBJECT_DISPLAY_VALUE;

   // TOKEN: VALUE
   public static final String TOKEN_VALUE = "value";

   // TOKEN: SET VALUE
   public static final String OP_SET_VALUE = OP_PREFIX + TOKEN_SET + REQUEST_PARAM_SEPARATOR + TOKEN_VALUE;

   // TOKEN: ADD
   public static final String TOKEN_ADD = "add";
   /**
    * Gives "blaze_op_add", which is a string prefix of OP_ADD_AT and of every add-set name, so a
    * startsWith test alone cannot tell these apart.
    */
   public static final String OP_ADD = OP_PREFIX + TOKEN_ADD;

   // TOKEN: ADD-AT
   public static final String TOKEN_ADD_AT = "addAt";
   /**
    * Gives "blaze_op_addAt", itself a string prefix of the add-at-set names.
    */
   public static final String OP_ADD_AT = OP_PREFIX + TOKEN_ADD_AT;

   // TOKEN: ADD-SET-DISPLAY-VALUE
   public static final String OP_ADD_SET_DISPLAY_VALUE = OP_PREFIX + TOKEN_ADD + REQUEST_PARAM_SEPARATOR + TOKEN_SET + REQUEST_PARAM_SEPARATOR + TOKEN_DISPLAY_VALUE;

   // TOKEN: ADD-AT-SET-DISPLAY-VALUE
   public static final String OP_ADD_AT_SET_DISPLAY_VALUE = OP_PREFIX + TOKEN_ADD_AT + REQUEST_PARAM_SEPARATOR + TOKEN_SET + REQUEST_PARAM_SEPARATOR + TOKEN_DISPLAY_VALUE;

   // TOKEN: REMOVE
   public static final String TOKEN_REMOVE = "remove";

   // TOKEN: REMOVE-DISPLAY-VALUE
   public static final String OP_REMOVE_DISPLAY_VALUE = OP_PREFIX + TOKEN_REMOVE + REQUEST_PARAM_SEPARATOR + TOKEN_DISPLAY_VALUE;

   // TOKEN: ADD-SET-OBJECT-DISPLAY-VALUE
   public static final String OP_ADD_SET_OBJECT_DISPLAY_VALUE = OP_PREFIX + TOKEN_ADD + REQUEST_PARAM_SEPARATOR + TOKEN_SET + REQUEST_PARAM_SEPARATOR + TOKEN_OBJECT_DISPLAY_VALUE;

   // TOKEN: ADD-AT-SET-OBJECT-DISPLAY-VALUE
   public static final String OP_ADD_AT_SET_OBJECT_DISPLAY_VALUE = OP_PREFIX + TOKEN_ADD_AT + REQUEST_PARAM_SEPARATOR + TOKEN_SET + REQUEST_PARAM_SEPARATOR + TOKEN_OBJECT_DISPLAY_VALUE;

   // TOKEN: REMOVE-OBJECT-DISPLAY-VALUE
   public static final String OP_REMOVE_OBJECT_DISPLAY_VALUE = OP_PREFIX + TOKEN_REMOVE + REQUEST_PARAM_SEPARATOR + TOKEN_OBJECT_DISPLAY_VALUE;

   // TOKEN: ADD-SET-VALUE
   public static final String OP_ADD_SET_VALUE = OP_PREFIX + TOKEN_ADD + REQUEST_PARAM_SEPARATOR + TOKEN_SET + REQUEST_PARAM_SEPARATOR + TOKEN_VALUE;

   // TOKEN: ADD-AT-SET-VALUE
   public static final String OP_ADD_AT_SET_VALUE = OP_PREFIX + TOKEN_ADD_AT + REQUEST_PARAM_SEPARATOR + TOKEN_SET + REQUEST_PARAM_SEPARATOR + TOKEN_VALUE;

   // TOKEN: REMOVE-VALUE
   public static final String OP_REMOVE_VALUE = OP_PREFIX + TOKEN_REMOVE + REQUEST_PARAM_SEPARATOR + TOKEN_VALUE;

   // TOKEN: BEAN-CLASS-VALUE
   public static final String TOKEN_BEAN_CLASS_VALUE = "beanClassValue";

   // TOKEN: ADD-SET-BEAN-CLASS-VALUE
   public static final String OP_ADD_SET_BEAN_CLASS_VALUE = OP_PREFIX + TOKEN_ADD + REQUEST_PARAM_SEPARATOR + TOKEN_SET + REQUEST_PARAM_SEPARATOR + TOKEN_BEAN_CLASS_VALUE;

   // TOKEN: ADD-AT-SET-BEAN-CLASS-VALUE
   public static final String OP_ADD_AT_SET_BEAN_CLASS_VALUE = OP_PREFIX + TOKEN_ADD_AT + REQUEST_PARAM_SEPARATOR + TOKEN_SET + REQUEST_PARAM_SEPARATOR + TOKEN_BEAN_CLASS_VALUE;

   // TOKEN: REMOVE-BEAN-CLASS-VALUE
   public static final String OP_REMOVE_BEAN_CLASS_VALUE = OP_PREFIX + TOKEN_REMOVE + REQUEST_PARAM_SEPARATOR + TOKEN_BEAN_CLASS_VALUE;

   // TOKEN: REMOVE-ALL
   public static final String TOKEN_REMOVE_ALL = "removeAll";
   /**
    * Gives "blaze_op_removeAll". It and OP_REMOVE_AT both begin with "blaze_op_remove", the start
    * they share with the remove-value names, but not with "blaze_op_remove_".
    */
   public static final String OP_REMOVE_ALL = OP_PREFIX + TOKEN_REMOVE_ALL;

   // TOKEN: REMOVE-AT
   public static final String TOKEN_REMOVE_AT = "removeAt";
   public static final String OP_REMOVE_AT = OP_PREFIX + TOKEN_REMOVE_AT;

   // TOKEN: NOACTION
   public static final String TOKEN_NOACTION = "noaction";
   /**
    * Gives "blaze_op_noaction": the op prefix plus a single token.
    */
   public static final String OP_NOACTION = OP_PREFIX + TOKEN_NOACTION;
   }
