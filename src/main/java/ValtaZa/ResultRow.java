package ValtaZa;

/**
 * A row of a command's result
 */
public class ResultRow extends ProfileSettings
{
}
