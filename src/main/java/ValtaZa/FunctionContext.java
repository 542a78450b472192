/*
 * Holds one DateFactory, made with the context and returned by every call.
 */
package ValtaZa;

/**
 * Context of date-literal functions
 */
class FunctionContext
{
    private DateFactory dateFactory = new DateFactory();

    public DateFactory
    getDateFactory()
    {
        return dateFactory;
    }
}
