/*
 * Runs one configured HTTP availability check and reports the response details together with the
 * outcome of a validation rule chain. The request and the rule chain are built once from the
 * config at construction. Each checkResource call first walks the redirect chain over a separate
 * plain connection to reject redirects to local or multicast addresses. It then executes the
 * stored request on the shared client, times it, copies the status, bounded body and headers into
 * a result, and runs the rules. Any exception along that path yields an absent response and a
 * failed validation instead of propagating.
 */
package com.appdynamics.agent.sim.sam.checker;

import com.appdynamics.agent.sim.sam.SamExtension;
import com.appdynamics.agent.sim.sam.validator.RuleChainFactory;
import com.appdynamics.agent.sim.sam.validator.rules.Rule;
import com.appdynamics.agent.sim.time.DefaultTicker;
import com.appdynamics.sim.common.rest.sam.HttpHeaderDto;
import com.appdynamics.sim.common.rest.sam.SamTargetHttpConfigDto;
import com.appdynamics.sim.common.rest.sam.SamTargetHttpMethodDto;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.base.Optional;
import com.google.common.base.Ticker;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BoundedInputStream;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

@Slf4j
public class HttpTargetChecker {

  /**
   * Shared singleton client from the module; this class closes only the individual responses,
   * never the client.
   */
  private final CloseableHttpClient client;
  private final Ticker ticker;
  private final List<Rule> ruleChain;
  /**
   * Built once in the constructor and executed again on every checkResource call.
   */
  private final HttpUriRequest httpUriRequest;
  private final SamTargetHttpConfigDto config;

  @Inject
  @VisibleForTesting
  HttpTargetChecker(@SamExtension CloseableHttpClient client,
                    RuleChainFactory ruleChainFactory,
                    @DefaultTicker Ticker ticker,
                    @Assisted SamTargetHttpConfigDto config) {
    this.client = client;
    this.ticker = ticker;
    this.ruleChain = ruleChainFactory.makeRulesFrom(config.getValidationRules());
    // An unsupported method makes buildRequest throw, so creation through the factory fails
    // instead of each later check.
    this.httpUriRequest = buildRequest(config);
    this.config = config;
  }

  public HttpTargetCheckerResult checkResource() {
    HttpTargetCheckerResult.ResponseResult.ResponseResultBuilder responseResultBuilder
        = HttpTargetCheckerResult.ResponseResult.builder();
    HttpTargetCheckerResult.ValidationResult validationResult;
    Optional<HttpTargetCheckerResult.ResponseResult> responseResultOpt;
    try {
      URL url = new URL(httpUriRequest.getURI().toString());
      // Runs before the timer starts, so the extra connection made for this redirect check is not
      // counted in the response time.
      checkForRedirectsToRestrictedAddress(url, config);

      long startTime = ticker.read();
      CloseableHttpResponse resp = client.execute(httpUriRequest);

      // Use Optional.of() to make sure no null value is used. It doesn't make sense to have a
      // present Optional with an absent value, so it's okay to fail if something bad happens.
      try {
        long endTime = ticker.read();
        // Ticker values are in nanoseconds; for example, 2,750,000 ns between the two reads
        // becomes 2 ms, because toMillis truncates.
        responseResultBuilder.responseTime(TimeUnit.NANOSECONDS.toMillis(endTime - startTime));

        populateResponseResult(responseResultBuilder, resp);

        HttpTargetCheckerResult.ResponseResult responseResult = responseResultBuilder.build();
        validationResult = validateResult(ruleChain, responseResult);
        responseResultOpt = Optional.of(responseResult);
      } finally {
        if (resp != null) {
          resp.close();
        }
      }
    } catch (Exception e) {
      // Catches everything, including RestrictedAddressException, malformed URLs, timeouts and
      // failures while reading or validating a response that was already received. Each of these
      // ends as an absent response with the exception message in the validation result.
      log.debug("Failed to execute request to " + this.config.getTarget(), e);
      responseResultOpt = Optional.absent();
      validationResult = HttpTargetCheckerResult.ValidationResult.builder().successful(false)
          .validationMessage("Failed to execute request: " + e.getMessage()).build();
    }

    return new HttpTargetCheckerResult(responseResultOpt, validationResult);
  }

