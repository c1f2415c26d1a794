package app.story;

import app.chat.TypingBubble;
import com.ralbelio.textingstories.GameRenderer;
import j1.Gdx;
import j1.Preferences;
import java.lang.reflect.Array;
import java.util.Calendar;
import o1.Color;
import o1.Texture;
import p1.BitmapFont;
import p1.TextureAtlas;
import p1.TextureRegion;
import u1.InputEvent;
import u1.Stage;
import w1.Button;
import w1.Image;
import w1.Label;
import w1.Skin;
import w1.TextField;
import x1.ClickListener;
import x1.TextureRegionDrawable;

public class StoryEditScreen extends BaseScreen {
	
	  /**
	   * Six fixed slots: the screen holds at most six conversations, matching namesList1–6,
	   * userPics1–6 and the checks against 6.
	   */
	  private final Label[] messageTexts = new Label[6];

	  private final Image[] arrowImages = new Image[6];

	  private final TextField[] conversationRows = new TextField[6];

	  private boolean editMode = false;


	  private final int screenWidth = Gdx.b.getWidth();
	  private final int screenHeight = Gdx.b.getHeight();

	  private final Stage stage;
	  private final TextureAtlas buttonPack;
	  private final Skin buttonSkin;
	  private final Texture videoEditWhiteImage;
	  private final Texture videoEditBlackImage;
	  private Button plusButton;
	  private Button enterButton;
	  private Button editButton;
	  private Button deleteButton;
	  private Button bubbleToggleButton;
	  private Image whiteOverlay;
	  private Image payMenu;
	  private TypingBubble getItButton;
	  private TypingBubble watchAdButton;

	  StoryEditScreen(StoryGame g) {
	    super(g);
	    stage = new Stage();
	    Gdx.d.r(stage);
	    buttonPack = new TextureAtlas("btn.pack");
	    buttonSkin = new Skin(buttonPack);
	    GameRenderer.inputPanel.chatOpen = false;
	    GameRenderer.defaultBubbles = this.readBubbleSetting();
	    // The title sprite takes the top 2/7 of the screen, and the rows start just below it. With
	    // screenHeight 1920 the title is 548.6 tall and its lower edge sits at 1371.4.
	    this.addSprite("MsgListTitle", this.screenWidth, this.screenHeight * 2 / 7.0F, 0.0F, (float)this.screenHeight - (float)this.screenHeight * 2 / 7.0F, 0, 0);
	    TextField.TextFieldStyle bs = new TextField.TextFieldStyle();
	    bs.a = GameRenderer.inputFonts[0];
	    bs.d = (bs.b = Color.e);
	    bs.e = this.buttonSkin.m("msgback");
	    bs.f = this.buttonSkin.m("msgback_p");
	    bs.e.d((float)this.screenWidth * 0.07F);
	    bs.f.d((float)this.screenWidth * 0.07F);
	    for (int i = 0; i < 6; i++) {
	      this.addConversationRow(i, bs);
	      // Row i's label and arrow sit (i + 0.56) row heights below the title, where a row height
	      // is screenHeight/9. With screenHeight 1920, row 0 is at 1252.0 and row 5 at 185.3.
	      float positionY = (float)this.screenHeight - (float)this.screenHeight * 2 / 7.0F - (i + 0.56F) * (float)this.screenHeight / 9.0F;
	      this.addTextLabel(this.formatTime(GameRenderer.currentDate.getTime()), GameRenderer.rowFonts[0], 16, (float)this.screenWidth * 0.9F, 1.0F, positionY, Color.g, 2, i);
	      this.addSprite("arrow_gray", (float)this.screenWidth * 0.025F, (float)this.screenWidth * 0.0375F, (float)this.screenWidth * 0.92F, positionY + (float)this.screenWidth * 0.0375F, 1, i);
	      // Every row starts with u0(false) on its label and arrow; loadStoryData switches on the
	      // filled ones.
	      this.messageTexts[i].u0(false);
	      this.arrowImages[i].u0(false);
	    }
	    this.addSprite("signal_b", (float)this.screenWidth / 15.0F, (float)this.screenWidth / 39.0F, (float)this.screenWidth * 0.02F, (float)this.screenHeight * 0.98F - (float)this.screenWidth / 39.0F, 0, 0);
	    this.addTextLabel(GameRenderer.carrierName, GameRenderer.statusFonts[0], 8, (float)this.screenWidth / 50.0F + (float)this.screenWidth * 1.3F / 15.0F, 0.0F, (float)this.screenHeight * 0.98F - (float)this.screenWidth / 30.0F, Color.i, 0, 0);
	    this.addTextLabel(this.formatTime(GameRenderer.currentDate.getTime()), GameRenderer.statusFonts[0], 1, (float)this.screenWidth * 0.5F, 0.5F, (float)this.screenHeight * 0.98F - (float)this.screenWidth / 30.0F, Color.i, 0, 0);
	    this.addTextLabel(GameRenderer.batteryText, GameRenderer.statusFonts[0], 16, (float)this.screenWidth * 0.9F, 1.0F, (float)this.screenHeight * 0.98F - (float)this.screenWidth / 30.0F, Color.i, 0, 0);
	    this.addSprite("battery" + GameRenderer.batteryLevel + "_b", (float)this.screenWidth / 15.0F, (float)this.screenWidth / 39.0F, (float)this.screenWidth * 0.98F - (float)this.screenWidth / 15.0F, (float)this.screenHeight * 0.98F - (float)this.screenWidth / 39.0F, 0, 0);
	    this.addButton("plus", (float)this.screenWidth / 7.0F, (float)this.screenWidth / 7.0F, (float)this.screenWidth * 0.85F, 0.0F, (float)this.screenHeight * 0.82F, 0);
	    this.addButton("enter", (float)this.screenWidth / 7.0F, (float)this.screenWidth / 7.0F, (float)this.screenWidth * 0.3F, 0.5F, 0.0F, 1);
	    this.addButton("editcercle", (float)this.screenWidth / 7.0F, (float)this.screenWidth / 7.0F, (float)this.screenWidth * 0.5F, 0.5F, 0.0F, 2);
	    this.addButton("msg", (float)this.screenWidth / 7.0F, (float)this.screenWidth / 7.0F, (float)this.screenWidth * 0.7F, 0.5F, 0.0F, 3);
	    this.addButton("delete", (float)this.screenWidth / 7.0F, (float)this.screenWidth / 7.0F, (float)this.screenWidth * 0.9F, 0.5F, 0.0F, 4);
	    // Record, video, play and money share x = 0.5·screenWidth and the same y. They differ only
	    // in alignX (0.5, -0.7, -1.9, 1.7), which moves each left by that multiple of its L();
	    // negative values move it right.
	    this.addButton("record", (float)this.screenWidth / 6.0F, (float)this.screenWidth / 6.0F, (float)this.screenWidth * 0.5F, 0.5F, (float)this.screenHeight * 0.02F, 5);
	    this.videoEditWhiteImage = new Texture("video_edit_w.png");
	    this.videoEditBlackImage = new Texture("video_edit_b.png");
	    this.addVideoButton((float)this.screenWidth / 6.0F, (float)this.screenWidth / 6.0F, (float)this.screenWidth * 0.5F, -0.7F, (float)this.screenHeight * 0.02F);
	    this.addButton("play", (float)this.screenWidth / 6.0F, (float)this.screenWidth / 6.0F, (float)this.screenWidth * 0.5F, -1.9F, (float)this.screenHeight * 0.02F, 6);
	    this.addButton("money", (float)this.screenWidth / 6.0F, (float)this.screenWidth / 6.0F, (float)this.screenWidth * 0.5F, 1.7F, (float)this.screenHeight * 0.02F, 7);
	    this.enterButton.A0(this.stage.d0().d - 1);
	    this.editButton.A0(this.stage.d0().d - 1);
	    this.deleteButton.A0(this.stage.d0().d - 1);
	    this.bubbleToggleButton.A0(this.stage.d0().d - 1);
	    GameRenderer.inputPanel.attachTo(this.stage);
	    GameRenderer.inputPanel.sendButton.m(new ClickListener() {
	      @Override
	      public void l(InputEvent e, float x, float y) {
	        super.l(e, x, y);
	        // Empty or locked text is ignored. editMode decides between appending a row and
	        // overwriting the selected one.
	        if (!GameRenderer.inputPanel.textField.getText().equals("") && !GameRenderer.inputPanel.textField.locked)
	          if (!StoryEditScreen.this.editMode) {
	            StoryEditScreen.this.addConversation();
	          } else {
	            StoryEditScreen.this.saveCurrentConversation();
	          } 
	      }
	    });
	    loadStoryData();
	    addPayOverlays();
	  }

