package app.story;

import com.ralbelio.textingstories.GameRenderer;
import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * Lists the stored stories as a two-column grid of buttons, with an extra "ADD New Story" button
 * last; tapping a story opens a menu to edit, rename or delete it.
 */
public class StoriesScreen extends BaseScreen {
   private final u1.h_2 stage;
   private final p1.i_2 atlas;
   private final w1.m_2 skin;
   private final int screenWidth;
   private final int screenHeight;
   private long lastTapTime;
   private final o1.b_2[] bubbleColors;
   private int colorIndex;
   private int selectedIndex;
   private int[] storyIds;
   private w1.q_2[] storyButtons;
   private w1.q_2 previewButton;
   private w1.q_2 editButton;
   private w1.q_2 renameButton;
   private w1.q_2 deleteButton;
   private w1.q_2 cancelButton;
   private w1.e_2 dimmer;

   StoriesScreen(ScreenStack game) {
      super(game);
      this.screenWidth = j1.i_2.b.getWidth();
      this.screenHeight = j1.i_2.b.getHeight();
      this.bubbleColors = new o1.b_2[5];
      this.colorIndex = 0;
      this.selectedIndex = 0;
      GameRenderer.refreshPending = false;
      this.stage = new u1.h_2();
      j1.i_2.d.r(this.stage);
      this.atlas = new p1.i_2("menuBtn.atlas");
      this.skin = new w1.m_2(this.atlas);
      this.createStoryButtons();
      this.addScrollListener();
      // Restores the list position kept by the previous screen by shifting every button so the
      // first one's O() matches savedScrollX again. A saved value of exactly 0 counts as "nothing
      // saved".
      if(GameRenderer.savedScrollX != 0.0F) {
         // Example: first button at 700, saved 900, so the offset is -200 and every button moves
         // by +200.
         float var2 = this.storyButtons[0].O() - GameRenderer.savedScrollX;
         w1.q_2[] var3 = this.storyButtons;
         int var4 = var3.length;

         for(int var5 = 0; var5 < var4; ++var5) {
            u1.b_2 var6 = var3[var5];
            var6.y0(var6.O() - var2);
         }
      }

      this.createButtons();
      // Releases the old background and clears the slot, so it is never released twice.
      if(GameRenderer.backgroundRegions[0] != null) {
         GameRenderer.backgroundRegions[0].a();
         GameRenderer.backgroundRegions[0] = null;
      }

      GameRenderer.storyView.chatOpen = false;
      GameRenderer.storyView.attachStage(this.stage);
      GameRenderer.storyView.doneButton.m(new x1.d_2() {
         public void l(u1.f_2 var1, float var2, float var3) {
            super.l(var1, var2, var3);
            // An empty entry keeps the old name; the name is shown on the button first and then
            // stored under the story's id, not its list position.
            if(!GameRenderer.storyView.textInput.Z0().equals("") && !GameRenderer.storyView.textInput.M) {
               StoriesScreen.this.storyButtons[StoriesScreen.this.selectedIndex].N1(GameRenderer.storyView.textInput.Z0());
               StoriesScreen.this.renameStory(StoriesScreen.this.storyButtons[StoriesScreen.this.selectedIndex].L1().toString(), StoriesScreen.this.storyIds[StoriesScreen.this.selectedIndex]);
            }

            StoriesScreen.this.dimmer.u0(false);
         }
      });
   }

   private void addScrollListener() {
      x1.a_2 var1 = new x1.a_2() {
         public void e(u1.f_2 var1, float var2, float var3, float var4, float var5) {
            // Half a button's size; the bottom limit compares the last button's O() against it.
            float var6 = StoriesScreen.this.storyButtons[0].z() * 0.5F + 0.0F;
            u1.b_2 var7 = StoriesScreen.this.storyButtons[0];
            u1.b_2 var8 = StoriesScreen.this.storyButtons[StoriesScreen.this.storyButtons.length - 1];
            // Scroll only while no menu is open and the list has not hit its top or bottom limit
            if(StoriesScreen.this.dimmer != null && !StoriesScreen.this.dimmer.U() && (var8.O() < var6 && var5 >= 0.0F || var7.P(4) > (float)StoriesScreen.this.screenHeight * 0.82F && var5 <= 0.0F)) {
               w1.q_2[] var9 = StoriesScreen.this.storyButtons;
               int var10 = var9.length;

               for(int var11 = 0; var11 < var10; ++var11) {
                  u1.b_2 var12 = var9[var11];
                  var12.y0(var12.O() + var5);
               }
            }

         }
      };
      this.stage.R(var1);
   }

