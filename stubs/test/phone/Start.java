// The start command (see README): launches AndroidLauncher under Robolectric on the stand-in phone,
// runs it to the story library and prints each screen it reaches with the texts it shows.
package phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Phone phone = Phone.start();
        Object shown = null;
        for (int i = 0; i < 1500; i++) {
            phone.frames(1);
            Object now = phone.screen();
            if (now != shown) {
                shown = now;
                System.out.println("screen: " + phone.describe());
            }
            if (now != null && now.getClass().getSimpleName().equals("StoriesScreen")) break;
        }
        phone.frames(30);
        System.out.println("screen: " + phone.describe());
    }
}
