// Stand-in for the IDE platform's XmlElement: name, attributes, children and text of an element.
package com.intellij.util.xml.dom;

import java.util.List;
import java.util.Map;

public final class XmlElement {
    private final String name;
    private final Map<String, String> attributes;
    private final List<XmlElement> children;
    private final String content;

    XmlElement(String name, Map<String, String> attributes, List<XmlElement> children, String content) {
        this.name = name;
        this.attributes = attributes;
        this.children = children;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    /** The text of an element without child elements, else null. */
    public String getContent() {
        return content;
    }

    public String getAttributeValue(String attributeName) {
        return attributes.get(attributeName);
    }

    public XmlElement getChild(String childName) {
        return children.stream().filter(child -> child.name.equals(childName)).findFirst().orElse(null);
    }

    public List<XmlElement> children(String childName) {
        return children.stream().filter(child -> child.name.equals(childName)).toList();
    }

    public List<XmlElement> getChildren() {
        return children;
    }
}
