/*
 * Checks that MiscUtils gives the plugin id from the plugin descriptor, the IDE version and
 * message texts from the bundle.
 */
package ru.obriro.plugin.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MiscUtilsTest {

    @Test
    void theHelpersReadThePluginXmlTheIdeAndTheMessages() {
        MiscUtils utils = MiscUtils.getInstance();
        assertEquals("com.obriro.toggle", utils.getPluginId().getIdString());
        assertEquals("com.obriro.toggle", utils.getPluginIdStr());
        assertEquals("1.0.0", utils.getIdeVersion());
        assertTrue(utils.getPropValue("plugin.incompatibility").startsWith("Plugin {0} is not allowed"));
        // A key that is not in the bundle gives an empty string rather than an exception.
        assertEquals("", utils.getPropValue(" "));
    }
}