	  /**
	   * Called right after every game.c(...) switch away from this screen.
	   */
	  public void refreshScreens() {
	    this.stage.a();
	    this.buttonSkin.a();
	    this.buttonPack.a();
	    this.videoEditWhiteImage.a();
	    this.videoEditBlackImage.a();
	  }

	  @Override
	  public void render(p1.h_2 batch) {
	    this.camera.c();
	    batch.N(this.camera.f);
	    batch.F();
	    batch.h();
	    this.stage.O();
	    this.stage.e0().F();
	    this.stage.e0().h();
	    this.stage.Z();
	    GameRenderer.inputPanel.draw();
	    // Back key: hide the pay menu, else close the input, else leave the editor
	    if (GameRenderer.backPressed) {
	      GameRenderer.backPressed = false;
	      if (this.payMenu.U()) {
	        hideOverlays();
	      } else {
	        // If the input is open, this back press only closes it. If the input is closed, the
	        // screen leaves to the main menu.
	        if (!GameRenderer.inputPanel.inputOpen) {
	          // Returns right after refreshScreens, so nothing later in this frame touches this
	          // screen's stage or skin.
	          this.game.c(new MainMenuScreen(this.game));
	          refreshScreens();
	          return;
	        }
	        GameRenderer.inputPanel.closeInput();
	      } 
	    } 
	    if (GameRenderer.openKeyboardConfig) {
	      // storeOrigin 2 is set on every exit from this screen to the store or the keyboard
	      // config.
	      GameRenderer.storeOrigin = 2;
	      GameRenderer.openKeyboardConfig = false;
	      this.game.c(new KeyboardConfigScreen(this.game));
	      refreshScreens();
	      return;
	    } 
	    // Applies the bubble toggle that was put off when a non-premium user tapped it. It acts on
	    // the selectedConversation current at that moment.
	    if (GameRenderer.purchaseCompleted) {
	      GameRenderer.purchaseCompleted = false;
	      if (GameRenderer.pendingPurchase == 2) {
	        GameRenderer.conversationTypes[GameRenderer.selectedConversation]--;
	        if (GameRenderer.conversationTypes[GameRenderer.selectedConversation] < 0)
	          GameRenderer.conversationTypes[GameRenderer.selectedConversation] = 1; 
	        boolean mode = (GameRenderer.conversationTypes[GameRenderer.selectedConversation] == 0);
	        this.bubbleToggleButton.z1().a = this.buttonSkin.m(mode ? "msg_blue" : "msg_green");
	        this.bubbleToggleButton.z1().b = this.buttonSkin.m(mode ? "msg_green" : "msg_blue");
	        saveIntArray(GameRenderer.conversationTypes, "ConversationsType");
	      } 
	    } 
	  }

	  private void setButtonsVisible(boolean visible) {
	    this.enterButton.u0(visible);
	    this.editButton.u0(visible);
	    this.deleteButton.u0(visible);
	    this.bubbleToggleButton.u0(visible);
	  }

	  /**
	   * Reads every per-story array from the "StoryN"+storyNumber preferences. Texture arrays are
	   * resized only when they are empty or when the stored path count differs, so textures
	   * already held are kept across visits.
	   */
	  private void loadStoryData() {
	    if (GameRenderer.messageImages.length == 0)
	      GameRenderer.messageImages = new Texture[loadMsgImageCount()]; 
	    GameRenderer.conversationCount = loadConversationCount();
	    // A default size of 6 means a story with no saved data still gets six slots for
	    // conversations and their types, one per row.
	    GameRenderer.conversations = loadStringArray("Conversations", 6);
	    GameRenderer.conversationTypes = loadIntArray("ConversationsType", 6);
	    GameRenderer.namesList1 = loadStringArray("NamesList1", 0);
	    if (GameRenderer.userPics1.length == 0)
	      GameRenderer.userPics1 = new Texture[(GameRenderer.namesList1).length]; 
	    GameRenderer.namesList2 = loadStringArray("NamesList2", 0);
	    if (GameRenderer.userPics2.length == 0)
	      GameRenderer.userPics2 = new Texture[(GameRenderer.namesList2).length]; 
	    GameRenderer.namesList3 = loadStringArray("NamesList3", 0);
	    if (GameRenderer.userPics3.length == 0)
	      GameRenderer.userPics3 = new Texture[(GameRenderer.namesList3).length]; 
	    GameRenderer.namesList4 = loadStringArray("NamesList4", 0);
	    if (GameRenderer.userPics4.length == 0)
	      GameRenderer.userPics4 = new Texture[(GameRenderer.namesList4).length]; 
	    GameRenderer.namesList5 = loadStringArray("NamesList5", 0);
	    if (GameRenderer.userPics5.length == 0)
	      GameRenderer.userPics5 = new Texture[(GameRenderer.namesList5).length]; 
	    GameRenderer.namesList6 = loadStringArray("NamesList6", 0);
	    if (GameRenderer.userPics6.length == 0)
	      GameRenderer.userPics6 = new Texture[(GameRenderer.namesList6).length]; 
	    // The path count wins over the names count. If UserPic1path_size was saved with another
	    // length, userPics1 is reallocated to that length so loadUserPics can index both arrays
	    // alike.
	    GameRenderer.userPicPaths1 = loadStringArray("UserPic1path", GameRenderer.userPics1.length);
	    if ((GameRenderer.userPics1).length != (GameRenderer.userPicPaths1).length)
	      GameRenderer.userPics1 = new Texture[(GameRenderer.userPicPaths1).length]; 
	    GameRenderer.userPicPaths2 = loadStringArray("UserPic2path", GameRenderer.userPics2.length);
	    if ((GameRenderer.userPics2).length != (GameRenderer.userPicPaths2).length)
	      GameRenderer.userPics2 = new Texture[(GameRenderer.userPicPaths2).length]; 
	    GameRenderer.userPicPaths3 = loadStringArray("UserPic3path", GameRenderer.userPics3.length);
	    if ((GameRenderer.userPics3).length != (GameRenderer.userPicPaths3).length)
	      GameRenderer.userPics3 = new Texture[(GameRenderer.userPicPaths3).length]; 
	    GameRenderer.userPicPaths4 = loadStringArray("UserPic4path", GameRenderer.userPics4.length);
	    if ((GameRenderer.userPics4).length != (GameRenderer.userPicPaths4).length)
	      GameRenderer.userPics4 = new Texture[(GameRenderer.userPicPaths4).length]; 
	    GameRenderer.userPicPaths5 = loadStringArray("UserPic5path", GameRenderer.userPics5.length);
	    if ((GameRenderer.userPics5).length != (GameRenderer.userPicPaths5).length)
	      GameRenderer.userPics5 = new Texture[(GameRenderer.userPicPaths5).length]; 
	    GameRenderer.userPicPaths6 = loadStringArray("UserPic6path", GameRenderer.userPics6.length);
	    if ((GameRenderer.userPics6).length != (GameRenderer.userPicPaths6).length)
	      GameRenderer.userPics6 = new Texture[(GameRenderer.userPicPaths6).length]; 
	    // Both loaders read reloadImages, so the flag is cleared only after both have run.
	    loadUserPics();
	    loadMessageImages();
	    GameRenderer.reloadImages = false;
	    GameRenderer.allActions = loadAllActions();
	    // Rows below conversationCount get their stored text and u0(true). Rows at or above it
	    // keep the u0(false) set in the constructor.
	    for (int i = 0; i < GameRenderer.conversationCount; i++) {
	      (this.conversationRows[i]).k1(GameRenderer.conversations[i]);
	      this.messageTexts[i].u0(true);
	      this.arrowImages[i].u0(true);
	    } 
	    if (GameRenderer.conversationCount == 6)
	      this.plusButton.u0(false); 
	    // Runs last because clamping needs allActions.
	    clampStoryIndices();
	  }

