/*
 * Shows five purchase offers as a horizontal strip of buttons, each with an animation above it,
 * which the user drags sideways. The constructor loads atlases and skins and lays the items out
 * 0.7 screen widths apart. It can also shift the strip so that item GameRenderer.focusItemIndex
 * sits where item 0 starts. Each button's listener calls uiCallback.purchase with its own number,
 * or shows a message once isBought is true. render leaves on a back press according to
 * GameRenderer.storeOrigin, or rebuilds the screen when storeRequested is set, and each of these
 * switches calls disposeAssets.
 */
package app.story;

import app.chat.ShopButton;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.ralbelio.textingstories.GameRenderer;

public class StoreScreen extends BaseScreen {
    private final int screenWidth = Gdx.graphics.getWidth();
    private final int screenHeight = Gdx.graphics.getHeight();
    private final Stage stage = new Stage();
    private final TextureAtlas btnPack;
    private final Skin btnSkin;
    private final TextureAtlas keyboardPack;
    private final Skin keyboardSkin;
    private final TextureAtlas noAdsPack;
    private final TextureAtlas noLogoPack;
    private final TextureAtlas screenshotPack;
    private final TextureAtlas languagesPack;
    private final TextureAtlas bubblePack;
    /**
     * Parallel arrays: index i holds one offer's button and its animation. pan and alignItems move
     * both arrays by the same amount, so each pair stays lined up.
     */
    private final ShopButton[] shopItems;
    private final PulseActor[] shopAnimations;

