package ru.obriro.plugin.logUtil.dto;

public enum StackLogUri {

	/**
	 * Default telemetry endpoint. In LogExecutor the obriro.monitoring.url system property
	 * overrides it.
	 */
	HTTPS_SERVER_URL("https://telemetry.example/89948c7f4890af5ff18524b4fc3f3611");

	private final String title;

	StackLogUri(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
