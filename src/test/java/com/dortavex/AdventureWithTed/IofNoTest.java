package com.dortavex.AdventureWithTed;

import static com.dortavex.AdventureWithTed.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.LoadingCanvas;

/** Job 1 with IOF: No in the JAD: ads on at once, whatever the ad server would answer. */
public class IofNoTest {
    @Test
    public void adsOnWithoutAskingTheServer() throws Exception {
        adServer("No");
        boot("No");
        waitFor("the start ad", () -> current() instanceof LoadingCanvas && "Click,Skip".equals(commands()), 5000);
        assertFalse("the start question is not asked", served.toString().contains("vAppAdsController"));
        assertEquals("Yes", RecordStoreSettings.getValue("CheckADD"));
        command("Skip");
        pastSplash();
        assertEquals("Yes", get(get(MenuCanvas.instance, "controlPanel"), "iofValue"));
    }
}
