package com.tridium.devkit.util.io;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * BufferedDataOutput writes to a file through a buffer and
 * knows the length of the file as written so far.
 */
public class BufferedDataOutput
  extends DataOutputStream
{
  /**
   * @param overwrite true to start the file empty, false to append to it.
   */
  public BufferedDataOutput(File file, boolean overwrite, int bufSize)
    throws IOException
  {
    super(new BufferedOutputStream(new FileOutputStream(file, !overwrite), bufSize));
    this.start = overwrite ? 0 : file.length();
  }

  /**
   * Length of the file, the bytes still in the buffer included.
   */
  public long length()
  {
    return start + size();
  }

  private final long start;
}
