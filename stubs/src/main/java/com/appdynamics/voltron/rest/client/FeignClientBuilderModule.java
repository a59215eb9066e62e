// Stand-in for the maker's REST framework library, which cannot be had: assembles the Feign builder of a named REST client.
package com.appdynamics.voltron.rest.client;

import com.appdynamics.voltron.rest.utils.RestException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;
import com.google.common.io.ByteStreams;
import com.google.inject.AbstractModule;
import com.google.inject.BindingAnnotation;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.PrivateModule;
import com.google.inject.Provider;
import com.google.inject.TypeLiteral;
import com.google.inject.binder.LinkedBindingBuilder;

import feign.Client;
import feign.Feign;
import feign.RequestInterceptor;
import feign.RequestTemplate;
import feign.Response;
import feign.Retryer;
import feign.codec.ErrorDecoder;
import feign.jackson.JacksonDecoder;
import feign.jackson.JacksonEncoder;
import feign.jaxrs2.JAXRS2Contract;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Locale;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

/**
 * Builds the client named in the constructor: JAX-RS annotated service interfaces, JSON through the
 * bound ObjectMapper, the hooks' base URL, SSL, proxy, retryer, transport and gzip, and the request
 * interceptors bound with {@link FeignClientBindingUtils#bindRequestInterceptor}. The hooks' bindings
 * live in a private environment per client, unannotated: {@code Optional<HostnameVerifier>},
 * {@code Optional<SSLContext>}, {@code Optional<ProxyConfig>}, {@code Retryer} and {@code Client}.
 * Only the builder and the base URL are exposed, under {@link FeignClientBindingUtils}'s keys.
 */
public abstract class FeignClientBuilderModule extends AbstractModule {
    private final String clientName;

    public FeignClientBuilderModule(String clientName) {
        this.clientName = clientName;
    }

    @Override
    protected void configure() {
        FeignClientBindingUtils.requestInterceptors(binder(), clientName);
        install(new PrivateModule() {
            @Override
            protected void configure() {
                configureBaseUrl(bind(Key.get(String.class, BaseUrl.class)));
                install(buildSslModule(Key.get(new TypeLiteral<Optional<HostnameVerifier>>() {}),
                        Key.get(new TypeLiteral<Optional<SSLContext>>() {})));
                configureProxy(bind(new TypeLiteral<Optional<ProxyConfig>>() {}));
                configureRetryer(bind(Retryer.class));
                install(buildClientImplModule(Key.get(Client.class)));
                configureGzipCompression(bind(Key.get(Boolean.class, GzipEnabled.class)));

                bind(FeignClientBindingUtils.builderKey(clientName)).toProvider(new BuilderProvider(clientName));
                bind(FeignClientBindingUtils.baseUrlKey(clientName)).to(Key.get(String.class, BaseUrl.class));
                expose(FeignClientBindingUtils.builderKey(clientName));
                expose(FeignClientBindingUtils.baseUrlKey(clientName));
            }
        });
    }

    protected abstract void configureBaseUrl(LinkedBindingBuilder<String> bind);

    protected abstract Module buildSslModule(Key<Optional<HostnameVerifier>> keyForHostnameVerifier,
                                             Key<Optional<SSLContext>> keyForSSLContext);

    protected abstract void configureProxy(LinkedBindingBuilder<Optional<ProxyConfig>> bind);

    protected abstract void configureRetryer(LinkedBindingBuilder<Retryer> bind);

    protected abstract Module buildClientImplModule(Key<Client> keyForClient);

    protected abstract void configureGzipCompression(LinkedBindingBuilder<Boolean> bind);

    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @BindingAnnotation
    private @interface BaseUrl {
    }

    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @BindingAnnotation
    private @interface GzipEnabled {
    }

    private static class BuilderProvider implements Provider<Feign.Builder> {
        private final String clientName;
        private Provider<ObjectMapper> mapper;
        private Provider<Client> client;
        private Provider<Retryer> retryer;
        private Provider<Boolean> gzipEnabled;
        private Provider<Set<RequestInterceptor>> interceptors;

        BuilderProvider(String clientName) {
            this.clientName = clientName;
        }

        @Inject
        void initialize(Injector injector) {
            mapper = injector.getProvider(ObjectMapper.class);
            client = injector.getProvider(Client.class);
            retryer = injector.getProvider(Retryer.class);
            gzipEnabled = injector.getProvider(Key.get(Boolean.class, GzipEnabled.class));
            interceptors = injector.getProvider(FeignClientBindingUtils.requestInterceptorsKey(clientName));
        }

        @Override
        public Feign.Builder get() {
            ObjectMapper objectMapper = mapper.get();
            Feign.Builder builder = Feign.builder()
                    .client(client.get())
                    .contract(new JAXRS2Contract())
                    .encoder(new JacksonEncoder(objectMapper))
                    .decoder(new JacksonDecoder(objectMapper))
                    .errorDecoder(new RestErrorDecoder())
                    .retryer(retryer.get())
                    .requestInterceptors(interceptors.get());
            if (Boolean.TRUE.equals(gzipEnabled.get())) {
                builder.requestInterceptor(new GzipRequestInterceptor());
            }
            return builder;
        }
    }

    /**
     * Asks for compressed answers and marks a request body for compression; Feign's
     * {@link Client.Default} compresses and decompresses by these headers.
     */
    private static class GzipRequestInterceptor implements RequestInterceptor {
        @Override
        public void apply(RequestTemplate template) {
            template.header("Accept-Encoding", "gzip", "deflate");
            if (template.body() != null && template.body().length > 0) {
                template.header("Content-Encoding", "gzip");
            }
        }
    }

    /**
     * A JSON error body becomes a RestException, anything else a NonRestException.
     */
    private static class RestErrorDecoder implements ErrorDecoder {
        @Override
        public Exception decode(String methodKey, Response response) {
            Collection<String> contentTypes = response.headers().get("Content-Type");
            if (contentTypes != null && !contentTypes.isEmpty() && response.body() != null
                    && isJson(contentTypes.iterator().next())) {
                try (InputStream input = response.body().asInputStream()) {
                    String body = new String(ByteStreams.toByteArray(input), StandardCharsets.UTF_8);
                    return new RestException(response.status(), response.reason(), body, true);
                } catch (IOException e) {
                    return new NonRestException(methodKey, response);
                }
            }
            return new NonRestException(methodKey, response);
        }

        /**
         * Whether the media type, parameters aside, is compatible with application/json.
         */
        private static boolean isJson(String contentType) {
            String mediaType = contentType.split(";", 2)[0].trim().toLowerCase(Locale.ROOT);
            return mediaType.equals("application/json") || mediaType.equals("application/*") || mediaType.equals("*/*")
                    || mediaType.equals("*");
        }
    }
}
