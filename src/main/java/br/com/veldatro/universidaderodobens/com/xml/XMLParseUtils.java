/*
 * Turns response text into a DOM and reads single values from it by XPath. The two calls chain:
 * text that fails to parse, such as "no-connection", gives a null document, and EvaluateFromPath
 * then answers "" instead of throwing.
 */
package br.com.veldatro.universidaderodobens.com.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XMLParseUtils
{
    /**
     * Returns null when the text is no XML.
     */
    public static Document GetDocFrom(String xml)
    {
        try
        {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * The text at the path, or "" when nothing matches or there is no document.
     */
    public static String EvaluateFromPath(String path, Document doc)
    {
        if (doc == null) return "";
        try
        {
            // Evaluates to the string value of the first matching node; an empty match gives "",
            // and surrounding whitespace is trimmed.
            return CompileFromPath(path).evaluate(doc).trim();
        }
        catch (XPathExpressionException e)
        {
            return "";
        }
    }

    public static XPathExpression CompileFromPath(String path) throws XPathExpressionException
    {
        // A syntax error in the path is thrown here, and EvaluateFromPath turns it into "".
        return XPathFactory.newInstance().newXPath().compile(path);
    }
}