	  /**
	   * The A0 values are taken when the overlay is shown, not when it is built.
	   */
	  private void showPayOverlay() {
	    this.whiteOverlay.A0(this.stage.d0().d - 1);
	    this.payMenu.A0(this.stage.d0().d - 1);
	    this.getItButton.A0(this.stage.d0().d - 1);
	    this.watchAdButton.A0(this.stage.d0().d - 1);
	    this.whiteOverlay.u0(true);
	    this.payMenu.u0(true);
	    this.getItButton.u0(true);
	    this.watchAdButton.u0(true);
	  }

	  /**
	   * Each action is five strings stored under All_actions_i_j. A missing size gives an empty
	   * array, and missing fields are null.
	   */
	  private String[][] loadAllActions() {
	    Preferences prefs = Gdx.a.i("StoryN" + GameRenderer.storyNumber);
	    int size = prefs.d("All_actions_size", 0);
	    String[][] actions = (String[][])Array.newInstance(String.class, new int[] { size, 5 });
	    for (int i = 0; i < size; i++) {
	      for (int j = 0; j < 5; j++)
	        actions[i][j] = prefs.f("All_actions_" + i + "_" + j, null); 
	    } 
	    return actions;
	  }

	  /**
	   * An array is stored as key_size plus key_0 … key_(n-1). A missing size gives defaultSize
	   * entries, and each missing entry is null.
	   */
	  private String[] loadStringArray(String key, int defaultSize) {
	    Preferences prefs = Gdx.a.i("StoryN" + GameRenderer.storyNumber);
	    int size = prefs.d(key + "_size", defaultSize);
	    String[] result = new String[size];
	    for (int i = 0; i < size; i++)
	      result[i] = prefs.f(key + "_" + i, null); 
	    return result;
	  }

	  private int loadConversationCount() {
	    Preferences prefs = Gdx.a.i("StoryN" + GameRenderer.storyNumber);
	    return prefs.d("ConversationsN", 0);
	  }

	  private int[] loadIntArray(String key, int defaultSize) {
	    Preferences prefs = Gdx.a.i("StoryN" + GameRenderer.storyNumber);
	    int size = prefs.d(key + "_size", defaultSize);
	    int[] result = new int[size];
	    for (int i = 0; i < size; i++)
	      result[i] = prefs.d(key + "_" + i, 0); 
	    return result;
	  }

	  private int loadMsgImageCount() {
	    Preferences prefs = Gdx.a.i("StoryN" + GameRenderer.storyNumber);
	    return prefs.d("MsgImgN", 0);
	  }

	  /**
	   * Keeps startHere within 0 … allActions.length - 1 (0 when the array is empty), and openHere
	   * within startHere … findOpenStoryIndex(). Any value out of range is replaced and flushed.
	   * Example: with 3 actions, a stored StartHere of 7 becomes 2.
	   */
	  private void clampStoryIndices() {
	    Preferences prefs = Gdx.a.i("StoryN" + GameRenderer.storyNumber);
	    GameRenderer.startHere = prefs.d("StartHere", 0);
	    if (GameRenderer.startHere > (GameRenderer.allActions).length - 1) {
	      if ((GameRenderer.allActions).length != 0) {
	        GameRenderer.startHere = (GameRenderer.allActions).length - 1;
	      } else {
	        GameRenderer.startHere = 0;
	      } 
	      prefs.c("StartHere", GameRenderer.startHere);
	      prefs.flush();
	    } 
	    GameRenderer.openHere = prefs.d("OpenHere", 0);
	    // findOpenStoryIndex starts its scan at startHere, so startHere has to be clamped first.
	    int lastReachable = findOpenStoryIndex();
	    if (GameRenderer.openHere < GameRenderer.startHere || GameRenderer.openHere > lastReachable) {
	      GameRenderer.openHere = lastReachable;
	      prefs.c("OpenHere", lastReachable);
	      prefs.flush();
	    } 
	  }

	  /**
	   * Writes the new size and all five fields of every action.
	   */
	  private void saveAllActions(String[][] actions) {
	    Preferences prefs = Gdx.a.i("StoryN" + GameRenderer.storyNumber);
	    prefs.c("All_actions_size", actions.length);
	    for (int i = 0; i < actions.length; i++) {
	      for (int j = 0; j < 5; j++)
	        prefs.a("All_actions_" + i + "_" + j, actions[i][j]); 
	    } 
	    prefs.flush();
	  }

	  /**
	   * The size is always written, but null entries are not.
	   */
	  private void saveStringArray(String[] array, String key) {
	    Preferences prefs = Gdx.a.i("StoryN" + GameRenderer.storyNumber);
	    prefs.c(key + "_size", array.length);
	    for (int i = 0; i < array.length; i++) {
	      if (array[i] != null)
	        prefs.a(key + "_" + i, array[i]); 
	    } 
	    prefs.flush();
	  }

