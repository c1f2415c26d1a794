/*
 * Shows the current story's conversation list, up to six rows, and lets the user add, rename and
 * delete conversations, switch each one's bubble type, and jump to other screens. All data lives
 * in the per-story Preferences file "StoryN" + storyNumber and in static GameRenderer fields
 * shared with other screens. The constructor builds every widget first, then loadStoryData fills
 * them from Preferences, and addPayOverlays adds the hidden purchase panel. A delete cascades
 * through the story actions, message images, name lists and picture lists before all of them are
 * saved again. Every exit calls game.replaceScreen and then dispose.
 */
package app.story;

import app.chat.TypingBubble;
import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import java.lang.reflect.Array;
import java.util.Calendar;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

/**
 * Extends BaseScreen, which supplies the game and camera fields used by render and by the
 * listeners below.
 */
public class StoryEditScreen extends BaseScreen {
	
	  /**
	   * Six fixed slots: the screen holds at most six conversations, matching names1–6,
	   * userPics1–6 and the checks against 6.
	   */
	  private final Label[] timeLabels = new Label[6];

	  /**
	   * Filled by addSprite for type 1. Index i is the arrow beside row i.
	   */
	  private final Image[] arrowImages = new Image[6];

	  /**
	   * Disabled text fields used as tappable rows. Their text mirrors
	   * GameRenderer.conversationNames for every filled slot.
	   */
	  private final TextField[] conversationRows = new TextField[6];

	  /**
	   * Chooses what a commit does. When false, the text is appended through addConversation. When
	   * true, saveCurrentConversation overwrites row currentUserIndex. The plus button sets it
	   * false and the edit button sets it true.
	   */
	  private boolean editMode = false;


	  /**
	   * Read once when the screen is built. Every position and size below is a fraction of these
	   * two values.
	   */
	  private final int screenWidth = Gdx.graphics.getWidth();
	  private final int screenHeight = Gdx.graphics.getHeight();

	  /**
	   * Owns every actor on this screen. It is the input processor from the constructor on, and
	   * dispose releases it.
	   */
	  private final Stage stage;
	  private final TextureAtlas buttonPack;
	  private final Skin buttonSkin;
	  /**
	   * Loaded from files, not from the atlas. Only addVideoButton uses them, and dispose releases
	   * them.
	   */
	  private final Texture videoEditWhiteImage;
	  private final Texture videoEditBlackImage;
	  /**
	   * Apart from opening the input, this button is the actor that keyboard focus is moved to
	   * when focus has to leave the story text field.
	   */
	  private Button plusButton;
	  private Button enterButton;
	  private Button editButton;
	  private Button deleteButton;
	  private Button bubbleToggleButton;
	  /**
	   * The four pay-overlay actors are built in addPayOverlays. They stay hidden until
	   * showPayOverlay runs and are hidden again by hideOverlays.
	   */
	  private Image whiteOverlay;
	  private Image payMenu;
	  private Texture whiteTexture;
	  private Texture payMenuTexture;
	  private Texture getItTexture;
	  private Texture watchAdTexture;
	  private TypingBubble getItButton;
	  private TypingBubble watchAdButton;

	  /**
	   * Order matters. The skin must exist before any addSprite or addButton call. Rows, labels
	   * and arrows must exist before loadStoryData writes to them. The buttons must exist before
	   * their z-index is raised.
	   */
	  StoryEditScreen(ScreenStack game) {
	    super(game);
	    stage = new Stage();
	    Gdx.input.setInputProcessor(stage);
	    buttonPack = new TextureAtlas("btn.pack");
	    buttonSkin = new Skin(buttonPack);
	    GameRenderer.storyView.chatOpen = false;
	    // Becomes true when the app-wide "Bubble" setting is 0 or has never been saved.
	    GameRenderer.defaultBubbles = this.readBubbleSetting();
	    // The title fills the top 2/7 of the screen. With a height of 1400 it is 400 tall and
	    // starts at y = 1000.
	    this.addSprite("MsgListTitle", this.screenWidth, this.screenHeight * 2 / 7.0F, 0.0F, this.screenHeight - (float)this.screenHeight * 2 / 7.0F, 0, 0);
	    TextField.TextFieldStyle rowStyle = new TextField.TextFieldStyle();
	    rowStyle.font = GameRenderer.timerFonts[0];
	    // Rows are disabled, so setting the disabled color to the same white keeps their text
	    // looking like enabled text.
	    rowStyle.disabledFontColor = (rowStyle.fontColor = Color.WHITE);
	    rowStyle.background = this.buttonSkin.getDrawable("msgback");
	    rowStyle.focusedBackground = this.buttonSkin.getDrawable("msgback_p");
	    // Indents the row text by 7% of the screen width from the left edge of the row background,
	    // both when idle and when pressed.
	    rowStyle.background.setLeftWidth(this.screenWidth * 0.07F);
	    rowStyle.focusedBackground.setLeftWidth(this.screenWidth * 0.07F);
	    // Slot i always gets a row, a time label and an arrow, even when it is empty.
	    for (int i = 0; i < 6; i++) {
	      this.addConversationRow(i, rowStyle);
	      // Rows are H/9 tall and sit under the title. With H = 1800 the list top is about 1285.7,
	      // and row 0's label y is 1285.7 − 0.56·200 ≈ 1173.7, a little below the row's top edge.
	      float positionY = this.screenHeight - (float)this.screenHeight * 2 / 7.0F - (i + 0.56F) * this.screenHeight / 9.0F;
	      // alignX 1.0 moves the label left by its own width, so its right edge ends at 0.9·width.
	      // Type 2 stores the label in timeLabels[i].
	      this.addTextLabel(this.formatTime(GameRenderer.startDate.getTime()), GameRenderer.fonts[0], Align.right, this.screenWidth * 0.9F, 1.0F, positionY, Color.GRAY, 2, i);
	      // The arrow is 0.025·W wide, sits at x = 0.92·W, and is raised by its own height from
	      // the label's y. Type 1 stores it in arrowImages[i].
	      this.addSprite("arrow_gray", this.screenWidth * 0.025F, this.screenWidth * 0.0375F, this.screenWidth * 0.92F, positionY + this.screenWidth * 0.0375F, 1, i);
	      // Every row starts with setVisible(false) on its label and arrow; loadStoryData switches on the
	      // filled ones.
	      this.timeLabels[i].setVisible(false);
	      this.arrowImages[i].setVisible(false);
	    }
	    // Status bar along 0.98·H: signal icon, carrier name, clock, battery text and battery
	    // icon. Each uses type 0, so none of them is kept in a field.
	    this.addSprite("signal_b", this.screenWidth / 15.0F, this.screenWidth / 39.0F, this.screenWidth * 0.02F, this.screenHeight * 0.98F - this.screenWidth / 39.0F, 0, 0);
	    this.addTextLabel(GameRenderer.carrierName, GameRenderer.fonts[0], Align.left, this.screenWidth / 50.0F + this.screenWidth * 1.3F / 15.0F, 0.0F, this.screenHeight * 0.98F - this.screenWidth / 30.0F, Color.BLACK, 0, 0);
	    this.addTextLabel(this.formatTime(GameRenderer.startDate.getTime()), GameRenderer.fonts[0], Align.center, this.screenWidth * 0.5F, 0.5F, this.screenHeight * 0.98F - this.screenWidth / 30.0F, Color.BLACK, 0, 0);
	    this.addTextLabel(GameRenderer.batteryText, GameRenderer.fonts[0], Align.right, this.screenWidth * 0.9F, 1.0F, this.screenHeight * 0.98F - this.screenWidth / 30.0F, Color.BLACK, 0, 0);
	    // The drawable name comes from the level, for example level 3 gives "battery3_b". The skin
	    // must hold that region.
	    this.addSprite("battery" + GameRenderer.batteryLevel + "_b", this.screenWidth / 15.0F, this.screenWidth / 39.0F, this.screenWidth * 0.98F - this.screenWidth / 15.0F, this.screenHeight * 0.98F - this.screenWidth / 39.0F, 0, 0);
	    // alignX 0 puts the plus button's left edge at 0.85·W, near the top at y = 0.82·H.
	    this.addButton("plus", this.screenWidth / 7.0F, this.screenWidth / 7.0F, this.screenWidth * 0.85F, 0.0F, this.screenHeight * 0.82F, 0);
	    // Types 1–4 start hidden at y = 0. alignX 0.5 centres them on 0.3, 0.5, 0.7 and 0.9 of the
	    // width. layoutButtons later moves them beside the tapped row.
	    this.addButton("enter", this.screenWidth / 7.0F, this.screenWidth / 7.0F, this.screenWidth * 0.3F, 0.5F, 0.0F, 1);
	    this.addButton("editcercle", this.screenWidth / 7.0F, this.screenWidth / 7.0F, this.screenWidth * 0.5F, 0.5F, 0.0F, 2);
	    this.addButton("msg", this.screenWidth / 7.0F, this.screenWidth / 7.0F, this.screenWidth * 0.7F, 0.5F, 0.0F, 3);
	    this.addButton("delete", this.screenWidth / 7.0F, this.screenWidth / 7.0F, this.screenWidth * 0.9F, 0.5F, 0.0F, 4);
	    // Record, video, play and money share x = 0.5·screenWidth and the same y. They differ only
	    // in alignX (0.5, -0.7, -1.9, 1.7), which moves each left by that multiple of its getWidth();
	    // negative values move it right.
	    this.addButton("record", this.screenWidth / 6.0F, this.screenWidth / 6.0F, this.screenWidth * 0.5F, 0.5F, this.screenHeight * 0.02F, 5);
	    this.videoEditWhiteImage = new Texture("video_edit_w.png");
	    this.videoEditBlackImage = new Texture("video_edit_b.png");
	    // With W = 600 each button is 100 wide. Record's left edge is 250, video is at 300 + 70 =
	    // 370, play at 300 + 190 = 490, and money at 300 − 170 = 130.
	    this.addVideoButton(this.screenWidth / 6.0F, this.screenWidth / 6.0F, this.screenWidth * 0.5F, -0.7F, this.screenHeight * 0.02F);
	    this.addButton("play", this.screenWidth / 6.0F, this.screenWidth / 6.0F, this.screenWidth * 0.5F, -1.9F, this.screenHeight * 0.02F, 6);
	    this.addButton("money", this.screenWidth / 6.0F, this.screenWidth / 6.0F, this.screenWidth * 0.5F, 1.7F, this.screenHeight * 0.02F, 7);
	    // Each setZIndex(size − 1) moves that actor to the end of the stage's list. After the four
	    // calls, the row buttons are drawn above everything added so far and, as the topmost
	    // actors, get touches first; the toggle is highest.
	    this.enterButton.setZIndex(this.stage.getActors().size - 1);
	    this.editButton.setZIndex(this.stage.getActors().size - 1);
	    this.deleteButton.setZIndex(this.stage.getActors().size - 1);
	    this.bubbleToggleButton.setZIndex(this.stage.getActors().size - 1);
	    GameRenderer.storyView.setStage(this.stage);
	    // Sends from the story view's own button follow the same append-or-overwrite rule as the
	    // plus button. This path plays no sound and leaves the input open.
	    GameRenderer.storyView.sendButton.addListener(new ClickListener() {
	      @Override
	      public void clicked(InputEvent event, float x, float y) {
	        super.clicked(event, x, y);
	        // Empty text, or the disabled placeholder, is ignored. editMode decides between
	        // appending a row and overwriting the selected one. The panel stays open after a send,
	        // so a send with six rows already filled appends nothing.
	        if (!GameRenderer.storyView.textField.getText().equals("") && !GameRenderer.storyView.textField.isDisabled())
	          if (!StoryEditScreen.this.editMode) {
	            if (GameRenderer.conversationCount < 6)
	              StoryEditScreen.this.addConversation(); 
	          } else {
	            // Overwrites the selected row. The conversation count stays the same.
	            StoryEditScreen.this.saveCurrentConversation();
	          } 
	      }
	    });
	    // Runs after all widgets exist, because it writes row texts, makes labels visible and may
	    // hide the plus button.
	    loadStoryData();
	    // Added last, but showPayOverlay raises these actors again whenever the overlay appears.
	    addPayOverlays();
	  }

