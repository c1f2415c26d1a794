/*
 * Shows the names of the selected chat as rows of avatar, name field and delete button, and keeps
 * GameRenderer's lists, textures and picture paths in step with the preferences store. loadLists
 * reads all six lists and builds the rows. Typing goes through the shared GameRenderer.storyView,
 * whose send button either appends a name or renames one, reaching one of six list-specific
 * methods through the addName and setName dispatchers. Deleting a name also rewrites the story
 * actions that point at it, then rebuilds the whole screen through reload. Picked avatar images
 * arrive later and are applied in render, and every way out of the screen replaces it on the
 * ScreenStack before calling dispose.
 */
package app.story;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.ralbelio.textingstories.GameRenderer;

/**
 * Editor for the names of the selected chat. Six sets of parallel arrays in GameRenderer (names,
 * userPics and picturePaths, numbered 1 to 6) are chosen by GameRenderer.currentUserIndex + 1, and
 * the three arrays of a set are kept at equal length. Everything is persisted in the preferences named
 * "StoryN" + GameRenderer.storyNumber.
 */
public class StoryEditorScene extends BaseScreen {
    /**
     * Created by the constructor before loadLists, because addRow and loadLists use its height as
     * the row spacing. It is moved below the last row each time a row is added.
     */
    private Button addUserButton;
    /**
     * Name index of the avatar last tapped. applyPickedImage reads it when the picked image
     * arrives, which can be several frames after the tap.
     */
    private int pickedIndex;
    // 0 while a new name is typed, 1 while an existing name is edited
    private int inputMode;
    /**
     * Name field last tapped for editing; editedIndex is its position in the selected list. The
     * send listener writes the confirmed text into both when inputMode is 1.
     */
    private TextField editedField;
    private int editedIndex;
    /**
     * The screen size is read once at construction and feeds every layout value, so a later resize
     * does not move the rows.
     */
    private final int width = Gdx.graphics.getWidth();
    private final int height = Gdx.graphics.getHeight();
    /**
     * deleteButtons and nameFields get one entry appended per row in build order, while avatars is
     * indexed by name index. Rows are built from 0 upward, so the three line up, and the scroll
     * listener moves every element of all three.
     */
    private Button[] deleteButtons = new Button[0];
    private TextField[] avatars = new TextField[0];
    private TextField[] nameFields = new TextField[0];
    /**
     * Holds every actor of this screen and receives input once the constructor points Gdx.input at
     * it.
     */
    private final Stage stage = new Stage();
    /**
     * The skin is built from this atlas; both are released in dispose.
     */
    private final TextureAtlas atlas;
    private final Skin skin;

