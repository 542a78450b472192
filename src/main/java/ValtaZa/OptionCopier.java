package ValtaZa;

import java.util.Vector;

public class OptionCopier {
   /**
    * Fills options from context. A non-empty option nearly always wins, and a context value is
    * copied only when it is non-empty. TrimSpaces, TrimQuotedValues, ignoretypes, MaxCellLength
    * and culture are exceptions: they overwrite whenever the context has them.
    */
   public static void mergeOptions(ConnectionConfig config, Config context, ProfileSettings options) throws HttpException {
      // Runs before any copying. Since later steps mostly fill only empty options, anything set
      // here is kept.
      StorageUris.configureStorage(config, options, (Context) context);
      if (StringUtil.isNullOrEmpty(options.getValue("IncludeSubdirectories")) && !StringUtil.isNullOrEmpty(context.getValue("__IncludeSubdirectories"))) {
         options.setValue("IncludeSubdirectories", context.getValue("__IncludeSubdirectories"));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("location"))
            && !StringUtil.isNullOrEmpty(context.getValue("Location"))) {
         // The test reads the Location value, but the value copied is getLocation().
         options.setValue("location", ((Context) context).getLocation());
      }
      if (StringUtil.isNullOrEmpty(options.getValue("SchemaIniLocation"))
            && !StringUtil.isNullOrEmpty(context.getValue("SchemaIniLocation"))) {
         options.setValue("SchemaIniLocation", context.getValue("SchemaIniLocation"));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("extendedproperties"))
            && !StringUtil.isNullOrEmpty(context.getValue("ExtendedProperties"))) {
         // Each parsed key/value pair is written to options by position, overwriting the same key.
         // This happens only when options has no extendedproperties.
         String fquery = context.getValue("ExtendedProperties");
         Vector<String> keys = new Vector<String>();
         Vector<String> values = new Vector<String>();
         StringUtil.parseKeyValues(fquery, keys, values);
         int index = 0;
         for (String key : keys) {
            options.setValue(key, values.elementAt(index++));
         }
      }
      if (StringUtil.isNullOrEmpty(options.getValue("hdr"))) {
         // hdr is always set when empty. HDR and IncludeColumnHeaders default to true. For
         // example, with neither set and TypeDetectionScheme=ColumnCount, hdr becomes false.
         boolean hdr = StringUtil.toBoolean(context.getValue("HDR"), true);
         boolean includeHeaders = StringUtil.toBoolean(context.getValue("IncludeColumnHeaders"), true)
               && !StringUtil.isEqual(context.getValue("TypeDetectionScheme"), "ColumnCount");
         options.setValue("hdr", StringUtil.toBooleanString(hdr && includeHeaders));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("fmt"))
            && !StringUtil.isNullOrEmpty(context.getValue("FMT"))) {
         options.setValue("fmt", context.getValue("FMT"));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("RowScanDepth"))
            && !StringUtil.isNullOrEmpty(context.getValue("RowScanDepth"))) {
         options.setValue("RowScanDepth", context.getValue("RowScanDepth"));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("__TypeDetectionScheme"))
            && !StringUtil.isNullOrEmpty(context.getValue("__TypeDetectionScheme"))) {
         options.setValue("TypeDetectionScheme", context.getValue("__TypeDetectionScheme"));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("PageSize"))
            && !StringUtil.isNullOrEmpty(context.getValue("PageSize"))) {
         options.setValue("PageSize", context.getValue("PageSize"));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("EnablePaging"))
            && !StringUtil.isNullOrEmpty(context.getValue("EnablePaging"))) {
         options.setValue("EnablePaging", context.getValue("EnablePaging"));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("partsize"))
            && !StringUtil.isNullOrEmpty(context.getValue("partsize"))) {
         options.setValue("partsize", context.getValue("partsize"));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("skiptop"))
            && !StringUtil.isNullOrEmpty(context.getValue("skiptop"))) {
         options.setValue("skiptop", context.getValue("skiptop"));
      }
      // Overwrites any existing option value.
      if (!StringUtil.isNullOrEmpty(context.getValue("TrimSpaces"))) {
         options.setValue("TrimSpaces", context.getValue("TrimSpaces"));
      }
      if (!StringUtil.isNullOrEmpty(context.getValue("TrimQuotedValues"))) {
         options.setValue("TrimQuotedValues", context.getValue("TrimQuotedValues"));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("includeemptyheaders"))
            && !StringUtil.isNullOrEmpty(context.getValue("includeemptyheaders"))) {
         options.setValue("includeemptyheaders", context.getValue("includeemptyheaders"));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("skipheadercomments"))
            && !StringUtil.isNullOrEmpty(context.getValue("skipheadercomments"))) {
         options.setValue("skipheadercomments", context.getValue("skipheadercomments"));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("charset"))
            && !StringUtil.isNullOrEmpty(context.getValue("charset"))) {
         options.setValue("charset", context.getValue("charset"));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("userownumbers"))
            && !StringUtil.isNullOrEmpty(context.getValue("userownumbers"))) {
         options.setValue("userownumbers", context.getValue("userownumbers"));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("excludefileextensions"))
            && !StringUtil.isNullOrEmpty(context.getValue("excludefileextensions"))) {
         options.setValue("excludefileextensions",
               context.getValue("excludefileextensions"));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("sslmode"))
            && !StringUtil.isNullOrEmpty(context.getValue("sslmode"))) {
         options.setValue("sslmode", context.getValue("sslmode"));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("skipschemaini"))
            && !StringUtil.isNullOrEmpty(context.getValue("skipschemaini"))) {
         options.setValue("skipschemaini", context.getValue("skipschemaini"));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("typedetectionscheme"))
            && !StringUtil.isNullOrEmpty(context.getValue("typedetectionscheme"))) {
         options.setValue("typedetectionscheme", context.getValue("typedetectionscheme"));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("AggregateFiles"))
            && !StringUtil.isNullOrEmpty(context.getValue("AggregateFiles"))) {
         options.setValue("AggregateFiles", context.getValue("AggregateFiles"));
      }
      // Read after AggregateFiles may have been copied from context, so the context setting
      // counts. It is the default for IncludeResourceColumns; for example, AggregateFiles=true
      // with no IncludeResourceColumns gives true.
      boolean doAggregate = StringUtil.toBoolean(options.getValue("AggregateFiles"), false);
      if (StringUtil.isNullOrEmpty(options.getValue("IncludeResourceColumns"))) {
         options.setValue("IncludeResourceColumns",
               StringUtil.toBooleanString(StringUtil.toBoolean(context.getValue("IncludeResourceColumns"), doAggregate)));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("MetadataDiscoveryURI"))) {
         // The context URI is resolved against the storage URI, and the result is stored only if
         // non-empty.
         String uri = StorageUris.resolveAgainst(context.getValue("MetadataDiscoveryURI"),
               StorageUris.resolveUri(context, options));
         if (!StringUtil.isNullOrEmpty(uri)) {
            options.setValue("MetadataDiscoveryURI", uri);
         }
      }
      if (StringUtil.isNullOrEmpty(options.getValue("QuoteCharacter"))
            && !StringUtil.isNullOrEmpty(context.getValue("QuoteCharacter"))) {
         options.setValue("QuoteCharacter", context.getValue("QuoteCharacter"));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("QuoteEscapeCharacter"))
            && !StringUtil.isNullOrEmpty(context.getValue("QuoteEscapeCharacter"))) {
         options.setValue("QuoteEscapeCharacter", context.getValue("QuoteEscapeCharacter"));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("RowDelimiter"))
            && !StringUtil.isNullOrEmpty(context.getValue("RowDelimiter"))) {
         options.setValue("RowDelimiter", context.getValue("RowDelimiter"));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("PushEmptyValuesAsNull"))
            && !StringUtil.isNullOrEmpty(context.getValue("PushEmptyValuesAsNull"))) {
         options.setValue("PushEmptyValuesAsNull",
               context.getValue("PushEmptyValuesAsNull"));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("PushNullTextAsNull"))
            && !StringUtil.isNullOrEmpty(context.getValue("PushNullTextAsNull"))) {
         options.setValue("PushNullTextAsNull", context.getValue("PushNullTextAsNull"));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("NullValues"))
            && !StringUtil.isNullOrEmpty(context.getValue("NullValues"))) {
         options.setValue("NullValues", context.getValue("NullValues"));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("IgnoreBlankRows"))
            && !StringUtil.isNullOrEmpty(context.getValue("IgnoreBlankRows"))) {
         options.setValue("IgnoreBlankRows", context.getValue("IgnoreBlankRows"));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("IgnoreIncompleteRows"))
            && !StringUtil.isNullOrEmpty(context.getValue("IgnoreIncompleteRows"))) {
         options.setValue("IgnoreIncompleteRows", context.getValue("IgnoreIncompleteRows"));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("SimpleUploadLimit"))
            && !StringUtil.isNullOrEmpty(context.getValue("SimpleUploadLimit"))) {
         options.setValue("SimpleUploadLimit", context.getValue("SimpleUploadLimit"));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("InsertMode"))) {
         // UseTempFile takes precedence over InsertMode: true gives FilePerBatch and false gives
         // SingleFile. With neither set, the mode is FilePerBatch.
         if (!StringUtil.isNullOrEmpty(context.getValue("UseTempFile"))) {
            if (StringUtil.toBoolean(context.getValue("UseTempFile"), true)) {
               options.setValue("InsertMode", "FilePerBatch");
            } else {
               options.setValue("InsertMode", "SingleFile");
            }
         } else {
            options.setValue("InsertMode", StringUtil.ifEmpty(context.getValue("InsertMode"),
                  "FilePerBatch"));
         }
      }
      if (StringUtil.isNullOrEmpty(options.getValue("PathSeparator"))
            && !StringUtil.isNullOrEmpty(context.getValue("PathSeparator"))) {
         options.setValue("PathSeparator", context.getValue("PathSeparator"));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("ColumnCount"))
            && !StringUtil.isNullOrEmpty(context.getValue("ColumnCount"))) {
         options.setValue("ColumnCount", context.getValue("ColumnCount"));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("UseSimpleColumnNames"))
            && !StringUtil.isNullOrEmpty(context.getValue("UseSimpleColumnNames"))) {
         options.setValue("UseSimpleColumnNames", context.getValue("UseSimpleColumnNames"));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("MaxThreads"))
            && !StringUtil.isNullOrEmpty(context.getValue("MaxThreads"))) {
         options.setValue("MaxThreads", context.getValue("MaxThreads"));
      }
      // Warn once if an include file entry is not a glob pattern such as *.csv
      String includeFilesValue = context.getValue("includeFiles");
      // Logs at most one warning per call, and only if a log exists. An entry passes only when it
      // has both '.' and '*', so data.csv warns and *.csv does not.
      if (!StringUtil.isNullOrEmpty(includeFilesValue) && context.getLog() != null) {
         String[] fileArray = StringUtil.split(includeFilesValue, true, ',');
         for (String fileName : fileArray) {
            if (!(fileName.contains(".") && fileName.contains("*"))) {
               context.getLog().log(1, LogCategory.GLOB_PATTERN_WARNING,
                     "The IncludeFile property supports glob patterns. For example, if you want to specify the .csv file, you need to set the property as '*.csv' to avoid errors in future versions.");
               break;
            }
         }
      }
      // Like TrimSpaces, these keys overwrite whenever the context has a value.
      if (!StringUtil.isNullOrEmpty(context.getValue("ignoretypes"))) {
         options.setValue("ignoretypes", context.getValue("ignoretypes"));
      }
      if (!StringUtil.isNullOrEmpty(context.getValue("MaxCellLength"))) {
         options.setValue("MaxCellLength", context.getValue("MaxCellLength"));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("BatchNamingConvention"))
            && !StringUtil.isNullOrEmpty(context.getValue("BatchNamingConvention"))) {
         options.setValue("BatchNamingConvention", context.getValue("BatchNamingConvention"));
      }
      if (StringUtil.isNullOrEmpty(options.getValue("CreateBatchFolder"))
            && !StringUtil.isNullOrEmpty(context.getValue("CreateBatchFolder"))) {
         options.setValue("CreateBatchFolder", context.getValue("CreateBatchFolder"));
      }
      if (!StringUtil.isNullOrEmpty(context.getValue("culture"))) {
         options.setValue("culture", context.getValue("culture"));
      }
   }
}