    StoreScreen(final ScreenStack game) {
        super(game);
        Gdx.input.setInputProcessor(stage);
        btnPack = new TextureAtlas("btn.pack");
        btnSkin = new Skin(btnPack);
        keyboardPack = new TextureAtlas("keyboard.pack");
        keyboardSkin = new Skin(keyboardPack);
        noAdsPack = new TextureAtlas("animations/no ads/noAds.pack");
        noLogoPack = new TextureAtlas("animations/no logo/noLogo.pack");
        screenshotPack = new TextureAtlas("animations/screenshot/screenshot.pack");
        languagesPack = new TextureAtlas("animations/languages/Languages.pack");
        bubblePack = new TextureAtlas("animations/bubble/bubble.pack");
        // The stage is also registered with the shared multiplexer, and disposeAssets removes it
        // again.
        GameRenderer.inputMultiplexer.addProcessor(stage);
        int screenWidth = Gdx.graphics.getWidth();
        int screenHeight = Gdx.graphics.getHeight();
        // Added first so it draws behind every button and animation.
        addBackground("keyboardback", screenWidth, screenHeight, 0, 0);
        float shopItemY = screenHeight * 0.3f;
        shopItems = new ShopButton[5];
        shopAnimations = new PulseActor[5];
        float buttonWidth = screenWidth * 0.6f;
        float buttonHeight = screenWidth / 6f;
        // Item 0 is centred at 0.4 of the width. With width 1000, its left edge is 400 - 300 =
        // 100.
        shopItems[0] = createShopItem("ads", buttonWidth, buttonHeight, screenWidth * 0.4f, shopItemY, Align.center);
        // Centred on the button's centre x, and placed 0.3 of the screen height above the buttons'
        // shared bottom edge by createAnimation.
        shopAnimations[0] = createAnimation(noAdsPack, shopItems[0].getX(Align.center), shopItems[0].getY(), 0.05f, true);
        // Each next item is centred at screenWidth plus the previous item's left edge. With width
        // 1000, item 1 is centred at 1100 and its left edge is 800, so item 2 is centred at 1800.
        // The centres come out at 0.4, 1.1, 1.8, 2.5 and 3.2 widths.
        shopItems[1] = createShopItem("logo", buttonWidth, buttonHeight, screenWidth + shopItems[0].getX(), shopItemY, Align.center);
        shopAnimations[1] = createAnimation(noLogoPack, shopItems[1].getX(Align.center), shopItems[0].getY(), 0.1f, true);
        // The centre is read before setSize, which keeps the bottom-left corner. Re-centring
        // afterwards keeps the resized animation over its button.
        float shopAnimationX = shopAnimations[1].getX(Align.center);
        float shopAnimationY = shopAnimations[1].getY(Align.center);
        shopAnimations[1].setSize(screenWidth * 0.4f, screenHeight * 0.35f);
        shopAnimations[1].setPosition(shopAnimationX, shopAnimationY, Align.center);
        shopItems[2] = createShopItem("screenShot", buttonWidth, buttonHeight, screenWidth + shopItems[1].getX(), shopItemY, Align.center);
        shopAnimations[2] = createAnimation(screenshotPack, shopItems[2].getX(Align.center), shopItems[1].getY(), 0.2f, true);
        shopAnimationX = shopAnimations[2].getX(Align.center);
        shopAnimationY = shopAnimations[2].getY(Align.center);
        shopAnimations[2].setSize(screenWidth * 0.4f, screenHeight * 0.35f);
        shopAnimations[2].setPosition(shopAnimationX, shopAnimationY, Align.center);
        shopItems[3] = createShopItem("Keyboard", buttonWidth, buttonHeight, screenWidth + shopItems[2].getX(), shopItemY, Align.center);
        shopAnimations[3] = createAnimation(languagesPack, shopItems[3].getX(Align.center), shopItems[2].getY(), 0.2f, true);
        shopAnimationX = shopAnimations[3].getX(Align.center);
        shopAnimationY = shopAnimations[3].getY(Align.center);
        shopAnimations[3].setSize(screenWidth * 0.5f, screenHeight * 0.25f);
        shopAnimations[3].setPosition(shopAnimationX, shopAnimationY, Align.center);
        shopItems[4] = createShopItem("bubble", buttonWidth, buttonHeight, screenWidth + shopItems[3].getX(), shopItemY, Align.center);
        // Passing false for pauseBetweenRuns picks the single-argument PulseActor constructor. Frames are 1.2
        // s apart here, against 0.05 to 0.2 s for the others.
        shopAnimations[4] = createAnimation(bubblePack, shopItems[4].getX(Align.center), shopItems[3].getY(), 1.2f, false);
        shopAnimationX = shopAnimations[4].getX(Align.center);
        shopAnimationY = shopAnimations[4].getY(Align.center);
        shopAnimations[4].setSize(screenWidth * 0.4f, screenHeight * 0.35f);
        shopAnimations[4].setPosition(shopAnimationX, shopAnimationY, Align.center);
        addScrollListener();
        // A non-zero index opens the strip scrolled to that item, and the index must lie between 0
        // and 4.
        if (GameRenderer.focusItemIndex != 0) {
            alignItems();
        }
    }