	  /**
	   * Called right after every game.replaceScreen(...) switch away from this screen.
	   */
	  public void dispose() {
	    // Releases the stage, the skin, the atlas and every texture this screen created.
	    // Afterwards nothing on this screen may be drawn or touched, which is why each caller
	    // returns or leaves the listener right after it.
	    this.stage.dispose();
	    this.buttonSkin.dispose();
	    this.buttonPack.dispose();
	    this.videoEditWhiteImage.dispose();
	    this.videoEditBlackImage.dispose();
	    this.whiteTexture.dispose();
	    this.payMenuTexture.dispose();
	    this.getItTexture.dispose();
	    this.watchAdTexture.dispose();
	  }

	  @Override
	  public void render(SpriteBatch batch) {
	    // The projection is refreshed each frame before the stage and the story view draw.
	    this.camera.update();
	    batch.setProjectionMatrix(this.camera.combined);
	    batch.begin();
	    batch.end();
	    this.stage.act();
	    this.stage.getBatch().begin();
	    this.stage.getBatch().end();
	    // The story view is drawn after the stage, so it appears on top of the list.
	    this.stage.draw();
	    GameRenderer.storyView.draw();
	    // Back key: hide the pay menu, else close the input, else leave the editor
	    if (GameRenderer.backPressed) {
	      // The flag is cleared first so one press is handled once.
	      GameRenderer.backPressed = false;
	      if (this.payMenu.isVisible()) {
	        hideOverlays();
	      } else {
	        // When the keyboard is hidden, back leaves the screen. When it is shown, back only
	        // hides it.
	        if (!GameRenderer.storyView.keyboardVisible) {
	          // Returns right after dispose, so nothing later in this frame touches this
	          // screen's stage or skin.
	          this.game.replaceScreen(new MainMenuScreen(this.game));
	          dispose();
	          return;
	        }
	        GameRenderer.storyView.hideKeyboard();
	      } 
	    } 
	    // A request to open keyboard settings comes in through a shared flag. storeOrigin 2 is the
	    // same value every store exit on this screen sets.
	    if (GameRenderer.openKeyboardConfig) {
	      GameRenderer.storeOrigin = 2;
	      GameRenderer.openKeyboardConfig = false;
	      this.game.replaceScreen(new KeyboardConfigScreen(this.game));
	      dispose();
	      return;
	    } 
	    // Applies the bubble toggle that was put off when a non-premium user tapped it. It acts on
	    // the currentUserIndex value at that moment.
	    if (GameRenderer.pendingSend) {
	      // Cleared even when pendingPurchase is not 2, so the request is used up either way.
	      GameRenderer.pendingSend = false;
	      if (GameRenderer.pendingPurchase == 2) {
	        // senderTypes holds 0 or 1, and decrementing with wrap flips it: 1 becomes 0, and 0
	        // becomes −1, which is reset to 1.
	        GameRenderer.senderTypes[GameRenderer.currentUserIndex]--;
	        if (GameRenderer.senderTypes[GameRenderer.currentUserIndex] < 0)
	          GameRenderer.senderTypes[GameRenderer.currentUserIndex] = 1; 
	        boolean mode = (GameRenderer.senderTypes[GameRenderer.currentUserIndex] == 0);
	        // Type 0 shows blue at rest and green when pressed. Type 1 shows the reverse.
	        this.bubbleToggleButton.getStyle().up = this.buttonSkin.getDrawable(mode ? "msg_blue" : "msg_green");
	        this.bubbleToggleButton.getStyle().down = this.buttonSkin.getDrawable(mode ? "msg_green" : "msg_blue");
	        saveIntArray(GameRenderer.senderTypes, "ConversationsType");
	      } 
	    } 
	  }

	  /**
	   * The four row-action buttons always appear and disappear together.
	   */
	  private void setButtonsVisible(boolean visible) {
	    this.enterButton.setVisible(visible);
	    this.editButton.setVisible(visible);
	    this.deleteButton.setVisible(visible);
	    this.bubbleToggleButton.setVisible(visible);
	  }

