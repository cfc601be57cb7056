/*
 * Receives what an AdService fetched: the ad as [Image, url, .., draw option], or an error code
 * (-2: no full-screen ad).
 */
package unnamed;

import java.util.Vector;

public interface AdView {
    void onResult(Vector v);

    void onError(int error);
}
