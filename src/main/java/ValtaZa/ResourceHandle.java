/*
 * Adds no members of its own, so any resource handle is simply a BaseHandle.
 */
package ValtaZa;

public interface ResourceHandle extends BaseHandle {
	
	
}
