/*
 * Caches query results and lookup values for the query layer, mostly behind weak references so
 * cached objects can still be garbage collected. Query result sets are keyed by the pair of query
 * and context, and are stored only when both opt into caching. cleanQueryResultCache drops each
 * entry whose query says an event invalidates it. Element, class and potential-argument lookups go
 * through getCachedValue and putCachedValue, which wrap values in NdWeakReference objects. The
 * member-property map and the all-elements vector hold their values directly, and the two clear
 * methods replace those caches with fresh ones.
 */
package com.quarilix.template.repository.query;

import com.quarilix.objects.base.NdWeakReference;
import com.quarilix.objects.base.NdWeakReferenceFactory;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.rules.NdPromSrlMemberProperty;
import com.quarilix.util.NdBaseObject;

import java.util.Enumeration;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;

public class NdRomQueryCacheManager {
   /**
    * Created once and never replaced by the clear methods, only pruned. Each value is an
    * NdWeakReference to a result set, and puts and removals happen while holding this map's own
    * monitor.
    */
   private Hashtable queryResultCache = new Hashtable();
   private Hashtable elementCache;
   private Vector allElementCache;
   private Hashtable memberPropCache;
   private Hashtable classCache;
   private Hashtable potentialArgsCache;
   /**
    * Initial capacity for each cache rebuilt by the clear methods. It is not a limit, since
    * Hashtable and Vector grow past it.
    */
   private static final int DEFAULT_CACHE_SIZE = 100;

   public NdRomQueryCacheManager() {
      // Builds every cache except queryResultCache, which its field initializer has already
      // created.
      this.clearRuntimeCaches();
   }

   /**
    * Returns null both when the key was never stored and when the weakly held value has been
    * collected, so callers cannot tell the two apart; the emptied entry stays in the map.
    */
   private Object getCachedValue(Hashtable cache, Object key) {
      NdWeakReference reference = (NdWeakReference)cache.get(key);
      return reference != null?reference.get():null;
   }

   private void putCachedValue(Hashtable cache, Object key, Object value) {
      // Replaces any earlier entry for an equal key.
      cache.put(key, NdWeakReferenceFactory.getInstance().newWeakReference(value));
   }

   /**
    * Replaces the element, class and potential-argument maps and then the dynamic caches as well,
    * so a runtime clear covers everything a dynamic clear does.
    */
   public void clearRuntimeCaches() {
      this.elementCache = new Hashtable(DEFAULT_CACHE_SIZE);
      this.classCache = new Hashtable(DEFAULT_CACHE_SIZE);
      this.potentialArgsCache = new Hashtable(DEFAULT_CACHE_SIZE);
      this.clearDynamicCaches();
   }

   /**
    * Resets only the all-elements vector and the member-property map; the other caches keep their
    * entries.
    */
   public void clearDynamicCaches() {
      this.allElementCache = new Vector(DEFAULT_CACHE_SIZE);
      this.memberPropCache = new Hashtable(DEFAULT_CACHE_SIZE);
   }

   /**
    * Caching needs both sides to opt in: the query must be an NdRomCacheableQuery whose isCaching
    * is true, and the context an NdRomCacheableQueryContext whose isCaching is true. If either
    * check fails, add and lookup do nothing.
    */
   protected boolean isCachingQueryAndContext(NdRomQuery query, NdRomQueryContext context) {
      return query instanceof NdRomCacheableQuery && ((NdRomCacheableQuery)query).isCaching() && context instanceof NdRomCacheableQueryContext && ((NdRomCacheableQueryContext)context).isCaching();
   }