  private void populateResponseResult(HttpTargetCheckerResult.ResponseResult.ResponseResultBuilder result,
      CloseableHttpResponse resp) throws IOException {
    final int statusCode = resp.getStatusLine().getStatusCode();
    result.statusCode(statusCode);

    result.responseReasonPhrase(resp.getStatusLine().getReasonPhrase());


    Optional<String> responseContent = readResponseContent(resp);
    result.responseBody(responseContent);

    // zero to begin with if there is no response content
    int responseSize = 0;
    // Size is the character count of the decoded, truncated body, not the byte count of the full
    // response; with a download size of 1024 and a 5000-byte ASCII body it is 1024.
    if (responseContent.isPresent()) {
      responseSize = responseContent.get().length();
    }
    result.responseSize(responseSize);

    Header[] foundHeaders = resp.getAllHeaders();
    List<HttpHeaderDto> responseHeaders = new ArrayList<>(foundHeaders.length);

    // Headers are copied in response order, and repeated names stay as separate entries.
    for (Header foundHeader : foundHeaders) {
      responseHeaders.add(new HttpHeaderDto(foundHeader.getName(), foundHeader.getValue()));
    }

    result.responseHeaders(responseHeaders);
  }

  /**
   * Reads the content of the response using only the configured download size
   * @param resp the response to read
   * @return the content found if present in the request
   */
  private Optional<String> readResponseContent(CloseableHttpResponse resp) {
    final HttpEntity entity = resp.getEntity();
    String content = null;

    if (entity != null) {
      try {
        // Only the first getDownloadSize() bytes are read, and they are decoded as UTF-8 whatever
        // charset the response declares; a multibyte character cut at the limit decodes as a
        // replacement character.
        InputStream input = new BoundedInputStream(entity.getContent(), config.getDownloadSize());
        content = IOUtils.toString(input, StandardCharsets.UTF_8);
      } catch (IOException e) {
        log.warn("Could not read response for target " + config.getTarget() + ".", e);
      }

      try {
        // Runs even after a failed read, so the rest of the entity stream is released; a failure
        // here is only logged and does not discard content already read.
        EntityUtils.consume(entity);
      } catch (IOException e) {
        log.warn(
            "Could not clean resources after reading response for target " + config.getTarget()
                + ".", e);
      }
    }

    // Absent when there is no entity or the read failed, which the caller turns into a response
    // size of zero.
    return Optional.fromNullable(content);
  }

  private HttpUriRequest buildRequest(SamTargetHttpConfigDto config) {
    final RequestConfig.Builder builder = RequestConfig.custom();
    // The redirect flag controls whether the client follows redirects itself; the redirect
    // pre-check reads the same flag.
    builder.setConnectTimeout(config.getConnectTimeoutMillis())
        .setSocketTimeout(config.getSocketTimeoutMillis())
        .setRedirectsEnabled(config.isFollowRedirects());
    final RequestConfig requestConfig = builder.build();
    final HttpRequestBase request;

    final SamTargetHttpMethodDto method = config.getMethod();
    switch (method) {
      case GET:
        request = new HttpGet(config.getTarget());
        break;
      case POST:
        HttpPost post = new HttpPost(config.getTarget());
        // A POST without a configured body is sent with no entity; a configured body is encoded as
        // UTF-8.
        if (config.getBody() != null) {
          post.setEntity(new StringEntity(config.getBody(), Charsets.UTF_8));
        }
        request = post;
        break;
      case HEAD:
        request = new HttpHead(config.getTarget());
        break;
      default:
        throw new UnsupportedOperationException("Unsupported Http method " + method);
    }

    request.setConfig(requestConfig);
    // addHeader appends, so a name listed twice in the config is sent twice.
    for (HttpHeaderDto header : config.getHeaders()) {
      request.addHeader(header.getName(), header.getValue());
    }

    return request;
  }