    /**
     * Builds one button, places it by the given alignment point and adds it to the stage. The id
     * picks the label, price, owned flag and purchase number. An id that matches no case leaves an
     * empty label, a price of 1$ and no click listener.
     */
    private ShopButton createShopItem(String id, float width, float height, float x, float y, int align) {
        // A new Style is made for each call, so changing its up drawable below affects only this
        // button.
        ShopButton.Style style = new ShopButton.Style();
        style.up = btnSkin.getDrawable("inappbtn");
        style.down = btnSkin.getDrawable("inappbtn_p");
        style.font = GameRenderer.fonts[0];
        style.fontColor = Color.WHITE;
        String text = "";
        int price = 1;
        final ShopButton button = new ShopButton("", "", style);
        button.setSize(width, height);
        button.setPosition(x, y, align);
        button.setPadding(button.getWidth() * 0.1f);
        switch (id) {
            case "ads":
                // Already owned: the button is disabled and uses the pressed image as its normal
                // look.
                if (GameRenderer.adsDisabled) {
                    button.setDisabled(true);
                    button.getStyle().up = btnSkin.getDrawable("inappbtn_p");
                }
                button.addListener(new ClickListener() {
                    @Override

                    public void clicked(InputEvent event, float x, float y) {
                        // Calls purchase while isBought is false, and otherwise shows a refund
                        // message. The other cases repeat this with their own flag, price and
                        // number.
                        if (!button.isBought()) {
                            GameRenderer.uiCallback.purchase(1000);
                        } else
                            GameRenderer.uiCallback.showMessage("for Refund please contact support@store.example");
                    }
                });
                text = "Remove Ads";
                break;
            case "logo":
                price = 3;
                if (GameRenderer.logoRemoved) {
                    button.setDisabled(true);
                    button.getStyle().up = btnSkin.getDrawable("inappbtn_p");
                }
                button.addListener(new ClickListener() {
                    @Override

                    public void clicked(InputEvent event, float x, float y) {
                        if (!button.isBought()) {
                            GameRenderer.uiCallback.purchase(1004);
                        } else
                            GameRenderer.uiCallback.showMessage("for Refund please contact support@store.example");
                    }
                });
                text = "Remove Logo";
                break;
            case "screenShot":
                price = 2;
                if (GameRenderer.screenshotAllowed) {
                    button.setDisabled(true);
                    button.getStyle().up = btnSkin.getDrawable("inappbtn_p");
                }
                button.addListener(new ClickListener() {
                    @Override

                    public void clicked(InputEvent event, float x, float y) {
                        if (!button.isBought()) {
                            GameRenderer.uiCallback.purchase(1005);
                        } else
                            GameRenderer.uiCallback.showMessage("for Refund please contact support@store.example");
                    }
                });
                text = "Take and Send\nScreenShots";
                break;
            case "Keyboard":
                price = 3;
                if (GameRenderer.keyboardsPurchased) {
                    button.setDisabled(true);
                    button.getStyle().up = btnSkin.getDrawable("inappbtn_p");
                }
                button.addListener(new ClickListener() {
                    @Override

                    public void clicked(InputEvent event, float x, float y) {
                        if (!button.isBought()) {
                            GameRenderer.uiCallback.purchase(1006);
                        } else
                            GameRenderer.uiCallback.showMessage("for Refund please contact support@store.example");
                    }
                });
                text = "Add Keyboards";
                break;
            case "bubble":
                price = 2;
                if (GameRenderer.greenChatPurchased) {
                    button.setDisabled(true);
                    button.getStyle().up = btnSkin.getDrawable("inappbtn_p");
                }
                button.addListener(new ClickListener() {
                    @Override

                    public void clicked(InputEvent event, float x, float y) {
                        if (!button.isBought()) {
                            GameRenderer.uiCallback.purchase(1007);
                        } else
                            GameRenderer.uiCallback.showMessage("for Refund please contact support@store.example");
                    }
                });
                text = "Green chat";
                break;
        }
        button.setText(text);
        // Shows the number followed by a dollar sign, for example 3$.
        button.setPrice(price + "$");
        stage.addActor(button);
        return button;
    }

    private void addBackground(String texture, float width, float height, float x, float y) {
        Image image = new Image(keyboardSkin.getDrawable(texture));
        image.setSize(width, height);
        image.setOrigin(image.getWidth() / 2, image.getHeight() / 2);
        image.setPosition(x, y);
        stage.addActor(image);
    }

    private void alignItems() {
        // Shifts everything left so the focused item takes item 0's centre. Focus 2 with width
        // 1000 gives an offset of 1800 - 400 = 1400.
        float offset = shopItems[GameRenderer.focusItemIndex].getX(Align.center) - shopItems[0].getX(Align.center);
        for (Actor actor : shopItems) {
            actor.setX(actor.getX() - offset);
        }
        for (Actor actor : shopAnimations) {
            actor.setX(actor.getX() - offset);
        }
    }

