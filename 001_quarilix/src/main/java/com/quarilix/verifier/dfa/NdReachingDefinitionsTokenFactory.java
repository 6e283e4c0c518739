/*
 * Keeps one shared pool of reaching-definitions tokens: getToken reuses the most recently recycled
 * one or builds a new one when empty.
 */
package com.quarilix.verifier.dfa;

import java.util.ArrayList;
import java.util.List;

public class NdReachingDefinitionsTokenFactory {
  /**
   * Only the list's initial capacity; the pool can grow past it.
   */
  public static final int POOL_SIZE = 1000;

  private List tokenPool;
  private static NdReachingDefinitionsTokenFactory instance;

  public static NdReachingDefinitionsTokenFactory getInstance() {
    if (instance == null) {
      instance = new NdReachingDefinitionsTokenFactory(POOL_SIZE);
    }
    return instance;
  }

  private NdReachingDefinitionsTokenFactory(int poolSize) {
    tokenPool = new ArrayList(poolSize);
  }

  public NdReachingDefinitionsToken getToken() {
    NdReachingDefinitionsToken token;
    int tokenPoolSize = tokenPool.size();
    if (tokenPoolSize <= 0) {
      token = new NdReachingDefinitionsToken();
    } else {
      // Taking the last element avoids shifting the list.
      token = (NdReachingDefinitionsToken)tokenPool.remove(tokenPoolSize - 1);
    }
    return token;
  }

  public void recycleToken(NdReachingDefinitionsToken token) {
    // Tokens are pooled as given, without reset.
    tokenPool.add(token);
  }
}
