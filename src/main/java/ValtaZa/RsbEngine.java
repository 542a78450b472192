package ValtaZa;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The scripts of a connection: one .rsd a table and one .rsb a procedure, in the Location folder (type 1) or
 * among the built-in scripts (type 2). It finds them, describes them from their rsb:info and runs them with
 * ScriptParser: the inputs are the item _input, and the method of the request chooses the rsb:script sections
 */
public class RsbEngine {
   private static final Pattern INFO = Pattern.compile("<(rsb|api|arc):info\\b(?:[^>]*?/>|[^>]*>.*?</\\1:info>)",
         Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
   private static final String[] METHODS = { "GET", "POST", "MERGE", "DELETE", "GETDELETED" };
   private static final Map<String, String> KEYS = Map.of("xs:type", "datatype", "key", "iskey", "readonly", "isreadonly", "nullable",
         "isnullable", "desc", "description", "dbgenerated", "isdbgenerated");
   private final Context context;
   private final ResourceLoader loader = new ResourceLoader();

   public RsbEngine(Context context, ChainedProvider owner) {
      this.context = context;
   }

   public List<ProfileSettings> listObjects() throws Exception {
      return listObjectsOfTypes(7);
   }

   /**
    * one item a script, its file name as rsb:filename: the folder's first, then the built-in ones
    */
   public List<ProfileSettings> listObjectsOfTypes(int types) throws Exception {
      List<String> names = new ArrayList<>();
      if ((types & 1) != 0 && context.getLocation() != null && new File(context.getLocation()).isDirectory()) {
         String[] files = new File(context.getLocation()).list();
         Arrays.sort(files);
         names.addAll(Arrays.asList(files));
      }
      if ((types & 2) != 0) {
         names.addAll(loader.list());
      }
      List<ProfileSettings> list = new ArrayList<>();
      Set<String> seen = new HashSet<>();
      for (String name : names) {
         if ((name.toLowerCase().endsWith(".rsd") || name.toLowerCase().endsWith(".rsb")) && seen.add(name.toLowerCase())) {
            ProfileSettings item = new ProfileSettings();
            item.setValue("rsb:filename", name);
            list.add(item);
         }
      }
      return list;
   }

   public ScriptFile resolveFile(String script) throws ConfigException {
      return resolveFileWithFlags(script, 7);
   }

   /**
    * the script of the name or path, among the types asked for (1 the folder's, 2 the built-in ones), case ignored;
    * text holding a tag is a script itself; null when there is none
    */
   public ScriptFile resolveFileWithFlags(String script, int types) throws ConfigException {
      if (script == null) {
         return null;
      }
      if (script.indexOf('<') >= 0) {
         return new ScriptFile(script, 0, null);
      }
      String name = new File(script).getName();
      try {
         if ((types & 1) != 0) {
            File file = new File(script).isFile() ? new File(script) : null;
            String[] files = context.getLocation() == null ? null : new File(context.getLocation()).list();
            for (int i = 0; file == null && files != null && i < files.length; i++) {
               if (files[i].equalsIgnoreCase(name)) {
                  file = new File(context.getLocation(), files[i]);
               }
            }
            if (file != null) {
               return new ScriptFile(Files.readString(file.toPath(), StandardCharsets.UTF_8), 1, file.getPath());
            }
         }
         if ((types & 2) != 0 && loader.contains(name)) {
            return new ScriptFile(loader.read(name), 2, name);
         }
      } catch (java.io.IOException e) {
         throw ErrorFactory.wrap(e);
      }
      return null;
   }

   public ScriptParser buildCommand(ScriptFile file) throws HttpException {
      ScriptParser parser = new ScriptParser(file.path, file.getName());
      parser.parse(file.getName(), "", file.content, null, null);
      return parser;
   }

   /**
    * item 0 describes the script (info:type summary, info:title, info:description, info:methods, other:*); then
    * one item each attr (info:type data), input and output of its rsb:info, with info:name, info:datatype,
    * info:iskey, info:isreadonly, info:description, info:columnsize … and its other:* attributes
    */
   public List<ProfileSettings> describeObject(ScriptFile file) throws HttpException {
      List<ProfileSettings> items = new ArrayList<>();
      Matcher matcher = INFO.matcher(file.content);
      if (!matcher.find()) {
         return items;
      }
      Element info;
      try {
         info = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(matcher.group())))
               .getDocumentElement();
      } catch (Exception e) {
         throw new HttpException("rsb:parse", ConfigUtil.getMessage(e));
      }
      ProfileSettings summary = describe(info, "summary");
      summary.setValue("info:title", info.getAttribute("title"));
      items.add(summary);
      NodeList children = info.getChildNodes();
      for (int i = 0; i < children.getLength(); i++) {
         if (children.item(i) instanceof Element) {
            String kind = ((Element) children.item(i)).getTagName().toLowerCase();
            if (kind.equals("attr") || kind.equals("input") || kind.equals("output")) {
               items.add(describe((Element) children.item(i), kind.equals("attr") ? "data" : kind));
            }
         }
      }
      return items;
   }

   private static ProfileSettings describe(Element element, String type) {
      ProfileSettings item = new ProfileSettings();
      item.setValue("info:type", type);
      NamedNodeMap attributes = element.getAttributes();
      for (int i = 0; i < attributes.getLength(); i++) {
         String name = attributes.item(i).getNodeName().toLowerCase();
         String value = attributes.item(i).getNodeValue();
         if (name.startsWith("other:")) {
            item.setValue(name, value);
         } else if (!name.equals("title")) {
            item.setValue("info:" + KEYS.getOrDefault(name, name), value);
         }
      }
      return item;
   }

   /**
    * a run of the script the request names, its pushed items going to the collector (a new one when null)
    */
   public Operation execute(QueryRequest request, ResultCollector collector) {
      request.setCollector(collector != null ? collector : new ResultCollector());
      return request;
   }

   /**
    * runs the script for the request; inputs holding @info answer the script's description instead
    */
   public void runCommand(Operation op, ScriptFile file) throws HttpException {
      QueryRequest request = (QueryRequest) op;
      Hashtable inputs = request.getContextSettings();
      if (inputs != null && inputs.containsKey("@info")) {
         request.getCollector().getResults().addAll(describeObject(file));
         return;
      }
      Row input = new Row();
      for (Object key : inputs == null ? new HashSet<>() : inputs.keySet()) {
         Object value = inputs.get(key);
         for (Object each : value instanceof Collection ? (Collection<?>) value : Arrays.asList(value)) {
            input.addValue((String) key, each == null ? null : String.valueOf(each));
         }
      }
      EvalContext evalContext = new EvalContext();
      evalContext.items.put("_input", input);
      evalContext.method = METHODS[request.getModifyOperation()];
      evalContext.pushRow(new Row());
      evalContext.setPushHandler(request.getCollector());
      buildCommand(file).execute(evalContext);
   }

   /**
    * runs connection tests on this engine's connection
    */
   public RsbEngine createRunner(ScriptContext script, ScriptOutput output) {
      return this;
   }

   public void run(TestOperation test) throws Exception {
      test.test(context);
   }
}
