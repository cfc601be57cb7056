/*
 * Marks the screen that hosts a RoadMap; RoadMap takes one and calls nothing on it.
 */
package unnamed;

public interface AdCallback {
}
