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
import com.ralbelio.textingstories.GameRenderer;
import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * Lists the stored stories as a two-column grid of buttons, with an extra "ADD New Story" button
 * last; tapping a story opens a menu to edit, rename or delete it.
 */
public class StoriesScreen extends BaseScreen {
   private final Stage stage;
   private final TextureAtlas atlas;
   private final Skin skin;
   private final int screenWidth;
   private final int screenHeight;
   private long lastTapTime;
   private final Color[] bubbleColors;
   private int colorIndex;
   private int selectedIndex;
   private int[] storyIds;
   private TextButton[] storyButtons;
   private TextButton previewButton;
   private TextButton editButton;
   private TextButton renameButton;
   private TextButton deleteButton;
   private TextButton cancelButton;
   private Image dimmer;

   StoriesScreen(ScreenStack game) {
      super(game);
      this.screenWidth = Gdx.graphics.getWidth();
      this.screenHeight = Gdx.graphics.getHeight();
      this.bubbleColors = new Color[5];
      this.colorIndex = 0;
      this.selectedIndex = 0;
      GameRenderer.refreshPending = false;
      this.stage = new Stage();
      Gdx.input.setInputProcessor(this.stage);
      this.atlas = new TextureAtlas("menuBtn.atlas");
      this.skin = new Skin(this.atlas);
      this.createStoryButtons();
      this.addScrollListener();
      // Restores the list position kept by the previous screen by shifting every button so the
      // first one's getY() matches savedScrollX again. A saved value of exactly 0 counts as
      // "nothing saved".
      if(GameRenderer.savedScrollX != 0.0F) {
         // Example: first button at 700, saved 900, so the offset is -200 and every button moves
         // by +200.
         float var2 = this.storyButtons[0].getY() - GameRenderer.savedScrollX;
         TextButton[] var3 = this.storyButtons;
         int var4 = var3.length;

         for(int var5 = 0; var5 < var4; ++var5) {
            Actor var6 = var3[var5];
            var6.setY(var6.getY() - var2);
         }
      }

      this.createButtons();
      // Releases the old background and clears the slot, so it is never released twice.
      if(GameRenderer.wallpapers[0] != null) {
         GameRenderer.wallpapers[0].dispose();
         GameRenderer.wallpapers[0] = null;
      }

      GameRenderer.storyView.chatOpen = false;
      GameRenderer.storyView.setStage(this.stage);
      GameRenderer.storyView.sendButton.addListener(new ClickListener() {
         public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            // An empty entry keeps the old name; the name is shown on the button first and then
            // stored under the story's id, not its list position.
            if(!GameRenderer.storyView.textField.getText().equals("") && !GameRenderer.storyView.textField.isDisabled()) {
               StoriesScreen.this.storyButtons[StoriesScreen.this.selectedIndex].setText(GameRenderer.storyView.textField.getText());
               StoriesScreen.this.renameStory(StoriesScreen.this.storyButtons[StoriesScreen.this.selectedIndex].getText().toString(), StoriesScreen.this.storyIds[StoriesScreen.this.selectedIndex]);
            }

            StoriesScreen.this.dimmer.setVisible(false);
            GameRenderer.storyView.hideKeyboard();
         }
      });
   }

   private void addScrollListener() {
      ActorGestureListener var1 = new ActorGestureListener() {
         public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
            // Half a button's size; the bottom limit compares the last button's getY() against
            // it.
            float var6 = StoriesScreen.this.storyButtons[0].getHeight() * 0.5F + 0.0F;
            Actor var7 = StoriesScreen.this.storyButtons[0];
            Actor var8 = StoriesScreen.this.storyButtons[StoriesScreen.this.storyButtons.length - 1];
            // Scroll only while no menu is open and the list has not hit its top or bottom limit
            if(StoriesScreen.this.dimmer != null && !StoriesScreen.this.dimmer.isVisible() && (var8.getY() < var6 && deltaY >= 0.0F || var7.getY(4) > (float)StoriesScreen.this.screenHeight * 0.82F && deltaY <= 0.0F)) {
               TextButton[] var9 = StoriesScreen.this.storyButtons;
               int var10 = var9.length;

               for(int var11 = 0; var11 < var10; ++var11) {
                  Actor var12 = var9[var11];
                  var12.setY(var12.getY() + deltaY);
               }
            }

         }
      };
      this.stage.addListener(var1);
   }

   private int getStoriesCount() {
      // No stored count reads as zero stories.
      return Gdx.app.getPreferences("Story-preferences").getInteger("StoriesCount", 0);
   }

   private void loadStoryWallpaper(int var1) {
      Preferences var2 = Gdx.app.getPreferences("StoryN" + var1);
      String var3 = var2.getString("wallpaper", (String)null);
      int var4 = var2.getInteger("wallpaperN", 0);
      // wallpaperN == -1 marks a custom picture stored at "wallpaper"; any other value picks a
      // bundled file, e.g. 3 gives wallpapers/w3.jpg. A -1 with no path falls back to w0.jpg.
      if(var4 != -1) {
         GameRenderer.wallpapers[0] = new Texture("wallpapers/w" + var4 + ".jpg");
         GameRenderer.uiCallback.setWallpaper(var3, false);
      } else if(var3 != null) {
         GameRenderer.uiCallback.setWallpaper(var3, true);
      } else {
         GameRenderer.wallpapers[0] = new Texture("wallpapers/w0.jpg");
      }

   }

   /**
    * The length comes from the stored count, with var2 as the default. Entries are keyed
    * name_index, and missing ones read as 0.
    */
   private int[] loadIntTable(String var1, int var2) {
      Preferences var3 = Gdx.app.getPreferences("Story-preferences");
      int var4 = var3.getInteger("StoriesCount", var2);
      int[] var5 = new int[var4];

      for(int var6 = 0; var6 < var4; ++var6) {
         var5[var6] = var3.getInteger(var1 + "_" + var6, 0);
      }

      return var5;
   }

   /**
    * Writes the count as well, so the count and table length stay equal. Entries past the new
    * length are left in storage and never read.
    */
   private void saveIntTable(int[] var1, String var2) {
      Preferences var3 = Gdx.app.getPreferences("Story-preferences");
      var3.putInteger("StoriesCount", var1.length);

      for(int var4 = 0; var4 < var1.length; ++var4) {
         var3.putInteger(var2 + "_" + var4, var1[var4]);
      }

      var3.flush();
   }

   private void saveStoriesCount(int var1) {
      Preferences var2 = Gdx.app.getPreferences("Story-preferences");
      var2.putInteger("StoriesCount", var1);
      var2.flush();
   }

   /**
    * The count is bumped first, then rewritten as the new table length by saveIntTable.
    */
   private void addStory() {
      int var1 = this.getStoriesCount();
      this.saveStoriesCount(var1 + 1);
      int[] var2 = new int[this.storyIds.length + 1];
      System.arraycopy(this.storyIds, 0, var2, 0, this.storyIds.length);
      int var3 = 0;
      // New story id is one past the last existing id
      if(var2.length != 1) {
         var3 = 1 + var2[var2.length - 2];
      }

      var2[var2.length - 1] = var3;
      this.storyIds = var2;
      this.saveIntTable(this.storyIds, "StoriesTable");
   }

   /**
    * Hiding editButton also arms the second press of deleteButton, which checks editButton's
    * visibility.
    */
   private void showDeleteConfirm() {
      this.editButton.setVisible(false);
      this.renameButton.setVisible(false);
      float var1 = (float)this.screenWidth * 0.01F;
      this.deleteButton.setPosition(var1, this.previewButton.getY() - var1 * 0.5F, 10);
      this.cancelButton.setPosition(var1, this.deleteButton.getY() - var1 * 2.0F, 10);
   }

   private void deleteStoryImages(int var1) {
      Preferences var2 = Gdx.app.getPreferences("StoryN" + var1);
      int var3 = var2.getInteger("ImgMsgpath_size", 0);

      for(int var4 = 0; var4 < var3; ++var4) {
         GameRenderer.uiCallback.deleteFile(var2.getString("ImgMsgpath_" + var4, (String)null));
      }

   }

   /**
    * var1 is the position in the list, not the id. Files go first because their paths are read
    * from the story's preferences, which are cleared next.
    */
   private void deleteStory(int var1) {
      int var2 = this.storyIds[var1];
      this.deleteUserPictures(var2);
      this.deleteStoryImages(var2);
      this.deleteWallpaper(var2);
      Preferences var3 = Gdx.app.getPreferences("StoryN" + var2);
      var3.clear();
      var3.flush();
      this.saveStoriesCount(this.getStoriesCount() - 1);
      // Copies the ids before and after the removed position. Example: {0, 2, 5} with var1 = 1
      // gives {0, 5}.
      int[] var4 = new int[this.storyIds.length - 1];

      int var5;
      for(var5 = 0; var5 < var1; ++var5) {
         var4[var5] = this.storyIds[var5];
      }

      while(var5 < var4.length) {
         var4[var5] = this.storyIds[1 + var5];
         ++var5;
      }

      this.storyIds = var4;
      this.saveIntTable(this.storyIds, "StoriesTable");
      // Keeps the scroll position for the rebuilt screen; this screen is disposed only after being
      // replaced.
      GameRenderer.savedScrollX = this.storyButtons[0].getY();
      GameRenderer.uiCallback.onStoryDeleted();
      this.game.replaceScreen(new StoriesScreen(this.game));
      this.dispose();
   }

   private void deleteUserPictures(int var1) {
      Preferences var2 = Gdx.app.getPreferences("StoryN" + var1);

      // Picture slots 1 to 6, each with its own _size count and indexed paths.
      for(int var3 = 1; var3 < 7; ++var3) {
         String var4 = "UserPic" + var3 + "path";
         int var5 = var2.getInteger(var4 + "_size", 0);

         for(int var6 = 0; var6 < var5; ++var6) {
            GameRenderer.uiCallback.deleteFile(var2.getString(var4 + "_" + var6, (String)null));
         }
      }

   }

   private void deleteWallpaper(int var1) {
      Preferences var2 = Gdx.app.getPreferences("StoryN" + var1);
      // Only custom wallpapers (wallpaperN == -1) are stored as files
      if(var2.getInteger("wallpaperN", 0) == -1) {
         String var3 = var2.getString("wallpaper", (String)null);
         GameRenderer.uiCallback.deleteFile(var3);
      }

   }

   private String getStoryName(int var1) {
      // A story with no saved name shows "Story " plus its id.
      return Gdx.app.getPreferences("StoryN" + var1).getString("StoryName", "Story " + var1);
   }

   private void createButtons() {
      // var1 is 1% of the width; buttons are the width minus a var1 margin on each side. At 1080
      // wide: 10.8 margin, 1058.4 button.
      float var1 = (float)this.screenWidth * 0.01F;
      float var2 = var1 * 2.0F;
      float var3 = (float)this.screenWidth - var2;
      float var4 = (float)this.screenHeight * 0.08F;
      this.dimmer = new Image(this.skin.getDrawable("white"));
      // Made larger than the screen and centred, so it covers every edge at 70% opacity.
      this.dimmer.setSize((float)this.screenWidth * 1.3F, (float)this.screenHeight * 1.2F);
      this.dimmer.setPosition((float)this.screenWidth * 0.5F, (float)this.screenHeight * 0.5F, 1);
      this.dimmer.setColor(Color.DARK_GRAY);
      this.dimmer.getColor().a = 0.7F;
      this.stage.addActor(this.dimmer);
      TextButton.TextButtonStyle var5 = new TextButton.TextButtonStyle();
      var5.up = this.skin.getDrawable("top");
      var5.font = GameRenderer.fonts[0];
      var5.fontColor = Color.WHITE;
      this.previewButton = new TextButton("test", var5);
      this.previewButton.getLabel().setAlignment(1);
      this.previewButton.setSize(var3, var4 * 0.8F);
      this.previewButton.setPosition(var1, (float)this.screenHeight * 0.7F, 10);
      this.stage.addActor(this.previewButton);
      TextButton.TextButtonStyle var6 = new TextButton.TextButtonStyle();
      var6.up = this.skin.getDrawable("middel");
      var6.down = this.skin.getDrawable("middel_down");
      var6.font = GameRenderer.fonts[0];
      var6.fontColor = Color.valueOf("#0485fd");
      this.editButton = new TextButton("Edit", var6);
      this.editButton.getLabel().setAlignment(1);
      this.editButton.setSize(var3, var4);
      // Each menu button sits var1 * 0.5 below the one above; Cancel gets a wider var2 gap.
      this.editButton.setPosition(var1, this.previewButton.getY() - var1 * 0.5F, 10);
      this.editButton.addListener(new ClickListener() {
         public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            // Clears the state of any earlier story before this one's wallpaper is loaded; the
            // list opens at the top next time.
            StoriesScreen.this.disposeAssets();
            StoriesScreen.this.loadStoryWallpaper(StoriesScreen.this.storyIds[StoriesScreen.this.selectedIndex]);
            GameRenderer.savedScrollX = 0.0F;
            StoriesScreen.this.game.replaceScreen(new MainMenuScreen(StoriesScreen.this.game));
            StoriesScreen.this.dispose();
         }
      });
      this.stage.addActor(this.editButton);
      TextButton.TextButtonStyle var7 = new TextButton.TextButtonStyle();
      var7.up = this.skin.getDrawable("middel");
      var7.down = this.skin.getDrawable("middel_down");
      var7.font = GameRenderer.fonts[0];
      var7.fontColor = Color.valueOf("#0485fd");
      this.renameButton = new TextButton("Rename", var7);
      this.renameButton.getLabel().setAlignment(1);
      this.renameButton.setSize(var3, var4);
      this.renameButton.setPosition(var1, this.editButton.getY() - var1 * 0.5F, 10);
      this.renameButton.addListener(new ClickListener() {
         public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            // Starts the input with the current name.
            GameRenderer.storyView.textField.setText(StoriesScreen.this.storyButtons[StoriesScreen.this.selectedIndex].getText().toString());
            StoriesScreen.this.setButtonsVisible(false);
            StoriesScreen.this.dimmer.setVisible(true);
            GameRenderer.storyView.showKeyboard();
         }
      });
      this.stage.addActor(this.renameButton);
      TextButton.TextButtonStyle var8 = new TextButton.TextButtonStyle();
      var8.up = this.skin.getDrawable("bottom");
      var8.down = this.skin.getDrawable("bottom_down");
      var8.font = GameRenderer.fonts[0];
      var8.fontColor = Color.valueOf("#fc3b2e");
      this.deleteButton = new TextButton("Delete", var8);
      this.deleteButton.getLabel().setAlignment(1);
      this.deleteButton.setSize(var3, var4);
      this.deleteButton.setPosition(var1, this.renameButton.getY() - var1 * 0.5F, 10);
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
      TextButton.TextButtonStyle var9 = new TextButton.TextButtonStyle();
      var9.up = this.skin.getDrawable("white");
      var9.down = this.skin.getDrawable("white_down");
      var9.font = GameRenderer.fonts[0];
      var9.fontColor = Color.valueOf("#0485fd");
      this.cancelButton = new TextButton("Cancel", var9);
      this.cancelButton.getLabel().setAlignment(1);
      this.cancelButton.setSize(var3, var4);
      this.cancelButton.setPosition(var1, this.deleteButton.getY() - var2, 10);
      this.cancelButton.addListener(new ClickListener() {
         public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            StoriesScreen.this.setButtonsVisible(false);
         }
      });
      this.stage.addActor(this.cancelButton);
      // The menu starts hidden until a story is tapped.
      this.setButtonsVisible(false);
   }

   private void createStoryButtons() {
      GameRenderer.storyCount = this.getStoriesCount();
      this.storyIds = this.loadIntTable("StoriesTable", GameRenderer.storyCount);
      // One extra slot for the add button, always the last.
      this.storyButtons = new TextButton[GameRenderer.storyCount + 1];
      TextButton.TextButtonStyle var1 = new TextButton.TextButtonStyle();
      var1.up = new TextureRegionDrawable(new TextureRegion(new Texture("coloredBtn.png")));
      var1.down = new TextureRegionDrawable(new TextureRegion(new Texture("coloredBtnDown.png")));
      var1.font = GameRenderer.fonts[0];
      var1.fontColor = Color.WHITE;
      this.bubbleColors[0] = Color.valueOf("#ea3b2f");
      this.bubbleColors[1] = Color.valueOf("#3679f5");
      this.bubbleColors[2] = Color.valueOf("#2ca84e");
      this.bubbleColors[3] = Color.valueOf("#eca71d");
      this.bubbleColors[4] = Color.valueOf("#8409b1");
      float var2 = (float)this.screenWidth * 0.3F;
      float var3 = (float)this.screenWidth * 0.08F;

      for(int var12 = 0; var12 < this.storyButtons.length; ++var12) {
         String var5;
         if(var12 == this.storyButtons.length - 1) {
            var5 = "ADD New Story";
         } else {
            var5 = this.getStoryName(this.storyIds[var12]);
         }

         String var6;
         if(var12 == this.storyButtons.length - 1) {
            var6 = "ADD New Story";
         } else {
            var6 = var5;
         }

         this.storyButtons[var12] = new TextButton(var6, var1);
         if(var12 == this.storyButtons.length - 1) {
            this.storyButtons[var12].setColor(Color.BLACK);
         } else {
            this.storyButtons[var12].setColor(this.bubbleColors[this.colorIndex]);
         }

         this.storyButtons[var12].setSize(var2, var2);
         this.storyButtons[var12].getLabel().setAlignment(1);
         this.storyButtons[var12].padTop(this.storyButtons[var12].getHeight() * 1.2F);
         this.storyButtons[var12].getLabel().setWrap(true);
         // Colours cycle through the five entries; the add button also advances the index.
         ++this.colorIndex;
         if(this.colorIndex >= this.bubbleColors.length) {
            this.colorIndex = 0;
         }

         // Two-column grid: even indices on the left, odd on the right
         float var7;
         if(var12 % 2 == 0) {
            var7 = var3;
         } else {
            var7 = (float)this.screenWidth - var2 - var3;
         }

         float var8;
         if(var12 % 2 == 0) {
            // Row is index / 2. At 1080 wide: size 324, gap 86.4, so rows are 410.4 apart, the
            // left column at x 86.4 and the right at 669.6.
            var8 = (float)this.screenHeight - (var3 + var2) - (float)var12 * 0.5F * (var3 + var2);
         } else {
            var8 = (float)this.screenHeight - (var3 + var2) - (float)(var12 - 1) * 0.5F * (var3 + var2);
         }

         this.storyButtons[var12].setPosition(var7, var8);
         this.stage.addActor(this.storyButtons[var12]);
         final int var9 = var12;
         this.storyButtons[var12].addListener(new ClickListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
               // Records touch-down time for the click test below.
               StoriesScreen.this.lastTapTime = System.currentTimeMillis();
               return super.touchDown(event, x, y, pointer, button);
            }

            public void clicked(InputEvent event, float x, float y) {
               // Only short taps count as clicks, so scrolling does not open a story
               if(System.currentTimeMillis() - StoriesScreen.this.lastTapTime < 300L && StoriesScreen.this.dimmer != null && !StoriesScreen.this.dimmer.isVisible()) {
                  super.clicked(event, x, y);
                  // The add button stores a new story and rebuilds the screen so its button
                  // appears.
                  if(var9 == StoriesScreen.this.storyButtons.length - 1) {
                     StoriesScreen.this.addStory();
                     GameRenderer.savedScrollX = StoriesScreen.this.storyButtons[0].getY();
                     StoriesScreen.this.game.replaceScreen(new StoriesScreen(StoriesScreen.this.game));
                     StoriesScreen.this.dispose();
                  } else {
                     GameRenderer.storyNumber = StoriesScreen.this.storyIds[var9];
                     StoriesScreen.this.selectedIndex = var9;
                     StoriesScreen.this.previewButton.setText(StoriesScreen.this.storyButtons[var9].getText().toString());
                     StoriesScreen.this.setButtonsVisible(true);
                  }

               }
            }
         });
      }

   }

   /**
    * Releases every loaded texture, then swaps in empty arrays and zeroed counters, so nothing is
    * released twice and the next story starts from scratch.
    */
   private void disposeAssets() {
      Texture[] var1 = GameRenderer.userPics1;
      int var2 = var1.length;

      int var3;
      Texture var4;
      for(var3 = 0; var3 < var2; ++var3) {
         var4 = var1[var3];
         if(var4 != null) {
            var4.dispose();
         }
      }

      var1 = GameRenderer.userPics2;
      var2 = var1.length;

      for(var3 = 0; var3 < var2; ++var3) {
         var4 = var1[var3];
         if(var4 != null) {
            var4.dispose();
         }
      }

      var1 = GameRenderer.userPics3;
      var2 = var1.length;

      for(var3 = 0; var3 < var2; ++var3) {
         var4 = var1[var3];
         if(var4 != null) {
            var4.dispose();
         }
      }

      var1 = GameRenderer.userPics4;
      var2 = var1.length;

      for(var3 = 0; var3 < var2; ++var3) {
         var4 = var1[var3];
         if(var4 != null) {
            var4.dispose();
         }
      }

      var1 = GameRenderer.userPics5;
      var2 = var1.length;

      for(var3 = 0; var3 < var2; ++var3) {
         var4 = var1[var3];
         if(var4 != null) {
            var4.dispose();
         }
      }

      var1 = GameRenderer.userPics6;
      var2 = var1.length;

      for(var3 = 0; var3 < var2; ++var3) {
         var4 = var1[var3];
         if(var4 != null) {
            var4.dispose();
         }
      }

      var1 = GameRenderer.messageImages;
      var2 = var1.length;

      for(var3 = 0; var3 < var2; ++var3) {
         var4 = var1[var3];
         if(var4 != null) {
            var4.dispose();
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
      GameRenderer.conversationNames = new String[6];
      GameRenderer.names1 = new String[0];
      GameRenderer.names2 = new String[0];
      GameRenderer.names3 = new String[0];
      GameRenderer.names4 = new String[0];
      GameRenderer.names5 = new String[0];
      GameRenderer.names6 = new String[0];
      Arrays.fill(GameRenderer.senderTypes, 0);
      // Zero rows of five columns.
      GameRenderer.storyActions = (String[][])((String[][])Array.newInstance(String.class, new int[]{0, 5}));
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

   private void renameStory(String var1, int var2) {
      Preferences var3 = Gdx.app.getPreferences("StoryN" + var2);
      var3.putString("StoryName", var1);
      var3.flush();
   }

   /**
    * When showing, the buttons are placed again because showDeleteConfirm may have moved Delete
    * and Cancel.
    */
   private void setButtonsVisible(boolean var1) {
      if(var1) {
         float var2 = (float)this.screenWidth * 0.01F;
         float var3 = var2 * 0.5F;
         this.editButton.setPosition(var2, this.previewButton.getY() - var3, 10);
         this.renameButton.setPosition(var2, this.editButton.getY() - var3, 10);
         this.deleteButton.setPosition(var2, this.renameButton.getY() - var3, 10);
         this.cancelButton.setPosition(var2, this.deleteButton.getY() - var2 * 2.0F, 10);
      }

      this.dimmer.setVisible(var1);
      this.previewButton.setVisible(var1);
      this.editButton.setVisible(var1);
      this.renameButton.setVisible(var1);
      this.deleteButton.setVisible(var1);
      this.cancelButton.setVisible(var1);
   }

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
      // The flag is cleared at once so the menu is hidden only once per request.
      if(GameRenderer.refreshPending) {
         GameRenderer.refreshPending = false;
         this.setButtonsVisible(false);
      }

      // Back key: close the keyboard or menu first, otherwise leave the app
      if(GameRenderer.backPressed) {
         GameRenderer.backPressed = false;
         if(GameRenderer.storyView.keyboardVisible || this.dimmer.isVisible()) {
            this.setButtonsVisible(false);
            GameRenderer.storyView.hideKeyboard();
            // Returning here keeps the app open when the press only closed the keyboard or menu.
            return;
         }

         GameRenderer.exitRequested = true;
         Gdx.app.exit();
      }

   }
}
