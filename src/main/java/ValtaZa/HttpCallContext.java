/*
 * Adapts one servlet request and response pair. getRequest and getResponse both return this, so
 * callers reach request data and response actions through one object. The getters pass straight
 * through to the servlet request, and addHeaders and sendStatus act on the response.
 */
package ValtaZa;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import java.io.IOException;

/**
 * An HTTP call served by a servlet host: its request (getRequest) and response (getResponse), both this object
 */
public class HttpCallContext {
  private final HttpServletRequest request;
  private final HttpServletResponse response;

  public HttpCallContext(HttpServletRequest request, HttpServletResponse response) {
    this.request = request;
    this.response = response;
  }

  public HttpCallContext getRequest() {
    return this;
  }

  public HttpCallContext getResponse() {
    return this;
  }

  public String getUser() {
    // null when the request is not authenticated.
    return request.getRemoteUser();
  }

  public boolean isInRole(String role) {
    return request.isUserInRole(role);
  }

  public String getMethod() {
    return request.getMethod();
  }

  public String getHeader(String name) {
    return request.getHeader(name);
  }

  public String getParameter(String name) {
    return request.getParameter(name);
  }

  public String getUrl() {
    // The query string is appended after ?, so /p with a=1 gives .../p?a=1, and with no query
    // string the URL is left as is.
    return request.getRequestURL() + (request.getQueryString() == null ? "" : "?" + request.getQueryString());
  }

  public String getRemoteAddress() {
    return request.getRemoteAddr();
  }

  public String getRequestPath() {
    // Includes the context path but not the query string.
    return request.getRequestURI();
  }

  public String getContextPath() {
    return request.getContextPath();
  }

  /**
   * sets the headers of the row on the response
   */
  public void addHeaders(Row headers) {
    for (String name : headers.getNames()) {
      // setHeader replaces any value already set for that name.
      response.setHeader(name, headers.getValue(name));
    }
  }

  public void sendStatus(int status, String message) throws ConfigException {
    try {
      // The container writes the error response; an IOException is passed on through
      // ErrorFactory.wrap.
      response.sendError(status, message);
    } catch (IOException e) {
      throw ErrorFactory.wrap(e);
    }
  }
}
