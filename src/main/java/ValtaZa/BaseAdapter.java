/*
 * Adapter subclass that declares no members and adds no behavior.
 */
package ValtaZa;

class BaseAdapter extends Adapter{
}
