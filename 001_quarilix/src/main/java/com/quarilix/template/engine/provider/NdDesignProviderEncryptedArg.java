/*
 * Holds design-time data for a provider argument: a default value, the name of a related argument
 * and an integer type, each stored and returned unchanged.
 */
package com.quarilix.template.engine.provider;

public class NdDesignProviderEncryptedArg extends NdDesignProviderTypedArg {
   private Object defaultValue;

   private String dependentArgName;

   /**
    * Defaults to 0 until setType is called.
    */
   private int type;

   public NdDesignProviderEncryptedArg(String name) {
      super(name);
   }

   public Object getDefaultValue() {
      return defaultValue;
   }

   public void setDefaultValue(Object value) {
      this.defaultValue = value;
   }

   public String getDependentArgName() {
      return dependentArgName;
   }

   public void setDependentArgName(String dependentArgName) {
      this.dependentArgName = dependentArgName;
   }

   public int getType() {
      return type;
   }

   public void setType(int type) {
      this.type = type;
   }
}
