/*
 * Lists the kinds of change an ALTER TABLE command can make.
 */
package ValtaZa;

public enum AlterAction
{
    DROP_CONSTRAINT, ADD_COLUMN, ALTER_COLUMN, DROP_COLUMN
}