	  /**
	   * Appends the input text as row conversationCount. Precondition: conversationCount < 6,
	   * since the six-slot arrays are indexed directly.
	   */
	  private void addConversation() {
	    this.messageTexts[GameRenderer.conversationCount].u0(true);
	    this.arrowImages[GameRenderer.conversationCount].u0(true);
	    this.stage.o0(this.plusButton);
	    String line = GameRenderer.inputPanel.textField.getText();
	    (this.conversationRows[GameRenderer.conversationCount]).k1(line);
	    GameRenderer.conversations[GameRenderer.conversationCount] = line;
	    GameRenderer.inputPanel.textField.setText("");
	    GameRenderer.conversationCount++;
	    if (GameRenderer.conversationCount == 6)
	      this.plusButton.u0(false); 
	    // All six name lists and picture path lists are rewritten together with the conversations.
	    saveConversationCount();
	    saveStringArray(GameRenderer.conversations, "Conversations");
	    saveStringArray(GameRenderer.namesList1, "NamesList1");
	    saveStringArray(GameRenderer.namesList2, "NamesList2");
	    saveStringArray(GameRenderer.namesList3, "NamesList3");
	    saveStringArray(GameRenderer.namesList4, "NamesList4");
	    saveStringArray(GameRenderer.namesList5, "NamesList5");
	    saveStringArray(GameRenderer.namesList6, "NamesList6");
	    saveStringArray(GameRenderer.userPicPaths1, "UserPic1path");
	    saveStringArray(GameRenderer.userPicPaths2, "UserPic2path");
	    saveStringArray(GameRenderer.userPicPaths3, "UserPic3path");
	    saveStringArray(GameRenderer.userPicPaths4, "UserPic4path");
	    saveStringArray(GameRenderer.userPicPaths5, "UserPic5path");
	    saveStringArray(GameRenderer.userPicPaths6, "UserPic6path");
	    GameRenderer.uiCallback.onConversationAdded();
	  }

	  private void saveIntArray(int[] array, String key) {
	    Preferences prefs = Gdx.a.i("StoryN" + GameRenderer.storyNumber);
	    prefs.c(key + "_size", array.length);
	    for (int i = 0; i < array.length; i++)
	      prefs.c(key + "_" + i, array[i]); 
	    prefs.flush();
	  }

	  /**
	   * type decides which field holds the button and which listener it gets. Types 1–4 start with
	   * u0(false) and appear only for a selected row. "msg" uses msg_blue and msg_green; every
	   * other name needs name_w and name_b in the skin.
	   */
	  private void addButton(String name, float width, float height, float x, float alignX, float y, int type) {
	    Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
	    if (name.equals("msg")) {
	      buttonStyle.a = this.buttonSkin.m("msg_blue");
	      buttonStyle.b = this.buttonSkin.m("msg_green");
	    } else {
	      buttonStyle.a = this.buttonSkin.m(name + "_w");
	      buttonStyle.b = this.buttonSkin.m(name + "_b");
	    } 
	    Button button = new Button(buttonStyle);
	    button.r0(width, height);
	    button.o0(x - alignX * button.L(), y);
	    if (type == 0) {
	      this.plusButton = button;
	      button.m(new ClickListener() {
	            @Override
	            public void l(InputEvent e, float x, float y) {
	              StoryEditScreen.this.setButtonsVisible(false);
	              if (!GameRenderer.inputPanel.inputOpen) {
	                GameRenderer.inputPanel.textField.setText("");
	                GameRenderer.inputPanel.openInput();
	                StoryEditScreen.this.editMode = false;
	              } else if (!GameRenderer.inputPanel.textField.getText().equals("") && !GameRenderer.inputPanel.textField.locked) {
	                GameRenderer.sounds[3].play();
	                if (!StoryEditScreen.this.editMode) {
	                  StoryEditScreen.this.addConversation();
	                } else {
	                  StoryEditScreen.this.saveCurrentConversation();
	                } 
	                GameRenderer.inputPanel.closeInput();
	              } 
	            }
	          });
	    } else if (type == 1) {
	      button.u0(false);
	      this.enterButton = button;
	      button.m(new ClickListener() {
	            @Override
	            public void l(InputEvent e, float x, float y) {
	              GameRenderer.typedText = "";
	              GameRenderer.chatPosition = 0;
	              GameRenderer.chatScroll = 0;
	              StoryEditScreen.this.game.c(new ChatStoryScreen(StoryEditScreen.this.game));
	              StoryEditScreen.this.refreshScreens();
	            }
	          });
	    } else if (type == 2) {
	      button.u0(false);
	      this.editButton = button;
	      button.m(new ClickListener() {
	            @Override
	            public void l(InputEvent e, float x, float y) {
	              // editMode true makes the next commit overwrite
	              // conversations[selectedConversation] instead of appending.
	              StoryEditScreen.this.setButtonsVisible(false);
	              GameRenderer.inputPanel.textField.setText(StoryEditScreen.this.conversationRows[GameRenderer.selectedConversation].V0());
	              GameRenderer.inputPanel.openInput();
	              StoryEditScreen.this.editMode = true;
	            }
	          });
	    } else if (type == 3) {
	      button.u0(false);
	      this.bubbleToggleButton = button;
	      button.m(new ClickListener() {
	            @Override
	            public void l(InputEvent e, float x, float y) {
	              if (GameRenderer.premium) {
	                // The type cycles 1 → 0 → 1: it is decremented, and below 0 it wraps to 1.
	                // Type 0 uses msg_blue as style a and msg_green as b; type 1 swaps them.
	                GameRenderer.conversationTypes[GameRenderer.selectedConversation] = GameRenderer.conversationTypes[GameRenderer.selectedConversation] - 1;
	                if (GameRenderer.conversationTypes[GameRenderer.selectedConversation] < 0)
	                  GameRenderer.conversationTypes[GameRenderer.selectedConversation] = 1; 
	                boolean mode = (GameRenderer.conversationTypes[GameRenderer.selectedConversation] == 0);
	                StoryEditScreen.this.bubbleToggleButton.z1().a = StoryEditScreen.this.buttonSkin.m(mode ? "msg_blue" : "msg_green");
	                StoryEditScreen.this.bubbleToggleButton.z1().b = StoryEditScreen.this.buttonSkin.m(mode ? "msg_green" : "msg_blue");
	                StoryEditScreen.this.saveIntArray(GameRenderer.conversationTypes, "ConversationsType");
	              } else {
	                // Without premium the toggle is put off. pendingPurchase 2 is what render
	                // checks after purchaseCompleted to apply this same toggle.
	                GameRenderer.pendingPurchase = 2;
	                StoryEditScreen.this.showPayOverlay();
	              } 
	            }
	          });
	    } else if (type == 4) {
	      button.u0(false);
	      this.deleteButton = button;
	      button.m(new ClickListener() {
	            @Override
	            public void l(InputEvent e, float x, float y) {
	              StoryEditScreen.this.deleteConversation(GameRenderer.selectedConversation);
	            }
	          });
	    } else if (type == 5) {
	      button.m(new ClickListener() {
	            @Override
	            public void l(InputEvent e, float x, float y) {
	              StoryEditScreen.this.setButtonsVisible(false);
	              GameRenderer.uiCallback.onRecordStarted();
	              StoryEditScreen.this.game.c(new ChatScreen(StoryEditScreen.this.game));
	              StoryEditScreen.this.refreshScreens();
	            }
	          });
	    } else if (type == 6) {
	      button.m(new ClickListener() {
	            @Override
	            public void l(InputEvent e, float x, float y) {
	              StoryEditScreen.this.game.c(new VideoPickerScreen(StoryEditScreen.this.game));
	              StoryEditScreen.this.refreshScreens();
	            }
	          });
	    } else if (type == 7) {
	      button.m(new ClickListener() {
	            @Override
	            public void l(InputEvent e, float x, float y) {
	              GameRenderer.storeOrigin = 2;
	              GameRenderer.storeTab = 0;
	              StoryEditScreen.this.game.c(new StoreScreen(StoryEditScreen.this.game));
	              StoryEditScreen.this.refreshScreens();
	            }
	          });
	    } 
	    this.stage.Q(button);
	  }

