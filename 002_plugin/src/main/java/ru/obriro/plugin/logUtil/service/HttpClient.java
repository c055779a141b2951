/*
 * Sends one audit record as a JSON PUT to the endpoint it was given. The request is built on the
 * caller's thread, so serialization errors reach the caller. The network exchange runs on the
 * shared pool, and its failures are only logged at debug level.
 */
package ru.obriro.plugin.logUtil.service;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.obriro.audit.dto.AuditDTO;

public class HttpClient {

    private String auditUrl = "http://localhost:8080/89948c7f4890af5ff18524b4fc3f3611";
    private static final Logger log = LoggerFactory.getLogger(HttpClient.class);


    public HttpClient() {
    }

    public HttpClient(String auditUrl) {
        this.auditUrl = auditUrl;
    }

    public void send(AuditDTO auditDTO) throws Exception {
        // The same 120 000 ms (two-minute) limit applies to taking a pooled connection, to
        // connecting, and to waiting for socket data.
        final int COMMON_TIMEOUT = 120_000;//ms
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectionRequestTimeout(COMMON_TIMEOUT)
                .setSocketTimeout(COMMON_TIMEOUT)
                .setConnectTimeout(COMMON_TIMEOUT).build();

        HttpPut httpPut = new HttpPut(auditUrl);
        ObjectMapper mapper = new ObjectMapper();
        StringEntity entity = new StringEntity(mapper.writeValueAsString(auditDTO), ContentType.APPLICATION_JSON);
        httpPut.setEntity(entity);

        // отправка асинхронно в пуле потоков
        ThreadPoolService.getExecutorService().execute(() -> {
            try (CloseableHttpClient httpclient =
                         HttpClients.custom().setDefaultRequestConfig(requestConfig)
                                 .build()) {
                // A fresh client is built and closed for each request, and the response is not
                // inspected.
                httpclient.execute(httpPut);
            } catch (Exception e) {
                log.debug("Send failed", e);
            }
        });
    }
}
