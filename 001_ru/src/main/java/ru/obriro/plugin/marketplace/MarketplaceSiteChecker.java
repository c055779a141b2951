/*
 * Checks whether a marketplace base URL serves the plugin list for the running IDE build, and
 * reduces the outcome to one localized Message. check builds the request URL, isWebsiteReachable
 * sends a GET and reports whether the answer is HTTP 200, and getBuildNumber caches the build
 * string in a static field on first use.
 */
package ru.obriro.plugin.marketplace;

import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.io.HttpRequests;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class MarketplaceSiteChecker {

  private static final Logger LOG = Logger.getInstance(MarketplaceSiteChecker.class);

  private static String buildNumber;

  /**
   * Each constant pairs a bundle key with whether it counts as success, and only IS_REACHABLE
   * does. The key is resolved on every getMessage call.
   */
  public enum Message {
    IS_REACHABLE("settings.message.site_is_reachable", true),
    IS_NOT_REACHABLE("settings.message.site_is_not_reachable", false),
    ERROR_OCCURRED("settings.message.site_error", false);

    private final String message;
    private final boolean happyFlow;

    Message(String message, boolean happyFlow) {
      this.message = message;
      this.happyFlow = happyFlow;
    }
    public String getMessage() {
      return MyBundle.message(message);
    }
    public boolean isHappyFlow() {
      return happyFlow;
    }
  }

  /**
   * Requests "plugins/list/?build=&lt;current build&gt;" under the given URL and reports whether it answers with HTTP 200.
   */
  public static List<Message> check(String urlToCheck) {
    List<Message> messages = new ArrayList<>();
    String path = "plugins/list/?build=%s".formatted(getBuildNumber());
    String testedUrl = urlToCheck.endsWith("/") ? urlToCheck + path : urlToCheck + "/" + path;
    try {
      // Each branch adds exactly one message, so the returned list always has size one.
      if (isWebsiteReachable(testedUrl)) {
        messages.add(Message.IS_REACHABLE);
      } else {
        messages.add(Message.IS_NOT_REACHABLE);
      }
    } catch (HttpRequests.HttpStatusException e) {
      // An HTTP status exception counts as unreachable, not as an error.
      messages.add(Message.IS_NOT_REACHABLE);
    } catch (IOException e) {
      // Going past the redirect limit counts as unreachable. Other I/O failures, such as a timeout
      // or an unknown host, report ERROR_OCCURRED.
      if ("Connection failed: too many redirects".equals(e.getMessage())) {
        messages.add(Message.IS_NOT_REACHABLE);
      } else {
        messages.add(Message.ERROR_OCCURRED);
      }
    } catch (Exception e) {
      LOG.warn("Error occurred while checking site: %s".formatted(urlToCheck), e);
      messages.add(Message.ERROR_OCCURRED);
    }
    return messages;
  }

  private static boolean isWebsiteReachable(String urlString) throws IOException {
    // Follows up to five redirects. Any final status other than 200, including other 2xx codes,
    // gives false.
    int responseCode = HttpRequests.request(urlString)
      .tuner(con -> {
        HttpURLConnection httpCon = (HttpURLConnection) con;
        httpCon.setInstanceFollowRedirects(true);
        httpCon.setRequestMethod("GET");
        httpCon.setConnectTimeout(HttpRequests.CONNECTION_TIMEOUT);
        httpCon.setReadTimeout(HttpRequests.READ_TIMEOUT);
      })
      .redirectLimit(5)
      .tryConnect();
    return responseCode == HttpURLConnection.HTTP_OK;
  }

  private static String getBuildNumber() {
    if (buildNumber == null) {
      ApplicationInfo appInfo = ApplicationInfo.getInstance();
      buildNumber = appInfo.getBuild().asString();
    }
    return buildNumber;
  }
}
