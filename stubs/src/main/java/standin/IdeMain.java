// Stand-in IDE's main (the host program, not the real IDE): reads the vmoptions file, loads each plugin from its
// META-INF/plugin.xml in a class loader of its own, registers what the plugins declare, opens a plain frame and
// fires the lifecycle events.
package standin;

import com.intellij.diagnostic.AbstractMessage;
import com.intellij.diagnostic.IdeaReportingEvent;
import com.intellij.diagnostic.MessagePool;
import com.intellij.ide.AppLifecycleListener;
import com.intellij.ide.DataManager;
import com.intellij.ide.plugins.DynamicPluginEnabler;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.IdeaPluginDescriptorImpl;
import com.intellij.ide.plugins.PluginInstaller;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.ide.plugins.PluginUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.diagnostic.ErrorReportSubmitter;
import com.intellij.openapi.diagnostic.IdeaLoggingEvent;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.ProjectActivity;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.util.messages.Topic;
import com.intellij.util.xml.dom.XmlElement;

import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public final class IdeMain {
    public final Application application = new Application();
    public final List<IdeaPluginDescriptorImpl> plugins = new ArrayList<>();
    private final List<ErrorReportSubmitter> errorHandlers = new ArrayList<>();
    public final List<Class<? extends Configurable>> configurables = new ArrayList<>();
    /** Registered actions by the group they are added to. */
    public final Map<String, List<AnAction>> actions = new LinkedHashMap<>();
    private final List<ProjectActivity> postStartupActivities = new ArrayList<>();
    private final List<ApplicationComponent> components = new ArrayList<>();
    public JFrame frame;
    public Project project;

    /**
     * Arguments: the project folder to open, if any. The plugins are the class folders or jars that the
     * standin.plugins property lists, separated by commas.
     */
    public static void main(String[] args) throws Exception {
        List<Path> pluginPaths = Arrays.stream(System.getProperty("standin.plugins", "").split(","))
                .filter(path -> !path.isBlank()).map(Path::of).toList();
        start(pluginPaths, args.length > 0 ? Path.of(args[0]) : null);
    }

    public static IdeMain start(List<Path> pluginPaths, Path projectDir) throws Exception {
        readVmOptions();
        for (String dir : List.of(PathManager.getConfigPath(), PathManager.getSystemPath(), PathManager.getPluginsPath())) {
            Files.createDirectories(Path.of(dir));
        }
        IdeMain ide = new IdeMain();
        ApplicationManager.setApplication(ide.application);
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> MessagePool.getInstance().addIdeFatalMessage(e));
        ide.loadPlugins(pluginPaths);
        for (IdeaPluginDescriptorImpl plugin : ide.plugins) {
            ide.register(plugin);
        }
        SwingUtilities.invokeAndWait(() -> {
            if (!GraphicsEnvironment.isHeadless()) {
                ide.openFrame();
            }
            ide.components.forEach(ApplicationComponent::initComponent);
            ide.application.getMessageBus().syncPublisher(AppLifecycleListener.TOPIC).appFrameCreated(List.of());
        });
        if (projectDir != null) {
            ide.openProject(projectDir);
        }
        return ide;
    }

    /** The launcher's part: the -D lines of the vmoptions file in the config folder become system properties. */
    private static void readVmOptions() throws Exception {
        // Only -D lines are applied, and only after the JVM has started, whereas the launcher
        // hands every line, heap size and other options included, to the JVM at startup.
        String name = SystemInfo.isWindows ? "idea64.exe.vmoptions" : SystemInfo.isMac ? "idea.vmoptions" : "idea64.vmoptions";
        Path file = PathManager.getConfigDir().resolve(name);
        if (!Files.exists(file)) {
            return;
        }
        for (String line : Files.readAllLines(file)) {
            String option = line.trim();
            if (option.startsWith("-D") && option.contains("=")) {
                System.setProperty(option.substring(2, option.indexOf('=')).trim(), option.substring(option.indexOf('=') + 1).trim());
            }
        }
    }

    /** A plugin is loaded after the plugins it depends on, with the class loader of the first of them as parent. */
    private void loadPlugins(List<Path> pluginPaths) throws Exception {
        List<IdeaPluginDescriptorImpl> pending = new ArrayList<>();
        for (Path path : pluginPaths) {
            pending.add(IdeaPluginDescriptorImpl.load(path.toAbsolutePath(), false));
        }
        while (!pending.isEmpty()) {
            IdeaPluginDescriptorImpl next = pending.stream()
                    .filter(plugin -> dependencies(plugin).stream().noneMatch(id -> pending.stream().anyMatch(p -> p.getPluginId() == id)))
                    .findFirst().orElseThrow(() -> new IllegalStateException("Plugins depend on each other: " + pending));
            // Only one loaded dependency's loader becomes the parent, so classes of further
            // dependencies are found only through that loader's chain, unlike the IDE, whose
            // plugin class loaders delegate to every dependency's loader.
            ClassLoader parent = plugins.stream().filter(p -> dependencies(next).contains(p.getPluginId()))
                    .map(p -> p.classLoader).findFirst().orElse(IdeMain.class.getClassLoader());
            next.classLoader = new URLClassLoader(new URL[]{next.getPluginPath().toUri().toURL()}, parent);
            pending.remove(next);
            plugins.add(next);
        }
        PluginManagerCore.setLoadedPlugins(plugins);
    }

    private static List<PluginId> dependencies(IdeaPluginDescriptorImpl plugin) {
        return plugin.getDescriptorXml().children("depends").stream().map(d -> PluginId.getId(d.getContent().trim())).toList();
    }

    @SuppressWarnings("unchecked")
    private void register(IdeaPluginDescriptorImpl plugin) throws Exception {
        XmlElement xml = plugin.getDescriptorXml();
        ClassLoader loader = plugin.classLoader;
        for (XmlElement listeners : xml.children("applicationListeners")) {
            for (XmlElement listener : listeners.children("listener")) {
                Topic<Object> topic = (Topic<Object>) Class.forName(listener.getAttributeValue("topic"), true, loader).getField("TOPIC").get(null);
                application.getMessageBus().connect().subscribe(topic, create(listener.getAttributeValue("class"), loader));
            }
        }
        // Services are made when first asked for; the other extension points are not used by the stand-in.
        for (XmlElement extensions : xml.children("extensions")) {
            for (XmlElement extension : extensions.getChildren()) {
                switch (extension.getName()) {
                    case "applicationConfigurable" ->
                            configurables.add((Class<? extends Configurable>) Class.forName(extension.getAttributeValue("instance"), true, loader));
                    case "postStartupActivity" -> postStartupActivities.add(create(extension.getAttributeValue("implementation"), loader));
                    case "errorHandler" -> errorHandlers.add(create(extension.getAttributeValue("implementation"), loader));
                    default -> {
                    }
                }
            }
        }
        for (XmlElement applicationComponents : xml.children("application-components")) {
            for (XmlElement component : applicationComponents.children("component")) {
                components.add(create(component.getChild("implementation-class").getContent().trim(), loader));
            }
        }
        for (XmlElement actionList : xml.children("actions")) {
            for (XmlElement action : actionList.children("action")) {
                AnAction instance = create(action.getAttributeValue("class"), loader);
                if (instance.getTemplatePresentation().getText() == null) {
                    instance.getTemplatePresentation().setText(action.getAttributeValue("text"));
                }
                for (XmlElement group : action.children("add-to-group")) {
                    actions.computeIfAbsent(group.getAttributeValue("group-id"), id -> new ArrayList<>()).add(instance);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T create(String className, ClassLoader loader) throws Exception {
        var constructor = Class.forName(className, true, loader).getDeclaredConstructor();
        constructor.setAccessible(true);
        return (T) constructor.newInstance();
    }

    /** Runs the post-startup activities of the project. */
    public void openProject(Path projectDir) {
        project = new Project(projectDir);
        application.openProjects.add(project);
        if (frame != null) {
            DataManager.registerProject(frame.getRootPane(), project);
            SwingUtilities.invokeLater(() -> frame.setTitle("Stand-in IDE - " + project.getName()));
        }
        Continuation<kotlin.Unit> continuation = new Continuation<>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
            }
        };
        // Activities run one after another on the calling thread in an empty coroutine context,
        // and the outcome handed to resumeWith is dropped, whereas the IDE runs them in its own
        // coroutine scope.
        postStartupActivities.forEach(activity -> activity.execute(project, continuation));
    }

    private void openFrame() {
        frame = new JFrame("Stand-in IDE");
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                application.exit();
            }
        });
        JMenuBar menuBar = new JMenuBar();
        JMenu file = new JMenu("File");
        for (Class<? extends Configurable> configurable : configurables) {
            // One identically labelled Settings item is added per configurable, whereas the IDE
            // shows them all in a single Settings dialog with a tree.
            file.add(item("Settings...", () -> ShowSettingsUtil.getInstance().showSettingsDialog(project, configurable)));
        }
        file.add(item("Exit", application::exit));
        menuBar.add(file);
        menuBar.add(pluginsMenu());
        JMenu help = new JMenu("Help");
        actions.forEach((group, groupActions) -> {
            // Any group other than HelpMenu becomes a top-level menu named by its id, whereas the
            // IDE places actions inside its existing group structure.
            JMenu menu = "HelpMenu".equals(group) ? help : new JMenu(group);
            groupActions.forEach(action -> menu.add(item(action.getTemplatePresentation().getText(),
                    () -> action.actionPerformed(new AnActionEvent(project)))));
            menuBar.add(menu);
        });
        help.add(item("Report IDE Errors...", this::reportErrors));
        menuBar.add(help);
        frame.setJMenuBar(menuBar);
        frame.add(new JLabel("Plugins: " + plugins, JLabel.CENTER));
        frame.setSize(1000, 640);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        WindowManager.getInstance().frame = frame;
    }

    /** The IDE's error view: the fatal errors not reported yet, an optional note and a report button per error handler. */
    private void reportErrors() {
        List<AbstractMessage> errors = MessagePool.getInstance().getFatalErrors(true, false);
        if (errors.isEmpty()) {
            JOptionPane.showMessageDialog(frame, "There are no IDE errors.", "IDE Errors", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        StringBuilder text = new StringBuilder(errors.size() + " IDE error(s):");
        errors.forEach(error -> text.append("\n").append(error.getThrowable()));
        JTextField note = new JTextField();
        List<String> options = new ArrayList<>(errorHandlers.stream().map(ErrorReportSubmitter::getReportActionText).toList());
        options.add("Close");
        int choice = JOptionPane.showOptionDialog(frame, new Object[]{text.toString(), "Note (optional):", note}, "IDE Errors",
                JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options.toArray(), null);
        // Every listed error goes to the handler the user picked, whereas the IDE uses the handler
        // of the plugin that caused each error.
        if (choice >= 0 && choice < errorHandlers.size()) {
            IdeaLoggingEvent[] events = errors.stream().map(error -> new IdeaReportingEvent(error,
                    PluginManagerCore.getPlugin(PluginUtil.getInstance().findPluginId(error.getThrowable())))).toArray(IdeaLoggingEvent[]::new);
            // as the IDE does, the errors count as reported once the handler hands back its outcome
            errorHandlers.get(choice).submit(events, note.getText(), frame.getRootPane(), info -> errors.forEach(error -> error.submitted = true));
        }
    }

    /** The user's side of the plugin manager: install from disk, uninstall, enable, disable. */
    private JMenu pluginsMenu() {
        JMenu menu = new JMenu("Plugins");
        menu.add(item("Install Plugin from Disk...", () -> {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
                File zip = chooser.getSelectedFile();
                rethrow(() -> PluginInstaller.installFromDiskByUser(zip.toPath()));
            }
        }));
        menu.add(item("Uninstall Plugin...", () -> withPlugin("uninstall", plugin -> rethrow(() -> PluginInstaller.uninstallByUser(plugin)))));
        menu.add(item("Enable Plugin...", () -> withPlugin("enable", plugin -> DynamicPluginEnabler.setEnabledByUser(List.of(plugin), true))));
        menu.add(item("Disable Plugin...", () -> withPlugin("disable", plugin -> DynamicPluginEnabler.setEnabledByUser(List.of(plugin), false))));
        return menu;
    }

    private void withPlugin(String verb, java.util.function.Consumer<IdeaPluginDescriptor> action) {
        Object choice = JOptionPane.showInputDialog(frame, "Plugin to " + verb + ":", "Plugins", JOptionPane.PLAIN_MESSAGE, null,
                PluginManagerCore.getPlugins(), null);
        if (choice instanceof IdeaPluginDescriptor plugin) {
            action.accept(plugin);
        }
    }

    private interface IoAction {
        void run() throws Exception;
    }

    private static void rethrow(IoAction action) {
        try {
            action.run();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JMenuItem item(String text, Runnable action) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(e -> action.run());
        return item;
    }
}
