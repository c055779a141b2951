// Stand-in for the IDE platform's Application: services, threads, the message bus, and restart or exit.
package com.intellij.openapi.application;

import com.intellij.ide.AppLifecycleListener;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.xml.dom.XmlDomReader;
import com.intellij.util.xml.dom.XmlElement;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

public class Application {
    /** Host side: what happens once the IDE is closed; the argument tells a restart. */
    public static Consumer<Boolean> onExit = Application::relaunchOrExit;

    private final MessageBus messageBus = new MessageBus();
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "pooled");
        thread.setDaemon(true);
        return thread;
    });
    /** Host side: the open projects, closed before the IDE exits. */
    public final List<Project> openProjects = new CopyOnWriteArrayList<>();

    public MessageBus getMessageBus() {
        return messageBus;
    }

    /** One instance per class; a PersistentStateComponent is loaded from its storage file. */
    public synchronized <T> T getService(Class<T> serviceClass) {
        // Any class with a no-argument constructor becomes a service on its first request,
        // registered or not; the IntelliJ Platform gives null for a class it has no service
        // registered for.
        Object service = services.get(serviceClass);
        if (service == null) {
            try {
                var constructor = serviceClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                service = constructor.newInstance();
                loadState(service);
            } catch (ReflectiveOperationException | IOException e) {
                throw new IllegalStateException("Cannot create service " + serviceClass.getName(), e);
            }
            services.put(serviceClass, service);
        }
        return serviceClass.cast(service);
    }

    public void invokeLater(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    /** Runs on the event thread and waits for it; on the event thread itself it just runs. */
    public void invokeAndWait(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (InterruptedException | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
    }

    public <T> Future<T> executeOnPooledThread(Callable<T> callable) {
        return pool.submit(callable);
    }

    /**
     * Runs the computation at once on the calling thread, with no write lock and no thread check,
     * unlike the platform's write action.
     */
    public <T> T runWriteAction(Computable<T> computable) {
        return computable.compute();
    }

    public void restart() {
        close(true);
    }

    public void exit() {
        close(false);
    }

    /** As the platform does: appClosing, then the projects close, then appWillBeClosed and the settings are saved. */
    private void close(boolean restart) {
        messageBus.syncPublisher(AppLifecycleListener.TOPIC).appClosing();
        for (Project project : openProjects) {
            messageBus.syncPublisher(ProjectManager.TOPIC).projectClosed(project);
            project.dispose();
        }
        openProjects.clear();
        messageBus.syncPublisher(AppLifecycleListener.TOPIC).appWillBeClosed(restart);
        saveSettings();
        if (WindowManager.getInstance().frame != null) {
            WindowManager.getInstance().frame.dispose();
        }
        onExit.accept(restart);
    }

    /** Waits 2 s, off the event thread, so that the work queued while closing (such as audit records) goes out. */
    private static void relaunchOrExit(boolean restart) {
        new Thread(() -> {
            try {
                Thread.sleep(2000);
                if (restart) {
                    ProcessHandle.Info info = ProcessHandle.current().info();
                    List<String> command = new ArrayList<>();
                    command.add(info.command().orElse("java"));
                    command.addAll(List.of(info.arguments().orElse(new String[0])));
                    new ProcessBuilder(command).inheritIO().start();
                }
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
            System.exit(0);
        }, "exit").start();
    }

    /** Host side: writes every persistent service to config/options/&lt;storage&gt;. */
    public void saveSettings() {
        for (Object service : services.values()) {
            State state = service.getClass().getAnnotation(State.class);
            if (!(service instanceof PersistentStateComponent<?> component) || state == null || component.getState() == null) {
                continue;
            }
            StringBuilder xml = new StringBuilder("<application>\n  <component name=\"" + state.name() + "\">\n");
            try {
                for (PropertyDescriptor property : properties(component.getState().getClass())) {
                    Object value = property.getReadMethod().invoke(component.getState());
                    if (value != null) {
                        // Values are written with toString as element text, not through the
                        // platform's XmlSerializer.
                        xml.append("    <option name=\"").append(property.getName()).append("\">")
                                .append(escape(value.toString())).append("</option>\n");
                    }
                }
                Path file = storage(state);
                Files.createDirectories(file.getParent());
                Files.writeString(file, xml.append("  </component>\n</application>\n"));
            } catch (ReflectiveOperationException | IOException e) {
                throw new IllegalStateException("Cannot save " + state.name(), e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void loadState(Object service) throws ReflectiveOperationException, IOException {
        State state = service.getClass().getAnnotation(State.class);
        // When the storage file is missing, loadState is never called here; the platform calls
        // noStateLoaded in that case.
        if (!(service instanceof PersistentStateComponent<?> component) || state == null || !Files.exists(storage(state))) {
            return;
        }
        XmlElement root;
        try (InputStream in = Files.newInputStream(storage(state))) {
            root = XmlDomReader.readXmlAsModel(in);
        }
        Class<?> stateClass = component.getState().getClass();
        var constructor = stateClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object loaded = constructor.newInstance();
        for (XmlElement option : root.getChild("component").children("option")) {
            for (PropertyDescriptor property : properties(stateClass)) {
                if (property.getName().equals(option.getAttributeValue("name"))) {
                    // Each option's text goes to the setter as a String, so a property of another
                    // type fails here, where the platform's XmlSerializer converts it.
                    property.getWriteMethod().invoke(loaded, option.getContent());
                }
            }
        }
        ((PersistentStateComponent<Object>) component).loadState(loaded);
    }

    private static Path storage(State state) {
        return PathManager.getConfigDir().resolve("options").resolve(state.storages()[0].value());
    }

    /** The bean properties with a getter and a setter, as XmlSerializerUtil copies them too. */
    public static List<PropertyDescriptor> properties(Class<?> beanClass) {
        try {
            return List.of(Introspector.getBeanInfo(beanClass).getPropertyDescriptors()).stream()
                    .filter(p -> p.getReadMethod() != null && p.getWriteMethod() != null).toList();
        } catch (java.beans.IntrospectionException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
