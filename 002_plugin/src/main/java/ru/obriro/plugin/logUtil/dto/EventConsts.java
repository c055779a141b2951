/*
 * Event codes written into the code field of each telemetry record, plus the whitelist of
 * user-action ids that both message-bus listeners accept.
 */
package ru.obriro.plugin.logUtil.dto;

import java.util.stream.Stream;

/**
 * Tracking Events.
 */
public class EventConsts {

	/**
	 * TMP_EVENT and the codes after it form the user-action whitelist below. The codes above it
	 * are lifecycle, feedback, plugin-state and exception events.
	 */
	public static final String GIGA_IDE_EXCEPTION = "ObriRoException";
	public static final String GIGA_IDE_FEEDBACK_CREATED = "ObriRoFeedbackCreated";
	public static final String GIGA_IDE_STARTED = "ObriRoStarted";
	public static final String GIGA_IDE_CLOSED = "ObriRoClosed";
	public static final String GIGA_IDE_PROJECT_OPENED = "ObriRoProjectOpened";
	public static final String GIGA_IDE_PROJECT_CLOSED = "ObriRoProjectClosed";
	public static final String GIGA_IDE_PLUGIN_INSTALL = "ObriRoPluginInstall";
	public static final String GIGA_IDE_PLUGIN_UNINSTALL = "ObriRoPluginUninstall";
	public static final String GIGA_IDE_PLUGIN_ENABLE = "ObriRoPluginEnable";
	public static final String GIGA_IDE_PLUGIN_DISABLE = "ObriRoPluginDisable";
	public static final String GIGA_IDE_PLUGIN_EXCEPTION = "ObriRoPluginException";
	public static final String GIGA_IDE_PLUGIN_EXCEPTION_DETAILS = "ObriRoPluginExceptionDetails";
	public static final String GIGA_IDE_STARTED_PERIODICAL_CHECK = "ObriRoStartedPeriodicalCheck";
	public static final String TMP_EVENT = "ObriRoTMPEvent";
	public static final String TO_SOLUTIONS = "ToSolutions";
	public static final String TO_FRAMEWORKS = "ToFrameworks";
	public static final String TO_EXPLORER = "ToExplorer";
	public static final String FROM_EXPLORER = "FromExplorer";
	public static final String FROM_SOLUTIONS = "FromSolutions";
	public static final String FROM_FRAMEWORKS = "FromFrameworks";
	public static final String SOLUTIONS_EXPLAIN = "SolutionsExplain";
	public static final String FRAMEWORKS_EXPLAIN = "FrameworksExplain";
	public static final String EXPLORER_EXPLAIN = "ExplorerExplain";
	public static final String ACTION = "Action";

	private EventConsts() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * A new stream is built on each call, which is needed because a stream can be consumed only
	 * once and every notification runs its own search. TMP_EVENT is listed twice; callers apply
	 * distinct() before matching, so it is checked only once.
	 */
	public static Stream<String> getUserActionPluginsEvents() {
		return Stream.of(TMP_EVENT,
				TMP_EVENT,
				TO_SOLUTIONS,
				TO_FRAMEWORKS,
				TO_EXPLORER,
				FROM_EXPLORER,
				FROM_SOLUTIONS,
				FROM_FRAMEWORKS,
				SOLUTIONS_EXPLAIN,
				FRAMEWORKS_EXPLAIN,
				EXPLORER_EXPLAIN,
				ACTION
				);
	}
}
