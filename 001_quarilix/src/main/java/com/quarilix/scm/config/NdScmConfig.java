/*
 * An empty serializable base class that NdScmCommand holds as its parent configuration.
 */
package com.quarilix.scm.config;

import java.io.Serializable;

/**
 * Base of the source control configurations; it is the parent that each of their commands
 * refers to.
 */
public class NdScmConfig implements Serializable
{
  public NdScmConfig()
  {
  }
}
