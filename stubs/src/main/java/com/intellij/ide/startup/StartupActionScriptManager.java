// Stand-in for the IDE platform's StartupActionScriptManager: the commands in action.script, serialized.
package com.intellij.ide.startup;

import com.intellij.openapi.application.PathManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class StartupActionScriptManager {
    private StartupActionScriptManager() {
    }

    public interface ActionCommand extends Serializable {
    }

    /** A command that takes a source file to a destination. */
    abstract static class FromToCommand implements ActionCommand {
        private final String verb;
        private final String source;
        private final String destination;

        FromToCommand(String verb, Path source, Path destination) {
            this.verb = verb;
            this.source = source.toString();
            this.destination = destination.toString();
        }

        public String getSource() {
            return source;
        }

        @Override
        public String toString() {
            return verb + " " + source + " to " + destination;
        }
    }

    public static final class CopyCommand extends FromToCommand {
        public CopyCommand(Path source, Path destination) {
            super("copy", source, destination);
        }
    }

    public static final class UnzipCommand extends FromToCommand {
        public UnzipCommand(Path source, Path destination) {
            super("unzip", source, destination);
        }
    }

    public static final class DeleteCommand implements ActionCommand {
        private final String source;

        public DeleteCommand(Path source) {
            this.source = source.toString();
        }

        @Override
        public String toString() {
            return "delete " + source;
        }
    }

    /** Appends to action.script in the startup script folder. */
    public static synchronized void addActionCommands(List<? extends ActionCommand> commands) throws IOException {
        Path script = PathManager.getStartupScriptDir().resolve("action.script");
        List<ActionCommand> all = new ArrayList<>(loadActionScript(script));
        all.addAll(commands);
        Files.createDirectories(script.getParent());
        saveActionScript(all, script);
    }

    public static List<ActionCommand> loadActionScript(Path script) throws IOException {
        if (!Files.exists(script)) {
            return List.of();
        }
        try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(script))) {
            return List.of((ActionCommand[]) in.readObject());
        } catch (ClassNotFoundException e) {
            throw new IOException("Unknown command in " + script, e);
        }
    }

    public static void saveActionScript(List<? extends ActionCommand> commands, Path script) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(script))) {
            out.writeObject(commands.toArray(new ActionCommand[0]));
        }
    }
}
