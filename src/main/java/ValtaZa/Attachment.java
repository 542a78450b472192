package ValtaZa;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class Attachment extends ItemListBase {
   /**
    * data starts as DEFAULT_DATA, and setData restores that value when given null.
    */
   private byte[] data = DEFAULT_DATA;
   private String contentType = "application/edi-x12";
   private String filePath = "";
   private String fileName = "rfc1767.edi";
   private String note = "";
   private String charset = null;
   private InputStream inputStream = null;
   private OutputStream outputStream = null;

   public Attachment() {
      super();
   }

   public Attachment(String filePath, String contentType) {
      super();
      this.setFilePath(filePath);
      this.setContentType(contentType);
   }

   public Attachment(String filePath, String contentType, String fileName) {
      // The explicit name is set after the path, so it replaces the name that setFilePath took
      // from the path.
      this(filePath, contentType);
      this.setFileName(fileName);
   }

   public byte[] getData() {
      return this.data;
   }

   public void setData(byte[] data) {
      // A null array is never stored; it falls back to DEFAULT_DATA.
      this.data = data == null ? DEFAULT_DATA : data;
   }

   public String getContentType() {
      return this.contentType;
   }

   public void setContentType(String contentType) {
      this.contentType = contentType;
      // Only a charset parameter updates charset, and the last one wins. If there is none, the
      // previous charset is kept rather than cleared.
      Vector contentTypeParameters = ContentTypeParameter.parse(this.contentType);
      for (int i = 0; i < contentTypeParameters.size(); i++) {
         ContentTypeParameter paramNode = (ContentTypeParameter) contentTypeParameters.elementAt(i);
         if (paramNode.isNamed("charset")) {
            this.charset = paramNode.getValue();
         }
      }
   }

   public String getFilePath() {
      return this.filePath;
   }

   public void setFilePath(String filePath) {
      this.filePath = filePath;
      // The file name follows the last path component. If that component is empty, setFileName
      // ignores it and the old name stays.
      this.setFileName((new File(filePath)).getName());
   }

   public InputStream getInputStream() {
      return this.inputStream;
   }

   public String getFileName() {
      return this.fileName;
   }

   public void setFileName(String filename) {
      // A null or empty name leaves the current name unchanged.
      if (filename == null || filename.equals("")) {
         return;
      }
      // Strip surrounding double quotes
      int start = 0;
      int end = filename.length();
      while (start < filename.length() && filename.charAt(start) == '"') {
         start++;
      }
      while (end > start && filename.charAt(end - 1) == '"') {
         end--;
      }
      // For example, "a.edi" in quotes becomes a.edi, and a name made only of quotes becomes an
      // empty string.
      this.fileName = filename.substring(start, end);
   }

   @Override
   public String getCharset() {
      return this.charset;
   }
}