	  /**
	   * Reads the story back from "StoryN" + storyNumber and sizes the shared arrays. Image and
	   * picture arrays are only reallocated when empty or mismatched, so textures already loaded
	   * on an earlier visit are kept.
	   */
	  private void loadStoryData() {
	    if (GameRenderer.messageImages.length == 0)
	      GameRenderer.messageImages = new Texture[loadMsgImageCount()]; 
	    GameRenderer.conversationCount = loadConversationCount();
	    // Both arrays default to six slots when the story has never saved them, matching the six
	    // rows.
	    GameRenderer.conversationNames = loadStringArray("Conversations", 6);
	    GameRenderer.senderTypes = loadIntArray("ConversationsType", 6);
	    // Name lists default to length 0, so a conversation with no saved names gets an empty
	    // list.
	    GameRenderer.names1 = loadStringArray("NamesList1", 0);
	    // A picture array is only sized from its name list when it is empty. A non-empty array is
	    // left as it is.
	    if (GameRenderer.userPics1.length == 0)
	      GameRenderer.userPics1 = new Texture[(GameRenderer.names1).length]; 
	    GameRenderer.names2 = loadStringArray("NamesList2", 0);
	    if (GameRenderer.userPics2.length == 0)
	      GameRenderer.userPics2 = new Texture[(GameRenderer.names2).length]; 
	    GameRenderer.names3 = loadStringArray("NamesList3", 0);
	    if (GameRenderer.userPics3.length == 0)
	      GameRenderer.userPics3 = new Texture[(GameRenderer.names3).length]; 
	    GameRenderer.names4 = loadStringArray("NamesList4", 0);
	    if (GameRenderer.userPics4.length == 0)
	      GameRenderer.userPics4 = new Texture[(GameRenderer.names4).length]; 
	    GameRenderer.names5 = loadStringArray("NamesList5", 0);
	    if (GameRenderer.userPics5.length == 0)
	      GameRenderer.userPics5 = new Texture[(GameRenderer.names5).length]; 
	    GameRenderer.names6 = loadStringArray("NamesList6", 0);
	    if (GameRenderer.userPics6.length == 0)
	      GameRenderer.userPics6 = new Texture[(GameRenderer.names6).length]; 
	    // Paths default to the picture array's length. If the stored size differs, the picture
	    // array is reallocated so loadUserPics can index both arrays together. Example: userPics1
	    // length 3 and UserPic1path_size 4 gives new Texture[4].
	    GameRenderer.picturePaths1 = loadStringArray("UserPic1path", GameRenderer.userPics1.length);
	    if ((GameRenderer.userPics1).length != (GameRenderer.picturePaths1).length)
	      GameRenderer.userPics1 = new Texture[(GameRenderer.picturePaths1).length]; 
	    GameRenderer.picturePaths2 = loadStringArray("UserPic2path", GameRenderer.userPics2.length);
	    if ((GameRenderer.userPics2).length != (GameRenderer.picturePaths2).length)
	      GameRenderer.userPics2 = new Texture[(GameRenderer.picturePaths2).length]; 
	    GameRenderer.picturePaths3 = loadStringArray("UserPic3path", GameRenderer.userPics3.length);
	    if ((GameRenderer.userPics3).length != (GameRenderer.picturePaths3).length)
	      GameRenderer.userPics3 = new Texture[(GameRenderer.picturePaths3).length]; 
	    GameRenderer.picturePaths4 = loadStringArray("UserPic4path", GameRenderer.userPics4.length);
	    if ((GameRenderer.userPics4).length != (GameRenderer.picturePaths4).length)
	      GameRenderer.userPics4 = new Texture[(GameRenderer.picturePaths4).length]; 
	    GameRenderer.picturePaths5 = loadStringArray("UserPic5path", GameRenderer.userPics5.length);
	    if ((GameRenderer.userPics5).length != (GameRenderer.picturePaths5).length)
	      GameRenderer.userPics5 = new Texture[(GameRenderer.picturePaths5).length]; 
	    GameRenderer.picturePaths6 = loadStringArray("UserPic6path", GameRenderer.userPics6.length);
	    if ((GameRenderer.userPics6).length != (GameRenderer.picturePaths6).length)
	      GameRenderer.userPics6 = new Texture[(GameRenderer.picturePaths6).length]; 
	    // Both loaders read reloadImages, so the flag is cleared only after both have run.
	    loadUserPics();
	    loadMessageImages();
	    GameRenderer.reloadImages = false;
	    // Actions are loaded before the row loop and before clamping.
	    GameRenderer.storyActions = loadAllActions();
	    // Rows below conversationCount get their stored text and setVisible(true). Rows at or above it
	    // keep the setVisible(false) set in the constructor.
	    for (int i = 0; i < GameRenderer.conversationCount; i++) {
	      (this.conversationRows[i]).setText(GameRenderer.conversationNames[i]);
	      this.timeLabels[i].setVisible(true);
	      this.arrowImages[i].setVisible(true);
	    } 
	    // With all six slots used there is nowhere to append, so the plus button is hidden.
	    if (GameRenderer.conversationCount == 6)
	      this.plusButton.setVisible(false); 
	    // Runs last because clamping needs storyActions.
	    clampStoryIndices();
	  }

	  /**
	   * The setZIndex values are taken when the overlay is shown, not when it is built.
	   */
	  private void showPayOverlay() {
	    // Each call moves its actor to the top in turn. The white sheet ends up below the menu and
	    // buttons but above everything else, so it catches taps outside the menu.
	    this.whiteOverlay.setZIndex(this.stage.getActors().size - 1);
	    this.payMenu.setZIndex(this.stage.getActors().size - 1);
	    this.getItButton.setZIndex(this.stage.getActors().size - 1);
	    this.watchAdButton.setZIndex(this.stage.getActors().size - 1);
	    this.whiteOverlay.setVisible(true);
	    this.payMenu.setVisible(true);
	    this.getItButton.setVisible(true);
	    this.watchAdButton.setVisible(true);
	  }

	  /**
	   * Each action is five strings. A missing field reads as null, and a size of 0 gives an empty
	   * array.
	   */
	  private String[][] loadAllActions() {
	    Preferences prefs = Gdx.app.getPreferences("StoryN" + GameRenderer.storyNumber);
	    int size = prefs.getInteger("All_actions_size", 0);
	    // java.lang.reflect.Array here. The two dimensions make a rectangular String[size][5].
	    String[][] actions = (String[][])Array.newInstance(String.class, new int[] { size, 5 });
	    for (int i = 0; i < size; i++) {
	      for (int j = 0; j < 5; j++)
	        actions[i][j] = prefs.getString("All_actions_" + i + "_" + j, null); 
	    } 
	    return actions;
	  }

	  /**
	   * The length comes from key + "_size", or defaultSize when that key is absent. Any missing
	   * entry stays null.
	   */
	  private String[] loadStringArray(String key, int defaultSize) {
	    Preferences prefs = Gdx.app.getPreferences("StoryN" + GameRenderer.storyNumber);
	    int size = prefs.getInteger(key + "_size", defaultSize);
	    String[] result = new String[size];
	    for (int i = 0; i < size; i++)
	      result[i] = prefs.getString(key + "_" + i, null); 
	    return result;
	  }

	  /**
	   * Returns 0 for a story that has never saved a count.
	   */
	  private int loadConversationCount() {
	    Preferences prefs = Gdx.app.getPreferences("StoryN" + GameRenderer.storyNumber);
	    return prefs.getInteger("ConversationsN", 0);
	  }

	  /**
	   * Same layout as loadStringArray, but missing entries read as 0.
	   */
	  private int[] loadIntArray(String key, int defaultSize) {
	    Preferences prefs = Gdx.app.getPreferences("StoryN" + GameRenderer.storyNumber);
	    int size = prefs.getInteger(key + "_size", defaultSize);
	    int[] result = new int[size];
	    for (int i = 0; i < size; i++)
	      result[i] = prefs.getInteger(key + "_" + i, 0); 
	    return result;
	  }

	  /**
	   * The stored number of message images, 0 when never saved.
	   */
	  private int loadMsgImageCount() {
	    Preferences prefs = Gdx.app.getPreferences("StoryN" + GameRenderer.storyNumber);
	    return prefs.getInteger("MsgImgN", 0);
	  }

	  /**
	   * Keeps startAction within 0 … storyActions.length - 1 (0 when the array is empty), and selectedAction
	   * within startAction … findOpenStoryIndex(). Any value out of range is replaced and flushed.
	   * Example: with 3 actions, a stored StartHere of 7 becomes 2.
	   */
	  private void clampStoryIndices() {
	    Preferences prefs = Gdx.app.getPreferences("StoryN" + GameRenderer.storyNumber);
	    GameRenderer.startAction = prefs.getInteger("StartHere", 0);
	    // Only an upper bound is enforced, and the value is written back only when it changed.
	    if (GameRenderer.startAction > (GameRenderer.storyActions).length - 1) {
	      if ((GameRenderer.storyActions).length != 0) {
	        GameRenderer.startAction = (GameRenderer.storyActions).length - 1;
	      } else {
	        GameRenderer.startAction = 0;
	      } 
	      prefs.putInteger("StartHere", GameRenderer.startAction);
	      prefs.flush();
	    } 
	    GameRenderer.selectedAction = prefs.getInteger("OpenHere", 0);
	    // findOpenStoryIndex starts its scan at startAction, so startAction has to be clamped first.
	    int lastReachable = findOpenStoryIndex();
	    if (GameRenderer.selectedAction < GameRenderer.startAction || GameRenderer.selectedAction > lastReachable) {
	      GameRenderer.selectedAction = lastReachable;
	      prefs.putInteger("OpenHere", lastReachable);
	      prefs.flush();
	    } 
	  }