    private PulseActor createAnimation(TextureAtlas pack, float x, float y, float frameDuration, boolean pauseBetweenRuns) {
        // Every region of the atlas becomes a frame, in the atlas's own order.
        Array<TextureAtlas.AtlasRegion> frames = pack.getRegions();

        Animation<TextureRegion> animation = new Animation<>(frameDuration, frames);

        // NORMAL plays the frames once instead of looping them.
        animation.setPlayMode(Animation.PlayMode.NORMAL);
        PulseActor animationActor;
        if (pauseBetweenRuns)
            animationActor = new PulseActor(animation, false, 1f);
        else animationActor = new PulseActor(animation);
        animationActor.setSize(screenWidth * 0.3f, screenHeight * 0.3f);
        // Centring on y + height puts the actor's centre one actor height, 0.3 of the screen
        // height, above y.
        animationActor.setPosition(x, y + animationActor.getHeight(), Align.center);
        stage.addActor(animationActor);
        return animationActor;
    }

    private void addScrollListener() {
        ActorGestureListener scrollListener = new ActorGestureListener() {
            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                float horCenter = screenWidth * 0.5f;
                // scroll only while the last item is right of center (moving left) or the first is left of center (moving right)
                if (shopItems[shopItems.length - 1].getX(Align.center) > horCenter && deltaX <= 0 || shopItems[0].getX(Align.center) < horCenter && deltaX >= 0) {
                    // The edge test runs before the move, so the last drag step can carry an end
                    // item past the centre by up to deltaX. With horCenter 500, a last item
                    // centred at 510 and deltaX -30, that item ends at 480.
                    for (Actor actor : shopItems) {
                        actor.setX(actor.getX() + deltaX);
                    }
                    for (Actor actor : shopAnimations) {
                        actor.setX(actor.getX() + deltaX);
                    }
                }
            }
        };
        stage.addListener(scrollListener);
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

        // The flag is cleared before switching so the request is handled once. A storeOrigin
        // outside 0 to 4 clears it without changing screen.
        if (GameRenderer.backPressed) {
            GameRenderer.backPressed = false;
            switch (GameRenderer.storeOrigin) {
                case 0:
                    // Each new screen is built before disposeAssets runs, while focusItemIndex
                    // still holds its value.
                    game.replaceScreen(new ChatStoryScreen(game));
                    disposeAssets();
                    break;
                case 1:
                    game.replaceScreen(new SettingsScreen(game));
                    disposeAssets();
                    break;
                case 2:
                    game.replaceScreen(new StoryEditScreen(game));
                    disposeAssets();
                    break;
                case 3:
                    game.replaceScreen(new MainMenuScreen(game));
                    disposeAssets();
                    break;
                case 4:
                    game.replaceScreen(new KeyboardConfigScreen(game));
                    disposeAssets();
                    break;
            }
        } else if (GameRenderer.storeRequested) {
            GameRenderer.storeRequested = false;
            // Rebuilding re-reads the owned flags, so newly bought items show as disabled. The new
            // screen also keeps the current focusItemIndex, because disposeAssets resets it only
            // afterwards.
            game.replaceScreen(new StoreScreen(game));
            disposeAssets();
        }
    }

    public void disposeAssets() {
        // Reset so that a store opened later starts at item 0 unless the index is set again.
        GameRenderer.focusItemIndex = 0;
        GameRenderer.inputMultiplexer.removeProcessor(stage);
        // Disposal stops at the first call that throws IllegalArgumentException, and that
        // exception is not passed on.
        try {
            stage.dispose();
            btnSkin.dispose();
            btnPack.dispose();
            keyboardSkin.dispose();
            keyboardPack.dispose();
            noAdsPack.dispose();
            noLogoPack.dispose();
            screenshotPack.dispose();
            languagesPack.dispose();
            bubblePack.dispose();
        } catch (IllegalArgumentException ignored) {
        }
    }
}
