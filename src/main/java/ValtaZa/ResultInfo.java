/*
 * Holds a base path and a path for a table source's result, each null until its setter is called.
 */
package ValtaZa;

/**
 * Where the result of a table source lies
 */
public class ResultInfo
{
    private String basePath;
    private String path;

    public String getBasePath()
    {
        return basePath;
    }

    public void setBasePath(String basePath)
    {
        this.basePath = basePath;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }
}