	  private void addVideoButton(float width, float height, float x, float alignX, float y) {
	    Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
	    buttonStyle.a = new TextureRegionDrawable(new TextureRegion(this.videoEditWhiteImage));
	    buttonStyle.b = new TextureRegionDrawable(new TextureRegion(this.videoEditBlackImage));
	    Button button = new Button(buttonStyle);
	    button.r0(width, height);
	    button.o0(x - alignX * button.L(), y);
	    button.m(new ClickListener() {
	          @Override
	          public void l(InputEvent e, float x, float y) {
	            StoryEditScreen.this.game.c(new VideoEditScreen(StoryEditScreen.this.game));
	            StoryEditScreen.this.refreshScreens();
	          }
	        });
	    this.stage.Q(button);
	  }

	  /**
	   * Only type 1 keeps a reference, in arrowImages[index]; other sprites are only added to the
	   * stage.
	   */
	  private void addSprite(String name, float width, float height, float x, float y, int type, int index) {
	    Image image = new Image(this.buttonSkin.m(name));
	    image.r0(width, height);
	    image.l0(image.L() / 2.0F, image.z() / 2.0F);
	    image.o0(x, y);
	    if (type == 1)
	      this.arrowImages[index] = image; 
	    this.stage.Q(image);
	  }

	  /**
	   * x is shifted left by alignX × label.L(). Type 2 stores the label in messageTexts[index];
	   * other types are only added to the stage.
	   */
	  private void addTextLabel(String text, BitmapFont font, int align, float x, float alignX, float y, Color color, int type, int index) {
	    Label label = new Label(text, new Label.LabelStyle(font, Color.e));
	    label.F0();
	    label.K0(align);
	    label.o0(x - alignX * label.L(), y);
	    label.i0(color);
	    if (type == 2)
	      this.messageTexts[index] = label; 
	    this.stage.Q(label);
	  }

	  /**
	   * Six rows of screenHeight/9 are stacked under the title. Together they take 6/9 of the
	   * height, so with the 2/7 title they end 1/21 of the height above the bottom (91.4 at 1920).
	   */
	  private void addConversationRow(final int rowIndex, TextField.TextFieldStyle style) {
	    this.conversationRows[rowIndex] = new TextField("", style);
	    this.conversationRows[rowIndex].r0((float)this.screenWidth, (float)this.screenHeight / 9.0F);
	    (this.conversationRows[rowIndex]).o0(0.0F, (float)this.screenHeight - (float)this.screenHeight * 2 / 7.0F - ((rowIndex + 1) * this.screenHeight) / 9.0F);
	    if (rowIndex == 0) {
	      (this.conversationRows[rowIndex]).y0((float)this.screenHeight - (float)this.screenHeight * 2 / 7.0F - this.conversationRows[rowIndex].z());
	    } else {
	      (this.conversationRows[rowIndex]).y0(this.conversationRows[rowIndex - 1].O() - this.conversationRows[rowIndex].z());
	    } 
	    this.conversationRows[rowIndex].h1(true);
	    this.stage.Q(this.conversationRows[rowIndex]);
	    this.conversationRows[rowIndex].m(new ClickListener() {
	          @Override
	          public void l(InputEvent e, float x, float y) {
	            // Only rows that hold a conversation become selected. Taps on empty rows call
	            // setButtonsVisible(false), so edit, delete and toggle act on an index below
	            // conversationCount.
	            if (rowIndex < GameRenderer.conversationCount) {
	              GameRenderer.selectedConversation = rowIndex;
	              StoryEditScreen.this.layoutButtons(StoryEditScreen.this.conversationRows[rowIndex].O() + StoryEditScreen.this.conversationRows[rowIndex].z() * 0.5F);
	            } else {
	              StoryEditScreen.this.setButtonsVisible(false);
	            } 
	            // A row tap while the input has focus also ends input and rewrites every filled
	            // row from GameRenderer.conversations.
	            if (GameRenderer.inputPanel.textField.hasFocus()) {
	              // move the focus away from the input and restore the row texts
	              StoryEditScreen.this.stage.o0(StoryEditScreen.this.plusButton);
	              GameRenderer.inputPanel.closeInput();
	              for (int i = 0; i < GameRenderer.conversationCount; i++) {
	                StoryEditScreen.this.conversationRows[i].k1(GameRenderer.conversations[i]);
	                StoryEditScreen.this.conversationRows[i].h1(true);
	              } 
	            } 
	          }
	        });
	  }

	  /**
	   * Tapping the backdrop or the menu hides all four overlay actors. getIt opens store tab 4.
	   * Watch-ad hides the overlays first, then asks uiCallback for the ad.
	   */
	  private void addPayOverlays() {
	    this.whiteOverlay = new Image(new Texture("setting/white.png"));
	    (this.whiteOverlay.x()).d = 0.8F;
	    this.whiteOverlay.r0((float)this.screenWidth, (float)this.screenHeight);
	    this.whiteOverlay.o0(0.0F, 0.0F);
	    this.whiteOverlay.u0(false);
	    this.whiteOverlay.m(new ClickListener() {
	          @Override
	          public void l(InputEvent e, float x, float y) {
	            super.l(e, x, y);
	            StoryEditScreen.this.hideOverlays();
	          }
	        });
	    this.stage.Q(this.whiteOverlay);
	    this.payMenu = new Image(new Texture("PayMenu.png"));
	    this.payMenu.r0((float)this.screenWidth * 0.7F, (float)this.screenHeight * 0.5F);
	    this.payMenu.p0((float)this.screenWidth * 0.5F, (float)this.screenHeight * 0.5F, 1);
	    this.payMenu.u0(false);
	    this.payMenu.m(new ClickListener() {
	          @Override
	          public void l(InputEvent e, float x, float y) {
	            super.l(e, x, y);
	            StoryEditScreen.this.hideOverlays();
	          }
	        });
	    this.stage.Q(this.payMenu);
	    Button.ButtonStyle getItStyle = new Button.ButtonStyle();
	    getItStyle.a = (new Image(new Texture("getit.png"))).G0();
	    this.getItButton = new TypingBubble(getItStyle);
	    this.getItButton.r0((float)this.screenWidth * 0.25F, (float)this.screenWidth * 0.25F);
	    this.getItButton.p0((float)this.screenWidth * 0.5F - this.getItButton.L() * 0.7F, (float)this.screenHeight * 0.36F, 1);
	    this.getItButton.u0(false);
	    this.getItButton.m(new ClickListener() {
	          @Override
	          public void l(InputEvent e, float x, float y) {
	            super.l(e, x, y);
	            GameRenderer.storeOrigin = 2;
	            GameRenderer.storeTab = 4;
	            StoryEditScreen.this.game.c(new StoreScreen(StoryEditScreen.this.game));
	            StoryEditScreen.this.refreshScreens();
	          }
	        });
	    this.stage.Q(this.getItButton);
	    Button.ButtonStyle watchAdStyle = new Button.ButtonStyle();
	    watchAdStyle.a = (new Image(new Texture("watchad.png"))).G0();
	    this.watchAdButton = new TypingBubble(watchAdStyle);
	    this.watchAdButton.r0((float)this.screenWidth * 0.25F, (float)this.screenWidth * 0.25F);
	    this.watchAdButton.p0((float)this.screenWidth * 0.5F + this.watchAdButton.L() * 0.7F, (float)this.screenHeight * 0.36F, 1);
	    this.watchAdButton.u0(false);
	    this.watchAdButton.m(new ClickListener() {
	          @Override
	          public void l(InputEvent e, float x, float y) {
	            super.l(e, x, y);
	            StoryEditScreen.this.hideOverlays();
	            GameRenderer.uiCallback.showRewardedAd();
	          }
	        });
	    this.stage.Q(this.watchAdButton);
	  }

