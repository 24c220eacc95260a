package br.com.veldatro.universidaderodobens.com.models;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.Hashtable;

/**
 * One field of the entry settings: the text of each of its child elements, by element name.
 */
public class EntradaCampoModel
{
    public Hashtable<String, String> properties = new Hashtable<>();

    public static EntradaCampoModel Create(NodeList nodes)
    {
        EntradaCampoModel campo = new EntradaCampoModel();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) campo.properties.put(node.getNodeName(), node.getTextContent());
        }
        return campo;
    }
}
