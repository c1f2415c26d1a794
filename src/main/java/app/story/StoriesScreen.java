/*
 * Shows the stored stories as a two-column grid of colored square buttons plus a final black
 * button that adds one; "Story-preferences" holds the count and id table, and "StoryN" plus an id
 * holds each story's name, wallpaper and file paths. Tapping a story opens a dimmed menu whose
 * Edit, Rename, Delete and Cancel act on selectedIndex. Edit clears shared GameRenderer story
 * state, loads the wallpaper and switches to MainMenuScreen; Rename uses GameRenderer.storyView's
 * text field. Adding or deleting replaces this screen with a fresh StoriesScreen, passing the
 * scroll offset through GameRenderer.storiesScrollY.
 */
package app.story;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.ralbelio.textingstories.GameRenderer;
import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * Layout uses the pixel size reported by Gdx.graphics rather than the inherited 480 by 800 camera,
 * which render applies only to the batch it is given.
 */
public class StoriesScreen extends BaseScreen {
   private final Stage stage;
   private final TextureAtlas atlas;
   private final Skin skin;
   private final int screenWidth;
   private final int screenHeight;
   /**
    * Milliseconds of the latest touch-down on any story button; a story's clicked handler ignores
    * the tap when it is 300 ms or more old.
    */
   private long lastTapTime;
   /**
    * Five colors handed to story buttons in turn; colorIndex advances for every button, the add
    * button included, and wraps to 0 after the last.
    */
   private final Color[] bubbleColors;
   private int colorIndex;
   /**
    * Position of the story whose menu is open, indexing both storyIds and storyButtons; Edit,
    * Rename, Delete and the send button all read it.
    */
   private int selectedIndex;
   /**
    * Story ids in display order, each naming a "StoryN" plus id preference set; storyButtons is
    * one longer because its last entry is the add button.
    */
   private int[] storyIds;
   private TextButton[] storyButtons;
   private TextButton previewButton;
   private TextButton editButton;
   private TextButton renameButton;
   private TextButton deleteButton;
   private TextButton cancelButton;
   /**
    * Dark, partly transparent overlay whose visibility serves as the menu-open flag: while
    * visible, panning and story taps are ignored and the back key closes instead of exiting.
    */
   private Image dimmer;

