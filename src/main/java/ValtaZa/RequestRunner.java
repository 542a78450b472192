package ValtaZa;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

/**
 * Sends a request (its method, URL, headers, Accept and timeout) and hands the body to the stream. A status of 400 or
 * more is an ApiErrorException whose message is the service's: the text at the error message path of an XML body, else
 * the body; it goes to the error listener when there is one, else it is thrown
 */
public class RequestRunner {
    private final Request request;
    private final JsonTableStream stream;
    private ResponseListener errorListener;
    private String errorMessagePath;
    private Map<String, List<String>> headers;

    public RequestRunner(Request request, JsonTableStream stream) {
        this.request = request;
        this.stream = stream;
    }

    public void setErrorListener(ResponseListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * the XPath of the service's message in an XML error body, such as /status/message
     */
    public void setErrorMessagePath(String errorMessagePath) {
        this.errorMessagePath = errorMessagePath;
    }

    public void run() throws HttpException {
        byte[] body = send();
        // Without a stream the body is dropped, but an error status still throws or reaches the
        // listener.
        if (stream != null) {
            // The body is always decoded as UTF-8, whatever charset the response names.
            stream.appendText(new String(body, StandardCharsets.UTF_8));
        }
    }

    /**
     * the body of the response
     */
    public byte[] send() throws HttpException {
        HttpResponse<byte[]> response;
        try {
            HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(request.getUri()));
            // A timeout of zero or less leaves the request with no timeout of its own.
            if (request.getTimeout() > 0) {
                builder.timeout(Duration.ofSeconds(request.getTimeout()));
            }
            for (Object name : request.getHeaders().keySet()) {
                builder.header((String) name, String.valueOf(request.getHeaders().get(name)));
            }
            if (!ConfigUtil.isNullOrEmpty(request.getAccept())) {
                builder.header("Accept", request.getAccept());
            }
            // No request body is ever sent, whatever the method.
            builder.method(request.getMethod(), HttpRequest.BodyPublishers.noBody());
            response = HttpClient.newHttpClient().send(builder.build(), HttpResponse.BodyHandlers.ofByteArray());
        } catch (InterruptedException e) {
            // The interrupt flag is set again before wrapping, so callers up the stack still see
            // the interruption.
            Thread.currentThread().interrupt();
            throw ErrorFactory.wrap(e);
        } catch (Exception e) {
            throw ErrorFactory.error("Cannot send the request to {0}: {1}", request.getUri(), ConfigUtil.getMessage(e));
        }
        // Headers are kept for error statuses too. getHeaders is null until the first response
        // arrives.
        headers = response.headers().map();
        // With a listener, every response goes to it (the error is null below 400) and nothing is
        // thrown here. The body is returned even for an error status.
        ApiErrorException error = response.statusCode() >= 400 ? new ApiErrorException(response.statusCode(), message(response.body())) : null;
        if (errorListener != null) {
            errorListener.onResponse(response.statusCode(), response.body(), error);
        } else if (error != null) {
            throw error;
        }
        return response.body();
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    private String message(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8);
        if (errorMessagePath != null) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // DOCTYPE declarations are refused. Such a body fails to parse, and the whole body
                // stays the message.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                String found = XPathFactory.newInstance().newXPath().evaluate(errorMessagePath,
                    factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)));
                // A path that finds nothing or empty text keeps the whole body as the message.
                text = ConfigUtil.isNullOrEmpty(found) ? text : found;
            } catch (Exception e) {
                // a body that is not XML is the message itself
            }
        }
        return text.trim();
    }
}
