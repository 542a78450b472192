package ValtaZa;

/**
 * Passes schemas and schema objects through; a subclass changes those it needs to
 */
public class ObjectFilter
{
    protected Schema filterSchema(Schema schema) throws Exception
    {
        return schema;
    }

    protected DbObject filterObject(DbObject object) throws Exception
    {
        return object;
    }
}