    /**
     * Builds the title bar, the chat name, the add button and then the rows. The order matters:
     * row placement reads addUserButton's height. The shared StoryView's send button then gets a
     * listener that completes whichever input mode the last tap chose.
     */
    StoryEditorScene(ScreenStack game) {
        super(game);
        // Pointing input at this stage lets taps reach its actors. A screen built by reload sets
        // its own stage the same way.
        Gdx.input.setInputProcessor(stage);
        atlas = new TextureAtlas("btn.pack");
        skin = new Skin(atlas);
        // Title bar of full width and one ninth of the height along the top edge. Type 0 gives it
        // the back tap.
        addImage("MsgTitle", width, height / 9.0F, 0.0F, height - height / 9.0F, 0);
        // alignX 0.5 centers the chat's name on half the width, at 91% of the height.
        addLabel(GameRenderer.conversationNames[GameRenderer.currentUserIndex], GameRenderer.fonts[0], width * 0.5F,
                0.5F, height * 0.91F, Color.WHITE);
        // x is width * 0.1 - width / 16 with alignX 0, so the button, width / 8 wide, is centered
        // on width * 0.1. At width 800 it spans 30 to 130. loadLists replaces its y.
        addButton("adduser", width / 8.0F, width / 8.0F, width * 0.1F - width / 16.0F, 0.0F, height * 0.8F, 0.0F, 0);
        loadLists();
        addScrollListener();
        GameRenderer.storyView.setStage(stage);
        GameRenderer.storyView.sendButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Mode 0 is set by the add button, so the typed text becomes a new name at the end
                // of the selected list.
                if (StoryEditorScene.this.inputMode == 0) {
                    // Empty or whitespace-only text is ignored, and the input keeps what was
                    // typed.
                    if (GameRenderer.storyView.textField.getText().replaceAll("\\s+", "").length() > 0) {
                        // addName grows the three parallel arrays of the selected list by one but
                        // saves nothing; the saves follow below.
                        StoryEditorScene.this.addName(GameRenderer.currentUserIndex + 1, GameRenderer.storyView.textField.getText());
                        StoryEditorScene.this.stage.unfocusAll();
                        StoryEditorScene screen = StoryEditorScene.this;
                        // getNames is called after addName because addName replaces the array. The
                        // new row's index is the new length minus one, for example 2 after a third
                        // name is added.
                        screen.addRow(screen.getNames(GameRenderer.currentUserIndex + 1).length - 1);
                        float startY = StoryEditorScene.this.height * 0.8F;
                        // Same rule as loadLists. The add button goes one spacing (its height
                        // times 1.1) below the last avatar, or to height * 0.8 when there is no
                        // row.
                        float buttonY = StoryEditorScene.this.avatars.length > 0
                                ? StoryEditorScene.this.avatars[StoryEditorScene.this.avatars.length - 1].getY() - StoryEditorScene.this.addUserButton.getHeight() * 1.1F
                                : startY;
                        StoryEditorScene.this.addUserButton.setPosition(StoryEditorScene.this.width * 0.1F - StoryEditorScene.this.width / 16.0F, buttonY);
                        // All six name lists and all six path lists are written, not only the
                        // selected one. Textures are never stored, only their paths.
                        StoryEditorScene.this.saveStrings(GameRenderer.names1, "NamesList1");
                        StoryEditorScene.this.saveStrings(GameRenderer.names2, "NamesList2");
                        StoryEditorScene.this.saveStrings(GameRenderer.names3, "NamesList3");
                        StoryEditorScene.this.saveStrings(GameRenderer.names4, "NamesList4");
                        StoryEditorScene.this.saveStrings(GameRenderer.names5, "NamesList5");
                        StoryEditorScene.this.saveStrings(GameRenderer.names6, "NamesList6");
                        StoryEditorScene.this.saveStrings(GameRenderer.picturePaths1, "UserPic1path");
                        StoryEditorScene.this.saveStrings(GameRenderer.picturePaths2, "UserPic2path");
                        StoryEditorScene.this.saveStrings(GameRenderer.picturePaths3, "UserPic3path");
                        StoryEditorScene.this.saveStrings(GameRenderer.picturePaths4, "UserPic4path");
                        StoryEditorScene.this.saveStrings(GameRenderer.picturePaths5, "UserPic5path");
                        StoryEditorScene.this.saveStrings(GameRenderer.picturePaths6, "UserPic6path");
                        // Clearing the input makes the next tap on the add button start from an
                        // empty field.
                        GameRenderer.storyView.textField.setText("");
                    }
                } else if (StoryEditorScene.this.inputMode == 1 && GameRenderer.storyView.textField.getText().replaceAll("\\s+", "").length() > 0) {
                    StoryEditorScene screen = StoryEditorScene.this;
                    // setName overwrites the entry at editedIndex and saves that one list.
                    screen.setName(GameRenderer.currentUserIndex + 1, screen.editedIndex, GameRenderer.storyView.textField.getText());
                    StoryEditorScene.this.editedField.setText(GameRenderer.storyView.textField.getText());
                    // An avatar still styled with the skin drawable "changeimage" has no picture,
                    // so it shows the new name's first character in upper case; "anna" shows "A".
                    // An avatar with a picture keeps an empty text.
                    if (StoryEditorScene.this.avatars[StoryEditorScene.this.editedIndex].getStyle().background.toString().equals("changeimage")) {
                        StoryEditorScene.this.avatars[StoryEditorScene.this.editedIndex].setText(("" + GameRenderer.storyView.textField.getText().charAt(0)).toUpperCase());
                    } else {
                        StoryEditorScene.this.avatars[StoryEditorScene.this.editedIndex].setText("");
                    }
                    StoryEditorScene.this.stage.unfocusAll();
                    // Switches the edited field back to the unfocused drawable, undoing the
                    // Textaria_f set when it was tapped.
                    StoryEditorScene.this.editedField.getStyle().background = StoryEditorScene.this.skin.getDrawable("Textaria_u");
                    GameRenderer.storyView.textField.setText("");
                }
            }
        });
    }

    /**
     * Writes into the live names4 array and saves the whole list. index must be within the array.
     * setName1 to setName6 differ only in the array and the key.
     */
    private void setName4(int index, String name) {
        String[] names = GameRenderer.names4;
        names[index] = name;
        saveStrings(names, "NamesList4");
    }

    /**
     * Same steps as setName4, on list 5.
     */
    private void setName5(int index, String name) {
        String[] names = GameRenderer.names5;
        names[index] = name;
        saveStrings(names, "NamesList5");
    }

    /**
     * Same steps as setName4, on list 6.
     */
    private void setName6(int index, String name) {
        String[] names = GameRenderer.names6;
        names[index] = name;
        saveStrings(names, "NamesList6");
    }

    /**
     * Dispatches by list number 1 to 6. Any other number changes nothing: no file is deleted and
     * nothing is saved.
     */
    private void setPicture(int list, int index, Texture texture) {
        switch (list) {
            case 1:
                setPicture1(index, texture);
                break;
            case 2:
                setPicture2(index, texture);
                break;
            case 3:
                setPicture3(index, texture);
                break;
            case 4:
                setPicture4(index, texture);
                break;
            case 5:
                setPicture5(index, texture);
                break;
            case 6:
                setPicture6(index, texture);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the texture and its path at the same index of userPics1 and picturePaths1. index must
     * lie within both arrays.
     */
    private void setPicture1(int index, Texture texture) {
        GameRenderer.userPics1[index] = texture;
        String[] paths = GameRenderer.picturePaths1;
        // The previously stored image file is deleted before its path is replaced. The new path
        // comes from GameRenderer.pickedImagePath, not from the texture argument.
        if (paths[index] != null && !paths[index].equals("")) {
            GameRenderer.uiCallback.deleteImage(GameRenderer.picturePaths1[index]);
        }
        GameRenderer.picturePaths1[index] = GameRenderer.pickedImagePath;
        // The whole path list is rewritten and flushed. After a restart, loadPictures can request
        // the image again from this path, because the texture slot starts out null.
        saveStrings(GameRenderer.picturePaths1, "UserPic1path");
    }

    /**
     * Same steps as setPicture1, on list 2.
     */
    private void setPicture2(int index, Texture texture) {
        GameRenderer.userPics2[index] = texture;
        String[] paths = GameRenderer.picturePaths2;
        if (paths[index] != null && !paths[index].equals("")) {
            GameRenderer.uiCallback.deleteImage(GameRenderer.picturePaths2[index]);
        }
        GameRenderer.picturePaths2[index] = GameRenderer.pickedImagePath;
        saveStrings(GameRenderer.picturePaths2, "UserPic2path");
    }

    /**
     * Same steps as setPicture1, on list 3.
     */
    private void setPicture3(int index, Texture texture) {
        GameRenderer.userPics3[index] = texture;
        String[] paths = GameRenderer.picturePaths3;
        if (paths[index] != null && !paths[index].equals("")) {
            GameRenderer.uiCallback.deleteImage(GameRenderer.picturePaths3[index]);
        }
        GameRenderer.picturePaths3[index] = GameRenderer.pickedImagePath;
        saveStrings(GameRenderer.picturePaths3, "UserPic3path");
    }

    /**
     * Same steps as setPicture1, on list 4.
     */
    private void setPicture4(int index, Texture texture) {
        GameRenderer.userPics4[index] = texture;
        String[] paths = GameRenderer.picturePaths4;
        if (paths[index] != null && !paths[index].equals("")) {
            GameRenderer.uiCallback.deleteImage(GameRenderer.picturePaths4[index]);
        }
        GameRenderer.picturePaths4[index] = GameRenderer.pickedImagePath;
        saveStrings(GameRenderer.picturePaths4, "UserPic4path");
    }

    /**
     * Same steps as setPicture1, on list 5.
     */
    private void setPicture5(int index, Texture texture) {
        GameRenderer.userPics5[index] = texture;
        String[] paths = GameRenderer.picturePaths5;
        if (paths[index] != null && !paths[index].equals("")) {
            GameRenderer.uiCallback.deleteImage(GameRenderer.picturePaths5[index]);
        }
        GameRenderer.picturePaths5[index] = GameRenderer.pickedImagePath;
        saveStrings(GameRenderer.picturePaths5, "UserPic5path");
    }

    /**
     * Same steps as setPicture1, on list 6.
     */
    private void setPicture6(int index, Texture texture) {
        GameRenderer.userPics6[index] = texture;
        String[] paths = GameRenderer.picturePaths6;
        if (paths[index] != null && !paths[index].equals("")) {
            GameRenderer.uiCallback.deleteImage(GameRenderer.picturePaths6[index]);
        }
        GameRenderer.picturePaths6[index] = GameRenderer.pickedImagePath;
        saveStrings(GameRenderer.picturePaths6, "UserPic6path");
    }

    /**
     * Returns with one extra slot at the end, left null until the caller fills it. Existing
     * buttons keep their positions.
     */
    private void growDeleteButtons() {
        Button[] buttons = deleteButtons;
        Button[] grown = new Button[buttons.length + 1];
        System.arraycopy(buttons, 0, grown, 0, buttons.length);
        deleteButtons = grown;
    }

    /**
     * Adds one null slot at the end; addNameField fills it right after.
     */
    private void growNameFields() {
        TextField[] fields = nameFields;
        TextField[] grown = new TextField[fields.length + 1];
        System.arraycopy(fields, 0, grown, 0, fields.length);
        nameFields = grown;
    }

    /**
     * addAvatar and applyPickedImage call this, in a loop where needed, until the wanted index
     * fits.
     */
    private void growAvatars() {
        TextField[] avatarArray = avatars;
        TextField[] grown = new TextField[avatarArray.length + 1];
        System.arraycopy(avatarArray, 0, grown, 0, avatarArray.length);
        avatars = grown;
    }

    // The last four characters of an action text hold a two-digit name index followed by a two-digit value.
    private float parseSuffixValue(String text) {
        // Text shorter than 4 characters carries no suffix and gives 0.
        if (text.length() < 4) {
            return 0.0F;
        }
        // The last two digits are tenths: "0305" gives 5 * 0.1 = 0.5 and "0312" gives 1.2.
        // Characters there that are not digits make parseInt throw NumberFormatException.
        return Integer.parseInt(text.substring(text.length() - 2)) * 0.1F;
    }

    /**
     * Reads the two characters before the value digits as a 1-based name number, so "0305" gives
     * 3. Text shorter than 4 gives 0, which matches no name because name numbers start at 1.
     */
    private int parseSuffixIndex(String text) {
        if (text.length() < 4) {
            return 0;
        }
        return Integer.parseInt(text.substring(text.length() - 4, text.length() - 2));
    }

    /**
     * list is 1 to 6. The live GameRenderer array is returned, so writes to it change the stored list;
     * any other list yields a new empty array, never null.
     */
    private String[] getNames(int list) {
        String[] names = new String[0];
        switch (list) {
            case 1:
                names = GameRenderer.names1;
                break;
            case 2:
                names = GameRenderer.names2;
                break;
            case 3:
                names = GameRenderer.names3;
                break;
            case 4:
                names = GameRenderer.names4;
                break;
            case 5:
                names = GameRenderer.names5;
                break;
            case 6:
                names = GameRenderer.names6;
                break;
            default:
                break;
        }
        return names;
    }

    /**
     * Reads all six lists from preferences, then builds one row per name of the selected list and
     * puts the add button under the last row. Names are read first because each texture array is
     * sized from its names list, and each path list defaults to that texture length when its size
     * key is absent.
     */
    private void loadLists() {
        int index = 0;
        // Default size 0 means a story with no saved names gets an empty list and no rows.
        GameRenderer.names1 = loadStrings("NamesList1", 0);
        Texture[] pictures1 = GameRenderer.userPics1;
        // Textures already in GameRenderer are kept only when their count matches the names.
        // Otherwise the array is replaced by nulls that loadPictures can refill from the paths.
        // With 3 names and 3 textures the textures stay; with 3 names and 2 textures a new array
        // of 3 nulls takes their place.
        if (pictures1.length == 0 || pictures1.length != GameRenderer.names1.length) {
            GameRenderer.userPics1 = new Texture[GameRenderer.names1.length];
        }
        GameRenderer.names2 = loadStrings("NamesList2", 0);
        Texture[] pictures2 = GameRenderer.userPics2;
        if (pictures2.length == 0 || pictures2.length != GameRenderer.names2.length) {
            GameRenderer.userPics2 = new Texture[GameRenderer.names2.length];
        }
        GameRenderer.names3 = loadStrings("NamesList3", 0);
        Texture[] pictures3 = GameRenderer.userPics3;
        if (pictures3.length == 0 || pictures3.length != GameRenderer.names3.length) {
            GameRenderer.userPics3 = new Texture[GameRenderer.names3.length];
        }
        GameRenderer.names4 = loadStrings("NamesList4", 0);
        Texture[] pictures4 = GameRenderer.userPics4;
        if (pictures4.length == 0 || pictures4.length != GameRenderer.names4.length) {
            GameRenderer.userPics4 = new Texture[GameRenderer.names4.length];
        }
        GameRenderer.names5 = loadStrings("NamesList5", 0);
        Texture[] pictures5 = GameRenderer.userPics5;
        if (pictures5.length == 0 || pictures5.length != GameRenderer.names5.length) {
            GameRenderer.userPics5 = new Texture[GameRenderer.names5.length];
        }
        GameRenderer.names6 = loadStrings("NamesList6", 0);
        Texture[] pictures6 = GameRenderer.userPics6;
        if (pictures6.length == 0 || pictures6.length != GameRenderer.names6.length) {
            GameRenderer.userPics6 = new Texture[GameRenderer.names6.length];
        }
        // Entries missing from the store come back as null. loadPictures skips null and empty
        // paths.
        GameRenderer.picturePaths1 = loadStrings("UserPic1path", GameRenderer.userPics1.length);
        GameRenderer.picturePaths2 = loadStrings("UserPic2path", GameRenderer.userPics2.length);
        GameRenderer.picturePaths3 = loadStrings("UserPic3path", GameRenderer.userPics3.length);
        GameRenderer.picturePaths4 = loadStrings("UserPic4path", GameRenderer.userPics4.length);
        GameRenderer.picturePaths5 = loadStrings("UserPic5path", GameRenderer.userPics5.length);
        GameRenderer.picturePaths6 = loadStrings("UserPic6path", GameRenderer.userPics6.length);
        // Asks uiCallback for each texture that is null but has a saved path.
        loadPictures();
        // Rows are built in index order, which keeps nameFields and deleteButtons aligned with
        // avatars.
        for (; index < getNames(GameRenderer.currentUserIndex + 1).length; index++) {
            addRow(index);
        }
        float startY = height * 0.8F;
        TextField[] avatarArray = avatars;
        // At width 800 and height 1600, three rows sit at 1280, 1170 and 1060, so the add button
        // lands at 1060 - 110 = 950.
        float buttonY = avatarArray.length > 0 ? avatarArray[avatarArray.length - 1].getY() - addUserButton.getHeight() * 1.1F : startY;
        int screenWidth = width;
        addUserButton.setPosition(screenWidth * 0.1F - screenWidth / 16.0F, buttonY);
    }

    /**
     * Removes the four suffix characters, so "Hello0305" becomes "Hello". Text shorter than 4 is
     * returned unchanged.
     */
    private String stripSuffix(String text) {
        if (text.length() < 4) {
            return text;
        }
        return text.substring(0, text.length() - 4);
    }

    /**
     * Like getNames, returns the live texture array of list 1 to 6, or a new empty array for any
     * other number.
     */
    private Texture[] getPictures(int list) {
        Texture[] pictures = new Texture[0];
        switch (list) {
            case 1:
                pictures = GameRenderer.userPics1;
                break;
            case 2:
                pictures = GameRenderer.userPics2;
                break;
            case 3:
                pictures = GameRenderer.userPics3;
                break;
            case 4:
                pictures = GameRenderer.userPics4;
                break;
            case 5:
                pictures = GameRenderer.userPics5;
                break;
            case 6:
                pictures = GameRenderer.userPics6;
                break;
            default:
                break;
        }
        return pictures;
    }

    // Requests every saved picture that is not loaded yet.
    private void loadPictures() {
        int index6 = 0;
        int index1 = 0;
        while (true) {
            Texture[] pictures = GameRenderer.userPics1;
            if (index1 >= pictures.length) {
                break;
            }
            if (pictures[index1] == null) {
                String[] paths = GameRenderer.picturePaths1;
                if (paths[index1] != null && !paths[index1].equals("")) {
                    // uiCallback takes a 0-based list number (0 to 5), while the rest of this
                    // class numbers lists 1 to 6. The position index is passed unchanged.
                    GameRenderer.uiCallback.loadImage(0, index1, GameRenderer.picturePaths1[index1]);
                }
            }
            index1++;
        }
        int index2 = 0;
        while (true) {
            Texture[] pictures = GameRenderer.userPics2;
            if (index2 >= pictures.length) {
                break;
            }
            if (pictures[index2] == null) {
                String[] paths = GameRenderer.picturePaths2;
                if (paths[index2] != null && !paths[index2].equals("")) {
                    // List 2 is passed as 1, following the same 0-based numbering.
                    GameRenderer.uiCallback.loadImage(1, index2, GameRenderer.picturePaths2[index2]);
                }
            }
            index2++;
        }
        int index3 = 0;
        while (true) {
            Texture[] pictures = GameRenderer.userPics3;
            if (index3 >= pictures.length) {
                break;
            }
            if (pictures[index3] == null) {
                String[] paths = GameRenderer.picturePaths3;
                if (paths[index3] != null && !paths[index3].equals("")) {
                    GameRenderer.uiCallback.loadImage(2, index3, GameRenderer.picturePaths3[index3]);
                }
            }
            index3++;
        }
        int index4 = 0;
        while (true) {
            Texture[] pictures = GameRenderer.userPics4;
            if (index4 >= pictures.length) {
                break;
            }
            if (pictures[index4] == null) {
                String[] paths = GameRenderer.picturePaths4;
                if (paths[index4] != null && !paths[index4].equals("")) {
                    GameRenderer.uiCallback.loadImage(3, index4, GameRenderer.picturePaths4[index4]);
                }
            }
            index4++;
        }
        int index5 = 0;
        while (true) {
            Texture[] pictures = GameRenderer.userPics5;
            if (index5 >= pictures.length) {
                break;
            }
            if (pictures[index5] == null) {
                String[] paths = GameRenderer.picturePaths5;
                if (paths[index5] != null && !paths[index5].equals("")) {
                    GameRenderer.uiCallback.loadImage(4, index5, GameRenderer.picturePaths5[index5]);
                }
            }
            index5++;
        }
        // The loop for list 6 ends the method by returning once its index passes the array length.
        while (true) {
            Texture[] pictures = GameRenderer.userPics6;
            if (index6 >= pictures.length) {
                return;
            }
            if (pictures[index6] == null) {
                String[] paths = GameRenderer.picturePaths6;
                if (paths[index6] != null && !paths[index6].equals("")) {
                    GameRenderer.uiCallback.loadImage(5, index6, GameRenderer.picturePaths6[index6]);
                }
            }
            index6++;
        }
    }

    /**
     * The new screen reads everything back from GameRenderer and preferences; this one is disposed only
     * after the switch.
     */
    private void reload() {
        ScreenStack screenGame = game;
        // The new screen runs loadLists again, so its rows, and the indices captured by its delete
        // listeners, match the shortened arrays.
        screenGame.replaceScreen(new StoryEditorScene(screenGame));
        dispose();
    }

    /**
     * Places the row for name index at the next free y: height * 0.8 for the first row, then the
     * last avatar's y minus the add button's height * 1.1. With width 800 (button height 100) and
     * height 1600, rows fall at 1280, 1170 and 1060. Each call reads the avatar that the previous
     * call added.
     */
    private void addRow(int index) {
        float startY = height * 0.8F;
        TextField[] avatarArray = avatars;
        float rowY = avatarArray.length > 0 ? avatarArray[avatarArray.length - 1].getY() - addUserButton.getHeight() * 1.1F : startY;
        addAvatar(rowY, index);
        addNameField(rowY, index);
        int screenWidth = width;
        // The delete button sits at width * 0.9 with alignX 0.5, so half of its getWidth() is subtracted
        // from that x.
        addButton("delete", screenWidth / 8.0F, screenWidth / 8.0F, screenWidth * 0.9F, 0.5F, rowY, 0.0F, index);
    }

    /**
     * Dispatches by list number 1 to 6. Other numbers add nothing.
     */
    private void addName(int list, String name) {
        switch (list) {
            case 1:
                addName1(name);
                break;
            case 2:
                addName2(name);
                break;
            case 3:
                addName3(name);
                break;
            case 4:
                addName4(name);
                break;
            case 5:
                addName5(name);
                break;
            case 6:
                addName6(name);
                break;
            default:
                break;
        }
    }

    /**
     * Appends name, and grows userPics1 and picturePaths1 by one slot each, so the three arrays
     * keep equal length. The caller does the saving.
     */
    private void addName1(String name) {
        String[] names = GameRenderer.names1;
        String[] newNames = new String[names.length + 1];
        System.arraycopy(names, 0, newNames, 0, names.length);
        GameRenderer.names1 = newNames;
        newNames[newNames.length - 1] = name;
        Texture[] pictures = GameRenderer.userPics1;
        Texture[] newPictures = new Texture[pictures.length + 1];
        System.arraycopy(pictures, 0, newPictures, 0, pictures.length);
        GameRenderer.userPics1 = newPictures;
        // The null texture makes addAvatar show the name's initial. The empty path is skipped by
        // loadPictures and by the file-delete checks.
        newPictures[newPictures.length - 1] = null;
        String[] paths = GameRenderer.picturePaths1;
        String[] newPaths = new String[paths.length + 1];
        System.arraycopy(paths, 0, newPaths, 0, paths.length);
        GameRenderer.picturePaths1 = newPaths;
        newPaths[newPaths.length - 1] = "";
    }

    /**
     * Same steps as addName1, on list 2.
     */
    private void addName2(String name) {
        String[] names = GameRenderer.names2;
        String[] newNames = new String[names.length + 1];
        System.arraycopy(names, 0, newNames, 0, names.length);
        GameRenderer.names2 = newNames;
        newNames[newNames.length - 1] = name;
        Texture[] pictures = GameRenderer.userPics2;
        Texture[] newPictures = new Texture[pictures.length + 1];
        System.arraycopy(pictures, 0, newPictures, 0, pictures.length);
        GameRenderer.userPics2 = newPictures;
        newPictures[newPictures.length - 1] = null;
        String[] paths = GameRenderer.picturePaths2;
        String[] newPaths = new String[paths.length + 1];
        System.arraycopy(paths, 0, newPaths, 0, paths.length);
        GameRenderer.picturePaths2 = newPaths;
        newPaths[newPaths.length - 1] = "";
    }

    /**
     * Same steps as addName1, on list 3.
     */
    private void addName3(String name) {
        String[] names = GameRenderer.names3;
        String[] newNames = new String[names.length + 1];
        System.arraycopy(names, 0, newNames, 0, names.length);
        GameRenderer.names3 = newNames;
        newNames[newNames.length - 1] = name;
        Texture[] pictures = GameRenderer.userPics3;
        Texture[] newPictures = new Texture[pictures.length + 1];
        System.arraycopy(pictures, 0, newPictures, 0, pictures.length);
        GameRenderer.userPics3 = newPictures;
        newPictures[newPictures.length - 1] = null;
        String[] paths = GameRenderer.picturePaths3;
        String[] newPaths = new String[paths.length + 1];
        System.arraycopy(paths, 0, newPaths, 0, paths.length);
        GameRenderer.picturePaths3 = newPaths;
        newPaths[newPaths.length - 1] = "";
    }

    /**
     * Same steps as addName1, on list 4.
     */
    private void addName4(String name) {
        String[] names = GameRenderer.names4;
        String[] newNames = new String[names.length + 1];
        System.arraycopy(names, 0, newNames, 0, names.length);
        GameRenderer.names4 = newNames;
        newNames[newNames.length - 1] = name;
        Texture[] pictures = GameRenderer.userPics4;
        Texture[] newPictures = new Texture[pictures.length + 1];
        System.arraycopy(pictures, 0, newPictures, 0, pictures.length);
        GameRenderer.userPics4 = newPictures;
        newPictures[newPictures.length - 1] = null;
        String[] paths = GameRenderer.picturePaths4;
        String[] newPaths = new String[paths.length + 1];
        System.arraycopy(paths, 0, newPaths, 0, paths.length);
        GameRenderer.picturePaths4 = newPaths;
        newPaths[newPaths.length - 1] = "";
    }

    /**
     * Same steps as addName1, on list 5.
     */
    private void addName5(String name) {
        String[] names = GameRenderer.names5;
        String[] newNames = new String[names.length + 1];
        System.arraycopy(names, 0, newNames, 0, names.length);
        GameRenderer.names5 = newNames;
        newNames[newNames.length - 1] = name;
        Texture[] pictures = GameRenderer.userPics5;
        Texture[] newPictures = new Texture[pictures.length + 1];
        System.arraycopy(pictures, 0, newPictures, 0, pictures.length);
        GameRenderer.userPics5 = newPictures;
        newPictures[newPictures.length - 1] = null;
        String[] paths = GameRenderer.picturePaths5;
        String[] newPaths = new String[paths.length + 1];
        System.arraycopy(paths, 0, newPaths, 0, paths.length);
        GameRenderer.picturePaths5 = newPaths;
        newPaths[newPaths.length - 1] = "";
    }

    /**
     * Same steps as addName1, on list 6.
     */
    private void addName6(String name) {
        String[] names = GameRenderer.names6;
        String[] newNames = new String[names.length + 1];
        System.arraycopy(names, 0, newNames, 0, names.length);
        GameRenderer.names6 = newNames;
        newNames[newNames.length - 1] = name;
        Texture[] pictures = GameRenderer.userPics6;
        Texture[] newPictures = new Texture[pictures.length + 1];
        System.arraycopy(pictures, 0, newPictures, 0, pictures.length);
        GameRenderer.userPics6 = newPictures;
        newPictures[newPictures.length - 1] = null;
        String[] paths = GameRenderer.picturePaths6;
        String[] newPaths = new String[paths.length + 1];
        System.arraycopy(paths, 0, newPaths, 0, paths.length);
        GameRenderer.picturePaths6 = newPaths;
        newPaths[newPaths.length - 1] = "";
    }

    /**
     * Drawables come from the skin entries name + "_w" and name + "_b". alignX and alignY are
     * fractions of getWidth() and getHeight() subtracted from x and y. Only "adduser" and "delete" get listeners,
     * and a second "adduser" call would replace addUserButton.
     */
    private void addButton(String name, float buttonWidth, float buttonHeight, float x, float alignX, float y, float alignY, int index) {
        Button.ButtonStyle style = new Button.ButtonStyle();
        style.up = skin.getDrawable(name + "_w");
        style.down = skin.getDrawable(name + "_b");
        Button button = new Button(style);
        button.setSize(buttonWidth, buttonHeight);
        // For "delete" at width 800, x is 720 and alignX is 0.5, so the left edge is 720 - 50 =
        // 670.
        button.setPosition(x - alignX * button.getWidth(), y - alignY * button.getHeight());
        if (name.equals("adduser")) {
            addUserButton = button;
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float clickX, float clickY) {
                    StoryView inputPanel = GameRenderer.storyView;
                    // A tap while the keyboard is up only closes it. Otherwise it switches to add
                    // mode and opens an empty input.
                    if (!inputPanel.keyboardVisible) {
                        StoryEditorScene.this.inputMode = 0;
                        GameRenderer.storyView.textField.setText("");
                        GameRenderer.storyView.showKeyboard();
                    } else {
                        inputPanel.hideKeyboard();
                    }
                }
            });
        } else if (name.equals("delete")) {
            // The button is appended rather than stored by index, so it matches its row only while
            // rows are built in order.
            growDeleteButtons();
            Button[] buttons = deleteButtons;
            buttons[buttons.length - 1] = button;
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float clickX, float clickY) {
                    StoryView inputPanel = GameRenderer.storyView;
                    if (!inputPanel.keyboardVisible) {
                        // index was captured when the row was built. deleteName ends in reload,
                        // which rebuilds every row, so later taps use fresh indices.
                        StoryEditorScene.this.deleteName(GameRenderer.currentUserIndex + 1, index);
                    } else {
                        inputPanel.hideKeyboard();
                    }
                }
            });
        }
        stage.addActor(button);
        // setZIndex(0) moves each new actor beneath the actors already on the stage.
        button.setZIndex(0);
    }

    /**
     * Builds the avatar for name index. A loaded texture is used as the background. Otherwise it
     * gets the "changeimage" drawable and the name's first letter in upper case, or "?" for an
     * empty name. Each call creates its own style, so later changes to one avatar's style affect
     * only that avatar.
     */
    private void addAvatar(float y, int index) {
        TextField.TextFieldStyle style = new TextField.TextFieldStyle();
        style.font = GameRenderer.fonts[0];
        style.fontColor = Color.WHITE;
        // One slot is always added, then more until index fits. With rows built in order, the
        // first grow is already enough.
        growAvatars();
        while (index >= avatars.length) {
            growAvatars();
        }
        if (getPictures(GameRenderer.currentUserIndex + 1)[index] == null) {
            style.background = skin.getDrawable("changeimage");
            style.focusedBackground = skin.getDrawable("changeimage");
            String name = getNames(GameRenderer.currentUserIndex + 1)[index];
            char initial = name.length() > 0 ? name.charAt(0) : '?';
            avatars[index] = new TextField(("" + initial).toUpperCase(), style);
        } else {
            style.background = new TextureRegionDrawable(new TextureRegion(getPictures(GameRenderer.currentUserIndex + 1)[index]));
            style.focusedBackground = new TextureRegionDrawable(new TextureRegion(getPictures(GameRenderer.currentUserIndex + 1)[index]));
            avatars[index] = new TextField("", style);
        }
        avatars[index].setAlignment(Align.center);
        int screenWidth = width;
        avatars[index].setSize(screenWidth / 8.0F, screenWidth / 8.0F);
        TextField[] avatarArray = avatars;
        // Half of the avatar's getWidth() is subtracted so it lines up at width * 0.1, like the add
        // button.
        avatarArray[index].setPosition(width * 0.1F - avatarArray[index].getWidth() / 2.0F, y);
        stage.addActor(avatars[index]);
        avatars[index].setZIndex(0);
        // Disabled so the avatar never takes typed text itself; its click listener still opens the
        // image picker.
        avatars[index].setDisabled(true);
        avatars[index].addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float clickX, float clickY) {
                // The picked image arrives later. render sees GameRenderer.imagePicked and calls
                // applyPickedImage, which reads pickedIndex.
                StoryEditorScene.this.pickedIndex = index;
                GameRenderer.pickerFlag = false;
                GameRenderer.uiCallback.pickImage();
            }
        });
    }

    /**
     * The image is sized and placed at (x, y) with its origin at the center. Only type 0 gets the
     * back listener.
     */
    private void addImage(String name, float imageWidth, float imageHeight, float x, float y, int type) {
        Actor image = new Image(skin.getDrawable(name));
        image.setSize(imageWidth, imageHeight);
        image.setOrigin(image.getWidth() / 2.0F, image.getHeight() / 2.0F);
        image.setPosition(x, y);
        if (type == 0) {
            image.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float clickX, float clickY) {
                    // A tap on the left part of the title goes back
                    if (clickX < StoryEditorScene.this.width / 6.0F) {
                        StoryView inputPanel = GameRenderer.storyView;
                        // With the keyboard up, the first tap only closes it; a second tap leaves
                        // the screen.
                        if (inputPanel.keyboardVisible) {
                            inputPanel.hideKeyboard();
                        } else {
                            // uiCallback hears of the back step before the screen is replaced.
                            // dispose runs last, after the new screen has taken over.
                            GameRenderer.uiCallback.onBack();
                            ScreenStack screenGame = StoryEditorScene.this.game;
                            screenGame.replaceScreen(new ChatStoryScreen(screenGame));
                            StoryEditorScene.this.dispose();
                        }
                    }
                }
            });
        }
        stage.addActor(image);
    }

    /**
     * layout() runs before getWidth, so alignX 0.5 centers the measured text on x. The style's
     * font color is white, and the label color set afterwards tints it; WHITE leaves it unchanged.
     */
    private void addLabel(String text, BitmapFont font, float x, float alignX, float y, Color color) {
        Label label = new Label(text, new Label.LabelStyle(font, Color.WHITE));
        label.layout();
        label.setAlignment(Align.center);
        label.setPosition(x - alignX * label.getWidth(), y);
        label.setColor(color);
        stage.addActor(label);
    }

    /**
     * The field spans width * 0.2 to 0.8 (160 to 640 at width 800), left of the delete button that
     * starts at 670. Its text is the name at index, and it is appended to nameFields, so rows must
     * be built in order.
     */
    private void addNameField(float y, int index) {
        TextField.TextFieldStyle style = new TextField.TextFieldStyle();
        BitmapFont font = style.font = GameRenderer.titleFonts[0];
        style.fontColor = Color.WHITE;
        // setScale changes the data of the shared titleFonts[0], so every user of that font is
        // affected, not only this field.
        font.getData().setScale(1.0F);
        style.background = skin.getDrawable("Textaria_u");
        style.focusedBackground = skin.getDrawable("Textaria_f");
        String name = getNames(GameRenderer.currentUserIndex + 1)[index];
        TextField field = new TextField(name, style);
        field.setAlignment(Align.left);
        int screenWidth = width;
        field.setSize(screenWidth * 0.6F, screenWidth / 8.0F);
        field.setPosition(width * 0.2F, y);
        stage.addActor(field);
        field.setZIndex(0);
        growNameFields();
        TextField[] fields = nameFields;
        fields[fields.length - 1] = field;
        // Disabled so typing happens in storyView.textField. The text comes back here through the
        // send listener in mode 1.
        field.setDisabled(true);
        field.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float clickX, float clickY) {
                StoryEditorScene.this.inputMode = 1;
                if (StoryEditorScene.this.editedField != null) {
                    // Each field has its own style object, so setting its background changes only
                    // that field's look.
                    StoryEditorScene.this.editedField.getStyle().background = StoryEditorScene.this.skin.getDrawable("Textaria_u");
                }
                // After the previous field, so a field tapped again stays focused.
                field.getStyle().background = StoryEditorScene.this.skin.getDrawable("Textaria_f");
                StoryEditorScene.this.editedField = field;
                StoryEditorScene.this.editedIndex = index;
                // The current name is copied into the input, so the user edits it rather than
                // retyping it.
                GameRenderer.storyView.textField.setText(field.getText());
                GameRenderer.storyView.showKeyboard();
            }
        });
    }

    /**
     * Replaces GameRenderer.storyActions with a new array one entry shorter, in which the entries after
     * index move down one slot.
     */
    private void removeAction(int index) {
        String[][] actions = GameRenderer.storyActions;
        // Called only with the index of an existing action, so the array is not empty and
        // newLength is not negative.
        int newLength = actions.length - 1;
        String[][] newActions = new String[newLength][];
        // The first newLength entries are copied, then the tail from index + 1 is shifted over
        // them. Removing index 1 from [a, b, c, d] gives [a, c, d].
        System.arraycopy(actions, 0, newActions, 0, newLength);
        String[][] oldActions = GameRenderer.storyActions;
        String[] lastAction = oldActions[oldActions.length - 1];
        System.arraycopy(oldActions, index + 1, newActions, index, newLength - index);
        // This branch stores the old last entry in the new last slot, which the shift has already
        // filled with that same entry, so [a, c, d] stays as it is.
        if (index != 0 && index != GameRenderer.storyActions.length - 1) {
            newLength--;
            newActions[newLength] = lastAction;
        }
        GameRenderer.storyActions = newActions;
    }

    // Drops the actions of a deleted name and renumbers the references to the names after it.
    private void updateActions(int index) {
        // Actions refer to names by 1-based number, so deleting index 1 means name number 2.
        int number = index + 1;
        // Walking backward keeps the loop valid across removeAction. It only shifts later entries
        // down, and the loop has already visited all of them.
        for (int action = GameRenderer.storyActions.length - 1; action > -1; action--) {
            // Only actions whose field 0 equals the selected list number (currentUserIndex + 1) are
            // touched; actions of the other five lists keep their numbers.
            if (Integer.parseInt(GameRenderer.storyActions[action][0]) == GameRenderer.currentUserIndex + 1) {
                // Fields 0 and 2 must parse as decimal integers, or parseInt throws.
                int nameNumber = Integer.parseInt(GameRenderer.storyActions[action][2]);
                String text = GameRenderer.storyActions[action][4];
                // The suffix of field 4 is handled before field 2 decides whether the whole action
                // is dropped.
                if (text.length() >= 4) {
                    int suffixIndex = parseSuffixIndex(text);
                    // A suffix pointing at the deleted name is removed entirely: "Hi0205" becomes
                    // "Hi" when number 2 is deleted.
                    if (suffixIndex == number) {
                        GameRenderer.storyActions[action][4] = stripSuffix(text);
                    } else if (suffixIndex > number) {
                        suffixIndex--;
                        String indexText = "" + suffixIndex;
                        // Numbers below 10 are zero-padded, so the suffix stays exactly four
                        // characters.
                        if (suffixIndex < 10) {
                            indexText = "0" + suffixIndex;
                        }
                        float value = parseSuffixValue(text);
                        StringBuilder builder;
                        // The value goes back as two digits of tenths: 0.5 gives "0" + 5 = "05",
                        // and 1.2 gives "" + 12 = "12".
                        if (value < 1.0F) {
                            builder = new StringBuilder();
                            builder.append("0");
                        } else {
                            builder = new StringBuilder();
                            builder.append("");
                        }
                        String valueText = builder.append((int) (value * 10.0F)).toString();
                        GameRenderer.storyActions[action][4] = stripSuffix(text) + indexText + valueText;
                    }
                }
                // An action by the deleted name is removed. An action by a later name has its
                // number lowered, so 3 becomes "2".
                if (nameNumber == number) {
                    removeAction(action);
                } else if (nameNumber > number) {
                    String[] fields = GameRenderer.storyActions[action];
                    nameNumber--;
                    fields[2] = "" + nameNumber;
                }
            }
        }
        // All actions are saved once after the loop, those of other lists included.
        saveActions(GameRenderer.storyActions, "All_actions");
    }

    /**
     * Dispatches by list number, then always rebuilds the screen, even for a number outside 1 to
     * 6.
     */
    private void deleteName(int list, int index) {
        switch (list) {
            case 1:
                deleteName1(index);
                break;
            case 2:
                deleteName2(index);
                break;
            case 3:
                deleteName3(index);
                break;
            case 4:
                deleteName4(index);
                break;
            case 5:
                deleteName5(index);
                break;
            case 6:
                deleteName6(index);
                break;
            default:
                break;
        }
        reload();
    }

    /**
     * Removes index from names1, userPics1 and picturePaths1 together, asks uiCallback to delete
     * the stored image file, and saves names and paths. updateActions runs first and uses only
     * index, so it does not depend on the arrays. Each of the three removals uses the
     * copy-and-shift steps described at removeAction.
     */
    private void deleteName1(int index) {
        updateActions(index);
        String[] names = GameRenderer.names1;
        // Delete buttons exist only for rows that exist, so the list holds at least one entry and
        // newLength is never negative.
        int newLength = names.length - 1;
        String[] newNames = new String[newLength];
        System.arraycopy(names, 0, newNames, 0, newLength);
        String[] oldNames = GameRenderer.names1;
        String lastName = oldNames[oldNames.length - 1];
        int next = index + 1;
        System.arraycopy(oldNames, next, newNames, index, newLength - index);
        // As in removeAction, this writes the old last name into a slot that already holds it.
        if (index != 0 && index != GameRenderer.names1.length - 1) {
            newLength--;
            newNames[newLength] = lastName;
        }
        GameRenderer.names1 = newNames;
        Texture[] pictures = GameRenderer.userPics1;
        int newPictureLength = pictures.length - 1;
        Texture[] newPictures = new Texture[newPictureLength];
        System.arraycopy(pictures, 0, newPictures, 0, newPictureLength);
        Texture[] oldPictures = GameRenderer.userPics1;
        Texture lastPicture = oldPictures[oldPictures.length - 1];
        System.arraycopy(oldPictures, next, newPictures, index, newPictureLength - index);
        if (index != 0 && index != GameRenderer.userPics1.length - 1) {
            newPictureLength--;
            newPictures[newPictureLength] = lastPicture;
        }
        GameRenderer.userPics1 = newPictures;
        String[] paths = GameRenderer.picturePaths1;
        // The file path is read before the paths array shrinks; afterwards index would point at
        // the following entry.
        if (paths[index] != null && !paths[index].equals("")) {
            GameRenderer.uiCallback.deleteImage(GameRenderer.picturePaths1[index]);
        }
        String[] oldPaths = GameRenderer.picturePaths1;
        int newPathLength = oldPaths.length - 1;
        String[] newPaths = new String[newPathLength];
        System.arraycopy(oldPaths, 0, newPaths, 0, newPathLength);
        String[] currentPaths = GameRenderer.picturePaths1;
        String lastPath = currentPaths[currentPaths.length - 1];
        System.arraycopy(currentPaths, next, newPaths, index, newPathLength - index);
        if (index != 0 && index != GameRenderer.picturePaths1.length - 1) {
            newPathLength--;
            newPaths[newPathLength] = lastPath;
        }
        GameRenderer.picturePaths1 = newPaths;
        // Only names and paths are saved. Textures live in memory and are rebuilt from the paths.
        saveStrings(GameRenderer.names1, "NamesList1");
        saveStrings(GameRenderer.picturePaths1, "UserPic1path");
    }

    /**
     * Same steps as deleteName1, on list 2.
     */
    private void deleteName2(int index) {
        updateActions(index);
        String[] names = GameRenderer.names2;
        int newLength = names.length - 1;
        String[] newNames = new String[newLength];
        System.arraycopy(names, 0, newNames, 0, newLength);
        String[] oldNames = GameRenderer.names2;
        String lastName = oldNames[oldNames.length - 1];
        int next = index + 1;
        System.arraycopy(oldNames, next, newNames, index, newLength - index);
        if (index != 0 && index != GameRenderer.names2.length - 1) {
            newLength--;
            newNames[newLength] = lastName;
        }
        GameRenderer.names2 = newNames;
        Texture[] pictures = GameRenderer.userPics2;
        int newPictureLength = pictures.length - 1;
        Texture[] newPictures = new Texture[newPictureLength];
        System.arraycopy(pictures, 0, newPictures, 0, newPictureLength);
        Texture[] oldPictures = GameRenderer.userPics2;
        Texture lastPicture = oldPictures[oldPictures.length - 1];
        System.arraycopy(oldPictures, next, newPictures, index, newPictureLength - index);
        if (index != 0 && index != GameRenderer.userPics2.length - 1) {
            newPictureLength--;
            newPictures[newPictureLength] = lastPicture;
        }
        GameRenderer.userPics2 = newPictures;
        String[] paths = GameRenderer.picturePaths2;
        if (paths[index] != null && !paths[index].equals("")) {
            GameRenderer.uiCallback.deleteImage(GameRenderer.picturePaths2[index]);
        }
        String[] oldPaths = GameRenderer.picturePaths2;
        int newPathLength = oldPaths.length - 1;
        String[] newPaths = new String[newPathLength];
        System.arraycopy(oldPaths, 0, newPaths, 0, newPathLength);
        String[] currentPaths = GameRenderer.picturePaths2;
        String lastPath = currentPaths[currentPaths.length - 1];
        System.arraycopy(currentPaths, next, newPaths, index, newPathLength - index);
        if (index != 0 && index != GameRenderer.picturePaths2.length - 1) {
            newPathLength--;
            newPaths[newPathLength] = lastPath;
        }
        GameRenderer.picturePaths2 = newPaths;
        saveStrings(GameRenderer.names2, "NamesList2");
        saveStrings(GameRenderer.picturePaths2, "UserPic2path");
    }

    /**
     * Rows and the add button move together by deltaY; the title image and label stay in place.
     * Scrolling one way is allowed only while the add button's getY() is below 0, and the other way
     * only while the first avatar's getY(Align.bottom) is above height * 0.8, the y where the first row starts.
     */
    private void addScrollListener() {
        ActorGestureListener scrollListener = new ActorGestureListener() {
            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                // A positive deltaY moves the content up. With the add button at -50, a drag of
                // +30 takes it to -20 and another takes it to 10; after that, positive drags are
                // refused until the content is dragged back down.
                float buttonY = StoryEditorScene.this.addUserButton.getY();
                int buttonIndex = 0;
                // The test is made before moving, so one step can carry the add button past 0, or
                // the first avatar below height * 0.8, by up to deltaY.
                if (buttonY < 0.0F && deltaY >= 0.0F
                        || StoryEditorScene.this.avatars.length != 0 && StoryEditorScene.this.avatars[0].getY(Align.bottom) > StoryEditorScene.this.height * 0.8F && deltaY <= 0.0F) {
                    StoryEditorScene.this.addUserButton.setY(StoryEditorScene.this.addUserButton.getY() + deltaY);
                    TextField[] fields = StoryEditorScene.this.nameFields;
                    int fieldCount = fields.length;
                    for (int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++) {
                        Actor actor = fields[fieldIndex];
                        actor.setY(actor.getY() + deltaY);
                    }
                    TextField[] avatarArray = StoryEditorScene.this.avatars;
                    int avatarCount = avatarArray.length;
                    for (int avatarIndex = 0; avatarIndex < avatarCount; avatarIndex++) {
                        Actor actor = avatarArray[avatarIndex];
                        actor.setY(actor.getY() + deltaY);
                    }
                    Button[] buttons = StoryEditorScene.this.deleteButtons;
                    int buttonCount = buttons.length;
                    for (; buttonIndex < buttonCount; buttonIndex++) {
                        Actor actor = buttons[buttonIndex];
                        actor.setY(actor.getY() + deltaY);
                    }
                }
            }
        };
        // The listener sits on the stage root, so a pan that starts on any actor, or on empty
        // space, scrolls the rows.
        stage.addListener(scrollListener);
    }

    /**
     * Same steps as deleteName1, on list 3.
     */
    private void deleteName3(int index) {
        updateActions(index);
        String[] names = GameRenderer.names3;
        int newLength = names.length - 1;
        String[] newNames = new String[newLength];
        System.arraycopy(names, 0, newNames, 0, newLength);
        String[] oldNames = GameRenderer.names3;
        String lastName = oldNames[oldNames.length - 1];
        int next = index + 1;
        System.arraycopy(oldNames, next, newNames, index, newLength - index);
        if (index != 0 && index != GameRenderer.names3.length - 1) {
            newLength--;
            newNames[newLength] = lastName;
        }
        GameRenderer.names3 = newNames;
        Texture[] pictures = GameRenderer.userPics3;
        int newPictureLength = pictures.length - 1;
        Texture[] newPictures = new Texture[newPictureLength];
        System.arraycopy(pictures, 0, newPictures, 0, newPictureLength);
        Texture[] oldPictures = GameRenderer.userPics3;
        Texture lastPicture = oldPictures[oldPictures.length - 1];
        System.arraycopy(oldPictures, next, newPictures, index, newPictureLength - index);
        if (index != 0 && index != GameRenderer.userPics3.length - 1) {
            newPictureLength--;
            newPictures[newPictureLength] = lastPicture;
        }
        GameRenderer.userPics3 = newPictures;
        String[] paths = GameRenderer.picturePaths3;
        if (paths[index] != null && !paths[index].equals("")) {
            GameRenderer.uiCallback.deleteImage(GameRenderer.picturePaths3[index]);
        }
        String[] oldPaths = GameRenderer.picturePaths3;
        int newPathLength = oldPaths.length - 1;
        String[] newPaths = new String[newPathLength];
        System.arraycopy(oldPaths, 0, newPaths, 0, newPathLength);
        String[] currentPaths = GameRenderer.picturePaths3;
        String lastPath = currentPaths[currentPaths.length - 1];
        System.arraycopy(currentPaths, next, newPaths, index, newPathLength - index);
        if (index != 0 && index != GameRenderer.picturePaths3.length - 1) {
            newPathLength--;
            newPaths[newPathLength] = lastPath;
        }
        GameRenderer.picturePaths3 = newPaths;
        saveStrings(GameRenderer.names3, "NamesList3");
        saveStrings(GameRenderer.picturePaths3, "UserPic3path");
    }

    /**
     * The picked texture is GameRenderer.pickedTextures[1]. avatars grows until pickedIndex fits; an
     * existing avatar gets the new style and an empty text so its initial disappears.
     */
    private void applyPickedImage() {
        TextField.TextFieldStyle style = new TextField.TextFieldStyle();
        BitmapFont font = style.font = GameRenderer.fonts[0];
        // Black text and no focused background. Resetting the fonts[0] scale to 1 affects every
        // user of that font.
        style.fontColor = Color.BLACK;
        font.getData().setScale(1.0F);
        style.background = new TextureRegionDrawable(new TextureRegion(GameRenderer.pickedTextures[1]));
        int index;
        TextField[] avatarArray;
        while (true) {
            // pickedIndex and avatars are re-read on every pass because growAvatars replaces the
            // array inside the loop.
            index = this.pickedIndex;
            avatarArray = avatars;
            if (index < avatarArray.length) {
                break;
            }
            growAvatars();
        }
        if (avatarArray[index] == null) {
            // An empty slot gets a new field that carries only the texture style.
            avatarArray[index] = new TextField("", style);
        } else {
            avatarArray[index].setStyle(style);
            avatars[this.pickedIndex].setText("");
        }
        // setPicture stores the texture, deletes the previously saved image file if there is one,
        // and saves GameRenderer.pickedImagePath as the new path.
        setPicture(GameRenderer.currentUserIndex + 1, this.pickedIndex, GameRenderer.pickedTextures[1]);
        GameRenderer.picturesChanged = true;
    }

    /**
     * Same steps as deleteName1, on list 4.
     */
    private void deleteName4(int index) {
        updateActions(index);
        String[] names = GameRenderer.names4;
        int newLength = names.length - 1;
        String[] newNames = new String[newLength];
        System.arraycopy(names, 0, newNames, 0, newLength);
        String[] oldNames = GameRenderer.names4;
        String lastName = oldNames[oldNames.length - 1];
        int next = index + 1;
        System.arraycopy(oldNames, next, newNames, index, newLength - index);
        if (index != 0 && index != GameRenderer.names4.length - 1) {
            newLength--;
            newNames[newLength] = lastName;
        }
        GameRenderer.names4 = newNames;
        Texture[] pictures = GameRenderer.userPics4;
        int newPictureLength = pictures.length - 1;
        Texture[] newPictures = new Texture[newPictureLength];
        System.arraycopy(pictures, 0, newPictures, 0, newPictureLength);
        Texture[] oldPictures = GameRenderer.userPics4;
        Texture lastPicture = oldPictures[oldPictures.length - 1];
        System.arraycopy(oldPictures, next, newPictures, index, newPictureLength - index);
        if (index != 0 && index != GameRenderer.userPics4.length - 1) {
            newPictureLength--;
            newPictures[newPictureLength] = lastPicture;
        }
        GameRenderer.userPics4 = newPictures;
        String[] paths = GameRenderer.picturePaths4;
        if (paths[index] != null && !paths[index].equals("")) {
            GameRenderer.uiCallback.deleteImage(GameRenderer.picturePaths4[index]);
        }
        String[] oldPaths = GameRenderer.picturePaths4;
        int newPathLength = oldPaths.length - 1;
        String[] newPaths = new String[newPathLength];
        System.arraycopy(oldPaths, 0, newPaths, 0, newPathLength);
        String[] currentPaths = GameRenderer.picturePaths4;
        String lastPath = currentPaths[currentPaths.length - 1];
        System.arraycopy(currentPaths, next, newPaths, index, newPathLength - index);
        if (index != 0 && index != GameRenderer.picturePaths4.length - 1) {
            newPathLength--;
            newPaths[newPathLength] = lastPath;
        }
        GameRenderer.picturePaths4 = newPaths;
        saveStrings(GameRenderer.names4, "NamesList4");
        saveStrings(GameRenderer.picturePaths4, "UserPic4path");
    }

    /**
     * Same steps as deleteName1, on list 5.
     */
    private void deleteName5(int index) {
        updateActions(index);
        String[] names = GameRenderer.names5;
        int newLength = names.length - 1;
        String[] newNames = new String[newLength];
        System.arraycopy(names, 0, newNames, 0, newLength);
        String[] oldNames = GameRenderer.names5;
        String lastName = oldNames[oldNames.length - 1];
        int next = index + 1;
        System.arraycopy(oldNames, next, newNames, index, newLength - index);
        if (index != 0 && index != GameRenderer.names5.length - 1) {
            newLength--;
            newNames[newLength] = lastName;
        }
        GameRenderer.names5 = newNames;
        Texture[] pictures = GameRenderer.userPics5;
        int newPictureLength = pictures.length - 1;
        Texture[] newPictures = new Texture[newPictureLength];
        System.arraycopy(pictures, 0, newPictures, 0, newPictureLength);
        Texture[] oldPictures = GameRenderer.userPics5;
        Texture lastPicture = oldPictures[oldPictures.length - 1];
        System.arraycopy(oldPictures, next, newPictures, index, newPictureLength - index);
        if (index != 0 && index != GameRenderer.userPics5.length - 1) {
            newPictureLength--;
            newPictures[newPictureLength] = lastPicture;
        }
        GameRenderer.userPics5 = newPictures;
        String[] paths = GameRenderer.picturePaths5;
        if (paths[index] != null && !paths[index].equals("")) {
            GameRenderer.uiCallback.deleteImage(GameRenderer.picturePaths5[index]);
        }
        String[] oldPaths = GameRenderer.picturePaths5;
        int newPathLength = oldPaths.length - 1;
        String[] newPaths = new String[newPathLength];
        System.arraycopy(oldPaths, 0, newPaths, 0, newPathLength);
        String[] currentPaths = GameRenderer.picturePaths5;
        String lastPath = currentPaths[currentPaths.length - 1];
        System.arraycopy(currentPaths, next, newPaths, index, newPathLength - index);
        if (index != 0 && index != GameRenderer.picturePaths5.length - 1) {
            newPathLength--;
            newPaths[newPathLength] = lastPath;
        }
        GameRenderer.picturePaths5 = newPaths;
        saveStrings(GameRenderer.names5, "NamesList5");
        saveStrings(GameRenderer.picturePaths5, "UserPic5path");
    }

    /**
     * Reads key_size, falling back to defaultSize, then key_0, key_1 and so on; each missing entry
     * is null. With no saved size and defaultSize 3, the result is three nulls.
     */
    private String[] loadStrings(String key, int defaultSize) {
        Preferences prefs = Gdx.app.getPreferences("StoryN" + GameRenderer.storyNumber);
        int size = prefs.getInteger(key + "_size", defaultSize);
        String[] values = new String[size];
        for (int index = 0; index < size; index++) {
            values[index] = prefs.getString(key + "_" + index, null);
        }
        return values;
    }

    /**
     * Same steps as deleteName1, on list 6.
     */
    private void deleteName6(int index) {
        updateActions(index);
        String[] names = GameRenderer.names6;
        int newLength = names.length - 1;
        String[] newNames = new String[newLength];
        System.arraycopy(names, 0, newNames, 0, newLength);
        String[] oldNames = GameRenderer.names6;
        String lastName = oldNames[oldNames.length - 1];
        int next = index + 1;
        System.arraycopy(oldNames, next, newNames, index, newLength - index);
        if (index != 0 && index != GameRenderer.names6.length - 1) {
            newLength--;
            newNames[newLength] = lastName;
        }
        GameRenderer.names6 = newNames;
        Texture[] pictures = GameRenderer.userPics6;
        int newPictureLength = pictures.length - 1;
        Texture[] newPictures = new Texture[newPictureLength];
        System.arraycopy(pictures, 0, newPictures, 0, newPictureLength);
        Texture[] oldPictures = GameRenderer.userPics6;
        Texture lastPicture = oldPictures[oldPictures.length - 1];
        System.arraycopy(oldPictures, next, newPictures, index, newPictureLength - index);
        if (index != 0 && index != GameRenderer.userPics6.length - 1) {
            newPictureLength--;
            newPictures[newPictureLength] = lastPicture;
        }
        GameRenderer.userPics6 = newPictures;
        String[] paths = GameRenderer.picturePaths6;
        if (paths[index] != null && !paths[index].equals("")) {
            GameRenderer.uiCallback.deleteImage(GameRenderer.picturePaths6[index]);
        }
        String[] oldPaths = GameRenderer.picturePaths6;
        int newPathLength = oldPaths.length - 1;
        String[] newPaths = new String[newPathLength];
        System.arraycopy(oldPaths, 0, newPaths, 0, newPathLength);
        String[] currentPaths = GameRenderer.picturePaths6;
        String lastPath = currentPaths[currentPaths.length - 1];
        System.arraycopy(currentPaths, next, newPaths, index, newPathLength - index);
        if (index != 0 && index != GameRenderer.picturePaths6.length - 1) {
            newPathLength--;
            newPaths[newPathLength] = lastPath;
        }
        GameRenderer.picturePaths6 = newPaths;
        saveStrings(GameRenderer.names6, "NamesList6");
        saveStrings(GameRenderer.picturePaths6, "UserPic6path");
    }

    /**
     * Stores each action as exactly five strings under key_action_part, so every action needs at
     * least five fields. One flush at the end writes everything.
     */
    private void saveActions(String[][] actions, String key) {
        Preferences prefs = Gdx.app.getPreferences("StoryN" + GameRenderer.storyNumber);
        prefs.putInteger(key + "_size", actions.length);
        for (int action = 0; action < actions.length; action++) {
            for (int part = 0; part < 5; part++) {
                prefs.putString(key + "_" + action + "_" + part, actions[action][part]);
            }
        }
        prefs.flush();
    }

    /**
     * Dispatches by list number 1 to 6. Other numbers change nothing.
     */
    private void setName(int list, int index, String name) {
        switch (list) {
            case 1:
                setName1(index, name);
                break;
            case 2:
                setName2(index, name);
                break;
            case 3:
                setName3(index, name);
                break;
            case 4:
                setName4(index, name);
                break;
            case 5:
                setName5(index, name);
                break;
            case 6:
                setName6(index, name);
                break;
            default:
                break;
        }
    }

    /**
     * Writes key_size and one key_index per entry, then flushes once. After a list shrinks,
     * entries past the new size stay stored, but loadStrings reads only up to key_size.
     */
    private void saveStrings(String[] values, String key) {
        Preferences prefs = Gdx.app.getPreferences("StoryN" + GameRenderer.storyNumber);
        prefs.putInteger(key + "_size", values.length);
        for (int index = 0; index < values.length; index++) {
            prefs.putString(key + "_" + index, values[index]);
        }
        prefs.flush();
    }

    /**
     * Writes into the live names1 array and saves the whole list. index must be within it.
     */
    private void setName1(int index, String name) {
        String[] names = GameRenderer.names1;
        names[index] = name;
        saveStrings(names, "NamesList1");
    }

    /**
     * Same steps as setName1, on list 2.
     */
    private void setName2(int index, String name) {
        String[] names = GameRenderer.names2;
        names[index] = name;
        saveStrings(names, "NamesList2");
    }

    /**
     * Same steps as setName1, on list 3.
     */
    private void setName3(int index, String name) {
        String[] names = GameRenderer.names3;
        names[index] = name;
        saveStrings(names, "NamesList3");
    }

    /**
     * Each frame applies a picked image if one arrived and draws the stage with the StoryView over
     * it. It then handles a pending back press or keyboard-config request, either of which
     * replaces this screen.
     */
    @Override
    public void render(SpriteBatch batch) {
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        // The flag is cleared before applying, so each picked image is applied once.
        if (GameRenderer.imagePicked) {
            GameRenderer.imagePicked = false;
            applyPickedImage();
        }
        batch.end();
        stage.act();
        stage.getBatch().begin();
        stage.getBatch().end();
        stage.draw();
        // Drawn after the stage, so the input panel appears over the rows.
        GameRenderer.storyView.draw();
        if (GameRenderer.backPressed) {
            GameRenderer.backPressed = false;
            StoryView inputPanel = GameRenderer.storyView;
            // A back press only closes the keyboard when it is visible; otherwise the screen
            // returns to ChatStoryScreen.
            if (!inputPanel.keyboardVisible) {
                GameRenderer.uiCallback.onBack();
                ScreenStack screenGame = game;
                screenGame.replaceScreen(new ChatStoryScreen(screenGame));
                dispose();
                // Returning right after dispose keeps the rest of the frame from touching the
                // disposed stage.
                return;
            }
            inputPanel.hideKeyboard();
        }
        // Reached only when the back press above did not leave the screen.
        if (GameRenderer.openKeyboardConfig) {
            GameRenderer.storeOrigin = 3;
            GameRenderer.openKeyboardConfig = false;
            ScreenStack screenGame = game;
            screenGame.replaceScreen(new KeyboardConfigScreen(screenGame));
            dispose();
        }
    }

    /**
     * Called on every path that leaves this screen, after replaceScreen. The skin is disposed before
     * the atlas it was built from.
     */
    public void dispose() {
        // A Stage made with the no-argument constructor owns its batch, so this also disposes that
        // batch.
        stage.dispose();
        skin.dispose();
        atlas.dispose();
    }
}