  @VisibleForTesting
  static HttpTargetCheckerResult.ValidationResult validateResult(List<Rule> ruleChain, @NonNull HttpTargetCheckerResult.ResponseResult responseResult) {
    HttpTargetCheckerResult.ValidationResult.ValidationResultBuilder resultBuilder = HttpTargetCheckerResult.ValidationResult.builder();
    // Starts as a success, so an empty rule chain passes with this message.
    resultBuilder.successful(true).validationMessage("All checks passed.");
    for (Rule rule : ruleChain) {
      if (!rule.validate(responseResult)) {
        resultBuilder.successful(false);
        resultBuilder.validationMessage("Failed to validate: " + rule.getFailureMessage());
        // Stops at the first failing rule, so only its message is reported and later rules are not
        // run.
        break;
      }

    }

    return resultBuilder.build();
  }

  /**
   * A method that throws a RestrictedAddressException if SIM is being redirected (according to the location header) to an IP address inaccessible by the SIM host.
   * @param url  the url to be checked
   * @throws IOException
   * @throws RestrictedAddressException
   */
  @VisibleForTesting
  static void checkForRedirectsToRestrictedAddress(URL url, SamTargetHttpConfigDto config) throws IOException, RestrictedAddressException {
    String location = null;
    int redirects = 0;

    // each hop is checked when redirects are followed
    do {
      // Reset on each pass so that a hop without a Location ends the loop. The first hop's
      // Location is checked even when redirects are not followed. Further hops are probed only
      // when following is enabled, and pre-incrementing the counter caps the passes at the library
      // default maximum; with a limit of 3, the loop runs at most 3 times.
      location = null;
    // if secure connection, accept redirects
    if (url.getProtocol().equals("https")) {
      // An https hop is never opened, so location stays null and the loop ends; nothing beyond
      // that hop is inspected here.
      log.debug("The redirect originated from a https site. We assume the proper certificates are in place to prevent users from using a secure site to access restricted addresses");
    } else {
      // This probe uses HttpURLConnection's default GET without the configured method, headers or
      // body. It turns off automatic following so the Location header of this single hop can be
      // read.
      HttpURLConnection con = (HttpURLConnection) url.openConnection();
      con.setInstanceFollowRedirects(false);
      con.setConnectTimeout(config.getConnectTimeoutMillis());
      con.setReadTimeout(config.getSocketTimeoutMillis());
      try {
        con.connect();
        location = con.getHeaderField("Location");
      } finally {
        con.disconnect();
      }
    }

    if (location != null) {
      // Location may be relative, so it is resolved against the current URL, which then becomes
      // the next hop to probe.
      URL redirectedUrl = new URL(url, location);
      url = redirectedUrl;
      String host = redirectedUrl.getHost();
      // The host is resolved through DNS, so the address checks below judge the resolved IP, not
      // the host name text.
      InetAddress targetInetAddress = InetAddress.getByName(host);
      if (targetInetAddress.isLoopbackAddress()) {
        throw new RestrictedAddressException("Target URL Redirects to a loopback address");
      }

      if (targetInetAddress.isSiteLocalAddress()) {
        throw new RestrictedAddressException("Target URL Redirects to a site local address");
      }

      if (targetInetAddress.isLinkLocalAddress()){
        throw new RestrictedAddressException("Target URL Redirects to a link local address");
      }

      if (targetInetAddress.isAnyLocalAddress()) {
        throw new RestrictedAddressException("Target URL Redirects to an any local address");
      }

      if (targetInetAddress.isMulticastAddress()){
        throw new RestrictedAddressException("Target URL Redirects to a multicast address");
      }
    }
    } while (location != null && config.isFollowRedirects()
        && ++redirects < RequestConfig.DEFAULT.getMaxRedirects());
  }

  /**
   * Assisted-injection factory through which callers supply the config, while Guice provides the
   * client, the rule factory and the ticker.
   */
  public interface Factory {
    HttpTargetChecker create(SamTargetHttpConfigDto config);
  }

  /**
   * Thrown by the redirect pre-check when a hop resolves to a disallowed address; checkResource
   * catches it like any other failure.
   */
  static class RestrictedAddressException extends Exception {
    public RestrictedAddressException(String msg) {
      super(msg);
    }
  }
}
