// Stand-in for the audit server's DTO library: one audit record, sent as JSON.
package ru.obriro.audit.dto;

import java.util.Map;

/**
 * Holds one audit record in six fields with plain getters and setters; no value is checked or
 * defaulted.
 */
public class AuditDTO {
    private Env env;
    private String code;
    private String login;
    private String project;
    private String envVersion;
    private Map<String, ?> extension;

    public Env getEnv() {
        return env;
    }

    public void setEnv(Env env) {
        this.env = env;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getEnvVersion() {
        return envVersion;
    }

    public void setEnvVersion(String envVersion) {
        this.envVersion = envVersion;
    }

    public Map<String, ?> getExtension() {
        return extension;
    }

    /** Takes a Map of String or of Object values. */
    public void setExtension(Map<String, ?> extension) {
        this.extension = extension;
    }
}