	  /**
	   * Writes the new size and all five fields of every entry, then flushes. Keys for indices
	   * past the new size stay in the file, but loadAllActions never reads them because it stops
	   * at All_actions_size.
	   */
	  private void saveAllActions(String[][] actions) {
	    Preferences prefs = Gdx.app.getPreferences("StoryN" + GameRenderer.storyNumber);
	    prefs.putInteger("All_actions_size", actions.length);
	    for (int i = 0; i < actions.length; i++) {
	      for (int j = 0; j < 5; j++)
	        prefs.putString("All_actions_" + i + "_" + j, actions[i][j]); 
	    } 
	    prefs.flush();
	  }

	  /**
	   * The size is always written; a null entry removes the key, so it reads back as null.
	   */
	  private void saveStringArray(String[] array, String key) {
	    Preferences prefs = Gdx.app.getPreferences("StoryN" + GameRenderer.storyNumber);
	    // Entries past the new length from an earlier, longer save stay in the file but are
	    // ignored, because loads stop at _size.
	    prefs.putInteger(key + "_size", array.length);
	    for (int i = 0; i < array.length; i++) {
	      if (array[i] != null)
	        prefs.putString(key + "_" + i, array[i]); 
	      else
	        prefs.remove(key + "_" + i);
	    } 
	    prefs.flush();
	  }

	  /**
	   * Uses conversationCount as the index of the new slot before incrementing it. The caller
	   * must keep the count below six; the send listener checks this, and the plus button is
	   * hidden once the count reaches six.
	   */
	  private void addConversation() {
	    this.timeLabels[GameRenderer.conversationCount].setVisible(true);
	    this.arrowImages[GameRenderer.conversationCount].setVisible(true);
	    // Moves keyboard focus off the story text field before its text is cleared.
	    this.stage.setKeyboardFocus(this.plusButton);
	    String line = GameRenderer.storyView.textField.getText();
	    (this.conversationRows[GameRenderer.conversationCount]).setText(line);
	    GameRenderer.conversationNames[GameRenderer.conversationCount] = line;
	    GameRenderer.storyView.textField.setText("");
	    GameRenderer.conversationCount++;
	    if (GameRenderer.conversationCount == 6)
	      this.plusButton.setVisible(false); 
	    // The count and names are saved, together with all twelve name and picture-path lists as
	    // they are now.
	    saveConversationCount();
	    saveStringArray(GameRenderer.conversationNames, "Conversations");
	    saveStringArray(GameRenderer.names1, "NamesList1");
	    saveStringArray(GameRenderer.names2, "NamesList2");
	    saveStringArray(GameRenderer.names3, "NamesList3");
	    saveStringArray(GameRenderer.names4, "NamesList4");
	    saveStringArray(GameRenderer.names5, "NamesList5");
	    saveStringArray(GameRenderer.names6, "NamesList6");
	    saveStringArray(GameRenderer.picturePaths1, "UserPic1path");
	    saveStringArray(GameRenderer.picturePaths2, "UserPic2path");
	    saveStringArray(GameRenderer.picturePaths3, "UserPic3path");
	    saveStringArray(GameRenderer.picturePaths4, "UserPic4path");
	    saveStringArray(GameRenderer.picturePaths5, "UserPic5path");
	    saveStringArray(GameRenderer.picturePaths6, "UserPic6path");
	    // Tells the host through uiCallback that a conversation was added.
	    GameRenderer.uiCallback.onConversationAdded();
	  }

	  /**
	   * Writes the length, then each value, then flushes once.
	   */
	  private void saveIntArray(int[] array, String key) {
	    Preferences prefs = Gdx.app.getPreferences("StoryN" + GameRenderer.storyNumber);
	    prefs.putInteger(key + "_size", array.length);
	    for (int i = 0; i < array.length; i++)
	      prefs.putInteger(key + "_" + i, array[i]); 
	    prefs.flush();
	  }

	  /**
	   * type decides which field holds the button and which listener it gets. Types 1–4 start with
	   * setVisible(false) and appear only for a selected row. "msg" uses msg_blue and msg_green; every
	   * other name needs name_w and name_b in the skin.
	   */
	  private void addButton(String name, float width, float height, float x, float alignX, float y, int type) {
	    Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
	    if (name.equals("msg")) {
	      buttonStyle.up = this.buttonSkin.getDrawable("msg_blue");
	      buttonStyle.down = this.buttonSkin.getDrawable("msg_green");
	    } else {
	      buttonStyle.up = this.buttonSkin.getDrawable(name + "_w");
	      buttonStyle.down = this.buttonSkin.getDrawable(name + "_b");
	    } 
	    Button button = new Button(buttonStyle);
	    button.setSize(width, height);
	    // alignX scales the button's own width. With 0.5 the button is centred on x, and with 0
	    // its left edge is at x.
	    button.setPosition(x - alignX * button.getWidth(), y);
	    if (type == 0) {
	      this.plusButton = button;
	      button.addListener(new ClickListener() {
	            @Override
	            public void clicked(InputEvent event, float x, float y) {
	              // First tap opens an empty input in append mode. A later tap, with non-empty
	              // enabled text, plays sound 3, commits in the current mode and closes the input.
	              StoryEditScreen.this.setButtonsVisible(false);
	              if (!GameRenderer.storyView.keyboardVisible) {
	                GameRenderer.storyView.textField.setText("");
	                GameRenderer.storyView.showKeyboard();
	                StoryEditScreen.this.editMode = false;
	              } else if (!GameRenderer.storyView.textField.getText().equals("") && !GameRenderer.storyView.textField.isDisabled()) {
	                GameRenderer.sounds[3].play();
	                if (!StoryEditScreen.this.editMode) {
	                  StoryEditScreen.this.addConversation();
	                } else {
	                  StoryEditScreen.this.saveCurrentConversation();
	                } 
	                GameRenderer.storyView.hideKeyboard();
	              } 
	            }
	          });
	    } else if (type == 1) {
	      button.setVisible(false);
	      this.enterButton = button;
	      button.addListener(new ClickListener() {
	            @Override
	            public void clicked(InputEvent event, float x, float y) {
	              // Chat state is reset before the chat opens. currentUserIndex is left as the row
	              // tap set it.
	              GameRenderer.typedText = "";
	              GameRenderer.chatPosition = 0;
	              GameRenderer.chatScroll = 0;
	              StoryEditScreen.this.game.replaceScreen(new ChatStoryScreen(StoryEditScreen.this.game));
	              StoryEditScreen.this.dispose();
	            }
	          });
	    } else if (type == 2) {
	      button.setVisible(false);
	      this.editButton = button;
	      button.addListener(new ClickListener() {
	            @Override
	            public void clicked(InputEvent event, float x, float y) {
	              // editMode true makes the next commit overwrite
	              // conversationNames[currentUserIndex] instead of appending.
	              StoryEditScreen.this.setButtonsVisible(false);
	              // The input is filled with the selected row's current text so it can be edited.
	              GameRenderer.storyView.textField.setText(StoryEditScreen.this.conversationRows[GameRenderer.currentUserIndex].getText());
	              GameRenderer.storyView.showKeyboard();
	              StoryEditScreen.this.editMode = true;
	            }
	          });
	    } else if (type == 3) {
	      button.setVisible(false);
	      this.bubbleToggleButton = button;
	      button.addListener(new ClickListener() {
	            @Override
	            public void clicked(InputEvent event, float x, float y) {
	              if (GameRenderer.greenChatPurchased) {
	                // Same flip as in render: 1 becomes 0, and 0 wraps to 1. The button colours
	                // and the saved array are updated at once.
	                GameRenderer.senderTypes[GameRenderer.currentUserIndex] = GameRenderer.senderTypes[GameRenderer.currentUserIndex] - 1;
	                if (GameRenderer.senderTypes[GameRenderer.currentUserIndex] < 0)
	                  GameRenderer.senderTypes[GameRenderer.currentUserIndex] = 1; 
	                boolean mode = (GameRenderer.senderTypes[GameRenderer.currentUserIndex] == 0);
	                StoryEditScreen.this.bubbleToggleButton.getStyle().up = StoryEditScreen.this.buttonSkin.getDrawable(mode ? "msg_blue" : "msg_green");
	                StoryEditScreen.this.bubbleToggleButton.getStyle().down = StoryEditScreen.this.buttonSkin.getDrawable(mode ? "msg_green" : "msg_blue");
	                StoryEditScreen.this.saveIntArray(GameRenderer.senderTypes, "ConversationsType");
	              } else {
	                // Without premium the toggle is put off. pendingPurchase 2 is what render
	                // checks after pendingSend to apply this same toggle.
	                GameRenderer.pendingPurchase = 2;
	                StoryEditScreen.this.showPayOverlay();
	              } 
	            }
	          });
	    } else if (type == 4) {
	      button.setVisible(false);
	      this.deleteButton = button;
	      button.addListener(new ClickListener() {
	            @Override
	            public void clicked(InputEvent event, float x, float y) {
	              // Deletes the row last tapped, which the row listener stored in
	              // currentUserIndex.
	              StoryEditScreen.this.deleteConversation(GameRenderer.currentUserIndex);
	            }
	          });
	    } else if (type == 5) {
	      button.addListener(new ClickListener() {
	            @Override
	            public void clicked(InputEvent event, float x, float y) {
	              StoryEditScreen.this.setButtonsVisible(false);
	              // Asks the host to start recording, then switches to the chat screen.
	              GameRenderer.uiCallback.requestRecording();
	              StoryEditScreen.this.game.replaceScreen(new ChatScreen(StoryEditScreen.this.game));
	              StoryEditScreen.this.dispose();
	            }
	          });
	    } else if (type == 6) {
	      button.addListener(new ClickListener() {
	            @Override
	            public void clicked(InputEvent event, float x, float y) {
	              // The play button opens the video picker.
	              StoryEditScreen.this.game.replaceScreen(new VideoPickerScreen(StoryEditScreen.this.game));
	              StoryEditScreen.this.dispose();
	            }
	          });
	    } else if (type == 7) {
	      button.addListener(new ClickListener() {
	            @Override
	            public void clicked(InputEvent event, float x, float y) {
	              // Opens the store with item 0 in focus. The pay overlay's button opens it at
	              // item 4.
	              GameRenderer.storeOrigin = 2;
	              GameRenderer.focusItemIndex = 0;
	              StoryEditScreen.this.game.replaceScreen(new StoreScreen(StoryEditScreen.this.game));
	              StoryEditScreen.this.dispose();
	            }
	          });
	    } 
	    // Every button is added to the stage whatever its type. Types 5–7 are not kept in fields.
	    this.stage.addActor(button);
	  }

