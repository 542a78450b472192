package ValtaZa;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The requests of a connector service: its base URL is the connection's setting URL, a connector's data is at
 * URL/connector, the reports at URL/report
 */
public class ConnectorUtil {
    public static String getBaseUrl(Context context) {
        String url = ConfigUtil.ifEmpty(context.getValue("URL"), "");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static String getConnectorUrl(Context context, String connector) {
        return getBaseUrl(context) + "/" + URLEncoder.encode(connector, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /**
     * a GET of the URL with the connection's settings (timeout, proxy, headers …)
     */
    public static Request createRequest(Context context, String url) throws ConfigException {
        ProfileSettings settings = new ProfileSettings(Row.copy(context.item, true));
        settings.setValue("url", url);
        Request request = new Request(settings, context.getLog());
        request.setMethod("GET");
        return request;
    }

    /**
     * a reader of the rows at the path of a JSON response, and at the secondary path when there is one
     */
    public static JsonTableStream createQueryWithSecondary(ConnectionConfig config, String path, String secondaryPath, RowListener listener,
            boolean repeatPaths) throws HttpException {
        JsonTableStream stream = secondaryPath == null ? new JsonTableStream(config) : new MultiPathTableStream(config);
        List<String> paths = new ArrayList<>();
        paths.add(path);
        if (secondaryPath != null) {
            paths.add(secondaryPath);
        }
        stream.addPaths(paths);
        stream.setRowListener(listener);
        stream.setRepeatPaths(repeatPaths);
        return stream;
    }

    /**
     * the settings of the CSV reader for a connector: URI its data, a header row; an op setting is sent as the query parameter op
     */
    public static ProfileSettings createCsvRequest(ConnectionConfig config, Context context, String tableName, String connector) {
        ProfileSettings settings = config.createItem();
        settings.setValue("URI", getConnectorUrl(context, connector));
        settings.setValue("TableName", tableName);
        settings.setValue("HDR", "true");
        return settings;
    }

    /**
     * whether the request names a table, whose static columns are then written too
     */
    public static boolean isTableAllowed(ConnectionConfig config, Context context) throws HttpException {
        return !ConfigUtil.isNullOrEmpty(config.getProperty("tablename"));
    }
}