	  /**
	   * Removes entry index and keeps startHere and openHere pointing at the same actions. With
	   * startHere 5, removing index 2 makes it 4, while removing index 5 or later leaves it alone.
	   * Each changed marker is written at once.
	   */
	  private void removeAction(int index) {
	    String[][] reduced = new String[(GameRenderer.allActions).length - 1][];
	    System.arraycopy(GameRenderer.allActions, 0, reduced, 0, reduced.length);
	    String[] last = GameRenderer.allActions[(GameRenderer.allActions).length - 1];
	    System.arraycopy(GameRenderer.allActions, index + 1, reduced, index, reduced.length - index);
	    if (index != 0 && index != (GameRenderer.allActions).length - 1)
	      reduced[reduced.length - 1] = last; 
	    GameRenderer.allActions = reduced;
	    if (index < GameRenderer.startHere) {
	      GameRenderer.startHere--;
	      saveStartHere();
	    } 
	    if (index < GameRenderer.openHere) {
	      GameRenderer.openHere--;
	      saveOpenHere();
	    } 
	  }

	  /**
	   * Walks allActions from the end so that removeAction, which shortens the array, never shifts
	   * an entry not yet visited. Field [0] holds a 1-based row number: deleting
	   * selectedConversation 1 removes actions whose [0] is "2", rewrites "3" to "2" and "4" to
	   * "3", and leaves "1" as it is.
	   */
	  private void removeDependentActions() {
	    for (int i = (GameRenderer.allActions).length - 1; i > -1; i--) {
	      int targetRow = Integer.parseInt(GameRenderer.allActions[i][0]);
	      if (targetRow == GameRenderer.selectedConversation + 1) {
	        // Type 4 actions own a message image. removeMessageImage reads allActions[i][3], so it
	        // must run before removeAction drops entry i.
	        if (Integer.parseInt(GameRenderer.allActions[i][1]) == 4)
	          removeMessageImage(i); 
	        removeAction(i);
	      } else if (targetRow > GameRenderer.selectedConversation + 1) {
	        GameRenderer.allActions[i][0] = "" + (targetRow - 1);
	      } 
	    } 
	  }

	  /**
	   * Order matters here. removeDependentActions and shiftNamesLeft read
	   * GameRenderer.selectedConversation while shiftUserPicsFor gets index, so the caller passes
	   * the selected row. All three run before the rows and conversationCount move.
	   */
	  private void deleteConversation(int index) {
	    removeDependentActions();
	    shiftNamesLeft();
	    shiftUserPicsFor(index);
	    (this.conversationRows[index]).k1("");
	    this.messageTexts[index].u0(false);
	    this.arrowImages[index].u0(false);
	    GameRenderer.conversations[index] = null;
	    GameRenderer.conversationTypes[index] = 0;
	    // Moves every later row up one slot. The slot that was last becomes "" with type 0, and
	    // its label and arrow get u0(false). With count 4 and index 1, rows 2 and 3 move to 1 and
	    // 2, and slot 3 is cleared.
	    int i = index;
	    while (i < GameRenderer.conversationCount) {
	      int nextIndex = i + 1;
	      if (nextIndex < GameRenderer.conversationCount) {
	        (this.conversationRows[i]).k1(this.conversationRows[nextIndex].V0());
	        GameRenderer.conversations[i] = GameRenderer.conversations[nextIndex];
	        GameRenderer.conversationTypes[i] = GameRenderer.conversationTypes[nextIndex];
	        this.messageTexts[i].u0(true);
	        this.arrowImages[i].u0(true);
	      } else {
	        (this.conversationRows[i]).k1("");
	        GameRenderer.conversations[i] = "";
	        GameRenderer.conversationTypes[i] = 0;
	        this.messageTexts[i].u0(false);
	        this.arrowImages[i].u0(false);
	      } 
	      i = nextIndex;
	    } 
	    setButtonsVisible(false);
	    // Decremented only after the shift loop, which uses the old count as its bound.
	    GameRenderer.conversationCount--;
	    saveConversationCount();
	    saveStringArray(GameRenderer.conversations, "Conversations");
	    saveIntArray(GameRenderer.conversationTypes, "ConversationsType");
	    saveStringArray(GameRenderer.namesList1, "NamesList1");
	    saveStringArray(GameRenderer.namesList2, "NamesList2");
	    saveStringArray(GameRenderer.namesList3, "NamesList3");
	    saveStringArray(GameRenderer.namesList4, "NamesList4");
	    saveStringArray(GameRenderer.namesList5, "NamesList5");
	    saveStringArray(GameRenderer.namesList6, "NamesList6");
	    saveStringArray(GameRenderer.userPicPaths1, "UserPic1path");
	    saveStringArray(GameRenderer.userPicPaths2, "UserPic2path");
	    saveStringArray(GameRenderer.userPicPaths3, "UserPic3path");
	    saveStringArray(GameRenderer.userPicPaths4, "UserPic4path");
	    saveStringArray(GameRenderer.userPicPaths5, "UserPic5path");
	    saveStringArray(GameRenderer.userPicPaths6, "UserPic6path");
	    saveAllActions(GameRenderer.allActions);
	    // After a delete the count is below 6, so the plus button is brought back.
	    this.plusButton.u0(true);
	  }

	  /**
	   * Overwrites the selected row in place; conversationCount and the types do not change.
	   */
	  private void saveCurrentConversation() {
	    String line = GameRenderer.inputPanel.textField.getText();
	    (this.conversationRows[GameRenderer.selectedConversation]).k1(line);
	    GameRenderer.conversations[GameRenderer.selectedConversation] = line;
	    saveStringArray(GameRenderer.conversations, "Conversations");
	    this.stage.o0(this.plusButton);
	    GameRenderer.inputPanel.textField.setText("");
	    if (GameRenderer.conversationCount == 6)
	      this.plusButton.u0(false); 
	  }

	  private void layoutButtons(float centerX) {
	    this.enterButton.y0(centerX - this.enterButton.L() / 2.0F);
	    this.editButton.y0(centerX - this.editButton.L() / 2.0F);
	    this.deleteButton.y0(centerX - this.deleteButton.L() / 2.0F);
	    this.bubbleToggleButton.y0(centerX - this.bubbleToggleButton.L() / 2.0F);
	    boolean mode = (GameRenderer.conversationTypes[GameRenderer.selectedConversation] == 0);
	    this.bubbleToggleButton.z1().a = this.buttonSkin.m(mode ? "msg_blue" : "msg_green");
	    this.bubbleToggleButton.z1().b = this.buttonSkin.m(mode ? "msg_green" : "msg_blue");
	    setButtonsVisible(true);
	  }