	  /**
	   * Like addButton, but its images come from the two loose textures. It has no type and opens
	   * the settings screen.
	   */
	  private void addVideoButton(float width, float height, float x, float alignX, float y) {
	    Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
	    buttonStyle.up = new TextureRegionDrawable(new TextureRegion(this.videoEditWhiteImage));
	    buttonStyle.down = new TextureRegionDrawable(new TextureRegion(this.videoEditBlackImage));
	    Button button = new Button(buttonStyle);
	    button.setSize(width, height);
	    button.setPosition(x - alignX * button.getWidth(), y);
	    button.addListener(new ClickListener() {
	          @Override
	          public void clicked(InputEvent event, float x, float y) {
	            StoryEditScreen.this.game.replaceScreen(new SettingsScreen(StoryEditScreen.this.game));
	            StoryEditScreen.this.dispose();
	          }
	        });
	    this.stage.addActor(button);
	  }

	  private void addSprite(String name, float width, float height, float x, float y, int type, int index) {
	    Image image = new Image(this.buttonSkin.getDrawable(name));
	    image.setSize(width, height);
	    // The origin is centred, so any rotation or scale applied to the image happens around its
	    // middle.
	    image.setOrigin(image.getWidth() / 2.0F, image.getHeight() / 2.0F);
	    image.setPosition(x, y);
	    // Only type 1 keeps a reference, in arrowImages[index]. Other types are only added to the
	    // stage.
	    if (type == 1)
	      this.arrowImages[index] = image; 
	    this.stage.addActor(image);
	  }

	  /**
	   * x is shifted left by alignX × label.getWidth(). Type 2 stores the label in timeLabels[index];
	   * other types are only added to the stage.
	   */
	  private void addTextLabel(String text, BitmapFont font, int align, float x, float alignX, float y, Color color, int type, int index) {
	    Label label = new Label(text, new Label.LabelStyle(font, Color.WHITE));
	    label.layout();
	    label.setAlignment(align);
	    label.setPosition(x - alignX * label.getWidth(), y);
	    // The style's font colour is white, so this tint alone sets the colour the label is drawn
	    // in.
	    label.setColor(color);
	    if (type == 2)
	      this.timeLabels[index] = label; 
	    this.stage.addActor(label);
	  }

	  /**
	   * rowIndex is final so the listener can use it. Each row is tapped to select its
	   * conversation.
	   */
	  private void addConversationRow(final int rowIndex, TextField.TextFieldStyle style) {
	    this.conversationRows[rowIndex] = new TextField("", style);
	    this.conversationRows[rowIndex].setSize(this.screenWidth, this.screenHeight / 9.0F);
	    (this.conversationRows[rowIndex]).setPosition(0.0F, this.screenHeight - (float)this.screenHeight * 2 / 7.0F - ((rowIndex + 1) * this.screenHeight) / 9.0F);
	    // The y set just before is replaced here. Row 0 hangs from the bottom of the title and
	    // each later row from the one above, so rows are stacked H/9 apart. With H = 1800, row 0
	    // is at about 1085.7 and row 1 at about 885.7.
	    if (rowIndex == 0) {
	      (this.conversationRows[rowIndex]).setY(this.screenHeight - (float)this.screenHeight * 2 / 7.0F - this.conversationRows[rowIndex].getHeight());
	    } else {
	      (this.conversationRows[rowIndex]).setY(this.conversationRows[rowIndex - 1].getY() - this.conversationRows[rowIndex].getHeight());
	    } 
	    // Disabled rows cannot be typed into, but their ClickListener still gets taps.
	    this.conversationRows[rowIndex].setDisabled(true);
	    this.stage.addActor(this.conversationRows[rowIndex]);
	    this.conversationRows[rowIndex].addListener(new ClickListener() {
	          @Override
	          public void clicked(InputEvent event, float x, float y) {
	            // Only filled rows select a conversation. A tap on an empty row hides the action
	            // buttons.
	            if (rowIndex < GameRenderer.conversationCount) {
	              GameRenderer.currentUserIndex = rowIndex;
	              // The buttons are centred on the row's vertical middle.
	              StoryEditScreen.this.layoutButtons(StoryEditScreen.this.conversationRows[rowIndex].getY() + StoryEditScreen.this.conversationRows[rowIndex].getHeight() * 0.5F);
	            } else {
	              StoryEditScreen.this.setButtonsVisible(false);
	            } 
	            // A row tap while the input has focus also ends input and rewrites every filled
	            // row from GameRenderer.conversationNames.
	            if (GameRenderer.storyView.textField.hasKeyboardFocus()) {
	              // move the focus away from the input and restore the row texts
	              StoryEditScreen.this.stage.setKeyboardFocus(StoryEditScreen.this.plusButton);
	              GameRenderer.storyView.hideKeyboard();
	              for (int i = 0; i < GameRenderer.conversationCount; i++) {
	                StoryEditScreen.this.conversationRows[i].setText(GameRenderer.conversationNames[i]);
	                StoryEditScreen.this.conversationRows[i].setDisabled(true);
	              } 
	            } 
	          }
	        });
	  }

