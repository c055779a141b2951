/*
 * Holds display names for each project kind and a fixed map from FileExtensions to the matching
 * kind; OTHER has no extension entry.
 */
package ru.obriro.plugin.logUtil.service.projectTypeService;

import java.util.Map;

public enum Types {
    JAVA("Java"),
    KOTLIN("Kotlin"),
    JS("JS"),
    TS("TS"),
    PYTHON("Python"),
    OTHER("Other");

    private final static Map<FileExtensions, Types> extToTypeMap;

    static {
        // Immutable; every FileExtensions constant needs an entry here, since getProjectTypeText
        // calls getMessage on the lookup result.
        extToTypeMap = Map.of(FileExtensions.JAVA, JAVA,
                FileExtensions.KOTLIN, KOTLIN,
                FileExtensions.JS, JS,
                FileExtensions.TS, TS,
                FileExtensions.PYTHON, PYTHON);
    }

    Types(String message) {
        this.message = message;
    }

    public static Map<FileExtensions, Types> getExtToTypeMap() {
        return extToTypeMap;
    }

    private final String message;

    public String getMessage() {
        return message;
    }
}
