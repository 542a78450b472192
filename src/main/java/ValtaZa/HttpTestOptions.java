/*
 * Holds the switches and strings that decide what an HTTP test compares, parsed from a
 * comma-separated option string. parseOptions builds an instance and, when the test file exists,
 * reads it to choose between CRLF and LF line endings. It then sets one flag or string for each
 * recognised option. toString goes the other way: it writes every enabled flag in a fixed order,
 * then the non-empty string settings as Name=value, all joined by commas.
 */
package ValtaZa;

import java.io.File;

public class HttpTestOptions
{
    /**
     * These nullable tri-state overrides start null, and neither parseOptions nor toString reads
     * or writes them.
     */
    public Boolean statusCodeOverride = null;
    public Boolean statusMessageOverride = null;
    /**
     * Each flag stays false unless parseOptions sees the matching option name, compared without
     * regard to case.
     */
    public boolean statusCode;
    public boolean statusMessage;
    public boolean responseHeaders;
    public boolean requestHeaders;
    public boolean responseLines;
    public boolean requestLines;
    public boolean validateUrl;
    public boolean validateHttpMethod;
    public boolean caseInsensitive;
    public boolean ignoreOrder;
    public boolean validateRequestHeaders;
    public boolean encodeRequest;
    public boolean encodeResponse;
    public boolean resetConnection;
    public boolean interrupted;
    /**
     * Each holds the text after its Name= prefix, kept as written and in its original case, and
     * stays null unless that option is present.
     */
    public String skipHeaders;
    public String skipUrlParameters;
    public String skipRequestElements;
    /**
     * parseOptions sets this to CRLF, or to LF when the test file uses only LF.
     */
    public String lineSeparator;
    public String httpTestFile;
    public String description;
    public String extra;
    public String tokenMaskSource;
    public String notes;
    public ValidationSettings validationSettings;
    /**
     * Starts empty rather than null, and toString writes it only once a TokenMask= option supplies
     * a value.
     */
    public String tokenMask;

    /**
     * Constructor
     */
    public HttpTestOptions()
    {
        this.validationSettings = new ValidationSettings();
        this.tokenMask = "";
    }

    /**
     * Create new test options.
     */
    public static HttpTestOptions
    parseOptions(String httpTestFile, String description, String options)
        throws HttpException
    {
        String httpTestText = null;

        HttpTestOptions test = new HttpTestOptions();

        // When the file is absent, httpTestText stays null. The separator check below tests
        // haveHttpTestFile first, so the contains calls short-circuit before they touch the null
        // text.
        boolean haveHttpTestFile = PacketUtil.fileExists(httpTestFile);

        if (haveHttpTestFile)
        {
            httpTestText = ConfigUtil.readFileWithEncoding(null, httpTestFile, "utf-8");
        }

        // CRLF is the default. LF is used only when the file has at least one LF and no CRLF
        // anywhere, so a file that mixes both keeps CRLF, and so does an empty or missing file.
        test.lineSeparator = "\r\n";

        if (haveHttpTestFile &&
            !httpTestText.contains("\r\n") &&
            httpTestText.contains("\n"))
        {
            test.lineSeparator = "\n";
        }

        test.httpTestFile = httpTestFile;
        test.description = description;

        // An empty option string turns on only the request-line and response-line comparisons. The
        // separator and file fields are already set, so they still apply.
        if (ConfigUtil.isEmpty(options))
        {
            test.requestLines = true;
            test.responseLines = true;

            return test;
        }

        // Each comma-separated item is matched whole against the names below, and unrecognised
        // items are skipped without error.
        String[] optionValues = ConfigUtil.split(options, false, ',');

        for (String item : optionValues)
        {
            // This test stands apart from the else-if chain that follows. An item that matches
            // StatusCode still runs through that chain, where it matches nothing.
            if (ConfigUtil.equalsIgnoreCase(item, "StatusCode"))
            {
                test.statusCode = true;
            }

            if (ConfigUtil.equalsIgnoreCase(item, "StatusMessage"))
            {
                test.statusMessage = true;
            }
            else if (ConfigUtil.equalsIgnoreCase(item, "RequestHeaders"))
            {
                test.requestHeaders = true;
            }
            else if (ConfigUtil.equalsIgnoreCase(item, "ResponseHeaders"))
            {
                test.responseHeaders = true;
            }
            else if (ConfigUtil.equalsIgnoreCase(item, "RequestLines"))
            {
                test.requestLines = true;
            }
            else if (ConfigUtil.equalsIgnoreCase(item, "ResponseLines"))
            {
                test.responseLines = true;
            }
            else if (ConfigUtil.equalsIgnoreCase(item, "ValidateUrl"))
            {
                test.validateUrl = true;
            }
            else if (ConfigUtil.equalsIgnoreCase(item, "ValidateHttpMethod"))
            {
                test.validateHttpMethod = true;
            }
            else if (ConfigUtil.equalsIgnoreCase(item, "ValidateRequestHeaders"))
            {
                test.validateRequestHeaders = true;
            }
            else if (ConfigUtil.equalsIgnoreCase(item, "IgnoreOrder"))
            {
                test.ignoreOrder = true;
            }
            else if (ConfigUtil.equalsIgnoreCase(item, "CaseInsensitive"))
            {
                test.caseInsensitive = true;
            }
            else if (ConfigUtil.equalsIgnoreCase(item, "EncodeRequest"))
            {
                test.encodeRequest = true;
            }
            else if (ConfigUtil.equalsIgnoreCase(item, "EncodeResponse"))
            {
                test.encodeResponse = true;
            }
            else if (ConfigUtil.equalsIgnoreCase(item, "ResetConnection"))
            {
                test.resetConnection = true;
            }
            else if (ConfigUtil.equalsIgnoreCase(item, "Interrupted"))
            {
                test.interrupted = true;
            }
            else if (ConfigUtil.startsWith(item, "TokenMask=", true))
            {
                test.tokenMask = item.substring(10);
            }
            else if (ConfigUtil.startsWith(item, "SkipURLParameters=", true))
            {
                test.skipUrlParameters = item.substring(18);
            }
            else if (ConfigUtil.startsWith(item, "SkipRequestElements=", true))
            {
                test.skipRequestElements = item.substring(20);
            }
            else if (ConfigUtil.startsWith(item, "SkipHeaders=", true))
            {
                test.skipHeaders = item.substring(12);
            }
        }

        return test;
    }

