/*
 * ControlPanel calls refresh after new ad images, and onAdClosed with skipCode or clickCode.
 */
package unnamed;

public interface ScreenCallback {
   void refresh();
   void onAdClosed(int status);
}
