/*
 * Reads the Build-Release and Build-Date main attributes from the manifest of the jar or zip that
 * loaded this class, and prints them as aligned "name: value" lines. parseManifest must run first;
 * until then the fields are null and printVersionInfo prints nothing. printVersion chains these
 * steps: it prints nothing when reading fails and prints a fixed message when neither attribute is
 * present.
 */
package com.sap.inst.lib.app;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLDecoder;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.Locale;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class ManifestReader
{
  private static final String MSG_VERSION_NOT_AVAILABLE = "Version information not available";

  private static final String ATTR_BUILD_RELEASE = "Build-Release";
  private static final String ATTR_BUILD_DATE = "Build-Date";

  /**
   * Stays null when no archive or manifest is found or the attribute is absent.
   */
  private String buildReleaseText = null;
  private String buildDateText = null;

  public ManifestReader()
  {
  }

  public void parseManifest() throws IOException
  {
    File file = ManifestReader.findJarFileWithClass(this.getClass());
    // Null when the class was loaded from a directory, from a non-file URL or with no code source;
    // the fields then stay null without an error.
    if (file != null )
    {
      JarFile jarFile = new JarFile(file);
      try
      {
        Manifest manifest = jarFile.getManifest();
        if (manifest != null)
        {
          this.buildReleaseText = manifest.getMainAttributes().getValue(ATTR_BUILD_RELEASE);
          this.buildDateText = manifest.getMainAttributes().getValue(ATTR_BUILD_DATE);
        }
      }
      finally
      {
        // Closed in finally, so the archive is released even when getManifest throws and the
        // exception propagates.
        jarFile.close();
      }
    }
  }

  public boolean containsVersionInfo()
  {
    return (this.hasBuildReleaseText() || this.hasBuildDateText());
  }

  public void printVersionInfo(PrintStream stream)
  {
    if (stream == null)
    {
      throw new NullPointerException("Output stream cannot be null");
    }

    if (this.hasBuildReleaseText())
    {
      stream.println(this.getAttributeLine(ATTR_BUILD_RELEASE, this.buildReleaseText));
    }

    if (this.hasBuildDateText())
    {
      stream.println(this.getAttributeLine(ATTR_BUILD_DATE, this.buildDateText));
    }
  }

  private boolean hasBuildReleaseText()
  {
    return ((this.buildReleaseText != null) && (this.buildReleaseText.length() > 0));
  }

  private boolean hasBuildDateText()
  {
    return ((this.buildDateText != null) && (this.buildDateText.length() > 0));
  }

  /**
   * Takes the longest name among the attributes that will actually be printed, so a missing
   * attribute does not widen the alignment.
   */
  private int getMaxAttributeNameLength()
  {
    int maxLength = 0;

    if (this.hasBuildReleaseText() && (ATTR_BUILD_RELEASE.length() > maxLength))
    {
      maxLength = ATTR_BUILD_RELEASE.length();
    }

    if (this.hasBuildDateText() && (ATTR_BUILD_DATE.length() > maxLength))
    {
      maxLength = ATTR_BUILD_DATE.length();
    }

    return maxLength;
  }

  private String getAttributeLine(String attrName, String attrValue)
  {
    if ((attrName == null) || (attrName.length() == 0))
    {
      throw new IllegalArgumentException("Attribute name cannot be null or empty");
    }

    int maxAttrNameLength = this.getMaxAttributeNameLength();

    StringBuffer sbPadding = new StringBuffer();
    // Pads after the colon to the longest name: with both attributes, max is 13 ("Build-Release"),
    // so "Build-Date" (10) gets 3 spaces plus the space before its value; with only the date
    // present, it gets none.
    for (int i = 0; i < (maxAttrNameLength - attrName.length()); i++)
    {
      sbPadding.append(' ');
    }

    // A null or empty value yields only the name, the colon and any padding.
    return (attrName + ":" + sbPadding + ((attrValue != null) && (attrValue.length() > 0) ? " " + attrValue : ""));
  }

  private static File findJarFileWithClass(Class clazz)
  {
    if (clazz == null)
    {
      throw new NullPointerException("Class reference cannot be null");
    }

    ProtectionDomain domain = clazz.getProtectionDomain();
    CodeSource codeSource = domain.getCodeSource();

    if (codeSource != null)
    {
      URL location = codeSource.getLocation();
      if ((location != null) && ("file".equals(location.getProtocol())))
      {
        String locationPath = location.getPath();

        try
        {
          // decode path; a '+' in the path is a plus sign, not an encoded space
          locationPath = URLDecoder.decode(locationPath.replace("+", "%2B"), "UTF-8");
        }
        catch (Exception e)
        {
          // On a decoding failure the exception is discarded and the undecoded path is used.
          e.toString();
        }

        File file = new File(locationPath);
        // Accepts only a regular file ending in .jar or .zip, compared case-insensitively in the
        // English locale.
        if (file.isFile() &&
            (file.getName().toLowerCase(Locale.ENGLISH).endsWith(".jar") ||
             file.getName().toLowerCase(Locale.ENGLISH).endsWith(".zip")))
        {
          return file;
        }
      }
    }

    return null;
  }

  public static void printVersion(PrintStream stream)
  {
    if (stream == null)
    {
      throw new NullPointerException("Output stream cannot be null");
    }

    ManifestReader manifestReader = new ManifestReader();

    try
    {
      // Any failure, including an Error, ends the call silently with no output.
      manifestReader.parseManifest();
    }
    catch (Throwable e)
    {
      // manifest information cannot be read
      return;
    }

    if (manifestReader.containsVersionInfo())
    {
      manifestReader.printVersionInfo(stream);
    }
    else
    {
      stream.println(MSG_VERSION_NOT_AVAILABLE);
    }
  }

  public static void main(String[] args)
  {
    try
    {
      ManifestReader.printVersion(System.out);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
