// Stand-in for the IDE platform's XmlDomReader: reads a document into XmlElement nodes.
package com.intellij.util.xml.dom;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Parses a stream with the JDK DOM parser into XmlElement trees, keeping text only for elements
 * without child elements; any parse error becomes IllegalStateException.
 */
public final class XmlDomReader {
    private XmlDomReader() {
    }

    public static XmlElement readXmlAsModel(InputStream in) {
        try {
            return toModel(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read XML", e);
        }
    }

    private static XmlElement toModel(Element element) {
        Map<String, String> attributes = new LinkedHashMap<>();
        NamedNodeMap map = element.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            attributes.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
        }
        List<XmlElement> children = new ArrayList<>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element child) {
                children.add(toModel(child));
            }
        }
        return new XmlElement(element.getTagName(), attributes, children, children.isEmpty() ? element.getTextContent() : null);
    }
}
