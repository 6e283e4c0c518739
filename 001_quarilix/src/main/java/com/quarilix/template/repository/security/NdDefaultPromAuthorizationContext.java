/*
 * Keeps a per-thread stack of PROM authorization requests. Nested checks on one thread see their
 * own chain, and other threads stay separate.
 */
package com.quarilix.template.repository.security;

import com.quarilix.system.NdThreadLocal;
import com.quarilix.system.NdThreadLocalInitializer;
import com.quarilix.system.NdThreadUtil;

import java.util.Stack;

public class NdDefaultPromAuthorizationContext implements NdPromAuthorizationContext
{
  /**
   * Each thread gets a fresh empty Stack the first time it calls get.
   */
  private NdThreadLocal requestStack = NdThreadUtil.newThreadLocal(new NdThreadLocalInitializer()
  {
    public Object initialValue()
    {
      return new Stack();
    }
  });

  public void addRequest(NdPromAuthorizationRequest request)
  {
    ((Stack)requestStack.get()).push(request);
  }

  /**
   * Pops the top request whatever the argument is, so calls must pair with addRequest in reverse
   * order.
   */
  public void removeRequest(NdPromAuthorizationRequest request)
  {
    ((Stack)requestStack.get()).pop();
  }

  public NdPromAuthorizationRequest[] getRequests()
  {
    Stack stack = (Stack)requestStack.get();
    NdPromAuthorizationRequest[] requests = new NdPromAuthorizationRequest[stack.size()];
    if(stack.size() > 0)
    {
      // copyInto fills from the bottom of the stack, so index 0 holds the first request added.
      stack.copyInto(requests);
    }
    return requests;
  }

  public int getCount()
  {
    return ((Stack)requestStack.get()).size();
  }
}
