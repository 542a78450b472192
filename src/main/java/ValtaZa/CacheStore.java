package ValtaZa;

/**
 * A store of a request context; nothing in the library fills it
 */
class CacheStore
{
}
