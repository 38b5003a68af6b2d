package com.sap.inst.lib.app;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passes an arguments file to Properties.load with every backslash doubled, so that values keep
 * their backslashes as written, e.g. a Windows path. Line continuations and escapes are therefore
 * not supported in arguments files.
 */
class PropertiesInputStream extends FilterInputStream
{
  private boolean pendingBackslash = false;

  PropertiesInputStream(InputStream in)
  {
    super(in);
  }

  public int read() throws IOException
  {
    if (this.pendingBackslash)
    {
      this.pendingBackslash = false;
      return '\\';
    }

    int b = super.read();
    if (b == '\\')
    {
      this.pendingBackslash = true;
    }
    return b;
  }

  public int read(byte[] b, int off, int len) throws IOException
  {
    if (len == 0)
    {
      return 0;
    }

    int count = 0;
    while (count < len)
    {
      int c = this.read();
      if (c == -1)
      {
        break;
      }
      b[off + count] = (byte) c;
      count++;
    }
    return ((count == 0) ? -1 : count);
  }
}
