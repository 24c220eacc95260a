/*
 * Parses an XML string once into doc and then answers XPath queries against that tree through
 * XMLParseUtils.
 */
package br.com.veldatro.universidaderodobens.com.xml;

import android.util.Log;

import javax.xml.namespace.QName;

import org.w3c.dom.Document;

public class XMLParse {

    public Document doc;

    public XMLParse(String xml)
    {
        doc = XMLParseUtils.GetDocFrom(xml);
    }

    public String evaluateFromPath(String path)
    {
        return XMLParseUtils.EvaluateFromPath(path, doc);
    }

    public Object evaluateFromCompiledPath(String path, QName type)
    {
        try
        {
            // Any failure is logged and returned as null, so callers that cast the result must
            // check for null.
            return XMLParseUtils.CompileFromPath(path).evaluate(doc, type);
        }

        catch (Exception e)
        {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
            return null;
        }
    }
}
