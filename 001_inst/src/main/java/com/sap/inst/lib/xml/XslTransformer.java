package com.sap.inst.lib.xml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Transforms XML to other format (e.g. HTML, or XML) using XSL stylesheet.
 */
public class XslTransformer {

    // Only static methods
    private XslTransformer() {}


    /**
     * Transforms input file using specified XSL stylesheet.
     *
     * @param   inputFile           File with XML source data
     * @param   xslStylesheetFile   File with XSL stylesheet reference
     * @throws  TransformerFactoryConfigurationError
     * @throws  TransformerException
     */
    public static void transform(File inputFile, File xslStylesheetFile, File outFile)
        throws TransformerFactoryConfigurationError, TransformerException
    {
        // All three files must be non-null. The checks run before a factory is created, so a null
        // argument fails at once.
        if (inputFile == null) {
            throw new NullPointerException("Source file cannot be null");
        }

        if (xslStylesheetFile == null) {
            throw new NullPointerException("XSL file cannot be null");
        }

        if (outFile == null) {
            throw new NullPointerException("Output file cannot be null");
        }

        // 1. Instantiate a TransformerFactory
        TransformerFactory tFactory = TransformerFactory.newInstance();


        // 3. Get the XSL Stylesheet
        //   use a Templates object which is threadsafe for multiple
        //   Transformer objects in concurrent threads.
        Templates stylesheet = tFactory.newTemplates(new StreamSource(xslStylesheetFile));

        // 4. Use the TransformerFactory to instantiate a Transformer that will work with the Stylesheet
        Transformer transformer = stylesheet.newTransformer();

        // 5. Use the Transformer to apply the associated Templates object to an XML document it processes.
        StreamSource xmlStreamSource = new StreamSource(inputFile);
        // The transformer creates or overwrites outFile. This method does not remove partial
        // output if the transformation fails.
        StreamResult streamResult = new StreamResult(outFile);
        // Any stylesheet or transformation error propagates as TransformerException.
        transformer.transform(xmlStreamSource, streamResult);
    }


    /**
     * Transforms input file using specified XSL stylesheet.
     *
     * @param   inputFile           File with XML source data
     * @param   xslStylesheetFile   File with XSL stylesheet reference
     * @throws  TransformerFactoryConfigurationError
     * @throws  TransformerException
     */
    public static void transform(File inputFile, URL xslStylesheetFile, File outFile)
        throws
        IOException,
        TransformerFactoryConfigurationError,
        TransformerException
    {
        // In this overload the stylesheet is read from a stream with no system ID. Relative
        // xsl:include or xsl:import references therefore have no base to resolve against.
        if (inputFile == null) {
            throw new NullPointerException("Source file cannot be null");
        }

        if (xslStylesheetFile == null) {
            throw new NullPointerException("XSL file cannot be null");
        }

        if (outFile == null) {
            throw new NullPointerException("Output file cannot be null");
        }

        // 1. Instantiate a TransformerFactory
        TransformerFactory tFactory = TransformerFactory.newInstance();

        // Open input stream
        InputStream is = null;
        // This method opens the stylesheet stream and closes it in finally, whether compiling or
        // transforming succeeds or fails.
        try {
            is = new BufferedInputStream(xslStylesheetFile.openStream());

            // 3. Get the XSL Stylesheet
            //   use a Templates object which is threadsafe for multiple
            //   Transformer objects in concurrent threads.
            Templates stylesheet = tFactory.newTemplates(new StreamSource(is));

            // 4. Use the TransformerFactory to instantiate a Transformer that will work with the Stylesheet
            Transformer transformer = stylesheet.newTransformer();

            // 5. Use the Transformer to apply the associated Templates object to an XML document it processes.
            StreamSource xmlStreamSource = new StreamSource(inputFile);
            StreamResult streamResult = new StreamResult(outFile);
            transformer.transform(xmlStreamSource, streamResult);

        }
        finally {
            // Close input stream anyway
            try {
                // is stays null when openStream throws, so nothing is closed in that case.
                if (is != null) {
                    is.close();
                }
            }
            catch (Exception e) {
                // Close failures are printed, not rethrown, so they never replace an exception
                // from the transformation.
                e.printStackTrace();
            }
        }
    }


    /**
     * Command-line entry. It takes exactly three arguments: source, stylesheet and output, all as
     * file paths.
     */
    public static void main (String[] args)
        throws Throwable
    {

        if (args.length != 3) {

            System.err.println
                (
                    "Usage:\njava " +
                    XslTransformer.class.getName() +
                    " <source file> <XSL file> <output file>" +
                    ""
                );

            // Exit status 1 marks wrong usage. Without this exit, a missing argument would throw
            // ArrayIndexOutOfBoundsException.
            System.exit(1);
        }

         try {
             // Uses the File overload, so the stylesheet argument must be a local path, not a URL.
             transform(new File(args[0]), new File(args[1]), new File(args[2]));
        } catch (Throwable e) {
            // The trace is printed and the throwable rethrown, so main ends abnormally and the JVM
            // exits with a non-zero status.
            e.printStackTrace();
            throw e;
        }
    }
}
