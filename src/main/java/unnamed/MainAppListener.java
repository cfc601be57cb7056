/*
 * Two no-argument callbacks, startMainApp and exitMainApp, that implementers must supply.
 */
package unnamed;

public interface MainAppListener
{
    void startMainApp();
    void exitMainApp();
}
