/*
 * Shows a page for ordering, removing and adding the keyboards held in
 * GameRenderer.languagesAvailable, all drawn on one scene2d Stage. The page has two modes on that
 * stage: list mode, while editLabel is visible, shows one row per keyboard with a numbered move
 * button, a delete button and an "Add New Keyboard..." row; add mode hides these and shows a row
 * for each language in allLanguages not yet in the list. A delete, an add or a swap each saves the
 * list to preferences, notifies storyView, and rebuilds the page by replacing it with a new
 * instance and disposing this one. A move takes two steps: the move button records moveFrom and
 * opens a picker, and render later calls swapKeyboards when actionChanged is raised.
 */
package app.story;

import java.util.Arrays;
import java.util.Calendar;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.ralbelio.textingstories.GameRenderer;

public class KeyboardConfigScreen extends BaseScreen {

    private final Skin skin;
    Image background;
    private final TextureAtlas atlas;
    private Texture settingTexture;
    private TextButton addButton;
    /**
     * Parallel arrays: index i of keyboardButtons, moveButtons and deleteButtons all belong to
     * languagesAvailable[i] as it was when this instance was built; missingKeyboardButtons stays
     * null until the add row is first clicked.
     */
    private TextButton[] keyboardButtons, missingKeyboardButtons;
    private String[] missingKeyboards;
    private TextButton[] moveButtons;
    private Button[] deleteButtons;
    private Label settingLabel, keyboardsLabel,editLabel;
    private final int width = Gdx.graphics.getWidth();
    private final int height = Gdx.graphics.getHeight();
    /**
     * One row is 7% of the screen height, e.g. 134.4 px on a 1920 px tall screen; rows are stacked
     * by this step.
     */
    private final float rowHeight = height * 0.07f;
    private final Stage stage = new Stage();
    /** The screen that opened this page (storeOrigin 0-3), kept while the store opened from here has storeOrigin 4. */
    private static int opener;


    KeyboardConfigScreen(ScreenStack g) {
        super(g);
        Gdx.input.setInputProcessor(stage);
        // Opening the store from add mode sets storeOrigin to 4; putting the saved opener back
        // here lets the back press in render return to the screen that first opened this page.
        if (GameRenderer.storeOrigin == 4) GameRenderer.storeOrigin = opener;

        // The atlas and skin must exist before loadKeyboards and the icons, since every button and
        // icon takes its drawable from the skin.
        atlas = new TextureAtlas("btn.pack");
        skin = new Skin(atlas);
        GameRenderer.storyView.setStage(stage);
        GameRenderer.storyView.stageReady = true;

        // Background
        addSettingBackground("background.png",width,height,0,0f,0,0f);
        // The rows are built before the header labels, but their listeners only read settingLabel,
        // keyboardsLabel and editLabel when clicked, by which time all three exist.
        loadKeyboards();
        addIconImage("KeyboardConfigTop",width, height/9f, 0, height - height/9f);
        addLabel("Keyboards", GameRenderer.titleFonts[0], Align.center, width * 0.5f, 0.5f, height * 0.915f, Color.BLACK);
        addLabel("Setting", GameRenderer.titleFonts[0], Align.left, width * 0.15f, 0.5f, height * 0.915f, new Color(0.004f, 0.45f, 0.98f, 1f));
        addLabel("Edit", GameRenderer.titleFonts[0], Align.left, width * 0.90f, 0.5f, height * 0.915f, new Color(0.004f, 0.45f, 0.98f, 1f));
        addStatusBar();

        // Set up last: the pan handler reads addButton, keyboardButtons and editLabel, which are
        // all assigned by this point.
        setupScrolling();

    }