   public void addQueryReslutSet(NdRomQuery query, NdRomQueryContext context, NdRomQueryResultSet resultSet) {
      if(this.isCachingQueryAndContext(query, context)) {
         // A live entry for an equal key is never replaced. A collected entry counts as absent,
         // because the lookup removes it and returns null.
         NdRomQueryResultSet cached = this.lookupQueryResultSet(query, context);
         if(cached == null) {
            // Stores only non-empty results that carry no exceptions. For example, a set with 3
            // results and an exceptions array of length 0 is cached, while one with 3 results and
            // 1 exception is not.
            if(resultSet.getResults() != null && resultSet.getResults().length > 0 && (resultSet.getExceptions() == null || resultSet.getExceptions().length == 0)) {
               NdRomQueryCacheManager.QueryCacheKey key = new NdRomQueryCacheManager.QueryCacheKey(query, context);
               NdWeakReference reference = NdWeakReferenceFactory.getInstance().newWeakReference(resultSet);
               Hashtable lock = this.queryResultCache;
               synchronized(lock) {
                  this.queryResultCache.put(key, reference);
               }
            }
         }
      }
   }

   /**
    * Returns null when caching is off for the pair, when nothing is stored, or when the stored
    * result set was collected.
    */
   public NdRomQueryResultSet lookupQueryResultSet(NdRomQuery query, NdRomQueryContext context) {
      NdRomQueryResultSet resultSet = null;
      if(this.isCachingQueryAndContext(query, context)) {
         // A fresh key matches the stored one when query and context are each equal, so lookup
         // depends on their equals and hashCode.
         NdRomQueryCacheManager.QueryCacheKey key = new NdRomQueryCacheManager.QueryCacheKey(query, context);
         NdWeakReference reference = (NdWeakReference)this.queryResultCache.get(key);
         if(reference != null) {
            resultSet = (NdRomQueryResultSet)reference.get();
            if(resultSet == null) {
               // the referent was collected, drop the stale entry
               synchronized(this.queryResultCache) {
                  this.queryResultCache.remove(key);
               }
            }
         }
      }

      return resultSet;
   }

   /**
    * Walks every key and asks its query whether the event invalidates it for that key's context.
    * The cast to NdRomCacheableQuery holds because addQueryReslutSet stores only pairs that passed
    * isCachingQueryAndContext.
    */
   public void cleanQueryResultCache(EventObject event) {
      Enumeration keys = this.queryResultCache.keys();
      synchronized(this.queryResultCache) {
         while(keys.hasMoreElements()) {
            NdRomQueryCacheManager.QueryCacheKey key = (NdRomQueryCacheManager.QueryCacheKey)keys.nextElement();
            if(((NdRomCacheableQuery)key.getQuery()).needsInvalidation(key.getContext(), event)) {
               this.queryResultCache.remove(key);
            }
         }

      }
   }

   public Object lookupElement(Object key) {
      return this.getCachedValue(this.elementCache, key);
   }

   public void addElement(Object key, Object element) {
      this.putCachedValue(this.elementCache, key, element);
   }

   /**
    * Unlike the weak caches, this returns the stored slot array itself, or null if absent. Entries
    * live until clearDynamicCaches runs.
    */
   public Object lookupMemberProp(NdPromSrlMemberProperty property) {
      return this.memberPropCache.get(property);
   }

   /**
    * Held strongly; a second call for an equal property replaces the slots.
    */
   public void addMemberProp(NdPromSrlMemberProperty property, NdPromQuerySlot[] slots) {
      this.memberPropCache.put(property, slots);
   }

   public Object lookupClass(String name, Object target) {
      // The key combines target and name, so the same name can map to a different value for each
      // target.
      NdRomQueryCacheManager.ClassCacheKey key = new NdRomQueryCacheManager.ClassCacheKey(target, name);
      return this.getCachedValue(this.classCache, key);
   }

   public void addClass(String name, Object target, Object value) {
      NdRomQueryCacheManager.ClassCacheKey key = new NdRomQueryCacheManager.ClassCacheKey(target, name);
      this.putCachedValue(this.classCache, key, value);
   }

