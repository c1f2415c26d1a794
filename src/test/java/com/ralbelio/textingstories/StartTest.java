/*
 * Robolectric start-up tests. One boots the app through Phone.start, waits for the loading screen
 * and then the stories screen, and checks that GameRenderer's static fonts, sounds, bubbles and
 * story view were loaded on the way. The other decodes every PNG and JPG under src/main/assets
 * with libGDX and requires a colour pixel format for each.
 */
package com.ralbelio.textingstories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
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
        // The loading screen has to appear before the stories screen is awaited; the stories
        // screen object is kept to compare with the current screen at the end.
        phone.waitFor(app.story.LoadingScreen.class, 400);
        Object stories = phone.waitFor(app.story.StoriesScreen.class, 600);
        phone.frames(5);

        assertTrue(phone.texts().contains("ADD New Story"));
        // getFields returns the public fields only, and each BitmapFont[] among them must have
        // slot 0 loaded, so a new public font array is checked without changing the test.
        for (Field f : GameRenderer.class.getFields()) {
            if (f.getType() == BitmapFont[].class) assertNotNull(f.getName(), ((BitmapFont[]) f.get(null))[0]);
        }
        int sounds = 0;
        // Only non-null entries count, so exactly 7 slots must hold a loaded Sound.
        for (Sound s : GameRenderer.sounds) if (s != null) sounds++;
        assertEquals(7, sounds);
        assertNotNull(GameRenderer.meNewBubble);
        assertNotNull(GameRenderer.otherOldBubble);
        assertNotNull(GameRenderer.storyView);
        // A stage is set only once the text field has been added to one.
        assertNotNull(GameRenderer.storyView.textField.getStage());
        // Identity, not equality: the app must still be on that same stories screen after the
        // extra frames.
        assertTrue(stories == phone.screen());
    }

    /**
     * Every image the screens load decodes in colour: a grey-scale PNG loads as an alpha-only texture
     * and draws black, whatever colour the screen tints it with.
     */
    @Test
    public void everyImageLoadsInColour() throws Exception {
        Phone.start();
        List<Path> images;
        // The path is relative to the working directory; Files.walk descends into subfolders, and
        // the try closes the stream.
        try (Stream<Path> files = Files.walk(Paths.get("src/main/assets"))) {
            // matches needs the whole path to fit and is case-sensitive, so a file ending in
            // ".PNG" or ".jpeg" is not checked.
            images = files.filter(f -> f.toString().matches(".*\\.(png|jpg)")).collect(Collectors.toList());
        }
        // Keeps the test from passing with nothing checked, as when the walk finds no assets from
        // the working directory.
        assertTrue(images.size() > 30);
        List<String> notInColour = new ArrayList<>();
        for (Path f : images) {
            Pixmap image = new Pixmap(Gdx.files.absolute(f.toString()));
            // Every other format, such as Alpha, LuminanceAlpha or RGB565, is reported.
            if (image.getFormat() != Pixmap.Format.RGB888 && image.getFormat() != Pixmap.Format.RGBA8888) notInColour.add(f.toString());
            // Pixmap memory is native and is freed only by dispose.
            image.dispose();
        }
        // Comparing with an empty list makes a failure print the paths of the offending images.
        assertEquals(new ArrayList<String>(), notInColour);
    }
}
