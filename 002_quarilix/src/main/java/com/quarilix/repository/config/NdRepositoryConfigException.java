package com.quarilix.repository.config;

import com.quarilix.repository.base.NdRepositoryException;

/**
 * The NdRepositoryConfigException is a wrapper exception used to indicate that an error occurred
 * while loading or managing the repository configuration.
 */
public class NdRepositoryConfigException
    extends NdRepositoryException
{

  public NdRepositoryConfigException(String message)
  {
    super(message);
  }

  /**
   * Checked exception. The configuration loader and writer wrap parser, reflection and I/O
   * failures in it through this cause constructor.
   */
  public NdRepositoryConfigException(Throwable cause)
  {
    super(cause);
  }

  public NdRepositoryConfigException(String message,
                                     Throwable cause)
  {
    super(message,
          cause);
  }
}