   public Vector lookupPotentialArgs(Object scope, Object argKey) {
      // Any two scope objects of the same class share an entry for the same argKey.
      NdRomQueryCacheManager.PotentialArgsKey key = new NdRomQueryCacheManager.PotentialArgsKey(scope, argKey);
      return (Vector)this.getCachedValue(this.potentialArgsCache, key);
   }

   public void addPotentialArgs(Object scope, Object argKey, Vector args) {
      NdRomQueryCacheManager.PotentialArgsKey key = new NdRomQueryCacheManager.PotentialArgsKey(scope, argKey);
      this.putCachedValue(this.potentialArgsCache, key, args);
   }

   /**
    * Returns the live vector, not a copy, so callers see later additions. After
    * clearDynamicCaches, a vector returned earlier is no longer the cache.
    */
   public Vector getAllElementCache() {
      return this.allElementCache;
   }

   public void addToAllElementCache(Object element) {
      // Appends without checking for duplicates, so an element added twice appears twice.
      this.allElementCache.addElement(element);
   }

   /**
    * Equality compares target and name through NdBaseObject.areEqual. The hash adds both hash
    * codes, so both must be non-null whenever the key is used in the cache.
    */
   static class ClassCacheKey {
      private Object target;
      private String name;

      public ClassCacheKey(Object target, String name) {
         this.target = target;
         this.name = name;
      }

      public boolean equals(Object other) {
         if(other instanceof NdRomQueryCacheManager.ClassCacheKey) {
            NdRomQueryCacheManager.ClassCacheKey that = (NdRomQueryCacheManager.ClassCacheKey)other;
            return NdBaseObject.areEqual(that.target, this.target) && NdBaseObject.areEqual(that.name, this.name);
         } else {
            return false;
         }
      }

      public int hashCode() {
         return this.target.hashCode() + this.name.hashCode();
      }
   }

   /**
    * Both parts are required: the constructor asserts non-null through NdBaseObject.advAssert.
    * Equality and hashing delegate to the query's and the context's own methods.
    */
   static class QueryCacheKey {
      private NdRomQueryContext context;
      private NdRomQuery query;

      public QueryCacheKey(NdRomQuery query, NdRomQueryContext context) {
         NdBaseObject.advAssert(query != null);
         NdBaseObject.advAssert(context != null);
         this.query = query;
         this.context = context;
      }

      public int hashCode() {
         return this.query.hashCode() + this.context.hashCode();
      }

      public NdRomQuery getQuery() {
         return this.query;
      }

      public NdRomQueryContext getContext() {
         return this.context;
      }

      public boolean equals(Object other) {
         boolean result = false;
         if(other instanceof NdRomQueryCacheManager.QueryCacheKey) {
            NdRomQueryCacheManager.QueryCacheKey that = (NdRomQueryCacheManager.QueryCacheKey)other;
            if(that.query.equals(this.query) && that.context.equals(this.context)) {
               result = true;
            }
         }

         return result;
      }
   }

   static class PotentialArgsKey {
      private Object scope;
      private Object key;

      public PotentialArgsKey(Object scope, Object key) {
         this.scope = scope;
         this.key = key;
      }

      public String toString() {
         // Shows the key's name when it is an NdPromNamed, and an empty string otherwise. It plays
         // no part in hashing or equality.
         return this.key instanceof NdPromNamed?((NdPromNamed)this.key).getName():"";
      }

      // the scope is compared by its class name only
      public int hashCode() {
         return this.scope.getClass().getName().hashCode() + this.key.hashCode();
      }

      public boolean equals(Object other) {
         if(other instanceof NdRomQueryCacheManager.PotentialArgsKey) {
            NdRomQueryCacheManager.PotentialArgsKey that = (NdRomQueryCacheManager.PotentialArgsKey)other;
            // Kept consistent with hashCode: both use only the scope's class name together with
            // the key.
            return NdBaseObject.areEqual(that.scope.getClass().getName(), this.scope.getClass().getName()) && NdBaseObject.areEqual(that.key, this.key);
         } else {
            return false;
         }
      }
   }
}
