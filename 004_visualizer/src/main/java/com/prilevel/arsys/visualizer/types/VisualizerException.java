/*
 * A checked exception whose three constructors pass a message, a message with a cause, or only a
 * cause straight to Exception.
 */
package com.prilevel.arsys.visualizer.types;

/**
 * Thrown by a visualizer module when it cannot read, build or save objects and flows. The plugin
 * reports its localized message in the response's message list.
 */
public class VisualizerException extends Exception
{
  /**
   * A fixed serialVersionUID keeps the serialized form tied to this value rather than to a
   * computed one.
   */
  private static final long serialVersionUID = 1L;

  public VisualizerException(String message)
  {
    super(message);
  }

  public VisualizerException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public VisualizerException(Throwable cause)
  {
    super(cause);
  }
}
