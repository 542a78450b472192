/*
 * Stands in for a table source found by name later: the constructor derives a schema.name key from
 * the path, and resolve fetches the real source and sets its paths.
 */
package ValtaZa;

class DelegatingTable
  implements TableSource
{
  private String qualifiedName;
  private String path;
  private String property;
  private TableSource delegate = null;

  public DelegatingTable(String path, String property) throws ConfigException {
    this.path = path;
    this.property = property;
    this.qualifiedName = (TableNames.getSchemaPart(path) + "." + TableNames.getNamePart(path));
  }

  public boolean isResolved()
  {
    return this.delegate != null;
  }

  public void resolve(EvalContext context) throws ConfigException {
    this.delegate = context.findSource(this.qualifiedName);
    configureDelegate(context, this.delegate, this.property, this.path);
  }

  /**
   * Forwards to the resolved source, so resolve must have run first; isResolved tells whether it
   * has.
   */
  @Override
  public ResultInfo getResult()
  {
    return this.delegate.getResult();
  }

  @Override
  public void process(EvalContext context) throws ConfigException {
    this.delegate.process(context);
  }

  public static void configureDelegate(EvalContext context, TableSource source, String directory, String path)
  {
    try {
      path = PathResolver.normalize(PathResolver.resolvePath(context, directory, path));
      // The base directory is everything before the last slash, e.g. a/b/t.csv gives a/b; no
      // slash, or one only at the start, gives an empty base.
      int slash = path.lastIndexOf('/');
      if (slash > 0) {
        directory = path.substring(0, slash);
      }
      else
        directory = "";
    }
    catch (Exception e) {
    }
    // If resolving failed, the given directory and path are set unchanged.
    source.getResult().setBasePath(directory);

    source.getResult().setPath(path);
  }
}
