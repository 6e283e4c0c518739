// Stand-in for javax.wvcm.PropertyNameList of the JSR-147 (WVCM) client API, which is not served
// by any registry: a list of property names, and the typed property name.
package javax.wvcm;

/**
 * A list of property names, usable as one item of a property request.
 */
public class PropertyNameList implements PropertyRequestItem
{
   private final PropertyName[] names;

   public PropertyNameList(PropertyName... names)
   {
      this.names = names;
   }

   /**
    * The name of a property whose value has type T. Two names are equal when their texts are.
    */
   public static class PropertyName<T> implements PropertyRequestItem
   {
      private final String name;

      public PropertyName(String name)
      {
         this.name = name;
      }

      public String getName()
      {
         return name;
      }

      /**
       * Asks for this property with the given items read on its value.
       */
      public PropertyRequestItem.NestedPropertyName<T> nest(PropertyRequestItem... items)
      {
         return new PropertyRequestItem.NestedPropertyName<T>(this, items);
      }

      public boolean equals(Object other)
      {
         return other instanceof PropertyName && name.equals(((PropertyName) other).name);
      }

      public int hashCode()
      {
         return name.hashCode();
      }

      public String toString()
      {
         return name;
      }
   }
}