    @Override
    public String
    toString()
    {
        // The output order follows the checks below, not the order of the original option string.
        // For example, with statusCode and ignoreOrder set and lineSeparator "\n", the result is
        // "StatusCode,IgnoreOrder,LineSeparator=" followed by a raw line feed.
        StringBuilder builder = new StringBuilder();

        if (this.statusCode)
        {
            builder.append("StatusCode");
        }

        if (this.statusMessage)
        {
            this.appendSeparator(builder);
            builder.append("StatusMessage");
        }

        if (this.requestHeaders)
        {
            this.appendSeparator(builder);
            builder.append("RequestHeaders");
        }

        if (this.responseHeaders)
        {
            this.appendSeparator(builder);
            builder.append("ResponseHeaders");
        }

        if (this.requestLines)
        {
            this.appendSeparator(builder);
            builder.append("RequestLines");
        }

        if (this.responseLines)
        {
            this.appendSeparator(builder);
            builder.append("ResponseLines");
        }

        if (this.validateUrl)
        {
            this.appendSeparator(builder);
            builder.append("ValidateUrl");
        }

        if (this.validateHttpMethod)
        {
            this.appendSeparator(builder);
            builder.append("ValidateHttpMethod");
        }

        if (this.ignoreOrder)
        {
            this.appendSeparator(builder);
            builder.append("IgnoreOrder");
        }

        if (this.validateRequestHeaders)
        {
            this.appendSeparator(builder);
            builder.append("ValidateRequestHeaders");
        }

        if (this.caseInsensitive)
        {
            this.appendSeparator(builder);
            builder.append("CaseInsensitive");
        }

        if (this.encodeRequest)
        {
            this.appendSeparator(builder);
            builder.append("EncodeRequest");
        }

        if (this.encodeResponse)
        {
            this.appendSeparator(builder);
            builder.append("EncodeResponse");
        }

        if (this.resetConnection)
        {
            this.appendSeparator(builder);
            builder.append("ResetConnection");
        }

        if (this.interrupted)
        {
            this.appendSeparator(builder);
            builder.append("Interrupted");
        }

        // The separator and the file path are written raw, so the text can contain line break
        // characters, and parseOptions has no branch that reads either key back.
        if (!ConfigUtil.isEmpty(this.lineSeparator))
        {
            this.appendSeparator(builder);
            builder.append("LineSeparator=").append(this.lineSeparator);
        }

        if (!ConfigUtil.isEmpty(this.httpTestFile))
        {
            this.appendSeparator(builder);
            builder.append("HttpTestFile=").append(this.httpTestFile);
        }

        if (!ConfigUtil.isEmpty(this.skipHeaders))
        {
            this.appendSeparator(builder);
            builder.append("SkipHeaders=").append(this.skipHeaders);
        }

        if (!ConfigUtil.isEmpty(this.tokenMask))
        {
            this.appendSeparator(builder);
            builder.append("TokenMask=").append(this.tokenMask);
        }

        if (!ConfigUtil.isEmpty(this.skipUrlParameters))
        {
            this.appendSeparator(builder);
            builder.append("SkipURLParameters=").append(this.skipUrlParameters);
        }

        if (!ConfigUtil.isEmpty(this.skipRequestElements))
        {
            this.appendSeparator(builder);
            builder.append("SkipRequestElements=").append(this.skipRequestElements);
        }

        return builder.toString();
    }

    /**
     * A comma goes in only when something is already written, so the first entry has no leading
     * comma whichever flag comes first.
     */
    private void
    appendSeparator(StringBuilder builder)
    {
        if (builder.length() > 0)
        {
            builder.append(",");
        }
    }
}
