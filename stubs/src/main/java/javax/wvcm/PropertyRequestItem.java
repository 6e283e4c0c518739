// Stand-in for javax.wvcm.PropertyRequestItem of the JSR-147 (WVCM) client API, which is not
// served by any registry: the items of a property request, and the request itself.
package javax.wvcm;

/**
 * One item of a property request: a property name, a name with nested items, or a list of names.
 */
public interface PropertyRequestItem
{
   /**
    * The properties a read is asked to load; it is passed where an operation takes its feedback.
    */
   public static class PropertyRequest implements Feedback
   {
      private final PropertyRequestItem[] items;

      public PropertyRequest(PropertyRequestItem... items)
      {
         this.items = items;
      }
   }

   /**
    * A property whose resource value is to be read with the nested items.
    */
   public static class NestedPropertyName<T> implements PropertyRequestItem
   {
      private final PropertyNameList.PropertyName<T> name;
      private final PropertyRequest nested;

      public NestedPropertyName(PropertyNameList.PropertyName<T> name, PropertyRequestItem... items)
      {
         this.name = name;
         this.nested = new PropertyRequest(items);
      }
   }
}