	  /**
	   * Returns the first action from startHere on that is type 2, 3 or 6, or that is any type
	   * other than 5 with [2] equal to 0. Type 5 is always passed over. If nothing qualifies, it
	   * returns the last index, or 0 when allActions is empty. Example from startHere 0 with types
	   * [5, 1 with [2]="1", 3]: the result is 2.
	   */
	  private int findOpenStoryIndex() {
	    int t;
	    for (t = GameRenderer.startHere; t < (GameRenderer.allActions).length; t++) {
	      int type = Integer.parseInt(GameRenderer.allActions[t][1]);
	      if (type != 2 && type != 3 && type != 6) {
	        if (type != 5 && Integer.parseInt(GameRenderer.allActions[t][2]) == 0)
	          return t; 
	        continue;
	      } 
	      return t;
	    } 
	    return Math.max(0, (GameRenderer.allActions).length - 1);
	  }

	  /**
	   * Calendar fields 10, 12 and 9 are HOUR (0–11), MINUTE and AM_PM. Minutes below 10 get a
	   * leading zero, giving for example 9:05 PM.
	   */
	  private String formatTime(long timestamp) {
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(timestamp);
	    int hour = calendar.get(10);
	    int minute = calendar.get(12);
	    String minutePrefix = (minute < 10) ? "0" : "";
	    int ampm = calendar.get(9);
	    String amPm = (ampm == 0) ? "AM" : "PM";
	    return hour + ":" + minutePrefix + minute + " " + amPm;
	  }

	  private void hideOverlays() {
	    this.whiteOverlay.u0(false);
	    this.payMenu.u0(false);
	    this.getItButton.u0(false);
	    this.watchAdButton.u0(false);
	  }

	  /**
	   * True when "Bubble" is 0 or absent in setting_preference.
	   */
	  private boolean readBubbleSetting() {
	    Preferences prefs = Gdx.a.i("setting_preference");
	    return (prefs.d("Bubble", 0) == 0);
	  }

	  /**
	   * Reloads the paths when reloadImages is set or the path count no longer matches
	   * messageImages. Null paths are skipped.
	   */
	  private void loadMessageImages() {
	    if (GameRenderer.reloadImages || (GameRenderer.messageImagePaths).length != (GameRenderer.messageImages).length) {
	      GameRenderer.messageImagePaths = loadStringArray("ImgMsgpath", (GameRenderer.messageImages).length);
	      for (int i = 0; i < (GameRenderer.messageImages).length; i++) {
	        if (GameRenderer.messageImagePaths[i] != null)
	          GameRenderer.uiCallback.loadMessageImage(i, GameRenderer.messageImagePaths[i]); 
	      } 
	    } 
	  }

	  /**
	   * Slots 0–5 passed to loadUserPic stand for lists 1–6. A picture is requested only when
	   * reloadImages is set or its texture is still null, and only if its path is non-empty.
	   */
	  private void loadUserPics() {
	    int i;
	    for (i = 0; i < (GameRenderer.userPics1).length; i++) {
	      if ((GameRenderer.reloadImages || GameRenderer.userPics1[i] == null) && GameRenderer.userPicPaths1[i] != null && !GameRenderer.userPicPaths1[i].equals(""))
	        GameRenderer.uiCallback.loadUserPic(0, i, GameRenderer.userPicPaths1[i]); 
	    } 
	    for (i = 0; i < (GameRenderer.userPics2).length; i++) {
	      if ((GameRenderer.reloadImages || GameRenderer.userPics2[i] == null) && GameRenderer.userPicPaths2[i] != null && !GameRenderer.userPicPaths2[i].equals(""))
	        GameRenderer.uiCallback.loadUserPic(1, i, GameRenderer.userPicPaths2[i]); 
	    } 
	    for (i = 0; i < (GameRenderer.userPics3).length; i++) {
	      if ((GameRenderer.reloadImages || GameRenderer.userPics3[i] == null) && GameRenderer.userPicPaths3[i] != null && !GameRenderer.userPicPaths3[i].equals(""))
	        GameRenderer.uiCallback.loadUserPic(2, i, GameRenderer.userPicPaths3[i]); 
	    } 
	    for (i = 0; i < (GameRenderer.userPics4).length; i++) {
	      if ((GameRenderer.reloadImages || GameRenderer.userPics4[i] == null) && GameRenderer.userPicPaths4[i] != null && !GameRenderer.userPicPaths4[i].equals(""))
	        GameRenderer.uiCallback.loadUserPic(3, i, GameRenderer.userPicPaths4[i]); 
	    } 
	    for (i = 0; i < (GameRenderer.userPics5).length; i++) {
	      if ((GameRenderer.reloadImages || GameRenderer.userPics5[i] == null) && GameRenderer.userPicPaths5[i] != null && !GameRenderer.userPicPaths5[i].equals(""))
	        GameRenderer.uiCallback.loadUserPic(4, i, GameRenderer.userPicPaths5[i]); 
	    } 
	    for (i = 0; i < (GameRenderer.userPics6).length; i++) {
	      if ((GameRenderer.reloadImages || GameRenderer.userPics6[i] == null) && GameRenderer.userPicPaths6[i] != null && !GameRenderer.userPicPaths6[i].equals(""))
	        GameRenderer.uiCallback.loadUserPic(5, i, GameRenderer.userPicPaths6[i]); 
	    } 
	  }

	  /**
	   * Deleting conversation k (0-based) moves lists k+2 … 6 down one, and list 6 becomes empty.
	   * Example k=1: list2 takes list3, and so on up to list5 taking list6; list6 becomes {}.
	   */
	  private void shiftNamesLeft() {
	    switch (GameRenderer.selectedConversation) {
	      case 0:
	        GameRenderer.namesList1 = GameRenderer.namesList2;
	        GameRenderer.namesList2 = GameRenderer.namesList3;
	        GameRenderer.namesList3 = GameRenderer.namesList4;
	        GameRenderer.namesList4 = GameRenderer.namesList5;
	        GameRenderer.namesList5 = GameRenderer.namesList6;
	        GameRenderer.namesList6 = new String[0];
	        break;
	      case 1:
	        GameRenderer.namesList2 = GameRenderer.namesList3;
	        GameRenderer.namesList3 = GameRenderer.namesList4;
	        GameRenderer.namesList4 = GameRenderer.namesList5;
	        GameRenderer.namesList5 = GameRenderer.namesList6;
	        GameRenderer.namesList6 = new String[0];
	        break;
	      case 2:
	        GameRenderer.namesList3 = GameRenderer.namesList4;
	        GameRenderer.namesList4 = GameRenderer.namesList5;
	        GameRenderer.namesList5 = GameRenderer.namesList6;
	        GameRenderer.namesList6 = new String[0];
	        break;
	      case 3:
	        GameRenderer.namesList4 = GameRenderer.namesList5;
	        GameRenderer.namesList5 = GameRenderer.namesList6;
	        GameRenderer.namesList6 = new String[0];
	        break;
	      case 4:
	        GameRenderer.namesList5 = GameRenderer.namesList6;
	        GameRenderer.namesList6 = new String[0];
	        break;
	      case 5:
	        GameRenderer.namesList6 = new String[0];
	        break;
	    } 
	  }

