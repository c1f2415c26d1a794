package com.ralbelio.textingstories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** The launcher starts the game through the splash and loading screens to the story library. */
    @Test
    public void startsToTheStoryLibraryWithEverythingLoaded() throws Exception {
        Phone phone = Phone.start();
        phone.waitFor(app.story.LoadingScreen.class, 400);
        Object stories = phone.waitFor(app.story.StoriesScreen.class, 600);
        phone.frames(5);

        assertTrue(phone.texts().contains("ADD New Story"));
        for (Field f : GameRenderer.class.getFields()) {
            if (f.getType() == BitmapFont[].class) assertNotNull(f.getName(), ((BitmapFont[]) f.get(null))[0]);
        }
        int sounds = 0;
        for (Sound s : GameRenderer.sounds) if (s != null) sounds++;
        assertEquals(7, sounds);
        assertNotNull(GameRenderer.meNewBubble);
        assertNotNull(GameRenderer.otherOldBubble);
        assertNotNull(GameRenderer.storyView);
        assertNotNull(GameRenderer.storyView.textField.getStage());
        assertTrue(stories == phone.screen());
    }
}