   private int getStoriesCount() {
      // No stored count reads as zero stories.
      return j1.i_2.a.i("Story-preferences").d("StoriesCount", 0);
   }

   private void loadStoryWallpaper(int var1) {
      j1.p_2 var2 = j1.i_2.a.i("StoryN" + var1);
      String var3 = var2.f("wallpaper", (String)null);
      int var4 = var2.d("wallpaperN", 0);
      // wallpaperN == -1 marks a custom picture stored at "wallpaper"; any other value picks a
      // bundled file, e.g. 3 gives wallpapers/w3.jpg. A -1 with no path falls back to w0.jpg.
      if(var4 != -1) {
         GameRenderer.wallpapers[0] = new o1.m_2("wallpapers/w" + var4 + ".jpg");
         GameRenderer.uiCallback.setWallpaper(var3, false);
      } else if(var3 != null) {
         GameRenderer.uiCallback.setWallpaper(var3, true);
      } else {
         GameRenderer.wallpapers[0] = new o1.m_2("wallpapers/w0.jpg");
      }

   }

   /**
    * The length comes from the stored count, with var2 as the default. Entries are keyed
    * name_index, and missing ones read as 0.
    */
   private int[] loadIntTable(String var1, int var2) {
      j1.p_2 var3 = j1.i_2.a.i("Story-preferences");
      int var4 = var3.d("StoriesCount", var2);
      int[] var5 = new int[var4];

      for(int var6 = 0; var6 < var4; ++var6) {
         var5[var6] = var3.d(var1 + "_" + var6, 0);
      }

      return var5;
   }

   /**
    * Writes the count as well, so the count and table length stay equal. Entries past the new
    * length are left in storage and never read.
    */
   private void saveIntTable(int[] var1, String var2) {
      j1.p_2 var3 = j1.i_2.a.i("Story-preferences");
      var3.c("StoriesCount", var1.length);

      for(int var4 = 0; var4 < var1.length; ++var4) {
         var3.c(var2 + "_" + var4, var1[var4]);
      }

      var3.flush();
   }

   private void saveStoriesCount(int var1) {
      j1.p_2 var2 = j1.i_2.a.i("Story-preferences");
      var2.c("StoriesCount", var1);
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
      this.editButton.u0(false);
      this.renameButton.u0(false);
      float var1 = (float)this.screenWidth * 0.01F;
      this.deleteButton.p0(var1, this.previewButton.O() - var1 * 0.5F, 10);
      this.cancelButton.p0(var1, this.deleteButton.O() - var1 * 2.0F, 10);
   }

