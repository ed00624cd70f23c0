/*
 * Declares an image as raw bytes with an id, MIME type and last-modified time.
 */
package com.prilevel.arsys.visualizer.types;

public abstract interface IImage
{
  public abstract byte[] getImage();

  public abstract String getID();

  public abstract String getMimeType();

  public abstract long getLastModified();
}
