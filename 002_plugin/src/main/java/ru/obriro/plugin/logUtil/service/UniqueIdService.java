/*
 * Keeps a per-installation identifier in the .hash file of the IDE config directory and caches it
 * in memory. formUniqueId reads the first line of that file, or creates the file holding the
 * current epoch milliseconds. getUniqueId returns null until formUniqueId has succeeded.
 */
package ru.obriro.plugin.logUtil.service;

import com.intellij.openapi.application.PathManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UniqueIdService {

    private static final Logger log = LoggerFactory.getLogger(UniqueIdService.class);
    private static final UniqueIdService INSTANCE = new UniqueIdService();
    private final AtomicReference<String> uniqueIdAtomic = new AtomicReference<>();

    private UniqueIdService() {
    }

    public static UniqueIdService getInstance() {
        return INSTANCE;
    }

    public void formUniqueId() {
        try {
            String fileName = ".hash";
            Path filePath = PathManager.getConfigDir().resolve(fileName);
            boolean exists = Files.exists(filePath);
            String value = String.valueOf(new Date().getTime());
            if (!exists) {
                // CREATE_NEW fails if the file appears between the exists check and this write.
                // That exception is caught below, and the id stays unset.
                Files.writeString(filePath, value, StandardOpenOption.CREATE_NEW);
            } else {
                try (Stream<String> linesStream = Files.lines(filePath)) {
                    List<String> lines = linesStream.toList();
                    // для пустого файла остается текущее время
                    if (!lines.isEmpty()) {
                        // An empty file is not rewritten, so each start gets a different id until
                        // the file has content.
                        value = lines.get(0);
                    }
                }
            }
            uniqueIdAtomic.set(value);
        } catch (Exception ex) {
            log.debug("unique create error", ex);
        }
    }

    public String getUniqueId() {
        return uniqueIdAtomic.get();
    }
}
