/*
 * Rewrites the IDE's vmoptions file so that the -Didea.plugins.host property points at a given
 * URL. updateVmOptions runs the steps in order: find the per-OS file in the IDE config directory,
 * creating it empty if needed; read it into lines; replace or append the property line; write it
 * back through a backup copy and a candidate file that is moved over the original. Failures are
 * logged and shown in a Swing error dialog, and the result is reported as a boolean rather than
 * thrown.
 */
package ru.obriro.plugin.marketplace;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.SystemInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class MarketplaceUrlManager {

    private static final Logger LOG = Logger.getInstance(MarketplaceUrlManager.class);
    /**
     * The pattern is matched against trimmed lines, so indented entries also match. The unescaped
     * dots match any character, and \s*= allows spaces before the equals sign, so
     * "-Didea.plugins.host =x" is also treated as the property.
     */
    private static final Pattern marketplaceParamName = Pattern.compile("^-Didea.plugins.host\\s*=");
    /**
     * Returns true only when the new content was written and moved into place. False covers three
     * cases: a file that could not be created, an exception caught here, or a write failure
     * reported by writeVmOptionsFile.
     */
    public boolean updateVmOptions(String newMarketplaceUrl) {
        try {
            // Находим файл vmoptions
            File vmOptionsFile = findVmOptionsFile();
            if (vmOptionsFile == null) {
                LOG.warn("VM options file not found and can't be created");
                JOptionPane.showMessageDialog(null, "Impossible to create vmoptions file", "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // Читаем текущее содержимое файла
            List<String> lines = readVmOptionsFile(vmOptionsFile);

            // Обновляем строку с marketplace URL
            List<String> updatedLines = updateVmOptionsLines(lines, newMarketplaceUrl);

            // Записываем обновленный файл
            return writeVmOptionsFile(vmOptionsFile, updatedLines);

        } catch (Exception exception) {
            // Read errors from readVmOptionsFile arrive here as IOException, before anything has
            // been written or backed up.
            LOG.warn("Error updating VM options", exception);
            JOptionPane.showMessageDialog(null, "Impossible to write vmoptions file", "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }


    /**
     * The name depends on the OS: idea64.exe.vmoptions on Windows, idea.vmoptions on macOS, and
     * idea64.vmoptions otherwise. A missing file is created empty so that the later backup copy
     * has a source. Null is returned only when creation throws.
     */
    private File findVmOptionsFile() {
        String configPath = PathManager.getConfigPath();
        File ideaDir = new File(configPath);

        String vmOptionsFileName;
        if (SystemInfo.isWindows) {
            vmOptionsFileName = "idea64.exe.vmoptions";
        } else if (SystemInfo.isMac) {
            vmOptionsFileName = "idea.vmoptions";
        } else {
            vmOptionsFileName = "idea64.vmoptions";
        }

        File vmOptionsFile = new File(ideaDir, vmOptionsFileName);

        // Если файла не существует, создаем его
        if (!vmOptionsFile.exists()) {
            LOG.info("VM options file not found and will be created at: " + vmOptionsFile.getAbsolutePath());
            try {
                // The boolean result is ignored, so false (the file already exists by now) still
                // falls through to returning the file.
                vmOptionsFile.createNewFile();
            } catch (IOException exception) {
                LOG.warn("Cannot create VM options file at: " + vmOptionsFile.getAbsolutePath());
                return null;
            }
        }
        return vmOptionsFile;
    }

    private List<String> readVmOptionsFile(File vmOptionsFile) throws IOException {
        List<String> lines = new ArrayList<>();

        // If the file disappeared after findVmOptionsFile, an empty list is returned, and
        // updateVmOptionsLines turns that into a single property line.
        if (vmOptionsFile.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(vmOptionsFile))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            }
        }

        return lines;
    }

    /**
     * Keeps every line except those that set idea.plugins.host. The first such line is replaced in
     * place with the new value, and later duplicates are dropped. Example: ["-Xmx2g",
     * "-Didea.plugins.host=a", "-Didea.plugins.host=b"] with url u becomes ["-Xmx2g",
     * "-Didea.plugins.host=u"].
     */
    private List<String> updateVmOptionsLines(List<String> lines, String marketplaceUrl) {
        List<String> updatedLines = new ArrayList<>();
        boolean optionFound = false;

        for (String line : lines) {
            String trimmedLine = line.trim();

            // Пустые строки и комментарии оставляем без изменений
            if (trimmedLine.isEmpty() || trimmedLine.startsWith("#")) {
                updatedLines.add(line);
                continue;
            }

            if (marketplaceParamName.matcher(trimmedLine).find()) {
                if (!optionFound) {
                    updatedLines.add("-Didea.plugins.host=" + marketplaceUrl);
                    optionFound = true;
                }
                // Если опция уже была добавлена, пропускаем дублирующие строки
                continue;
            }
            updatedLines.add(line);
        }

        // Если опция не была найдена в файле, добавляем в конец
        if (!optionFound) {
            updatedLines.add("-Didea.plugins.host=" + marketplaceUrl);
        }
        return updatedLines;
    }

    /**
     * Copies the current file to <name>.backup, replacing any older backup. It then writes all
     * lines to <name>.candidate with the platform line separator and moves the candidate over the
     * original, so the original is replaced only after the full content is on disk. On any
     * exception the error dialog is scheduled on the UI thread with invokeLater and false is
     * returned.
     */
    private boolean writeVmOptionsFile(File vmOptionsFile, List<String> lines) {
        try {
            File backupFile = new File(vmOptionsFile.getParent(), vmOptionsFile.getName() + ".backup");
            Files.copy(vmOptionsFile.toPath(), backupFile.toPath(), StandardCopyOption.REPLACE_EXISTING);



            File newCandidateFile = new File(vmOptionsFile.getParent(), vmOptionsFile.getName() + ".candidate");

            try (BufferedWriter writer = new BufferedWriter(new FileWriter(newCandidateFile))) {
                for (String line : lines) {
                    writer.write(line);
                    writer.newLine();
                }
            }
            Files.move(newCandidateFile.toPath(), vmOptionsFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            LOG.info("VM options updated successfully");
            return true;

        } catch (Exception exception) {
            ApplicationManager.getApplication().invokeLater(() -> {
                JOptionPane.showMessageDialog(null, "Failed to write VM options file: " + exception.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            });
        }
        return false;
    }

}
