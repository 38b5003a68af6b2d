package com.sap.inst.jsizecheck;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes a configuration file from a template, replacing each <code>${name}</code> placeholder
 * by its value from the substitution map.
 * <p>
 * A value that is an array repeats the whole template line holding the placeholder, once per
 * element in order; any other value is written as <code>String.valueOf(value)</code>.
 * Template and output file are UTF-8.
 * </p>
 */
public class TemplateProcessor {

  //-------- variables --------

  private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]*)\\}");

  private Map substitutions;

  //-------- constructor --------

  /**
   * Initializes the processor with the values of the placeholders.
   * @param substitutions map of placeholder names to values.
   * @throws NullPointerException when argument is <code>null</code>.
   */
  public TemplateProcessor(Map substitutions) {
    if (substitutions == null)
      throw new NullPointerException("Substitution map cannot be null");
    this.substitutions = substitutions;
  }

  //-------- public methods --------

  /**
   * Writes the output file from the template.
   * @param template URL of the template.
   * @param outFile file to be created or overwritten.
   * @throws IOException when the template cannot be read or the file cannot be written.
   * @throws IllegalStateException when a placeholder has no value.
   */
  public void process(URL template, File outFile) throws IOException {
    if (template == null)
      throw new NullPointerException("Template URL cannot be null");
    if (outFile == null)
      throw new NullPointerException("Output file cannot be null");

    BufferedReader reader = new BufferedReader(new InputStreamReader(template.openStream(), "UTF-8"));
    try {
      Writer writer = new OutputStreamWriter(new FileOutputStream(outFile), "UTF-8");
      try {
        String line;
        while ((line = reader.readLine()) != null) {
          writeLine(line, template, writer);
        }
      }
      finally {
        writer.close();
      }
    }
    finally {
      reader.close();
    }
  }

  //-------- private methods --------

  private void writeLine(String line, URL template, Writer writer) throws IOException {
    // an array value repeats the line once per element
    int repeat = 1;
    Matcher matcher = PLACEHOLDER.matcher(line);
    while (matcher.find()) {
      Object value = getValue(matcher.group(1), template);
      if (value instanceof Object[])
        repeat = ((Object[]) value).length;
    }

    for (int i = 0; i < repeat; i++) {
      StringBuffer buffer = new StringBuffer();
      matcher.reset();
      while (matcher.find()) {
        Object value = getValue(matcher.group(1), template);
        if (value instanceof Object[])
          value = ((Object[]) value)[i];
        matcher.appendReplacement(buffer, Matcher.quoteReplacement(String.valueOf(value)));
      }
      matcher.appendTail(buffer);
      writer.write(buffer.toString());
      writer.write(System.getProperty("line.separator"));
    }
  }

  private Object getValue(String name, URL template) {
    if (!substitutions.containsKey(name))
      throw new IllegalStateException("No value for placeholder " + name + " in template " + template);
    return substitutions.get(name);
  }
}
