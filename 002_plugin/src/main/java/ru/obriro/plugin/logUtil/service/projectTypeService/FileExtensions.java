/*
 * Lists the source-file extensions the plugin counts, each constant holding its extension without
 * a dot; getFileExtStream streams all constants in declaration order.
 */
package ru.obriro.plugin.logUtil.service.projectTypeService;

import java.util.Arrays;
import java.util.stream.Stream;

public enum FileExtensions {
    JAVA("java"),
    KOTLIN("kt"),
    JS("js"),
    TS("ts"),
    PYTHON("py");

    private final String ext;

    FileExtensions(String ext) {
        this.ext = ext;
    }

    public String getExt() {
        return ext;
    }

    public static Stream<FileExtensions> getFileExtStream() {
        return Arrays.stream(values());
    }
}