	  /**
	   * Applies the same shift as shiftNamesLeft to textures and paths. The removed slot's image
	   * files go through deleteImage before its path array is overwritten, because after that
	   * nothing refers to them.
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
	        for (String path : GameRenderer.userPicPaths1) {
	          if (path != null && !path.equals(""))
	            GameRenderer.uiCallback.deleteImage(path); 
	        } 
	        GameRenderer.userPicPaths1 = GameRenderer.userPicPaths2;
	        GameRenderer.userPicPaths2 = GameRenderer.userPicPaths3;
	        GameRenderer.userPicPaths3 = GameRenderer.userPicPaths4;
	        GameRenderer.userPicPaths4 = GameRenderer.userPicPaths5;
	        GameRenderer.userPicPaths5 = GameRenderer.userPicPaths6;
	        GameRenderer.userPicPaths6 = new String[0];
	        return;
	      case 1:
	        GameRenderer.userPics2 = GameRenderer.userPics3;
	        GameRenderer.userPics3 = GameRenderer.userPics4;
	        GameRenderer.userPics4 = GameRenderer.userPics5;
	        GameRenderer.userPics5 = GameRenderer.userPics6;
	        GameRenderer.userPics6 = new Texture[0];
	        for (String path : GameRenderer.userPicPaths2) {
	          if (path != null && !path.equals(""))
	            GameRenderer.uiCallback.deleteImage(path); 
	        } 
	        GameRenderer.userPicPaths2 = GameRenderer.userPicPaths3;
	        GameRenderer.userPicPaths3 = GameRenderer.userPicPaths4;
	        GameRenderer.userPicPaths4 = GameRenderer.userPicPaths5;
	        GameRenderer.userPicPaths5 = GameRenderer.userPicPaths6;
	        GameRenderer.userPicPaths6 = new String[0];
	        return;
	      case 2:
	        GameRenderer.userPics3 = GameRenderer.userPics4;
	        GameRenderer.userPics4 = GameRenderer.userPics5;
	        GameRenderer.userPics5 = GameRenderer.userPics6;
	        GameRenderer.userPics6 = new Texture[0];
	        for (String path : GameRenderer.userPicPaths3) {
	          if (path != null && !path.equals(""))
	            GameRenderer.uiCallback.deleteImage(path); 
	        } 
	        GameRenderer.userPicPaths3 = GameRenderer.userPicPaths4;
	        GameRenderer.userPicPaths4 = GameRenderer.userPicPaths5;
	        GameRenderer.userPicPaths5 = GameRenderer.userPicPaths6;
	        GameRenderer.userPicPaths6 = new String[0];
	        return;
	      case 3:
	        GameRenderer.userPics4 = GameRenderer.userPics5;
	        GameRenderer.userPics5 = GameRenderer.userPics6;
	        GameRenderer.userPics6 = new Texture[0];
	        for (String path : GameRenderer.userPicPaths4) {
	          if (path != null && !path.equals(""))
	            GameRenderer.uiCallback.deleteImage(path); 
	        } 
	        GameRenderer.userPicPaths4 = GameRenderer.userPicPaths5;
	        GameRenderer.userPicPaths5 = GameRenderer.userPicPaths6;
	        GameRenderer.userPicPaths6 = new String[0];
	        return;
	      case 4:
	        GameRenderer.userPics5 = GameRenderer.userPics6;
	        GameRenderer.userPics6 = new Texture[0];
	        for (String path : GameRenderer.userPicPaths5) {
	          if (path != null && !path.equals(""))
	            GameRenderer.uiCallback.deleteImage(path); 
	        } 
	        GameRenderer.userPicPaths5 = GameRenderer.userPicPaths6;
	        GameRenderer.userPicPaths6 = new String[0];
	        return;
	      case 5:
	        GameRenderer.userPics6 = new Texture[0];
	        for (String path : GameRenderer.userPicPaths6) {
	          if (path != null && !path.equals(""))
	            GameRenderer.uiCallback.deleteImage(path); 
	        } 
	        GameRenderer.userPicPaths6 = new String[0];
	        return;
	    } 
	  }

	  /**
	   * Drops one message image. Later type-4 actions that point at a higher image number are
	   * renumbered down by one. Then messageImages and messageImagePaths both shift left over
	   * imageIndex and lose their last slot. Example: with four images and imageIndex 1, slots 2
	   * and 3 move to 1 and 2, the length becomes 3, and an action that pointed at 3 now points at
	   * 2.
	   */
	  private void removeMessageImage(int actionIndex) {
	    int imageIndex = Integer.parseInt(GameRenderer.allActions[actionIndex][3]);
	    int i;
	    for (i = actionIndex + 1; i < (GameRenderer.allActions).length; i++) {
	      int actionType = Integer.parseInt(GameRenderer.allActions[i][1]);
	      if (actionType == 4) {
	        int message = Integer.parseInt(GameRenderer.allActions[i][3]);
	        if (message > imageIndex)
	          GameRenderer.allActions[i][3] = "" + (message - 1); 
	      } 
	    } 
	    // The catch lets a path array shorter than imageIndex print a trace without stopping the
	    // rest of the removal.
	    try {
	      GameRenderer.uiCallback.deleteImage(GameRenderer.messageImagePaths[imageIndex]);
	    } catch (ArrayIndexOutOfBoundsException ex) {
	      ex.printStackTrace();
	    } 
	    Texture[] images = GameRenderer.messageImages;
	    if (images.length - 1 - imageIndex >= 0)
	      System.arraycopy(images, imageIndex + 1, images, imageIndex, images.length - 1 - imageIndex); 
	    Texture[] shrunkImages = new Texture[GameRenderer.messageImages.length - 1];
	    System.arraycopy(GameRenderer.messageImages, 0, shrunkImages, 0, shrunkImages.length);
	    GameRenderer.messageImages = shrunkImages;
	    // MsgImgN is saved from the shrunk array, so the count read back by loadMsgImageCount
	    // matches the new length.
	    saveMsgImgCount();
	    String[] paths = GameRenderer.messageImagePaths;
	    if (paths.length - 1 - imageIndex >= 0)
	      System.arraycopy(paths, imageIndex + 1, paths, imageIndex, paths.length - 1 - imageIndex); 
	    String[] shrunkPaths = new String[GameRenderer.messageImagePaths.length - 1];
	    System.arraycopy(GameRenderer.messageImagePaths, 0, shrunkPaths, 0, shrunkPaths.length);
	    GameRenderer.messageImagePaths = shrunkPaths;
	    saveStringArray(shrunkPaths, "ImgMsgpath");
	  }

	  private void saveConversationCount() {
	    Preferences prefs = Gdx.a.i("StoryN" + GameRenderer.storyNumber);
	    prefs.c("ConversationsN", GameRenderer.conversationCount);
	    prefs.flush();
	  }

	  private void saveMsgImgCount() {
	    Preferences prefs = Gdx.a.i("StoryN" + GameRenderer.storyNumber);
	    prefs.c("MsgImgN", (GameRenderer.messageImages).length);
	    prefs.flush();
	  }

	  private void saveOpenHere() {
	    Preferences prefs = Gdx.a.i("StoryN" + GameRenderer.storyNumber);
	    prefs.c("OpenHere", GameRenderer.openHere);
	    prefs.flush();
	  }

	  private void saveStartHere() {
	    Preferences prefs = Gdx.a.i("StoryN" + GameRenderer.storyNumber);
	    prefs.c("StartHere", GameRenderer.startHere);
	    prefs.flush();
	  }
	}
