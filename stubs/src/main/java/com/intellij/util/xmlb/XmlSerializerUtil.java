// Stand-in for the IDE platform's XmlSerializerUtil: copies the bean properties.
package com.intellij.util.xmlb;

import com.intellij.openapi.application.Application;

import java.beans.PropertyDescriptor;

public final class XmlSerializerUtil {
    private XmlSerializerUtil() {
    }

    public static <T> void copyBean(T from, T to) {
        try {
            // Public fields are not copied, unlike the platform's copyBean.
            for (PropertyDescriptor property : Application.properties(from.getClass())) {
                property.getWriteMethod().invoke(to, property.getReadMethod().invoke(from));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
