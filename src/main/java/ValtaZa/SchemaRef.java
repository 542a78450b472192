package ValtaZa;

/**
 * A schema as a schema object
 */
public class SchemaRef extends ObjectRef
{
    public SchemaRef(Schema schema)
    {
        super(schema, schema.getName(), null, null, true);
    }
}