	  /**
	   * Builds the purchase panel: a full-screen white sheet at 0.8 alpha, a menu image, and two
	   * buttons. All start hidden, and a tap on the sheet or the menu closes everything.
	   */
	  private void addPayOverlays() {
	    this.whiteTexture = new Texture("setting/white.png");
	    this.whiteOverlay = new Image(this.whiteTexture);
	    (this.whiteOverlay.getColor()).a = 0.8F;
	    this.whiteOverlay.setSize(this.screenWidth, this.screenHeight);
	    this.whiteOverlay.setPosition(0.0F, 0.0F);
	    this.whiteOverlay.setVisible(false);
	    this.whiteOverlay.addListener(new ClickListener() {
	          @Override
	          public void clicked(InputEvent event, float x, float y) {
	            super.clicked(event, x, y);
	            StoryEditScreen.this.hideOverlays();
	          }
	        });
	    this.stage.addActor(this.whiteOverlay);
	    this.payMenuTexture = new Texture("PayMenu.png");
	    this.payMenu = new Image(this.payMenuTexture);
	    this.payMenu.setSize(this.screenWidth * 0.7F, this.screenHeight * 0.5F);
	    // The menu is 70% × 50% of the screen, centred.
	    this.payMenu.setPosition(this.screenWidth * 0.5F, this.screenHeight * 0.5F, Align.center);
	    this.payMenu.setVisible(false);
	    this.payMenu.addListener(new ClickListener() {
	          @Override
	          public void clicked(InputEvent event, float x, float y) {
	            super.clicked(event, x, y);
	            StoryEditScreen.this.hideOverlays();
	          }
	        });
	    this.stage.addActor(this.payMenu);
	    Button.ButtonStyle getItStyle = new Button.ButtonStyle();
	    this.getItTexture = new Texture("getit.png");
	    getItStyle.up = (new Image(this.getItTexture)).getDrawable();
	    this.getItButton = new TypingBubble(getItStyle);
	    this.getItButton.setSize(this.screenWidth * 0.25F, this.screenWidth * 0.25F);
	    // Both buttons are placed by their centres at 0.36·H, 0.7 of a button width left and right
	    // of the screen's middle.
	    this.getItButton.setPosition(this.screenWidth * 0.5F - this.getItButton.getWidth() * 0.7F, this.screenHeight * 0.36F, Align.center);
	    this.getItButton.setVisible(false);
	    this.getItButton.addListener(new ClickListener() {
	          @Override
	          public void clicked(InputEvent event, float x, float y) {
	            super.clicked(event, x, y);
	            GameRenderer.storeOrigin = 2;
	            // Opens the store at item 4, unlike the money button, which opens it at item 0.
	            GameRenderer.focusItemIndex = 4;
	            StoryEditScreen.this.game.replaceScreen(new StoreScreen(StoryEditScreen.this.game));
	            StoryEditScreen.this.dispose();
	          }
	        });
	    this.stage.addActor(this.getItButton);
	    Button.ButtonStyle watchAdStyle = new Button.ButtonStyle();
	    this.watchAdTexture = new Texture("watchad.png");
	    watchAdStyle.up = (new Image(this.watchAdTexture)).getDrawable();
	    this.watchAdButton = new TypingBubble(watchAdStyle);
	    this.watchAdButton.setSize(this.screenWidth * 0.25F, this.screenWidth * 0.25F);
	    this.watchAdButton.setPosition(this.screenWidth * 0.5F + this.watchAdButton.getWidth() * 0.7F, this.screenHeight * 0.36F, Align.center);
	    this.watchAdButton.setVisible(false);
	    this.watchAdButton.addListener(new ClickListener() {
	          @Override
	          public void clicked(InputEvent event, float x, float y) {
	            super.clicked(event, x, y);
	            StoryEditScreen.this.hideOverlays();
	            // The overlay is hidden before the ad is requested. pendingPurchase stays 2, so
	            // render applies the put-off toggle once GameRenderer.pendingSend becomes true.
	            GameRenderer.uiCallback.showRewardedAd();
	          }
	        });
	    this.stage.addActor(this.watchAdButton);
	  }

	  /**
	   * Removes entry index and keeps startAction and selectedAction pointing at the same actions. With
	   * startAction 5, removing index 2 makes it 4, while removing index 5 or later leaves it alone.
	   * Each changed marker is written at once.
	   */
	  private void removeAction(int index) {
	    String[][] reduced = new String[(GameRenderer.storyActions).length - 1][];
	    System.arraycopy(GameRenderer.storyActions, 0, reduced, 0, reduced.length);
	    String[] last = GameRenderer.storyActions[(GameRenderer.storyActions).length - 1];
	    // The first copy takes the first n − 1 entries. This copy then writes the entries after
	    // index over positions index onward. Example: [A,B,C,D] with index 1 gives [A,B,C] and
	    // then [A,C,D].
	    System.arraycopy(GameRenderer.storyActions, index + 1, reduced, index, reduced.length - index);
	    if (index != 0 && index != (GameRenderer.storyActions).length - 1)
	      reduced[reduced.length - 1] = last; 
	    GameRenderer.storyActions = reduced;
	    // The comparison is strict, so when the start action itself is removed the number stays
	    // the same and now names the action that followed it.
	    if (index < GameRenderer.startAction) {
	      GameRenderer.startAction--;
	      saveStartHere();
	    } 
	    if (index < GameRenderer.selectedAction) {
	      GameRenderer.selectedAction--;
	      saveOpenHere();
	    } 
	  }

	  /**
	   * Walks storyActions from the end so that removeAction, which shortens the array, never shifts
	   * an entry not yet visited. Field [0] holds a 1-based row number: deleting
	   * currentUserIndex 1 removes actions whose [0] is "2", rewrites "3" to "2" and "4" to
	   * "3", and leaves "1" as it is.
	   */
	  private void removeDependentActions() {
	    for (int i = (GameRenderer.storyActions).length - 1; i > -1; i--) {
	      // Fields [0] and [1] must hold integer text. Integer.parseInt throws on null or on any
	      // other text.
	      int targetRow = Integer.parseInt(GameRenderer.storyActions[i][0]);
	      if (targetRow == GameRenderer.currentUserIndex + 1) {
	        // Type 4 actions own a message image. removeMessageImage reads storyActions[i][3], so it
	        // must run before removeAction drops entry i.
	        if (Integer.parseInt(GameRenderer.storyActions[i][1]) == 4)
	          removeMessageImage(i); 
	        removeAction(i);
	      } else if (targetRow > GameRenderer.currentUserIndex + 1) {
	        // Rows above the deleted one move down one number, matching the slot shift in
	        // deleteConversation.
	        GameRenderer.storyActions[i][0] = "" + (targetRow - 1);
	      } 
	    } 
	  }

	  /**
	   * Order matters here. removeDependentActions and shiftNamesLeft read
	   * GameRenderer.currentUserIndex while shiftUserPicsFor gets index, so the caller passes
	   * the selected row. All three run before the rows and conversationCount move.
	   */
	  private void deleteConversation(int index) {
	    removeDependentActions();
	    shiftNamesLeft();
	    shiftUserPicsFor(index);
	    (this.conversationRows[index]).setText("");
	    this.timeLabels[index].setVisible(false);
	    this.arrowImages[index].setVisible(false);
	    GameRenderer.conversationNames[index] = null;
	    GameRenderer.senderTypes[index] = 0;
	    // Moves every later row up one slot. The slot that was last becomes "" with type 0, and
	    // its label and arrow get setVisible(false). With count 4 and index 1, rows 2 and 3 move to 1 and
	    // 2, and slot 3 is cleared.
	    int i = index;
	    while (i < GameRenderer.conversationCount) {
	      int nextIndex = i + 1;
	      if (nextIndex < GameRenderer.conversationCount) {
	        (this.conversationRows[i]).setText(this.conversationRows[nextIndex].getText());
	        GameRenderer.conversationNames[i] = GameRenderer.conversationNames[nextIndex];
	        GameRenderer.senderTypes[i] = GameRenderer.senderTypes[nextIndex];
	        this.timeLabels[i].setVisible(true);
	        this.arrowImages[i].setVisible(true);
	      } else {
	        (this.conversationRows[i]).setText("");
	        GameRenderer.conversationNames[i] = "";
	        GameRenderer.senderTypes[i] = 0;
	        this.timeLabels[i].setVisible(false);
	        this.arrowImages[i].setVisible(false);
	      } 
	      i = nextIndex;
	    } 
	    setButtonsVisible(false);
	    // Decremented only after the loop, because the loop's bound uses the old count.
	    GameRenderer.conversationCount--;
	    saveConversationCount();
	    saveStringArray(GameRenderer.conversationNames, "Conversations");
	    saveIntArray(GameRenderer.senderTypes, "ConversationsType");
	    saveStringArray(GameRenderer.names1, "NamesList1");
	    saveStringArray(GameRenderer.names2, "NamesList2");
	    saveStringArray(GameRenderer.names3, "NamesList3");
	    saveStringArray(GameRenderer.names4, "NamesList4");
	    saveStringArray(GameRenderer.names5, "NamesList5");
	    saveStringArray(GameRenderer.names6, "NamesList6");
	    saveStringArray(GameRenderer.picturePaths1, "UserPic1path");
	    saveStringArray(GameRenderer.picturePaths2, "UserPic2path");
	    saveStringArray(GameRenderer.picturePaths3, "UserPic3path");
	    saveStringArray(GameRenderer.picturePaths4, "UserPic4path");
	    saveStringArray(GameRenderer.picturePaths5, "UserPic5path");
	    saveStringArray(GameRenderer.picturePaths6, "UserPic6path");
	    // The actions are saved after removeDependentActions changed them. The message-image list
	    // was already saved inside removeMessageImage.
	    saveAllActions(GameRenderer.storyActions);
	    // One slot is now free, so appending is possible again.
	    this.plusButton.setVisible(true);
	  }

	  /**
	   * Overwrites slot currentUserIndex with the input text. Only the names are saved, and the
	   * count stays the same.
	   */
	  private void saveCurrentConversation() {
	    String line = GameRenderer.storyView.textField.getText();
	    (this.conversationRows[GameRenderer.currentUserIndex]).setText(line);
	    GameRenderer.conversationNames[GameRenderer.currentUserIndex] = line;
	    saveStringArray(GameRenderer.conversationNames, "Conversations");
	    this.stage.setKeyboardFocus(this.plusButton);
	    GameRenderer.storyView.textField.setText("");
	    if (GameRenderer.conversationCount == 6)
	      this.plusButton.setVisible(false); 
	  }

