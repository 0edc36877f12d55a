package com.cysatro.on_sho;

import android.app.Activity;

import org.junit.Test;

/**
 * The start: launches the app from its launcher activity with the replacement server running, runs
 * past the splash, prints the screen that shows and writes target/start.png.
 * Run: mvn test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        Activity splash = launch();
        Activity shown = next(splash);
        // Gives the shown screen time to load before its texts and screenshot are taken.
        idleFor(500);
        System.out.println("Showing: " + shown.getClass().getName());
        for (String t : visibleTexts(shown)) System.out.println("  " + t);
        System.out.println("Screenshot: " + screenshot(shown, "start.png").getAbsolutePath());
    }
}