   private void deleteStoryImages(int var1) {
      j1.p_2 var2 = j1.i_2.a.i("StoryN" + var1);
      int var3 = var2.d("ImgMsgpath_size", 0);

      for(int var4 = 0; var4 < var3; ++var4) {
         GameRenderer.uiCallback.deleteFile(var2.f("ImgMsgpath_" + var4, (String)null));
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
      j1.p_2 var3 = j1.i_2.a.i("StoryN" + var2);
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
      GameRenderer.savedScrollX = this.storyButtons[0].O();
      GameRenderer.uiCallback.onStoryDeleted();
      this.game.replaceScreen(new StoriesScreen(this.game));
      this.dispose();
   }

   private void deleteUserPictures(int var1) {
      j1.p_2 var2 = j1.i_2.a.i("StoryN" + var1);

      // Picture slots 1 to 6, each with its own _size count and indexed paths.
      for(int var3 = 1; var3 < 7; ++var3) {
         String var4 = "UserPic" + var3 + "path";
         int var5 = var2.d(var4 + "_size", 0);

         for(int var6 = 0; var6 < var5; ++var6) {
            GameRenderer.uiCallback.deleteFile(var2.f(var4 + "_" + var6, (String)null));
         }
      }

   }

   private void deleteWallpaper(int var1) {
      j1.p_2 var2 = j1.i_2.a.i("StoryN" + var1);
      // Only custom wallpapers (wallpaperN == -1) are stored as files
      if(var2.d("wallpaperN", 0) == -1) {
         String var3 = var2.f("wallpaper", (String)null);
         GameRenderer.uiCallback.deleteFile(var3);
      }

   }

   private String getStoryName(int var1) {
      // A story with no saved name shows "Story " plus its id.
      return j1.i_2.a.i("StoryN" + var1).f("StoryName", "Story " + var1);
   }

   private void createButtons() {
      // var1 is 1% of the width; buttons are the width minus a var1 margin on each side. At 1080
      // wide: 10.8 margin, 1058.4 button.
      float var1 = (float)this.screenWidth * 0.01F;
      float var2 = var1 * 2.0F;
      float var3 = (float)this.screenWidth - var2;
      float var4 = (float)this.screenHeight * 0.08F;
      this.dimmer = new w1.e_2(this.skin.m("white"));
      // Made larger than the screen and centred, so it covers every edge at 70% opacity.
      this.dimmer.r0((float)this.screenWidth * 1.3F, (float)this.screenHeight * 1.2F);
      this.dimmer.p0((float)this.screenWidth * 0.5F, (float)this.screenHeight * 0.5F, 1);
      this.dimmer.i0(o1.b_2.h);
      this.dimmer.x().d = 0.7F;
      this.stage.Q(this.dimmer);
      w1.q_2.a_2 var5 = new w1.q_2.a_2();
      var5.a = this.skin.m("top");
      var5.p = GameRenderer.smallFonts[0];
      var5.q = o1.b_2.e;
      this.previewButton = new w1.q_2("test", var5);
      this.previewButton.J1().K0(1);
      this.previewButton.r0(var3, var4 * 0.8F);
      this.previewButton.p0(var1, (float)this.screenHeight * 0.7F, 10);
      this.stage.Q(this.previewButton);
      w1.q_2.a_2 var6 = new w1.q_2.a_2();
      var6.a = this.skin.m("middel");
      var6.b = this.skin.m("middel_down");
      var6.p = GameRenderer.fonts[0];
      var6.q = o1.b_2.n("#0485fd");
      this.editButton = new w1.q_2("Edit", var6);
      this.editButton.J1().K0(1);
      this.editButton.r0(var3, var4);
      // Each menu button sits var1 * 0.5 below the one above; Cancel gets a wider var2 gap.
      this.editButton.p0(var1, this.previewButton.O() - var1 * 0.5F, 10);
      this.editButton.m(new x1.d_2() {
         public void l(u1.f_2 var1, float var2, float var3) {
            super.l(var1, var2, var3);
            // Clears the state of any earlier story before this one's wallpaper is loaded; the
            // list opens at the top next time.
            StoriesScreen.this.disposeAssets();
            StoriesScreen.this.loadStoryWallpaper(StoriesScreen.this.storyIds[StoriesScreen.this.selectedIndex]);
            GameRenderer.savedScrollX = 0.0F;
            StoriesScreen.this.game.replaceScreen(new MainMenuScreen(StoriesScreen.this.game));
            StoriesScreen.this.dispose();
         }
      });
      this.stage.Q(this.editButton);
      w1.q_2.a_2 var7 = new w1.q_2.a_2();
      var7.a = this.skin.m("middel");
      var7.b = this.skin.m("middel_down");
      var7.p = GameRenderer.fonts[0];
      var7.q = o1.b_2.n("#0485fd");
      this.renameButton = new w1.q_2("Rename", var7);
      this.renameButton.J1().K0(1);
      this.renameButton.r0(var3, var4);
      this.renameButton.p0(var1, this.editButton.O() - var1 * 0.5F, 10);
      this.renameButton.m(new x1.d_2() {
         public void l(u1.f_2 var1, float var2, float var3) {
            super.l(var1, var2, var3);
            // Starts the input with the current name.
            GameRenderer.storyView.textInput.p1(StoriesScreen.this.storyButtons[StoriesScreen.this.selectedIndex].L1().toString());
            StoriesScreen.this.setButtonsVisible(false);
            StoriesScreen.this.dimmer.u0(true);
            GameRenderer.storyView.showKeyboard();
         }
      });
      this.stage.Q(this.renameButton);
      w1.q_2.a_2 var8 = new w1.q_2.a_2();
      var8.a = this.skin.m("bottom");
      var8.b = this.skin.m("bottom_down");
      var8.p = GameRenderer.fonts[0];
      var8.q = o1.b_2.n("#fc3b2e");
      this.deleteButton = new w1.q_2("Delete", var8);
      this.deleteButton.J1().K0(1);
      this.deleteButton.r0(var3, var4);
      this.deleteButton.p0(var1, this.renameButton.O() - var1 * 0.5F, 10);
      this.deleteButton.m(new x1.d_2() {
         public void l(u1.f_2 var1, float var2, float var3) {
            super.l(var1, var2, var3);
            // First press asks for confirmation, second press deletes
            if(StoriesScreen.this.editButton.U()) {
               StoriesScreen.this.showDeleteConfirm();
            } else {
               StoriesScreen.this.deleteStory(StoriesScreen.this.selectedIndex);
            }

         }
      });
      this.stage.Q(this.deleteButton);
      w1.q_2.a_2 var9 = new w1.q_2.a_2();
      var9.a = this.skin.m("white");
      var9.b = this.skin.m("white_down");
      var9.p = GameRenderer.fonts[0];
      var9.q = o1.b_2.n("#0485fd");
      this.cancelButton = new w1.q_2("Cancel", var9);
      this.cancelButton.J1().K0(1);
      this.cancelButton.r0(var3, var4);
      this.cancelButton.p0(var1, this.deleteButton.O() - var2, 10);
      this.cancelButton.m(new x1.d_2() {
         public void l(u1.f_2 var1, float var2, float var3) {
            super.l(var1, var2, var3);
            StoriesScreen.this.setButtonsVisible(false);
         }
      });
      this.stage.Q(this.cancelButton);
      // The menu starts hidden until a story is tapped.
      this.setButtonsVisible(false);
   }

   private void createStoryButtons() {
      GameRenderer.storyCount = this.getStoriesCount();
      this.storyIds = this.loadIntTable("StoriesTable", GameRenderer.storyCount);
      // One extra slot for the add button, always the last.
      this.storyButtons = new w1.q_2[GameRenderer.storyCount + 1];
      w1.q_2.a_2 var1 = new w1.q_2.a_2();
      var1.a = new x1.l_2(new p1.j_2(new o1.m_2("coloredBtn.png")));
      var1.b = new x1.l_2(new p1.j_2(new o1.m_2("coloredBtnDown.png")));
      var1.p = GameRenderer.smallFonts[0];
      var1.q = o1.b_2.e;
      this.bubbleColors[0] = o1.b_2.n("#ea3b2f");
      this.bubbleColors[1] = o1.b_2.n("#3679f5");
      this.bubbleColors[2] = o1.b_2.n("#2ca84e");
      this.bubbleColors[3] = o1.b_2.n("#eca71d");
      this.bubbleColors[4] = o1.b_2.n("#8409b1");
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

         this.storyButtons[var12] = new w1.q_2(var6, var1);
         if(var12 == this.storyButtons.length - 1) {
            this.storyButtons[var12].i0(o1.b_2.i);
         } else {
            this.storyButtons[var12].i0(this.bubbleColors[this.colorIndex]);
         }

         this.storyButtons[var12].r0(var2, var2);
         this.storyButtons[var12].J1().K0(1);
         this.storyButtons[var12].u1(this.storyButtons[var12].z() * 1.2F);
         this.storyButtons[var12].J1().R0(true);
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

         this.storyButtons[var12].o0(var7, var8);
         this.stage.Q(this.storyButtons[var12]);
         final int var9 = var12;
         this.storyButtons[var12].m(new x1.d_2() {
            public boolean i(u1.f_2 var1, float var2, float var3, int var4, int var5) {
               // Records touch-down time for the click test below.
               StoriesScreen.this.lastTapTime = System.currentTimeMillis();
               return super.i(var1, var2, var3, var4, var5);
            }

            public void l(u1.f_2 var1, float var2, float var3) {
               // Only short taps count as clicks, so scrolling does not open a story
               if(System.currentTimeMillis() - StoriesScreen.this.lastTapTime < 300L && StoriesScreen.this.dimmer != null && !StoriesScreen.this.dimmer.U()) {
                  super.l(var1, var2, var3);
                  // The add button stores a new story and rebuilds the screen so its button
                  // appears.
                  if(var9 == StoriesScreen.this.storyButtons.length - 1) {
                     StoriesScreen.this.addStory();
                     GameRenderer.savedScrollX = StoriesScreen.this.storyButtons[0].O();
                     StoriesScreen.this.game.replaceScreen(new StoriesScreen(StoriesScreen.this.game));
                     StoriesScreen.this.dispose();
                  } else {
                     GameRenderer.currentStoryId = StoriesScreen.this.storyIds[var9];
                     StoriesScreen.this.selectedIndex = var9;
                     StoriesScreen.this.previewButton.N1(StoriesScreen.this.storyButtons[var9].L1().toString());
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
      o1.m_2[] var1 = GameRenderer.wallpaperRegions;
      int var2 = var1.length;

      int var3;
      o1.m_2 var4;
      for(var3 = 0; var3 < var2; ++var3) {
         var4 = var1[var3];
         if(var4 != null) {
            var4.a();
         }
      }

      var1 = GameRenderer.bubbleRegions;
      var2 = var1.length;

      for(var3 = 0; var3 < var2; ++var3) {
         var4 = var1[var3];
         if(var4 != null) {
            var4.a();
         }
      }

      var1 = GameRenderer.keyboardRegions;
      var2 = var1.length;

      for(var3 = 0; var3 < var2; ++var3) {
         var4 = var1[var3];
         if(var4 != null) {
            var4.a();
         }
      }

      var1 = GameRenderer.buttonRegions;
      var2 = var1.length;

      for(var3 = 0; var3 < var2; ++var3) {
         var4 = var1[var3];
         if(var4 != null) {
            var4.a();
         }
      }

      var1 = GameRenderer.iconRegions;
      var2 = var1.length;

      for(var3 = 0; var3 < var2; ++var3) {
         var4 = var1[var3];
         if(var4 != null) {
            var4.a();
         }
      }

      var1 = GameRenderer.typingRegions;
      var2 = var1.length;

      for(var3 = 0; var3 < var2; ++var3) {
         var4 = var1[var3];
         if(var4 != null) {
            var4.a();
         }
      }

      var1 = GameRenderer.errorRegions;
      var2 = var1.length;

      for(var3 = 0; var3 < var2; ++var3) {
         var4 = var1[var3];
         if(var4 != null) {
            var4.a();
         }
      }

      GameRenderer.hasPendingInput = false;
      GameRenderer.sceneIndex = 0;
      GameRenderer.currentStory = 0;
      GameRenderer.stepCount = 0;
      GameRenderer.chapterIndex = 0;
      GameRenderer.messageCount = 0;
      GameRenderer.replyIndex = 0;
      GameRenderer.typingIndex = 0;
      GameRenderer.fontScale = 1.0F;
      GameRenderer.storyNames = new String[6];
      GameRenderer.storyTitles = new String[6];
      GameRenderer.messageTexts = new String[0];
      GameRenderer.replyTexts = new String[0];
      GameRenderer.choiceTexts = new String[0];
      GameRenderer.choiceLabels = new String[0];
      GameRenderer.hintTexts = new String[0];
      GameRenderer.hintLabels = new String[0];
      Arrays.fill(GameRenderer.counters, 0);
      // Zero rows of five columns.
      GameRenderer.choiceTable = (String[][])((String[][])Array.newInstance(String.class, new int[]{0, 5}));
      GameRenderer.wallpaperRegions = new o1.m_2[0];
      GameRenderer.bubbleRegions = new o1.m_2[0];
      GameRenderer.keyboardRegions = new o1.m_2[0];
      GameRenderer.buttonRegions = new o1.m_2[0];
      GameRenderer.iconRegions = new o1.m_2[0];
      GameRenderer.typingRegions = new o1.m_2[0];
      GameRenderer.errorRegions = new o1.m_2[0];
      GameRenderer.namesA = new String[0];
      GameRenderer.namesB = new String[0];
      GameRenderer.labelsA = new String[0];
      GameRenderer.labelsB = new String[0];
      GameRenderer.labelsC = new String[0];
      GameRenderer.messagesA = new String[0];
      GameRenderer.messagesB = new String[0];
   }

   private void renameStory(String var1, int var2) {
      j1.p_2 var3 = j1.i_2.a.i("StoryN" + var2);
      var3.a("StoryName", var1);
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
         this.editButton.p0(var2, this.previewButton.O() - var3, 10);
         this.renameButton.p0(var2, this.editButton.O() - var3, 10);
         this.deleteButton.p0(var2, this.renameButton.O() - var3, 10);
         this.cancelButton.p0(var2, this.deleteButton.O() - var2 * 2.0F, 10);
      }

      this.dimmer.u0(var1);
      this.previewButton.u0(var1);
      this.editButton.u0(var1);
      this.renameButton.u0(var1);
      this.deleteButton.u0(var1);
      this.cancelButton.u0(var1);
   }

   public void dispose() {
      this.stage.a();
      this.skin.a();
      this.atlas.a();
   }

   public void render(p1.h_2 var1) {
      this.camera.c();
      var1.N(this.camera.f);
      var1.F();
      var1.h();
      this.stage.O();
      this.stage.e0().F();
      this.stage.e0().h();
      this.stage.Z();
      GameRenderer.storyView.drawOverlay();
      // The flag is cleared at once so the menu is hidden only once per request.
      if(GameRenderer.refreshPending) {
         GameRenderer.refreshPending = false;
         this.setButtonsVisible(false);
      }

      // Back key: close the keyboard or menu first, otherwise leave the app
      if(GameRenderer.saveRequested) {
         GameRenderer.saveRequested = false;
         if(GameRenderer.storyView.keyboardVisible || this.dimmer.U()) {
            this.setButtonsVisible(false);
            GameRenderer.storyView.hideKeyboard();
            // Returning here keeps the app open when the press only closed the keyboard or menu.
            return;
         }

         GameRenderer.exitRequested = true;
         j1.i_2.a.h();
      }

   }
}