	  private void layoutButtons(float centerY) {
	    // The buttons are square (W/7 on each side), so subtracting half the width centres them on
	    // centerY. With W = 700 and a centre of 985.7, each gets y = 935.7.
	    this.enterButton.setY(centerY - this.enterButton.getWidth() / 2.0F);
	    this.editButton.setY(centerY - this.editButton.getWidth() / 2.0F);
	    this.deleteButton.setY(centerY - this.deleteButton.getWidth() / 2.0F);
	    this.bubbleToggleButton.setY(centerY - this.bubbleToggleButton.getWidth() / 2.0F);
	    // The toggle's colours are refreshed to match the newly selected row's type.
	    boolean mode = (GameRenderer.senderTypes[GameRenderer.currentUserIndex] == 0);
	    this.bubbleToggleButton.getStyle().up = this.buttonSkin.getDrawable(mode ? "msg_blue" : "msg_green");
	    this.bubbleToggleButton.getStyle().down = this.buttonSkin.getDrawable(mode ? "msg_green" : "msg_blue");
	    setButtonsVisible(true);
	  }

	  /**
	   * Returns the first action from startAction on that is type 2, 3 or 6, or that is any type
	   * other than 5 with [2] equal to 0. Type 5 is always passed over. If nothing qualifies, it
	   * returns the last index, or 0 when storyActions is empty. Example from startAction 0 with types
	   * [5, 1 with [2]="1", 3]: the result is 2.
	   */
	  private int findOpenStoryIndex() {
	    int t;
	    for (t = GameRenderer.startAction; t < (GameRenderer.storyActions).length; t++) {
	      // Field [1] is the action type. Field [2] is read only for types other than 2, 3, 5 and
	      // 6.
	      int type = Integer.parseInt(GameRenderer.storyActions[t][1]);
	      if (type != 2 && type != 3 && type != 6) {
	        if (type != 5 && Integer.parseInt(GameRenderer.storyActions[t][2]) == 0)
	          return t; 
	        continue;
	      } 
	      return t;
	    } 
	    return Math.max(0, (GameRenderer.storyActions).length - 1);
	  }

