/*
 * Exposes the launchable model behind a row; ModelItem and Checkable build on it.
 */
package unnamed;

public interface ModelProvider {
    LaunchableItem getModel();
}
