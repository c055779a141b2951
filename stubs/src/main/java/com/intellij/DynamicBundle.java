// Stand-in for the IDE platform's DynamicBundle: a ResourceBundle of the subclass's class loader, formatted by MessageFormat.
package com.intellij;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class DynamicBundle {
    private final String pathToBundle;

    protected DynamicBundle(String pathToBundle) {
        this.pathToBundle = pathToBundle;
    }

    public String getMessage(String key, Object... params) {
        // Always the root-locale bundle; the platform follows the IDE's language pack.
        String value = ResourceBundle.getBundle(pathToBundle, java.util.Locale.ROOT, getClass().getClassLoader()).getString(key);
        return params.length == 0 ? value : MessageFormat.format(value, params);
    }
}
