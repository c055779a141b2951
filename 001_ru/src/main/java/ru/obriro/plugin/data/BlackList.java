/*
 * Holds one shared, fixed set of plugin id strings, reached through getInstance; the private
 * constructor keeps the eager static instance the only one.
 */
package ru.obriro.plugin.data;

import java.util.Set;

public class BlackList {

    private static final BlackList INSTANCE = new BlackList();

    /**
     * Set.of gives an unmodifiable set and rejects null or duplicate entries when the class loads,
     * so callers cannot add to it.
     */
    private final Set<String> pluginIds = Set.of(
                    "cn.vove7.ide.plugin.rest",
                    "com.faebeee.reactcomponentcreator",
                    "com.karateca.jstoolbox",
                    "com.poratu.idea.plugins.tomcat",
                    "com.xrath.plugin.fold",
                    "com.yuyh.reactnative.tools",
                    "dev.flikas.idea.spring.boot.assistant.plugin",
                    "monokai-pro",
                    "name.kropp.intellij.qml",
                    "ris58h.webcalm"
    );

    public static BlackList getInstance() {
        return INSTANCE;
    }

    private BlackList() { }

    public Set<String> getPluginIds() {
        return pluginIds;
    }

}
