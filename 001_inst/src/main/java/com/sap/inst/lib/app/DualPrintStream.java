package com.sap.inst.lib.app;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Print stream that writes every byte both to the console stream and to the console log. Writes to
 * the log are synchronized on it, so that standard output and error sharing one log do not mix
 * within a write.
 */
class DualPrintStream extends PrintStream
{
  private final PrintStream console;
  private final OutputStream log;

  DualPrintStream(PrintStream console, OutputStream log) throws IOException
  {
    super(console, true);
    this.console = console;
    this.log = log;
  }

  public void write(int b)
  {
    this.write(new byte[] { (byte) b}, 0, 1);
  }

  public void write(byte[] buf, int off, int len)
  {
    // a failing console must not stop the copy to the log
    this.console.write(buf, off, len);
    this.console.flush();

    synchronized (this.log)
    {
      try
      {
        this.log.write(buf, off, len);
        this.log.flush();
      }
      catch (IOException e)
      {
        this.setError();
      }
    }
  }

  public void flush()
  {
    this.console.flush();
    synchronized (this.log)
    {
      try
      {
        this.log.flush();
      }
      catch (IOException e)
      {
        this.setError();
      }
    }
  }
}