   StoriesScreen(ScreenStack game) {
      super(game);
      this.screenWidth = Gdx.graphics.getWidth();
      this.screenHeight = Gdx.graphics.getHeight();
      this.bubbleColors = new Color[5];
      this.colorIndex = 0;
      this.selectedIndex = 0;
      // Cleared so a request left over from an earlier screen does not trigger render's menu reset
      // on this screen.
      GameRenderer.refreshPending = false;
      this.stage = new Stage();
      // Routes touches to this stage so the story buttons and pan listener receive them; a
      // replacing StoriesScreen takes input over the same way.
      Gdx.input.setInputProcessor(this.stage);
      this.atlas = new TextureAtlas("menuBtn.atlas");
      this.skin = new Skin(this.atlas);
      // Must run before the scroll restore below, which reads storyButtons[0], and before
      // createButtons, so the dimmer and menu are added later and drawn above the grid.
      this.createStoryButtons();
      this.addScrollListener();
      // Restores the list position kept by the previous screen by shifting every button so the
      // first one's getY() matches storiesScrollY again. A saved value of exactly 0 counts as
      // "nothing saved".
      if(GameRenderer.storiesScrollY != 0.0F) {
         // Example: first button built at y 1509.6 with 900 saved gives an offset of 609.6, and
         // every button moves down by that amount, keeping the grid shape.
         float offset = this.storyButtons[0].getY() - GameRenderer.storiesScrollY;
         TextButton[] buttons = this.storyButtons;
         int count = buttons.length;

         for(int i = 0; i < count; ++i) {
            Actor button = buttons[i];
            button.setY(button.getY() - offset);
         }
      }

      this.createButtons();
      // Releases the wallpaper texture left in slot 0 and nulls the slot; loadStoryWallpaper fills
      // it again when Edit is pressed.
      if(GameRenderer.wallpapers[0] != null) {
         GameRenderer.wallpapers[0].dispose();
         GameRenderer.wallpapers[0] = null;
      }

      // The shared storyView is moved onto this stage so its text field and send button serve the
      // Rename flow.
      GameRenderer.storyView.chatOpen = false;
      GameRenderer.storyView.setStage(this.stage);
      // Confirms a rename: an empty or disabled field keeps the old name, but the dimmer and
      // keyboard close either way.
      GameRenderer.storyView.sendButton.addListener(new ClickListener() {
         public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            if(!GameRenderer.storyView.textField.getText().equals("") && !GameRenderer.storyView.textField.isDisabled()) {
               // The button label is updated first and its text is then saved under the selected
               // story's id, so the screen and preferences match.
               StoriesScreen.this.storyButtons[StoriesScreen.this.selectedIndex].setText(GameRenderer.storyView.textField.getText());
               StoriesScreen.this.renameStory(StoriesScreen.this.storyButtons[StoriesScreen.this.selectedIndex].getText().toString(), StoriesScreen.this.storyIds[StoriesScreen.this.selectedIndex]);
            }

            StoriesScreen.this.dimmer.setVisible(false);
            GameRenderer.storyView.hideKeyboard();
         }
      });
   }

   private void addScrollListener() {
      // Attached to the whole stage, so a drag anywhere pans the grid.
      ActorGestureListener scrollListener = new ActorGestureListener() {
         public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
            // Half a button's size; the bottom limit compares the last button's getY() against
            // it.
            float bottomLimit = StoriesScreen.this.storyButtons[0].getHeight() * 0.5F + 0.0F;
            Actor firstButton = StoriesScreen.this.storyButtons[0];
            Actor lastButton = StoriesScreen.this.storyButtons[StoriesScreen.this.storyButtons.length - 1];
            // Scroll only while no menu is open and the list has not hit its top or bottom limit
            if(StoriesScreen.this.dimmer != null && !StoriesScreen.this.dimmer.isVisible() && (lastButton.getY() < bottomLimit && deltaY >= 0.0F || firstButton.getY(Align.bottom) > StoriesScreen.this.screenHeight * 0.82F && deltaY <= 0.0F)) {
               TextButton[] buttons = StoriesScreen.this.storyButtons;
               int count = buttons.length;

               for(int i = 0; i < count; ++i) {
                  Actor button = buttons[i];
                  // Every button moves by the same delta, so their spacing never changes.
                  button.setY(button.getY() + deltaY);
               }
            }

         }
      };
      this.stage.addListener(scrollListener);
   }

   /**
    * Defaults to 0 when no count has been saved.
    */
   private int getStoriesCount() {
      return Gdx.app.getPreferences("Story-preferences").getInteger("StoriesCount", 0);
   }

   /**
    * A wallpaperN other than -1 loads the built-in texture wallpapers/w<N>.jpg and also passes the
    * stored path on with false; -1 with a path hands that file to uiCallback with true; -1 without
    * a path falls back to w0.jpg. A story that never saved wallpaperN reads 0 and gets w0.jpg
    * through the first branch.
    */
   private void loadStoryWallpaper(int storyId) {
      Preferences prefs = Gdx.app.getPreferences("StoryN" + storyId);
      String wallpaperPath = prefs.getString("wallpaper", null);
      int wallpaperNumber = prefs.getInteger("wallpaperN", 0);
      if(wallpaperNumber != -1) {
         GameRenderer.wallpapers[0] = new Texture("wallpapers/w" + wallpaperNumber + ".jpg");
         GameRenderer.uiCallback.setWallpaper(wallpaperPath, false);
      } else if(wallpaperPath != null) {
         GameRenderer.uiCallback.setWallpaper(wallpaperPath, true);
      } else {
         GameRenderer.wallpapers[0] = new Texture("wallpapers/w0.jpg");
      }

   }

   /**
    * The length comes from the stored count, with defaultCount as the default. Entries are keyed
    * name_index, and missing ones read as 0.
    */
   private int[] loadIntTable(String name, int defaultCount) {
      Preferences prefs = Gdx.app.getPreferences("Story-preferences");
      // storyCount, passed in as defaultCount, only matters when StoriesCount was never written.
      int count = prefs.getInteger("StoriesCount", defaultCount);
      int[] table = new int[count];

      for(int i = 0; i < count; ++i) {
         table[i] = prefs.getInteger(name + "_" + i, 0);
      }

      return table;
   }

   /**
    * Also rewrites StoriesCount as the table length. Entries past a shorter new length stay stored
    * but are never read, since loadIntTable stops at the count.
    */
   private void saveIntTable(int[] table, String name) {
      Preferences prefs = Gdx.app.getPreferences("Story-preferences");
      prefs.putInteger("StoriesCount", table.length);

      for(int i = 0; i < table.length; ++i) {
         prefs.putInteger(name + "_" + i, table[i]);
      }

      prefs.flush();
   }

   private void saveStoriesCount(int count) {
      Preferences prefs = Gdx.app.getPreferences("Story-preferences");
      prefs.putInteger("StoriesCount", count);
      prefs.flush();
   }

   /**
    * Appends an id to the table and saves it; the caller rebuilds the screen so a button appears
    * for it. Example: {0, 2, 5} becomes {0, 2, 5, 6}, and an empty table becomes {0}.
    */
   private void addStory() {
      int count = this.getStoriesCount();
      this.saveStoriesCount(count + 1);
      int[] newIds = new int[this.storyIds.length + 1];
      System.arraycopy(this.storyIds, 0, newIds, 0, this.storyIds.length);
      int newId = 0;
      // New story id is one past the last existing id
      if(newIds.length != 1) {
         newId = 1 + newIds[newIds.length - 2];
      }

      newIds[newIds.length - 1] = newId;
      this.storyIds = newIds;
      this.saveIntTable(this.storyIds, "StoriesTable");
   }

   /**
    * Second menu state: the hidden editButton is what tells the Delete listener that the next
    * press deletes. Delete moves up under the preview and Cancel follows a double margin lower.
    */
   private void showDeleteConfirm() {
      this.editButton.setVisible(false);
      this.renameButton.setVisible(false);
      float margin = this.screenWidth * 0.01F;
      this.deleteButton.setPosition(margin, this.previewButton.getY() - margin * 0.5F, Align.topLeft);
      this.cancelButton.setPosition(margin, this.deleteButton.getY() - margin * 2.0F, Align.topLeft);
   }

   /**
    * Deletes every message image file whose path is stored as ImgMsgpath_0 up to ImgMsgpath_size
    * minus one.
    */
   private void deleteStoryImages(int storyId) {
      Preferences prefs = Gdx.app.getPreferences("StoryN" + storyId);
      int count = prefs.getInteger("ImgMsgpath_size", 0);

      for(int i = 0; i < count; ++i) {
         GameRenderer.uiCallback.deleteFile(prefs.getString("ImgMsgpath_" + i, null));
      }

   }

   /**
    * index is the position in the list, not the id. Files go first because their paths are read
    * from the story's preferences, which are cleared next.
    */
   private void deleteStory(int index) {
      int storyId = this.storyIds[index];
      this.deleteUserPictures(storyId);
      this.deleteStoryImages(storyId);
      this.deleteWallpaper(storyId);
      Preferences prefs = Gdx.app.getPreferences("StoryN" + storyId);
      prefs.clear();
      prefs.flush();
      // Decrements the stored count; saveIntTable below writes the same value again from the
      // shortened table length.
      this.saveStoriesCount(this.getStoriesCount() - 1);
      // Copies the ids before and after the removed position. Example: {0, 2, 5} with index = 1
      // gives {0, 5}.
      int[] newIds = new int[this.storyIds.length - 1];

      int i;
      for(i = 0; i < index; ++i) {
         newIds[i] = this.storyIds[i];
      }

      while(i < newIds.length) {
         newIds[i] = this.storyIds[1 + i];
         ++i;
      }

      this.storyIds = newIds;
      this.saveIntTable(this.storyIds, "StoriesTable");
      // Saves the list position so the rebuilt screen restores it.
      GameRenderer.storiesScrollY = this.storyButtons[0].getY();
      GameRenderer.uiCallback.onStoryDeleted();
      // The new screen sets its own stage as input processor in its constructor, before this
      // screen's stage is disposed.
      this.game.replaceScreen(new StoriesScreen(this.game));
      this.dispose();
   }

   /**
    * Deletes picture files for the six slots UserPic1path to UserPic6path, each listing its count
    * under key_size and its paths under key_0 onward.
    */
   private void deleteUserPictures(int storyId) {
      Preferences prefs = Gdx.app.getPreferences("StoryN" + storyId);

      for(int slot = 1; slot < 7; ++slot) {
         String key = "UserPic" + slot + "path";
         int count = prefs.getInteger(key + "_size", 0);

         for(int i = 0; i < count; ++i) {
            GameRenderer.uiCallback.deleteFile(prefs.getString(key + "_" + i, null));
         }
      }

   }

   private void deleteWallpaper(int storyId) {
      Preferences prefs = Gdx.app.getPreferences("StoryN" + storyId);
      // Only custom wallpapers (wallpaperN == -1) are stored as files
      if(prefs.getInteger("wallpaperN", 0) == -1) {
         String path = prefs.getString("wallpaper", null);
         GameRenderer.uiCallback.deleteFile(path);
      }

   }

   /**
    * A story without a saved name shows as "Story " plus its id, such as "Story 3".
    */
   private String getStoryName(int storyId) {
      return Gdx.app.getPreferences("StoryN" + storyId).getString("StoryName", "Story " + storyId);
   }

   private void createButtons() {
      // margin is 1% of the width; buttons are the width minus a margin on each side. At 1080
      // wide: 10.8 margin, 1058.4 button.
      float margin = this.screenWidth * 0.01F;
      float doubleMargin = margin * 2.0F;
      float buttonWidth = this.screenWidth - doubleMargin;
      // Menu buttons are 8% of the height tall, 153.6 at 1920; the preview is 80% of that.
      float buttonHeight = this.screenHeight * 0.08F;
      this.dimmer = new Image(this.skin.getDrawable("white"));
      // Sized at 130% by 120% of the screen and centred, so it overshoots every edge.
      this.dimmer.setSize(this.screenWidth * 1.3F, this.screenHeight * 1.2F);
      this.dimmer.setPosition(this.screenWidth * 0.5F, this.screenHeight * 0.5F, Align.center);
      this.dimmer.setColor(Color.DARK_GRAY);
      this.dimmer.getColor().a = 0.7F;
      this.stage.addActor(this.dimmer);
      TextButton.TextButtonStyle previewStyle = new TextButton.TextButtonStyle();
      previewStyle.up = this.skin.getDrawable("top");
      previewStyle.font = GameRenderer.fonts[0];
      previewStyle.fontColor = Color.WHITE;
      // Its text is replaced by the tapped story's name before the menu is shown.
      this.previewButton = new TextButton("test", previewStyle);
      this.previewButton.getLabel().setAlignment(Align.center);
      this.previewButton.setSize(buttonWidth, buttonHeight * 0.8F);
      // The preview's top edge sits at 70% of the height, and the rest of the menu stacks below
      // it.
      this.previewButton.setPosition(margin, this.screenHeight * 0.7F, Align.topLeft);
      this.stage.addActor(this.previewButton);
      TextButton.TextButtonStyle editStyle = new TextButton.TextButtonStyle();
      editStyle.up = this.skin.getDrawable("middel");
      editStyle.down = this.skin.getDrawable("middel_down");
      editStyle.font = GameRenderer.fonts[0];
      editStyle.fontColor = Color.valueOf("#0485fd");
      this.editButton = new TextButton("Edit", editStyle);
      this.editButton.getLabel().setAlignment(Align.center);
      this.editButton.setSize(buttonWidth, buttonHeight);
      // Each menu button sits margin * 0.5 below the one above; Cancel gets the wider doubleMargin gap.
      this.editButton.setPosition(margin, this.previewButton.getY() - margin * 0.5F, Align.topLeft);
      this.editButton.addListener(new ClickListener() {
         public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            // Story textures and counters are cleared before the selected story's wallpaper is
            // loaded and the next screen builds its own state.
            StoriesScreen.this.disposeAssets();
            StoriesScreen.this.loadStoryWallpaper(StoriesScreen.this.storyIds[StoriesScreen.this.selectedIndex]);
            // Zero means nothing saved, so the list starts from its default position when this
            // screen is next built.
            GameRenderer.storiesScrollY = 0.0F;
            StoriesScreen.this.game.replaceScreen(new MainMenuScreen(StoriesScreen.this.game));
            StoriesScreen.this.dispose();
         }
      });
      this.stage.addActor(this.editButton);
      TextButton.TextButtonStyle renameStyle = new TextButton.TextButtonStyle();
      renameStyle.up = this.skin.getDrawable("middel");
      renameStyle.down = this.skin.getDrawable("middel_down");
      renameStyle.font = GameRenderer.fonts[0];
      renameStyle.fontColor = Color.valueOf("#0485fd");
      this.renameButton = new TextButton("Rename", renameStyle);
      this.renameButton.getLabel().setAlignment(Align.center);
      this.renameButton.setSize(buttonWidth, buttonHeight);
      this.renameButton.setPosition(margin, this.editButton.getY() - margin * 0.5F, Align.topLeft);
      this.renameButton.addListener(new ClickListener() {
         public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            GameRenderer.storyView.textField.setText(StoriesScreen.this.storyButtons[StoriesScreen.this.selectedIndex].getText().toString());
            // Hides the menu but then shows only the dimmer, which blocks panning and story taps
            // while the keyboard is open; the send listener hides it again.
            StoriesScreen.this.setButtonsVisible(false);
            StoriesScreen.this.dimmer.setVisible(true);
            GameRenderer.storyView.showKeyboard();
         }
      });
      this.stage.addActor(this.renameButton);
      TextButton.TextButtonStyle deleteStyle = new TextButton.TextButtonStyle();
      deleteStyle.up = this.skin.getDrawable("bottom");
      deleteStyle.down = this.skin.getDrawable("bottom_down");
      deleteStyle.font = GameRenderer.fonts[0];
      deleteStyle.fontColor = Color.valueOf("#fc3b2e");
      this.deleteButton = new TextButton("Delete", deleteStyle);
      this.deleteButton.getLabel().setAlignment(Align.center);
      this.deleteButton.setSize(buttonWidth, buttonHeight);
      this.deleteButton.setPosition(margin, this.renameButton.getY() - margin * 0.5F, Align.topLeft);
      this.deleteButton.addListener(new ClickListener() {
         public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            // First press asks for confirmation, second press deletes
            if(StoriesScreen.this.editButton.isVisible()) {
               StoriesScreen.this.showDeleteConfirm();
            } else {
               StoriesScreen.this.deleteStory(StoriesScreen.this.selectedIndex);
            }

         }
      });
      this.stage.addActor(this.deleteButton);
      TextButton.TextButtonStyle cancelStyle = new TextButton.TextButtonStyle();
      cancelStyle.up = this.skin.getDrawable("white");
      cancelStyle.down = this.skin.getDrawable("white_down");
      cancelStyle.font = GameRenderer.fonts[0];
      cancelStyle.fontColor = Color.valueOf("#0485fd");
      this.cancelButton = new TextButton("Cancel", cancelStyle);
      this.cancelButton.getLabel().setAlignment(Align.center);
      this.cancelButton.setSize(buttonWidth, buttonHeight);
      // Cancel only hides the menu; the next open calls setButtonsVisible(true), which restores
      // the layout showDeleteConfirm changed.
      this.cancelButton.setPosition(margin, this.deleteButton.getY() - doubleMargin, Align.topLeft);
      this.cancelButton.addListener(new ClickListener() {
         public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            StoriesScreen.this.setButtonsVisible(false);
         }
      });
      this.stage.addActor(this.cancelButton);
      // Starts hidden; hiding skips the repositioning done when showing.
      this.setButtonsVisible(false);
   }

   private void createStoryButtons() {
      // The count is also published as GameRenderer.storyCount.
      GameRenderer.storyCount = this.getStoriesCount();
      this.storyIds = this.loadIntTable("StoriesTable", GameRenderer.storyCount);
      // One extra slot for the add button at the end.
      this.storyButtons = new TextButton[GameRenderer.storyCount + 1];
      TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
      // Both button textures and this one style are shared by every story button; each button's
      // color comes from its own setColor.
      buttonStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture("coloredBtn.png")));
      buttonStyle.down = new TextureRegionDrawable(new TextureRegion(new Texture("coloredBtnDown.png")));
      buttonStyle.font = GameRenderer.fonts[0];
      buttonStyle.fontColor = Color.WHITE;
      this.bubbleColors[0] = Color.valueOf("#ea3b2f");
      this.bubbleColors[1] = Color.valueOf("#3679f5");
      this.bubbleColors[2] = Color.valueOf("#2ca84e");
      this.bubbleColors[3] = Color.valueOf("#eca71d");
      this.bubbleColors[4] = Color.valueOf("#8409b1");
      // Buttons are squares 30% of the width with an 8% gap: at 1080 wide, 324 and 86.4.
      float buttonSize = this.screenWidth * 0.3F;
      float gap = this.screenWidth * 0.08F;

      for(int i = 0; i < this.storyButtons.length; ++i) {
         String name;
         if(i == this.storyButtons.length - 1) {
            name = "ADD New Story";
         } else {
            name = this.getStoryName(this.storyIds[i]);
         }

         String label;
         if(i == this.storyButtons.length - 1) {
            label = "ADD New Story";
         } else {
            label = name;
         }

         this.storyButtons[i] = new TextButton(label, buttonStyle);
         if(i == this.storyButtons.length - 1) {
            this.storyButtons[i].setColor(Color.BLACK);
         } else {
            this.storyButtons[i].setColor(this.bubbleColors[this.colorIndex]);
         }

         this.storyButtons[i].setSize(buttonSize, buttonSize);
         this.storyButtons[i].getLabel().setAlignment(Align.center);
         // Top padding of 1.2 times the height pushes the label down past the square, so the
         // wrapped name sits beneath it.
         this.storyButtons[i].padTop(this.storyButtons[i].getHeight() * 1.2F);
         this.storyButtons[i].getLabel().setWrap(true);
         ++this.colorIndex;
         if(this.colorIndex >= this.bubbleColors.length) {
            this.colorIndex = 0;
         }

         // Two-column grid: even indices on the left, odd on the right
         float buttonX;
         if(i % 2 == 0) {
            buttonX = gap;
         } else {
            buttonX = this.screenWidth - buttonSize - gap;
         }

         float buttonY;
         if(i % 2 == 0) {
            // Each pair of indices shares a row, one gap plus one size apart. At 1080 by 1920,
            // indices 0 and 1 sit at y 1509.6 and indices 2 and 3 at 1099.2, with x 86.4 on the
            // left and 669.6 on the right.
            buttonY = this.screenHeight - (gap + buttonSize) - i * 0.5F * (gap + buttonSize);
         } else {
            buttonY = this.screenHeight - (gap + buttonSize) - (i - 1) * 0.5F * (gap + buttonSize);
         }

         this.storyButtons[i].setPosition(buttonX, buttonY);
         this.stage.addActor(this.storyButtons[i]);
         // Copied into a final local so each listener keeps its own position.
         final int index = i;
         this.storyButtons[i].addListener(new ClickListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
               // Recorded on every press so clicked can measure how long the finger stayed down.
               StoriesScreen.this.lastTapTime = System.currentTimeMillis();
               return super.touchDown(event, x, y, pointer, button);
            }

            public void clicked(InputEvent event, float x, float y) {
               // Only short taps count as clicks, so scrolling does not open a story
               if(System.currentTimeMillis() - StoriesScreen.this.lastTapTime < 300L && StoriesScreen.this.dimmer != null && !StoriesScreen.this.dimmer.isVisible()) {
                  super.clicked(event, x, y);
                  // The last index is the add button: it stores a new story, keeps the scroll
                  // position and rebuilds the screen so the new button appears.
                  if(index == StoriesScreen.this.storyButtons.length - 1) {
                     StoriesScreen.this.addStory();
                     GameRenderer.storiesScrollY = StoriesScreen.this.storyButtons[0].getY();
                     StoriesScreen.this.game.replaceScreen(new StoriesScreen(StoriesScreen.this.game));
                     StoriesScreen.this.dispose();
                  } else {
                     // Publishes the chosen id globally before opening the menu; Edit later reads
                     // the same id through selectedIndex.
                     GameRenderer.storyNumber = StoriesScreen.this.storyIds[index];
                     StoriesScreen.this.selectedIndex = index;
                     StoriesScreen.this.previewButton.setText(StoriesScreen.this.storyButtons[index].getText().toString());
                     StoriesScreen.this.setButtonsVisible(true);
                  }

               }
            }
         });
      }

   }

   /**
    * Every non-null texture in the six user picture arrays and messageImages is disposed first,
    * and only then are the arrays replaced with empty ones, since the replacement drops the
    * references needed to release them. The remaining counters and name tables then return to
    * their starting values so the next story starts from scratch.
    */
   private void disposeAssets() {
      Texture[] textures = GameRenderer.userPics1;
      int count = textures.length;

      int i;
      Texture texture;
      for(i = 0; i < count; ++i) {
         texture = textures[i];
         if(texture != null) {
            texture.dispose();
         }
      }

      textures = GameRenderer.userPics2;
      count = textures.length;

      for(i = 0; i < count; ++i) {
         texture = textures[i];
         if(texture != null) {
            texture.dispose();
         }
      }

      textures = GameRenderer.userPics3;
      count = textures.length;

      for(i = 0; i < count; ++i) {
         texture = textures[i];
         if(texture != null) {
            texture.dispose();
         }
      }

      textures = GameRenderer.userPics4;
      count = textures.length;

      for(i = 0; i < count; ++i) {
         texture = textures[i];
         if(texture != null) {
            texture.dispose();
         }
      }

      textures = GameRenderer.userPics5;
      count = textures.length;

      for(i = 0; i < count; ++i) {
         texture = textures[i];
         if(texture != null) {
            texture.dispose();
         }
      }

      textures = GameRenderer.userPics6;
      count = textures.length;

      for(i = 0; i < count; ++i) {
         texture = textures[i];
         if(texture != null) {
            texture.dispose();
         }
      }

      textures = GameRenderer.messageImages;
      count = textures.length;

      for(i = 0; i < count; ++i) {
         texture = textures[i];
         if(texture != null) {
            texture.dispose();
         }
      }

      GameRenderer.hasPendingInput = false;
      GameRenderer.sceneIndex = 0;
      GameRenderer.currentConversation = 0;
      GameRenderer.stepCount = 0;
      GameRenderer.chapterIndex = 0;
      GameRenderer.messageCount = 0;
      GameRenderer.replyIndex = 0;
      GameRenderer.typingIndex = 0;
      GameRenderer.fontScale = 1.0F;
      // Six empty slots, one per conversation, unlike the other tables, which become zero length.
      GameRenderer.conversationNames = new String[6];
      GameRenderer.names1 = new String[0];
      GameRenderer.names2 = new String[0];
      GameRenderer.names3 = new String[0];
      GameRenderer.names4 = new String[0];
      GameRenderer.names5 = new String[0];
      GameRenderer.names6 = new String[0];
      // senderTypes keeps its length and is zero-filled in place.
      Arrays.fill(GameRenderer.senderTypes, 0);
      // Produces a String[][] with no rows, equivalent to new String[0][5].
      GameRenderer.storyActions = (String[][])Array.newInstance(String.class, new int[]{0, 5});
      GameRenderer.userPics1 = new Texture[0];
      GameRenderer.userPics2 = new Texture[0];
      GameRenderer.userPics3 = new Texture[0];
      GameRenderer.userPics4 = new Texture[0];
      GameRenderer.userPics5 = new Texture[0];
      GameRenderer.userPics6 = new Texture[0];
      GameRenderer.messageImages = new Texture[0];
      GameRenderer.picturePaths1 = new String[0];
      GameRenderer.picturePaths2 = new String[0];
      GameRenderer.picturePaths3 = new String[0];
      GameRenderer.picturePaths4 = new String[0];
      GameRenderer.picturePaths5 = new String[0];
      GameRenderer.picturePaths6 = new String[0];
      GameRenderer.imagePaths = new String[0];
   }

   /**
    * Writes the name immediately; getStoryName reads it when the grid is next built.
    */
   private void renameStory(String name, int storyId) {
      Preferences prefs = Gdx.app.getPreferences("StoryN" + storyId);
      prefs.putString("StoryName", name);
      prefs.flush();
   }

   /**
    * Showing restacks Edit, Rename, Delete and Cancel under the preview, undoing
    * showDeleteConfirm; at 1080 wide each sits 5.4 below the one above and Cancel 21.6 below
    * Delete. Hiding leaves positions alone.
    */
   private void setButtonsVisible(boolean visible) {
      if(visible) {
         float margin = this.screenWidth * 0.01F;
         float gap = margin * 0.5F;
         this.editButton.setPosition(margin, this.previewButton.getY() - gap, Align.topLeft);
         this.renameButton.setPosition(margin, this.editButton.getY() - gap, Align.topLeft);
         this.deleteButton.setPosition(margin, this.renameButton.getY() - gap, Align.topLeft);
         this.cancelButton.setPosition(margin, this.deleteButton.getY() - margin * 2.0F, Align.topLeft);
      }

      this.dimmer.setVisible(visible);
      this.previewButton.setVisible(visible);
      this.editButton.setVisible(visible);
      this.renameButton.setVisible(visible);
      this.deleteButton.setVisible(visible);
      this.cancelButton.setVisible(visible);
   }

   /**
    * Releases the stage, skin and atlas created in the constructor; called right after each
    * replaceScreen.
    */
   public void dispose() {
      this.stage.dispose();
      this.skin.dispose();
      this.atlas.dispose();
   }

   public void render(SpriteBatch batch) {
      this.camera.update();
      batch.setProjectionMatrix(this.camera.combined);
      batch.begin();
      batch.end();
      this.stage.act();
      this.stage.getBatch().begin();
      this.stage.getBatch().end();
      this.stage.draw();
      GameRenderer.storyView.draw();
      // Another part of the program can set refreshPending to close the menu on the next frame.
      if(GameRenderer.refreshPending) {
         GameRenderer.refreshPending = false;
         this.setButtonsVisible(false);
      }

      // Back key: close the keyboard or menu first, otherwise leave the app
      if(GameRenderer.backPressed) {
         GameRenderer.backPressed = false;
         // An open keyboard or menu is closed and the frame ends; only with both closed does back
         // set exitRequested and quit.
         if(GameRenderer.storyView.keyboardVisible || this.dimmer.isVisible()) {
            this.setButtonsVisible(false);
            GameRenderer.storyView.hideKeyboard();
            return;
         }

         GameRenderer.exitRequested = true;
         Gdx.app.exit();
      }

   }
}
