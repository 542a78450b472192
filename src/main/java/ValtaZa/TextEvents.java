package ValtaZa;

/**
 * Text events of the script reader
 */
public interface TextEvents {
   void onText(String value);

   /**
    * Values come without their delimiters: a comment's text inside <!-- -->, CDATA's content, and
    * an instruction without <? and ?>.
    */
   void onComment(String value);

   void onCdata(String value);

   void onEntity(int level, String entity);

   void appendRaw(String data);

   void emitDeclaration(String data);

   void emitProcessingInstruction(String data);
}
