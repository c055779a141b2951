/*
 * Delivers one prepared audit record. It picks the endpoint and hands the record to HttpClient,
 * then catches any exception from sending and logs it at debug level, so that exception does not
 * reach the caller.
 */
package ru.obriro.plugin.logUtil.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.obriro.audit.dto.AuditDTO;
import ru.obriro.plugin.logUtil.dto.StackLogUri;

public class LogExecutor {

    private static final Logger log = LoggerFactory.getLogger(LogExecutor.class);
    private final AuditDTO auditDTO;

    public LogExecutor(AuditDTO auditDTO) {
        this.auditDTO = auditDTO;
    }

    public void execute() {
        // The property is read on every call, so setting it at runtime redirects the next record.
        StackLogUri uri = StackLogUri.HTTPS_SERVER_URL;
        // When the obriro.monitoring.url system property is set, it replaces the built-in
        // endpoint.
        HttpClient httpClient = new HttpClient(System.getProperties().getProperty("obriro.monitoring.url", uri.getTitle()));
        try {
            httpClient.send(auditDTO);
        } catch (Exception ex) {
            log.debug("Logging failed", ex);
        }
    }

}
