/*
 * Launches the app and runs it for the time in the start.millis system property, 8000 ms if unset,
 * then prints the screen AppHost reads; it asserts nothing.
 */
package it.wiz.camst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start (README): launches the launcher activity under Robolectric and prints the screen it reaches. Run alone with -Dtest=AppStart. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        AppHost app = new AppHost().launch();
        app.run(Long.getLong("start.millis", 8000));
        System.out.println("SCREEN " + app.screen());
    }
}
