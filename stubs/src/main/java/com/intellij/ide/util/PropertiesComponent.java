// Stand-in for the IDE platform's PropertiesComponent: application-wide values in config/options/properties.xml.
package com.intellij.ide.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public final class PropertiesComponent {
    public static PropertiesComponent getInstance() {
        return ApplicationManager.getApplication().getService(PropertiesComponent.class);
    }

    /**
     * Rewrites the file on every call; the platform keeps values in memory and stores them with
     * the other settings.
     */
    public synchronized void setValue(String name, String value) {
        Path file = PathManager.getConfigDir().resolve("options/properties.xml");
        Properties properties = new Properties();
        try {
            if (Files.exists(file)) {
                properties.loadFromXML(Files.newInputStream(file));
            }
            properties.setProperty(name, value);
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file)) {
                properties.storeToXML(out, null);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
