package ValtaZa;

/**
 * Where the next page of rows starts
 */
public class RowsToken
{
    public final String token;

    public RowsToken(String token)
    {
        this.token = token;
    }
}
