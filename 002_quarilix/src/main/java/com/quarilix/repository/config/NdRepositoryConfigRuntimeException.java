package com.quarilix.repository.config;

import com.quarilix.repository.base.NdRepositoryRuntimeException;

/**
 * The NdRepositoryConfigRuntimeException is a wrapper exception used to indicate that a runtime error occurred
 * while loading the repository configuration.
 */
public class NdRepositoryConfigRuntimeException
    extends NdRepositoryRuntimeException
{

  public NdRepositoryConfigRuntimeException(String message)
  {
    super(message);
  }

  /**
   * Unchecked counterpart of NdRepositoryConfigException: callers are not required to catch or
   * declare it.
   */
  public NdRepositoryConfigRuntimeException(Throwable cause)
  {
    super(cause);
  }

  public NdRepositoryConfigRuntimeException(String message,
                                     Throwable cause)
  {
    super(message,
          cause);
  }
}
