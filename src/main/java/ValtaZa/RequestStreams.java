/*
 * Returns the body input stream of a servlet request passed as a plain Object; any other object
 * type throws ClassCastException.
 */
package ValtaZa;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.io.InputStream;

class RequestStreams {

	public static InputStream getRequestStream(Object request) throws IOException
	{
		return ((HttpServletRequest)request).getInputStream();
	}

	
}
