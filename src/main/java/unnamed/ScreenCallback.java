package unnamed;

public interface ScreenCallback {
   void onAdsUpdated();
   void onAdsError(int status);
}