	  /**
	   * Calendar.HOUR runs from 0 to 11. Hour 0 is shown as 12, and
	   * minutes below 10 get a leading zero, giving for example 9:05 PM or 12:05 PM.
	   */
	  private String formatTime(long timestamp) {
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(timestamp);
	    int hour = calendar.get(Calendar.HOUR);
	    if (hour == 0)
	      hour = 12; 
	    int minute = calendar.get(Calendar.MINUTE);
	    // Only the minute is padded. The hour is shown as it is, so 9 stays "9".
	    String minutePrefix = (minute < 10) ? "0" : "";
	    String amPm = (calendar.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM";
	    return hour + ":" + minutePrefix + minute + " " + amPm;
	  }

	  /**
	   * Hides all four overlay actors. It does not change pendingPurchase.
	   */
	  private void hideOverlays() {
	    this.whiteOverlay.setVisible(false);
	    this.payMenu.setVisible(false);
	    this.getItButton.setVisible(false);
	    this.watchAdButton.setVisible(false);
	  }

	  /**
	   * Reads the app-wide "setting_preference" file, not the per-story one. A missing key counts
	   * as 0 and gives true.
	   */
	  private boolean readBubbleSetting() {
	    Preferences prefs = Gdx.app.getPreferences("setting_preference");
	    return (prefs.getInteger("Bubble", 0) == 0);
	  }

	  private void loadMessageImages() {
	    // Paths are re-read when a reload is forced or when their count no longer matches the
	    // image array. Example: on a first visit imagePaths has length 0 while MsgImgN gives 3, so
	    // ImgMsgpath is read with a default size of 3.
	    if (GameRenderer.reloadImages || (GameRenderer.imagePaths).length != (GameRenderer.messageImages).length) {
	      GameRenderer.imagePaths = loadStringArray("ImgMsgpath", (GameRenderer.messageImages).length);
	      for (int i = 0; i < (GameRenderer.messageImages).length; i++) {
	        // Loading is handed to the host one slot at a time. Null paths are skipped.
	        if (GameRenderer.imagePaths[i] != null)
	          GameRenderer.uiCallback.loadMessageImage(i, GameRenderer.imagePaths[i]); 
	      } 
	    } 
	  }

	  /**
	   * List k is passed to the host as 0-based list k − 1. A picture is requested when a reload
	   * is forced or its slot is still null, and only for a path that is neither null nor "". Each
	   * path array is at least as long as its picture array, because of the reallocation in
	   * loadStoryData.
	   */
	  private void loadUserPics() {
	    int i;
	    for (i = 0; i < (GameRenderer.userPics1).length; i++) {
	      if ((GameRenderer.reloadImages || GameRenderer.userPics1[i] == null) && GameRenderer.picturePaths1[i] != null && !GameRenderer.picturePaths1[i].equals(""))
	        GameRenderer.uiCallback.loadUserPic(0, i, GameRenderer.picturePaths1[i]); 
	    } 
	    for (i = 0; i < (GameRenderer.userPics2).length; i++) {
	      if ((GameRenderer.reloadImages || GameRenderer.userPics2[i] == null) && GameRenderer.picturePaths2[i] != null && !GameRenderer.picturePaths2[i].equals(""))
	        GameRenderer.uiCallback.loadUserPic(1, i, GameRenderer.picturePaths2[i]); 
	    } 
	    for (i = 0; i < (GameRenderer.userPics3).length; i++) {
	      if ((GameRenderer.reloadImages || GameRenderer.userPics3[i] == null) && GameRenderer.picturePaths3[i] != null && !GameRenderer.picturePaths3[i].equals(""))
	        GameRenderer.uiCallback.loadUserPic(2, i, GameRenderer.picturePaths3[i]); 
	    } 
	    for (i = 0; i < (GameRenderer.userPics4).length; i++) {
	      if ((GameRenderer.reloadImages || GameRenderer.userPics4[i] == null) && GameRenderer.picturePaths4[i] != null && !GameRenderer.picturePaths4[i].equals(""))
	        GameRenderer.uiCallback.loadUserPic(3, i, GameRenderer.picturePaths4[i]); 
	    } 
	    for (i = 0; i < (GameRenderer.userPics5).length; i++) {
	      if ((GameRenderer.reloadImages || GameRenderer.userPics5[i] == null) && GameRenderer.picturePaths5[i] != null && !GameRenderer.picturePaths5[i].equals(""))
	        GameRenderer.uiCallback.loadUserPic(4, i, GameRenderer.picturePaths5[i]); 
	    } 
	    for (i = 0; i < (GameRenderer.userPics6).length; i++) {
	      if ((GameRenderer.reloadImages || GameRenderer.userPics6[i] == null) && GameRenderer.picturePaths6[i] != null && !GameRenderer.picturePaths6[i].equals(""))
	        GameRenderer.uiCallback.loadUserPic(5, i, GameRenderer.picturePaths6[i]); 
	    } 
	  }

	  /**
	   * Shifts array references, not contents, so each later conversation's names list moves down
	   * one slot and slot 6 becomes empty. Example: index 2 moves names4 into names3, names5 into
	   * names4, names6 into names5, and leaves names6 as String[0]. Any other index changes
	   * nothing.
	   */
	  private void shiftNamesLeft() {
	    switch (GameRenderer.currentUserIndex) {
	      case 0:
	        GameRenderer.names1 = GameRenderer.names2;
	        GameRenderer.names2 = GameRenderer.names3;
	        GameRenderer.names3 = GameRenderer.names4;
	        GameRenderer.names4 = GameRenderer.names5;
	        GameRenderer.names5 = GameRenderer.names6;
	        GameRenderer.names6 = new String[0];
	        break;
	      case 1:
	        GameRenderer.names2 = GameRenderer.names3;
	        GameRenderer.names3 = GameRenderer.names4;
	        GameRenderer.names4 = GameRenderer.names5;
	        GameRenderer.names5 = GameRenderer.names6;
	        GameRenderer.names6 = new String[0];
	        break;
	      case 2:
	        GameRenderer.names3 = GameRenderer.names4;
	        GameRenderer.names4 = GameRenderer.names5;
	        GameRenderer.names5 = GameRenderer.names6;
	        GameRenderer.names6 = new String[0];
	        break;
	      case 3:
	        GameRenderer.names4 = GameRenderer.names5;
	        GameRenderer.names5 = GameRenderer.names6;
	        GameRenderer.names6 = new String[0];
	        break;
	      case 4:
	        GameRenderer.names5 = GameRenderer.names6;
	        GameRenderer.names6 = new String[0];
	        break;
	      case 5:
	        GameRenderer.names6 = new String[0];
	        break;
	    } 
	  }

	  /**
	   * Same shift as shiftNamesLeft, applied to the picture and path arrays. Before its paths are
	   * replaced, the host is asked to delete each non-empty image file of the removed
	   * conversation.
	   */
	  private void shiftUserPicsFor(int index) {
	    switch (index) {
	      case 0:
	        GameRenderer.userPics1 = GameRenderer.userPics2;
	        GameRenderer.userPics2 = GameRenderer.userPics3;
	        GameRenderer.userPics3 = GameRenderer.userPics4;
	        GameRenderer.userPics4 = GameRenderer.userPics5;
	        GameRenderer.userPics5 = GameRenderer.userPics6;
	        GameRenderer.userPics6 = new Texture[0];
	        // This reads picturePaths1 before the assignment below replaces it. Swapping the order
	        // would delete the next conversation's files instead.
	        for (String path : GameRenderer.picturePaths1) {
	          if (path != null && !path.equals(""))
	            GameRenderer.uiCallback.deleteImage(path); 
	        } 
	        GameRenderer.picturePaths1 = GameRenderer.picturePaths2;
	        GameRenderer.picturePaths2 = GameRenderer.picturePaths3;
	        GameRenderer.picturePaths3 = GameRenderer.picturePaths4;
	        GameRenderer.picturePaths4 = GameRenderer.picturePaths5;
	        GameRenderer.picturePaths5 = GameRenderer.picturePaths6;
	        GameRenderer.picturePaths6 = new String[0];
	        return;
	      case 1:
	        GameRenderer.userPics2 = GameRenderer.userPics3;
	        GameRenderer.userPics3 = GameRenderer.userPics4;
	        GameRenderer.userPics4 = GameRenderer.userPics5;
	        GameRenderer.userPics5 = GameRenderer.userPics6;
	        GameRenderer.userPics6 = new Texture[0];
	        for (String path : GameRenderer.picturePaths2) {
	          if (path != null && !path.equals(""))
	            GameRenderer.uiCallback.deleteImage(path); 
	        } 
	        GameRenderer.picturePaths2 = GameRenderer.picturePaths3;
	        GameRenderer.picturePaths3 = GameRenderer.picturePaths4;
	        GameRenderer.picturePaths4 = GameRenderer.picturePaths5;
	        GameRenderer.picturePaths5 = GameRenderer.picturePaths6;
	        GameRenderer.picturePaths6 = new String[0];
	        return;
	      case 2:
	        GameRenderer.userPics3 = GameRenderer.userPics4;
	        GameRenderer.userPics4 = GameRenderer.userPics5;
	        GameRenderer.userPics5 = GameRenderer.userPics6;
	        GameRenderer.userPics6 = new Texture[0];
	        for (String path : GameRenderer.picturePaths3) {
	          if (path != null && !path.equals(""))
	            GameRenderer.uiCallback.deleteImage(path); 
	        } 
	        GameRenderer.picturePaths3 = GameRenderer.picturePaths4;
	        GameRenderer.picturePaths4 = GameRenderer.picturePaths5;
	        GameRenderer.picturePaths5 = GameRenderer.picturePaths6;
	        GameRenderer.picturePaths6 = new String[0];
	        return;
	      case 3:
	        GameRenderer.userPics4 = GameRenderer.userPics5;
	        GameRenderer.userPics5 = GameRenderer.userPics6;
	        GameRenderer.userPics6 = new Texture[0];
	        for (String path : GameRenderer.picturePaths4) {
	          if (path != null && !path.equals(""))
	            GameRenderer.uiCallback.deleteImage(path); 
	        } 
	        GameRenderer.picturePaths4 = GameRenderer.picturePaths5;
	        GameRenderer.picturePaths5 = GameRenderer.picturePaths6;
	        GameRenderer.picturePaths6 = new String[0];
	        return;
	      case 4:
	        GameRenderer.userPics5 = GameRenderer.userPics6;
	        GameRenderer.userPics6 = new Texture[0];
	        for (String path : GameRenderer.picturePaths5) {
	          if (path != null && !path.equals(""))
	            GameRenderer.uiCallback.deleteImage(path); 
	        } 
	        GameRenderer.picturePaths5 = GameRenderer.picturePaths6;
	        GameRenderer.picturePaths6 = new String[0];
	        return;
	      case 5:
	        GameRenderer.userPics6 = new Texture[0];
	        for (String path : GameRenderer.picturePaths6) {
	          if (path != null && !path.equals(""))
	            GameRenderer.uiCallback.deleteImage(path); 
	        } 
	        GameRenderer.picturePaths6 = new String[0];
	        return;
	    } 
	  }

	  /**
	   * Drops one message image. Later type-4 actions that point at a higher image number are
	   * renumbered down by one. Then messageImages and imagePaths both shift left over
	   * imageIndex and lose their last slot. Example: with four images and imageIndex 1, slots 2
	   * and 3 move to 1 and 2, the length becomes 3, and an action that pointed at 3 now points at
	   * 2.
	   */
	  private void removeMessageImage(int actionIndex) {
	    // Field [3] of a type-4 action is its index into messageImages and imagePaths.
	    int imageIndex = Integer.parseInt(GameRenderer.storyActions[actionIndex][3]);
	    int i;
	    for (i = actionIndex + 1; i < (GameRenderer.storyActions).length; i++) {
	      int actionType = Integer.parseInt(GameRenderer.storyActions[i][1]);
	      if (actionType == 4) {
	        int otherImageIndex = Integer.parseInt(GameRenderer.storyActions[i][3]);
	        if (otherImageIndex > imageIndex)
	          GameRenderer.storyActions[i][3] = "" + (otherImageIndex - 1); 
	      } 
	    } 
	    // A missing path slot is printed and skipped, so the arrays still shrink.
	    try {
	      GameRenderer.uiCallback.deleteImage(GameRenderer.imagePaths[imageIndex]);
	    } catch (ArrayIndexOutOfBoundsException ex) {
	      ex.printStackTrace();
	    } 
	    Texture[] images = GameRenderer.messageImages;
	    // Shifts the later textures left inside the old array, then copies all but the last slot
	    // into an array one shorter. This needs at least one image.
	    if (images.length - 1 - imageIndex >= 0)
	      System.arraycopy(images, imageIndex + 1, images, imageIndex, images.length - 1 - imageIndex); 
	    Texture[] shrunkImages = new Texture[GameRenderer.messageImages.length - 1];
	    System.arraycopy(GameRenderer.messageImages, 0, shrunkImages, 0, shrunkImages.length);
	    GameRenderer.messageImages = shrunkImages;
	    // MsgImgN is saved from the new length.
	    saveMsgImgCount();
	    String[] paths = GameRenderer.imagePaths;
	    // Same in-place shift and trim for the paths, which are then saved under ImgMsgpath.
	    if (paths.length - 1 - imageIndex >= 0)
	      System.arraycopy(paths, imageIndex + 1, paths, imageIndex, paths.length - 1 - imageIndex); 
	    String[] shrunkPaths = new String[GameRenderer.imagePaths.length - 1];
	    System.arraycopy(GameRenderer.imagePaths, 0, shrunkPaths, 0, shrunkPaths.length);
	    GameRenderer.imagePaths = shrunkPaths;
	    saveStringArray(shrunkPaths, "ImgMsgpath");
	  }

	  /**
	   * Saves the current count on its own and flushes at once.
	   */
	  private void saveConversationCount() {
	    Preferences prefs = Gdx.app.getPreferences("StoryN" + GameRenderer.storyNumber);
	    prefs.putInteger("ConversationsN", GameRenderer.conversationCount);
	    prefs.flush();
	  }

	  /**
	   * Stores the length of messageImages, which loadMsgImageCount reads back on the next load.
	   */
	  private void saveMsgImgCount() {
	    Preferences prefs = Gdx.app.getPreferences("StoryN" + GameRenderer.storyNumber);
	    prefs.putInteger("MsgImgN", (GameRenderer.messageImages).length);
	    prefs.flush();
	  }

	  /**
	   * Stores selectedAction under OpenHere, the key that clampStoryIndices reads.
	   */
	  private void saveOpenHere() {
	    Preferences prefs = Gdx.app.getPreferences("StoryN" + GameRenderer.storyNumber);
	    prefs.putInteger("OpenHere", GameRenderer.selectedAction);
	    prefs.flush();
	  }

	  /**
	   * Stores startAction under StartHere, the key that clampStoryIndices reads.
	   */
	  private void saveStartHere() {
	    Preferences prefs = Gdx.app.getPreferences("StoryN" + GameRenderer.storyNumber);
	    prefs.putInteger("StartHere", GameRenderer.startAction);
	    prefs.flush();
	  }
	}