    /**
     * Attaches one pan listener to the whole stage, so a drag anywhere scrolls the rows of the
     * current mode.
     */
    private void setupScrolling() {
        ActorGestureListener dragListener = new ActorGestureListener() {
            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                // A pan is no tap: the rows move with the finger, so the row or button under it
                // would otherwise take the release as a click.
                stage.cancelTouchFocusExcept(this, stage.getRoot());

                if(editLabel.isVisible()) {
                    // Scroll bounds: the bottom is the add row's height and the top is 80% of the
                    // screen, the same y where the first row's top starts, so the list cannot be
                    // dragged down from its starting place.
                    float stageBottom = addButton.getHeight();
                    float stageTop = height * 0.8f;
                    // Check if we need to scroll the whole list or back (to show some extra elements)
                    if ((addButton.getY() < stageBottom && deltaY >= 0) || (keyboardButtons[0].getY(Align.top) > stageTop && deltaY <= 0)) {
                        // increment the buttons position
                        addButton.setY(addButton.getY() + deltaY);
                        for (Actor ta : keyboardButtons)
                            ta.setY(ta.getY() + deltaY);
                        for (Actor ta : moveButtons)
                            ta.setY(ta.getY() + deltaY);
                        for (Actor ta : deleteButtons)
                            ta.setY(ta.getY() + deltaY);
                    }
                }else{

                    // Add mode reuses the hidden add row's height as its bottom bound. This branch
                    // only runs after the add row's click has both hidden editLabel and filled
                    // missingKeyboardButtons, so the array is never null here.
                    float stageBottom = addButton.getHeight();
                    float stageTop = height * 0.8f;
                    // last item position check bottom, first item position check top
                    // With every keyboard added the list is empty and nothing scrolls.
                    if (missingKeyboardButtons.length > 0 && ((missingKeyboardButtons[missingKeyboardButtons.length -1].getY() < stageBottom && deltaY >= 0) || (missingKeyboardButtons[0].getY(Align.top) > stageTop && deltaY <= 0))) {
                        for (Actor ta : missingKeyboardButtons)
                            ta.setY(ta.getY() + deltaY);


                    }

                }
            }

        };
        stage.addListener(dragListener);

    }

    /**
     * Builds one full-width row with its own style, positioned by align so that with Align.topLeft
     * the given y is the row's top edge.
     */
    private TextButton createKeyboardButton(String name, float width, float height, float x, float y, int align) {
        TextButton.TextButtonStyle textRowStyle = new TextButton.TextButtonStyle();
        textRowStyle.up = skin.getDrawable("KeyboardConfigBTN");
        textRowStyle.font = GameRenderer.buttonFonts[0];
        TextButton tr = new TextButton(name, textRowStyle);
        tr.setSize(width, height);
        tr.getLabel().setAlignment(Align.left);
        // Pads the row's text in from the left by 5% of the screen width.
        tr.getStyle().up.setLeftWidth(this.width * 0.05f);
        tr.getLabel().setWrap(false);
        tr.setPosition(x, y, align);
        tr.setTransform(true);
        stage.addActor(tr);
        // Moves the row to the bottom of the stage's draw order; loadKeyboards then sets the
        // background back to index 0 so the rows stay above it.
        tr.setZIndex(0);
        return tr;
    }

    /**
     * Stores the array in the "setting_preference" file as a count plus one key per index, e.g.
     * ["English","Emoji"] becomes LanguagesAvailable_size=2, LanguagesAvailable_0=English and
     * LanguagesAvailable_1=Emoji; flush writes them out.
     */
    private void saveStringArray(String[] array, String prefName) {
        Preferences pref = Gdx.app.getPreferences("setting_preference");
        pref.putInteger(prefName + "_size", array.length);
        for (int i = 0; i < array.length; i++)
            pref.putString(prefName + "_" + i, array[i]);
        pref.flush();
    }

    /**
     * Adds the numbered move button for row pos; its label is 1-based, so row 0 shows "1". It must
     * be created before that row's delete button, which is placed relative to it.
     */
    private void createMoveButton(TextButton btn, final int pos) {
        TextButton.TextButtonStyle textRowStyle = new TextButton.TextButtonStyle();
        textRowStyle.up = skin.getDrawable("move");
        textRowStyle.font = GameRenderer.fonts[0];
        textRowStyle.fontColor = Color.WHITE;
        TextButton move = new TextButton((pos + 1) + "", textRowStyle);
        move.setSize(width / 12f, width / 12f);
        move.getLabel().setAlignment(Align.center);
        move.getLabel().setWrap(false);
        float y = btn.getY(Align.center);
        // Right edge at 90% of the width, vertically centred on the row.
        move.setPosition(width * 0.90f, y, Align.right);
        stage.addActor(move);

        move.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {


                // The picker sets moveTo and raises actionChanged. render then acts on it in a
                // later frame through swapKeyboards.
                GameRenderer.moveFrom = pos;
                GameRenderer.uiCallback.showPositionPicker();

            }

        });
        // Kept so that createDeleteButton, scrolling and the mode switches can reach it.
        moveButtons[pos] = move;

    }


    /**
     * Places a delete button to the left of the row's move button, with its right edge 20% of the
     * move button's width left of the move button's left edge.
     */
    private void createDeleteButton(final int pos) {
        Button.ButtonStyle style = new Button.ButtonStyle();
        style.up = skin.getDrawable("delete_w");
        style.down = skin.getDrawable("delete_b");

        Button deleteBtn = new Button(style);
        deleteBtn.setSize(width / 12f, width / 12f);
        float y = keyboardButtons[pos].getY(Align.center);
        deleteBtn.setPosition(moveButtons[pos].getX() - moveButtons[pos].getWidth()*0.20f, y, Align.right);
        deleteBtn.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {

                deleteKeyboard(pos);
            }

        });

        // The Emoji row gets a button that is never added to the stage; it is still stored so the
        // arrays stay full length for the scroll and visibility loops, and making it visible later
        // does not draw it.
        if (GameRenderer.languagesAvailable[pos].equals("Emoji")) {
            deleteBtn.setVisible(false);
        } else
            stage.addActor(deleteBtn);
        deleteButtons[pos] = deleteBtn;
    }

    /**
     * Adds an image from the skin. Only the header image "KeyboardConfigTop" reacts to clicks, and
     * only in its left part (x below width/3.5, e.g. about 308 px on a 1080 px wide screen), which
     * acts as a back button.
     */
    private void addIconImage(String imagePath, float sizex, float sizey, float posx, float posy) {
        Image img = new Image(skin.getDrawable(imagePath));
        img.setSize(sizex, sizey);
        img.setOrigin(img.getWidth() / 2f, img.getHeight() / 2f);
        img.setPosition(posx, posy);

        if(imagePath.equals("KeyboardConfigTop")){
            img.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (x < width / 3.5f) { // Back Button
                        // In list mode the header's back always goes to SettingsScreen, whatever
                        // storeOrigin holds; in add mode it restores list mode and leaves the
                        // screen in place.
                        if(editLabel.isVisible()){
                            game.replaceScreen(new SettingsScreen(game));
                            dispose();
                        }else {

                            addButton.setVisible(true);
                            for(TextButton a:keyboardButtons) a.setVisible(true);
                            for(TextButton a:moveButtons) a.setVisible(true);
                            for(Button a:deleteButtons) a.setVisible(true);
                            for(TextButton a:missingKeyboardButtons) a.setVisible(false);
                            settingLabel.setText("Setting");
                            keyboardsLabel.setText("Keyboards");
                            keyboardsLabel.setFontScale(1.2f);
                            settingLabel.setFontScale(1.2f);
                            editLabel.setVisible(true);


                        }
                    }
                }
            });

        }


        stage.addActor(img);

    }

    /**
     * Keeps the texture in settingTexture so dispose can free it; xpos and ypos shift the image by
     * a fraction of its size, and with the zeros passed in it covers the screen from (0,0).
     */
    private void addSettingBackground(String imagePath, float sizex, float sizey, float startX, float xpos, float startY, float ypos) {
        settingTexture = new Texture("setting/" + imagePath);
        background = new Image(settingTexture);
        background.setSize(sizex, sizey);
        background.setOrigin(background.getWidth() / 2f, background.getHeight() / 2f);
        background.setPosition(startX - xpos * sizex, startY - ypos * sizey);
        stage.addActor(background);


    }

    /**
     * xpos is the fraction of the label's width placed left of x: 0.5 centres the text on x, 1
     * ends it at x, 0 starts it at x. layout runs first so getWidth reflects the text.
     */
    private void addLabel(String labelName, BitmapFont font, int align, float x, float xpos, float y, Color color) {
        Label label = new Label(labelName, new Label.LabelStyle(font, Color.WHITE));
        label.layout();
        label.setAlignment(align);
        label.setPosition(x - xpos * label.getWidth(), y);
        label.setColor(color);



        // Only the three header labels are kept, because the mode switches change their text and
        // scale; the status-bar labels are not kept.
        switch(labelName){

            case "Edit":
                editLabel = label;
                label.setFontScale(1.2f);
                break;
            case "Keyboards":
                keyboardsLabel = label;
                label.setFontScale(1.2f);
                break;
            case "Setting":
                settingLabel = label;
                label.setFontScale(1.2f);
                break;


            default: break;
        }

        // Labels sit above the header image, so they ignore touches to let clicks reach the
        // image's back area.
        label.setTouchable(Touchable.disabled);
        stage.addActor(label);
    }


    /**
     * Row i's top is at 0.8 of the height minus i rows, e.g. on a 1920 px screen row 0 starts at
     * 1536 and row 1 at 1401.6.
     */
    private void loadKeyboards() {
        computeMissingKeyboards();

        keyboardButtons = new TextButton[GameRenderer.languagesAvailable.length];
        moveButtons = new TextButton[GameRenderer.languagesAvailable.length];
        deleteButtons = new Button[GameRenderer.languagesAvailable.length];

        // Create keyboardButtons based on GameRenderer.languagesAvailable
        for (int i = 0; i < keyboardButtons.length; i++) {
            String name = GameRenderer.languagesAvailable[i];
            keyboardButtons[i] = createKeyboardButton(name, width, rowHeight, 0, height*0.8f - i*rowHeight, Align.topLeft);
            createMoveButton(keyboardButtons[i], i);
            createDeleteButton(i);
        }

        // Needs at least one keyboard, since it reads the last row; the add row's top is placed
        // one rowHeight below the last row's bottom edge.
        addButton = createKeyboardButton("Add New Keyboard...", width, rowHeight, 0, keyboardButtons[keyboardButtons.length - 1].getY() - rowHeight, Align.topLeft);
        addButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Switches to add mode: hides the list-mode actors, retitles the header and hides
                // editLabel, which the pan listener and render test to tell the modes apart.
                addButton.setVisible(false);
                for(TextButton a:keyboardButtons) a.setVisible(false);
                for(TextButton a:moveButtons) a.setVisible(false);
                for(Button a:deleteButtons) a.setVisible(false);
                settingLabel.setText("Keyboards");
                keyboardsLabel.setText("Add New Keyboard");
                keyboardsLabel.setFontScale(1f);
                settingLabel.setFontScale(1f);
                editLabel.setVisible(false);

                // Set missing keyboards
                missingKeyboardButtons = new TextButton[missingKeyboards.length];

                for (int i = 0; i < missingKeyboardButtons.length; i++) {
                    missingKeyboardButtons[i] = createKeyboardButton(missingKeyboards[i], width * 0.8f, rowHeight, width * 0.1f, height * 0.8f - i * rowHeight,  Align.topLeft);

                    // Copy of the loop index that the inner listener can capture.
                    final int ii = i;
                    missingKeyboardButtons[i].addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent Target, float _Touchx, float _Touchy) {
                            super.clicked(Target, _Touchx, _Touchy);

                            // add the keyboard if unlocked, otherwise open the store
                            if(GameRenderer.keyboardsPurchased) {
                                addKeyboard(missingKeyboardButtons[ii].getText().toString());
                                GameRenderer.uiCallback.showToast("Adding Keyboard: " + missingKeyboardButtons[ii].getText().toString());
                                // Notifies storyView the same way as the other list changes, then
                                // rebuilds the page in list mode.
                                GameRenderer.storyView.onKeyboardMoved(0, 0);
                                game.replaceScreen(new KeyboardConfigScreen(game));
                                dispose();
                            }else{

                                // storeOrigin is overwritten with 4, so its old value is kept in
                                // the static opener for the constructor to restore on return from
                                // the store.
                                opener = GameRenderer.storeOrigin;
                                GameRenderer.storeOrigin = 4;
                                GameRenderer.focusItemIndex = 3;
                                game.replaceScreen(new StoreScreen(game));
                                dispose();
                            }


                        }
                    });
                }
                // Keeps the background under the rows that were just created, which
                // createKeyboardButton put at index 0.
                background.setZIndex(0);

            }
        });
        // Rows were each sent to index 0 as they were created; this puts the background back
        // beneath them all.
        background.setZIndex(0);
    }

    /**
     * Draws the status bar: signal icon, carrier name, the time of GameRenderer.startDate, battery
     * text and a battery icon picked by batteryLevel.
     */
    private  void addStatusBar(){
        // Top Icons
        addIconImage("signal_b", width/15f, width/(float)39, 0.02f*width,height*0.98f-width/(float)39); // Signal Icon
        addLabel(GameRenderer.carrierName, GameRenderer.fonts[0], Align.left, width*1.3f/15 + (width/50f), 0f, height * 0.98f - width/(float)30, Color.BLACK);
        addLabel(formatTime(GameRenderer.startDate.getTime()), GameRenderer.fonts[0], Align.center, width * 0.5f, 0.5f, height * 0.98f - width/(float)30, Color.BLACK);// time
        addLabel(GameRenderer.batteryText, GameRenderer.fonts[0], Align.right, width * 0.9f, 1, height * 0.98f - width/(float)30, Color.BLACK);
        addIconImage("battery"+GameRenderer.batteryLevel+"_b", width/15f, width/(float)39, width*0.98f - width/15f, height*0.98f-width/(float)39); // battery
    }


    private void deleteKeyboard(int pos) {
        // The Emoji keyboard can never be removed.
        if(GameRenderer.languagesAvailable[pos].equals("Emoji")) {
            GameRenderer.uiCallback.showToast("Can't Delete Emoji Keyboard");
            return;
        }
        // Refuses when there are fewer than three keyboards, so at least two remain, which the
        // Emoji swap below needs for index 1.
        if(GameRenderer.languagesAvailable.length<3){
            GameRenderer.uiCallback.showToast("Can't Delete All Keyboards");
            return;
        }
        GameRenderer.uiCallback.showToast("Deleting Keyboard: "+ GameRenderer.languagesAvailable[pos]);


        String [] newKeyboards = new String[GameRenderer.languagesAvailable.length-1];
        // Trace for [A,B,C,D], pos 1: this copy gives [A,B,C], the shift below gives [A,C,D], and
        // writing last puts D back where it already is. For pos 0 the shift alone gives [B,C,D];
        // for pos 3 it copies nothing and leaves [A,B,C].
        System.arraycopy(GameRenderer.languagesAvailable, 0, newKeyboards, 0, newKeyboards.length); //copy the old keyboards into the new array
        String last = GameRenderer.languagesAvailable[GameRenderer.languagesAvailable.length-1];
        System.arraycopy(GameRenderer.languagesAvailable, pos + 1, newKeyboards, pos, newKeyboards.length - pos);
        if(pos!=0&&pos!=GameRenderer.languagesAvailable.length-1)
            newKeyboards[newKeyboards.length - 1] = last; // Set the last item of the new array to the existing last item

        GameRenderer.languagesAvailable = newKeyboards; // store the new keyboard list

        // Keeps Emoji off index 0: e.g. deleting A from [A,Emoji,B] leaves [Emoji,B], which
        // becomes [B,Emoji].
        if(GameRenderer.languagesAvailable[0].equals("Emoji")) {
            // swap the emoji with the next keyboard
            GameRenderer.languagesAvailable[0] = GameRenderer.languagesAvailable[1]; // Set Keyboard as the first array (default keyboard)
            GameRenderer.languagesAvailable[1] = "Emoji"; // Emoji becomes the second item in the array
        }
        saveStringArray(GameRenderer.languagesAvailable, "LanguagesAvailable");


        GameRenderer.storyView.onKeyboardMoved(pos,pos);
        // Rebuilds the page so rows, indices and listeners match the new list.
        game.replaceScreen(new KeyboardConfigScreen(game));
        dispose();
    }

    /**
     * Appends name as the last keyboard and saves; the caller shows the toast and rebuilds the
     * page.
     */
    private void addKeyboard(String name) {

        String [] newKeyboards = new String[GameRenderer.languagesAvailable.length+1];
        System.arraycopy(GameRenderer.languagesAvailable, 0, newKeyboards, 0, GameRenderer.languagesAvailable.length); //copy the old keyboards into the new array
        GameRenderer.languagesAvailable = newKeyboards; // store the new keyboard list
        GameRenderer.languagesAvailable[GameRenderer.languagesAvailable.length-1] = name; // Set Keyboard at the end
        saveStringArray(GameRenderer.languagesAvailable, "LanguagesAvailable");
    }

    /**
     * Builds a 12-hour time string, e.g. 13:05 gives HOUR 1 and "1:05 PM", and 00:07 gives HOUR 0,
     * shown as "12:07 AM"; AM_PM is 0 for AM.
     */
    private String formatTime( long milliseconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(milliseconds);
        int hr = cal.get(Calendar.HOUR);
        if (hr == 0) hr = 12; // 12-hour clock shows 12, not 0
        int min = cal.get(Calendar.MINUTE);
        String minutes = ((min < 10) ? "0" : "") + min;
        return hr + ":" + minutes + " " + ((cal.get(Calendar.AM_PM) == 0) ? "AM" : "PM");
    }

    /**
     * Runs from render after the picker has set moveTo, using moveFrom from the move button. It
     * swaps the two entries and does not shift the ones in between, e.g. [English,Emoji,French]
     * from 2 to 0 gives [French,Emoji,English].
     */
    private void swapKeyboards() {
        if(GameRenderer.moveFrom==GameRenderer.moveTo) return; // if they are the same
        // Both checks keep Emoji out of index 0, whether it is the one moved there or the one
        // displaced from there; names come from the row texts, which match languagesAvailable by
        // index.
        if(GameRenderer.moveTo==0&&keyboardButtons[GameRenderer.moveFrom].getText().toString().equals("Emoji")){
            GameRenderer.uiCallback.showToast("Emoji can't be the Default Keyboard");
            return;
        }
        if(GameRenderer.moveFrom==0&&keyboardButtons[GameRenderer.moveTo].getText().toString().equals("Emoji")){
            GameRenderer.uiCallback.showToast("Emoji can't be the Default Keyboard");
            return;
        }
        GameRenderer.uiCallback.showToast("Rearranging Keyboards...");
        // swap arrays positions
        String oldVal ;
        oldVal = GameRenderer.languagesAvailable[GameRenderer.moveFrom];
        GameRenderer.languagesAvailable[GameRenderer.moveFrom] = GameRenderer.languagesAvailable[GameRenderer.moveTo];
        GameRenderer.languagesAvailable[GameRenderer.moveTo] = oldVal;
        saveStringArray(GameRenderer.languagesAvailable, "LanguagesAvailable");
        GameRenderer.storyView.onKeyboardMoved(GameRenderer.moveFrom, GameRenderer.moveTo);
        game.replaceScreen(new KeyboardConfigScreen(game));
        dispose();
    }


    /**
     * The result keeps allLanguages order, e.g. five languages with two in use give three entries.
     * Its size assumes each entry of languagesAvailable occurs once in allLanguages; otherwise the
     * slots and the matches would not line up.
     */
    private void computeMissingKeyboards(){
        missingKeyboards = new String[GameRenderer.allLanguages.length - GameRenderer.languagesAvailable.length];

        for(int i = 0, b=0;i< GameRenderer.allLanguages.length; i++){
            if(!Arrays.asList(GameRenderer.languagesAvailable).contains(GameRenderer.allLanguages[i])){
                missingKeyboards[b] = GameRenderer.allLanguages[i];
                b++;
            }

        }
    }

    /**
     * Frees the stage, skin, atlas and background texture; every screen change here calls it right
     * after replaceScreen.
     */
    public void dispose() {
        stage.dispose();
        skin.dispose();
        atlas.dispose();
        if (settingTexture != null)
            settingTexture.dispose();
    }

    @Override
    public void render(SpriteBatch batch) {

        camera.update();

        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        batch.end();
        stage.act();
        stage.getBatch().begin();
        stage.getBatch().end();
        stage.draw();

        // The flag is cleared first so one press is handled once. In list mode, storeOrigin 0–3
        // picks the screen that opened this page (put back on a return from the store) to return to.
        if(GameRenderer.backPressed){
            GameRenderer.backPressed = false;
            if(editLabel.isVisible()){
                // Values other than 0 to 3 do nothing, though the flag is already cleared.
                switch (GameRenderer.storeOrigin){
                    case 0:
                        // Chat Page
                        game.replaceScreen(new ChatStoryScreen(game));
                        dispose();
                        break;
                    case 1:
                        game.replaceScreen(new SettingsScreen(game));
                        dispose();
                        break;
                    case 2:

                        game.replaceScreen(new StoryEditScreen(game));
                        dispose();
                        break;
                    case 3:
                        game.replaceScreen(new StoryEditorScene(game));
                        dispose();
                        break;

                    default: break;

                }
                // Returns at once, so the actionChanged check is skipped this frame after the page
                // has been replaced.
                return;

            }else{

                addButton.setVisible(true);
                for(TextButton a:keyboardButtons) a.setVisible(true);
                for(TextButton a:moveButtons) a.setVisible(true);
                for(Button a:deleteButtons) a.setVisible(true);
                for(TextButton a:missingKeyboardButtons) a.setVisible(false);
                settingLabel.setText("Setting");
                keyboardsLabel.setText("Keyboards");
                keyboardsLabel.setFontScale(1.2f);
                settingLabel.setFontScale(1.2f);
                editLabel.setVisible(true);
            }

        }

        // Cleared before the swap so one picker choice is handled once; swapKeyboards may replace
        // and dispose this page.
        if(GameRenderer.actionChanged) {
            GameRenderer.actionChanged = false;
            swapKeyboards();
        }

    }
}
