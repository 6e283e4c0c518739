/*
 * Builds and keeps registry wrappers for the classes an external class provider supplies, indexed
 * by implementation class. It answers class queries by unwrapping the argument, asking the
 * provider and mapping the results back to wrappers. Wrappers are built lazily on first use and
 * extended by refresh when the provider's class count changes, and most public queries call
 * refresh first. Enumerations are held both in the full class list and in their own list. Method
 * wrappers are cached separately, and removing collection classes drops the class caches so the
 * next access rebuilds them.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdClassImportException;
import com.quarilix.objects.base.NdDesignExternalClassProvider;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassImplementationMapper;
import com.quarilix.objects.base.NdExternalClassProvider;
import com.quarilix.objects.base.NdExternalCollectionClass;
import com.quarilix.objects.base.NdExternalCollectionClassProvider;
import com.quarilix.objects.base.NdExternalCollectionTypeDescriptor;
import com.quarilix.objects.base.NdExternalEnumeration;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalTypeDescriptor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class BomRegistry implements NdPromBom {
   /**
    * May be null, in which case findPromClass answers null.
    */
   private NdPromBomSupport support;
   private NdDesignExternalClassProvider provider;
   /**
    * All wrappers, enumerations included, in provider order with later additions appended; null
    * before the first load and after removeAllExternalCollectionClasses.
    */
   private BomClassWrapper[] classes;
   /**
    * The subset of classes that are enumerations, extended together with classes.
    */
   private BomEnumeration[] enumerations;
   /**
    * Maps implementation class to wrapper; also holds collection classes keyed by their collection
    * descriptor, which never enter classes.
    */
   private Hashtable classesByImplementation;
   /**
    * External method to its BomMethod; created on the first wrapMethod call.
    */
   private Hashtable methodCache;

   BomRegistry(NdPromBomSupport support, NdDesignExternalClassProvider provider) {
      this.support = support;
      this.provider = provider;
   }

   NdExternalClassProvider getExternalProvider() {
      return this.provider;
   }

   NdPromClass findPromClass(NdExternalTypeDescriptor otd) {
      // Casts whatever the support's mapper returns to NdPromClass.
      return this.support != null ? (NdPromClass)this.support.getImplementationMapper().getExternalClassForImplementation(otd) : null;
   }

   NdPromBomSupport getSupport() {
      return this.support;
   }

   public NdPromEnumeration[] getEnumerations() {
      // Returns a copy, so callers cannot replace the registry's entries.
      this.refresh();
      BomEnumeration[] retval = new BomEnumeration[this.enumerations.length];
      System.arraycopy(this.enumerations, 0, retval, 0, this.enumerations.length);
      return retval;
   }

   public NdPromClass[] getClasses() {
      this.refresh();
      NdPromClass[] retval = new NdPromClass[this.classes.length];
      System.arraycopy(this.classes, 0, retval, 0, this.classes.length);
      return retval;
   }

   public boolean isCollectionClass(NdPromClass clazz) {
      return this.unwrapClass(clazz) instanceof NdExternalCollectionClass;
   }

   public boolean isEnumerableCollectionClass(NdPromClass clazz) {
      NdExternalClass externalClass = this.unwrapClass(clazz);
      // True only for a collection class that also names an enumeration class.
      return externalClass instanceof NdExternalCollectionClass && ((NdExternalCollectionClass)externalClass).getEnumerationClass() != null;
   }

   private void loadClasses() {
      // Runs its body only while classes is null, so it builds once until
      // removeAllExternalCollectionClasses clears it.
      if (this.classes == null) {
         Enumeration enumeration = this.provider.getExternalClasses();
         Vector classes = new Vector();
         Vector enumerations = new Vector();

         BomClassWrapper c;
         while(enumeration.hasMoreElements()) {
            NdExternalClass externalClass = (NdExternalClass)enumeration.nextElement();
            // Enumerations go into both lists, so getClasses includes them too.
            if (externalClass instanceof NdExternalEnumeration) {
               c = new BomEnumeration(this, (NdExternalEnumeration)externalClass);
               enumerations.addElement(c);
            } else {
               c = new BomClass(this, externalClass);
            }

            classes.addElement(c);
         }

         this.classes = new BomClassWrapper[classes.size()];
         classes.copyInto(this.classes);
         // Capacity is the class count rounded to an odd number, e.g. 7 stays 7 and 8 becomes 9,
         // with load factor 1.0.
         this.classesByImplementation = new Hashtable(this.classes.length / 2 * 2 + 1, 1.0F);

         for(int i = 0; i < this.classes.length; ++i) {
            // If two classes share an implementation class, the later one wins in the map, but
            // both stay in the array.
            this.classesByImplementation.put(this.classes[i].getImplementationClass(), this.classes[i]);
         }

         this.enumerations = new BomEnumeration[enumerations.size()];
         enumerations.copyInto(this.enumerations);
      }

   }

   void refresh() {
      this.loadClasses();
      // Only a change in the provider's count triggers a rescan; loadClasses first guarantees that
      // classes is not null here.
      if (this.provider.getNumExternalClasses() != this.classes.length) {
         Enumeration enumeration = this.provider.getExternalClasses();
         Vector newClasses = new Vector();
         int numEnums = 0;

         while(enumeration.hasMoreElements()) {
            NdExternalClass candidate = (NdExternalClass)enumeration.nextElement();
            // Implementation classes already mapped are skipped, so only unseen ones get wrappers.
            if (this.classesByImplementation.get(candidate.getImplementationClass()) == null) {
               newClasses.addElement(candidate);
               if (candidate instanceof NdExternalEnumeration) {
                  ++numEnums;
               }
            }
         }

         int newLength = newClasses.size();
         // If the count changed but nothing is new, the arrays are left as they are.
         if (newLength != 0) {
            // Example: with 10 known classes, 3 of them enumerations, and 2 new ones of which 1 is
            // an enumeration, the arrays grow to 12 and 4, and the new enumeration lands at index
            // 3.
            BomClassWrapper[] tmp = new BomClassWrapper[this.classes.length + newLength];
            System.arraycopy(this.classes, 0, tmp, 0, this.classes.length);
            // With no new enumerations, the existing array is reused rather than copied.
            BomEnumeration[] tmpEnums = this.enumerations;
            if (numEnums != 0) {
               tmpEnums = new BomEnumeration[this.enumerations.length + numEnums];
               System.arraycopy(this.enumerations, 0, tmpEnums, 0, this.enumerations.length);
            }

            int enumsOffset = this.enumerations.length;

            for(int i = 0; i < newLength; ++i) {
               BomClassWrapper c;
               NdExternalClass externalClass = (NdExternalClass)newClasses.elementAt(i);
               if (externalClass instanceof NdExternalEnumeration) {
                  c = new BomEnumeration(this, (NdExternalEnumeration)externalClass);
               } else {
                  c = new BomClass(this, externalClass);
               }

               tmp[this.classes.length + i] = c;
               this.classesByImplementation.put(c.getImplementationClass(), c);
               if (c instanceof BomEnumeration) {
                  tmpEnums[enumsOffset++] = (BomEnumeration)c;
               }
            }

            this.classes = tmp;
            this.enumerations = tmpEnums;
         }
      }

   }

   public Enumeration getExternalClasses() {
      this.refresh();
      return new Enumeration() {
         private int index = 0;

         public boolean hasMoreElements() {
            // Reads the classes field on every call, so it walks whatever array is current at that
            // moment.
            return this.index < BomRegistry.this.classes.length;
         }

         public Object nextElement() {
            return BomRegistry.this.classes[this.index++];
         }
      };
   }

   public int getNumExternalClasses() {
      this.refresh();
      return this.classes.length;
   }

   public NdExternalClass[] getSubclasses(NdExternalClass clazz) {
      this.refresh();
      clazz = this.unwrapClass(clazz);
      // The provider answers with unwrapped classes. Each one is mapped back to this registry's
      // wrapper, and an entry stays null when its implementation class is not registered.
      NdExternalClass[] subclasses = this.provider.getSubclasses(clazz);
      NdExternalClass[] newSubclasses = new NdExternalClass[subclasses.length];

      for(int i = 0; i < subclasses.length; ++i) {
         newSubclasses[i] = (NdExternalClass)this.classesByImplementation.get(subclasses[i].getImplementationClass());
      }

      return newSubclasses;
   }

   /**
    * Strips one wrapper layer so the provider receives its own class; any other value, null
    * included, passes through.
    */
   private NdExternalClass unwrapClass(NdExternalClass clazz) {
      NdExternalClass temp = clazz;
      if (temp instanceof BomClassWrapper) {
         temp = ((BomClassWrapper)temp).getWrappedClassRaw();
      }

      return temp;
   }

   public NdExternalClass[] getImplementingClasses(NdExternalClass clazz) {
      this.refresh();
      clazz = this.unwrapClass(clazz);
      NdExternalClass[] subclasses = this.provider.getImplementingClasses(clazz);
      NdExternalClass[] newSubclasses = new NdExternalClass[subclasses.length];

      for(int i = 0; i < subclasses.length; ++i) {
         // Same mapping as getSubclasses: unregistered implementations give null entries.
         newSubclasses[i] = (NdExternalClass)this.classesByImplementation.get(subclasses[i].getImplementationClass());
      }

      return newSubclasses;
   }

   public boolean isSupportClass(NdExternalClass clazz) {
      clazz = this.unwrapClass(clazz);
      return this.provider.isSupportClass(clazz);
   }

   public boolean isSystemClass(NdExternalClass clazz) {
      clazz = this.unwrapClass(clazz);
      return this.provider.isSystemClass(clazz);
   }

   public boolean isBuiltinClass(NdExternalClass clazz) {
      clazz = this.unwrapClass(clazz);
      return this.provider.isBuiltinClass(clazz);
   }

   public boolean isHiddenClass(NdExternalClass clazz) {
      clazz = this.unwrapClass(clazz);
      return this.provider.isHiddenClass(clazz);
   }

   public boolean isExpertClass(NdExternalClass clazz) {
      clazz = this.unwrapClass(clazz);
      return this.provider.isExpertClass(clazz);
   }

   public NdExternalClass findExternalCollectionClass(NdExternalClassImplementationMapper ndExternalPromClassImplementationMapper, NdExternalCollectionTypeDescriptor ncp) throws NdClassImportException {
      // Uses loadClasses rather than refresh, so a change in the provider's count is not picked up
      // here.
      this.loadClasses();
      // Collection classes are keyed by the descriptor itself, not by an implementation class.
      NdExternalClass externalClass = (NdExternalClass)this.classesByImplementation.get(ncp);
      if (externalClass == null && this.provider instanceof NdExternalCollectionClassProvider) {
         externalClass = ((NdExternalCollectionClassProvider)this.provider).findExternalCollectionClass(ndExternalPromClassImplementationMapper, ncp);
         if (externalClass != null) {
            // The new wrapper is cached in the map only and not added to classes, so getClasses
            // does not list it.
            externalClass = new BomClass(this, externalClass);
            this.classesByImplementation.put(ncp, externalClass);
         }
      }

      return externalClass;
   }

   public void removeAllExternalCollectionClasses() {
      // Other providers leave everything in place, and methodCache is kept either way.
      if (this.provider instanceof NdExternalCollectionClassProvider) {
         ((NdExternalCollectionClassProvider)this.provider).removeAllExternalCollectionClasses();
         this.classes = null;
         this.classesByImplementation = null;
         this.enumerations = null;
      }
   }

   public NdExternalClass findExternalClass(String name) throws NdClassImportException {
      return this.wrapClass(this.provider.findExternalClass(name));
   }

   NdPromClass wrapClass(NdExternalClass clazz) {
      this.refresh();
      // Refreshes first so that a class added since the last load can be found; returns null for a
      // null class or an unregistered implementation.
      return clazz != null ? (NdPromClass)this.classesByImplementation.get(clazz.getImplementationClass()) : null;
   }

   BomMethod wrapMethod(NdExternalMethod externalMethod) {
      // Created on demand with capacity 101; afterwards each external method maps to one
      // BomMethod, reused on every later call.
      if (this.methodCache == null) {
         this.methodCache = new Hashtable(101, 1.0F);
      }

      // Hashtable rejects a null key, so a null externalMethod throws NullPointerException here.
      BomMethod bomMethod = (BomMethod)this.methodCache.get(externalMethod);
      if (bomMethod == null) {
         bomMethod = new BomMethod(this, externalMethod);
         this.methodCache.put(externalMethod, bomMethod);
      }

      return bomMethod;
   }

   public NdExternalClass findExternalClassForImplementation(NdExternalTypeDescriptor otd) throws NdClassImportException {
      return this.wrapClass(this.provider.findExternalClassForImplementation(otd));
   }

   public boolean isExplicit(NdExternalClass externalClass) {
      // Unlike the other class queries, this one does not refresh.
      return this.provider.isExplicit(this.unwrapClass(externalClass));
   }

}
