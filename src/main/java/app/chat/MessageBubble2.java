/*
 * Shows one chat message as a scene2d widget that draws its own drawable, sized by a Scaling and
 * placed by Align bits in layout. It also adds three actors straight to the stage: a bubble image
 * hung below the widget, and name and body labels in transform-enabled containers inset by 2.5% of
 * the bubble's width. These actors are stage siblings rather than children, so the overridden
 * setPosition and setSize re-place them, and each animation gives every part its own moveTo over
 * 0.3 seconds so the stack stays aligned. After the Skin constructor every part is fully
 * transparent until animateEntrance or showTopMessage raises alpha; shiftUpByHeight does so for
 * the two boxes only.
 */
package app.chat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;

import java.util.Iterator;

public class MessageBubble2 extends Widget {
    /**
     * Drawn by this widget itself; its min size is the widget's preferred size.
     */
    private Drawable image;
    /**
     * Align bits that layout turns into offsetX and offsetY.
     */
    private int alignment = Align.center;
    /**
     * drawWidth, drawHeight and the offsets are set by layout and read by draw, so draw calls
     * validate first.
     */
    private float drawWidth;
    private float drawHeight;
    private float offsetX;
    private float offsetY;
    /**
     * Body text, read by computeBodyHeight to pick the bubble height.
     */
    private String text;
    /**
     * Set only by the Skin constructor; showOpenBubble and showTopMessage fetch drawables from it.
     */
    private Skin textureLoader;

    private Image bodyBubble;
    private Image openBubble;
    private Label nameLabel;
    private Label bodyLabel;
     private Container<Label>nameBox;
    private Container<Label> bodyBox;
     private Scaling scaling;

    private final Actor self = this;
    /**
     * Builds the widget, then the bubble, name box and body box in that order, since each later
     * part is placed from the one before it.
     */
    public MessageBubble2(Skin textureLoader, String drawableName, String nameText, String body, Stage stage) {
        // The delegated constructor calls the overridden setSize and setPosition while bodyBubble
        // is still null, so their null checks are what keep it from throwing.
        this(textureLoader.getDrawable(drawableName),Scaling.fit, Align.center,nameText,body, stage);
        // Starts invisible; animateEntrance or showTopMessage brings alpha up.
        this.getColor().a = 0;
        this.textureLoader=textureLoader;
        // text must hold the body before computeBodyHeight runs below, because the bubble's height
        // is chosen from it.
        this.text=body;
        Image msgBody = new Image(textureLoader.getDrawable("msg_body"));


        // The bubble is as wide as the widget, and its height comes from the text rather than from
        // the drawable.
        msgBody.setSize(this.getWidth(), computeBodyHeight());
        // With the top-left corner at the widget's bottom-left point, the bubble hangs directly
        // below the widget.
        msgBody.setPosition(this.getX(), this.getY(), Align.topLeft);
        msgBody.getColor().a = 0;
        bodyBubble = msgBody;
         // Added to the stage, not to this widget, so moving the widget does not carry it along;
         // the setPosition overrides and each animation move it explicitly.
         stage.addActor(msgBody);


        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = com.ralbelio.textingstories.GameRenderer.titleFonts[0];
        labelStyle.fontColor = Color.WHITE;
        nameLabel = new Label(nameText, labelStyle);
        nameLabel.setAlignment(Align.topLeft);
        // The inset is 2.5% of the bubble's width; a width of 400 gives 10.
        nameLabel.setPosition(msgBody.getX()+msgBody.getWidth()*0.025f, msgBody.getY(Align.topLeft), Align.topLeft);
        nameBox  = new Container<>(nameLabel);
        nameBox.setSize(nameLabel.getWidth(), nameLabel.getHeight());
        nameBox.setPosition(msgBody.getX()+msgBody.getWidth()*0.025f, msgBody.getY(Align.topLeft), Align.topLeft);
        // Without transform the container would ignore its scale, and animateBubble's scaleTo
        // would have no visible effect.
        nameBox.setTransform(true);
        nameBox.getColor().a=0f;
        stage.addActor(nameBox);


        // After a top-left placement, getY() is the name box's bottom edge, so the body box's top
        // lands right under the name.
        float relativeY=nameBox.getY();

        // The same style object is reused for the body label with another font
        labelStyle.font = com.ralbelio.textingstories.GameRenderer.fonts[0];
        bodyLabel = new Label(body, labelStyle);
        bodyLabel.setAlignment(Align.topLeft);
        bodyLabel.setPosition(msgBody.getX()+msgBody.getWidth()*0.025f, relativeY, Align.topLeft);
        bodyBox  = new Container<>(bodyLabel);
        bodyBox.setSize(bodyLabel.getWidth(), bodyLabel.getHeight());
        bodyBox.setPosition(msgBody.getX()+msgBody.getWidth()*0.025f, relativeY, Align.topLeft);
        bodyBox.setTransform(true);
        bodyBox.getColor().a=  0f;
        stage.addActor(bodyBox);



     }


    // Height of the body bubble; one extra step when the text contains a line break
    private float computeBodyHeight(){
          // A null text gets the single-line height. With getHeight() = 80 and a screen width of
          // 1100, that is 88 + 50 = 138, and a text with a line break gives 88 + 100 = 188.
          if(text==null)
              return getHeight()*1.1f+Gdx.graphics.getWidth()/22f;
          int returnIndex= text.indexOf("\r");
          int newlineIndex= text.indexOf("\n");
          // Any number of line breaks, of either kind, adds just one extra step.
          if(returnIndex!=-1 || newlineIndex!=-1)
            return getHeight()*1.1f+Gdx.graphics.getWidth()/22f *2;
         else
            return getHeight()*1.1f+Gdx.graphics.getWidth()/22f ;
    }
    /**
     * Sets up only the widget itself; the bubble and boxes stay null unless the Skin constructor
     * goes on to build them.
     */
    public MessageBubble2(Drawable drawable, Scaling scaling, int alignment, String name, String text, Stage stage ) {
        // The image must be set before setSize, because getPrefWidth and getPrefHeight read it.
        this.setImage(drawable);
        this.scaling=scaling;
        this.alignment=alignment;
        this.setSize(this.getPrefWidth(),this.getPrefHeight());
        stage.addActor(this);
    }

    @Override
    public boolean setZIndex(int index) {
        if (openBubble != null) {
            openBubble.setZIndex(index+1);
        }

        bodyBubble.setZIndex(index+2);
        nameBox.setZIndex(index+3);
        nameBox.setZIndex(index+4);
        bodyBox.setZIndex(index+5);
        bodyLabel.setZIndex(index+6);
        return super.setZIndex(index);
    }

    @Override
    public void layout() {
        // With no image, the previous draw size and offsets are kept.
        if (image == null) {
            return;
        }
        float imageWidth = image.getMinWidth();
        float imageHeight = image.getMinHeight();
        float width = this.getWidth();
        float height = this.getHeight();

        // Fits the image's min size into the widget. Scaling.fit maps 200×100 into 100×100 as
        // 100×50, and centring then gives offsetY = 25.
        Vector2 size = scaling.apply(imageWidth, imageHeight, width, height);
        drawWidth = size.x;
        drawHeight = size.y;

        // Alignment bits: left, right, top, bottom; otherwise centred
        int align = alignment;
        // Align.left is checked before Align.right, and Align.top before Align.bottom, so when
        // both flags of a pair are set, the first one wins. Offsets are cut to whole numbers: a
        // width of 100 and a drawWidth of 41, centred, gives (int)29.5 = 29.
        if ((align & Align.left) != 0)
            offsetX = 0;
        else if ((align & Align.right) != 0)
            offsetX = (int)(width - drawWidth);
        else
            offsetX = (int)(width / 2 - drawWidth / 2);

        if ((align & Align.top) != 0)
            offsetY = (int)(height - drawHeight);
        else if ((align & Align.bottom) != 0)
            offsetY = 0;
        else
            offsetY = (int)(height / 2 - drawHeight / 2);
    }

     public void shiftUpBy(float distance) {
         // Targets are computed from the positions at call time, so a call made while an earlier
         // move is still running starts from wherever the parts are at that moment. The open
         // bubble is not moved.
         float svX= this.getX();
         float svY= this.getY();
         // Every part moves by the same 1.1 × distance over 0.3, so the layout holds. A distance
         // of 100 lowers each getY() by 110.
         this.addAction(Actions.moveTo(svX, svY - 1.1f*distance, 0.3f));
         bodyBubble.addAction(Actions.moveTo(this.bodyBubble.getX(), this.bodyBubble.getY() -1.1f* distance, 0.3f));
         nameBox.addAction(Actions.moveTo(this.nameBox.getX(), this.nameBox.getY() -1.1f* distance, 0.3f));
         bodyBox.addAction(Actions.moveTo(this.bodyBox.getX(), this.bodyBox.getY() -1.1f* distance, 0.3f));
    }




    /**
     * Sends every part up by one screen height over 0.3 seconds; the open bubble moves only if
     * showOpenBubble has created it.
     */
    public void hideAndClose() {
         if(openBubble!=null)
        openBubble.addAction(Actions.moveTo(this.openBubble.getX(), this.openBubble.getY() + Gdx.graphics.getHeight(), 0.3f, Interpolation.linear));
         this.addAction(Actions.moveTo(this.getX(), this.getY() + Gdx.graphics.getHeight(), 0.3f, Interpolation.linear));
         bodyBubble.addAction(Actions.moveTo(this.bodyBubble.getX(), this.bodyBubble.getY() +Gdx.graphics.getHeight(), 0.3f,Interpolation.linear));
         nameBox.addAction(Actions.moveTo(this.nameBox.getX(), this.nameBox.getY() + Gdx.graphics.getHeight(), 0.3f,Interpolation.linear));
         bodyBox.addAction(Actions.moveTo(this.bodyBox.getX(), this.bodyBox.getY() + Gdx.graphics.getHeight(), 0.3f, Interpolation.linear));

        // The delay matches the 0.3-second move, so the task runs once the parts have left, hiding
        // the open bubble and resetting the stack.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                if(openBubble!=null)
                openBubble.setVisible(false);
                relayoutMessages();
            }
        }, 0.3f);

    }

    public void relayoutMessages() {


        // The order matters: the bubble follows this actor, the name follows the bubble, and the
        // body follows the name's getY().
        setPosition(getX(), bodyBubble.getHeight()+ 1.01f*Gdx.graphics.getHeight());
        // Puts the widget's bottom at the bubble's height above 1.01 screen heights, so the whole
        // message sits just above the screen. A screen 1000 high and a bubble 150 high give y =
        // 1160, with the bubble spanning 1010 to 1160.
        bodyBubble.setPosition(bodyBubble.getX(), getY(), Align.topLeft);
        nameBox.setPosition(bodyBubble.getX()+bodyBubble.getWidth()*0.025f, bodyBubble.getY(Align.topLeft), Align.topLeft);
        bodyBox.setPosition(bodyBubble.getX()+bodyBubble.getWidth()*0.025f,  nameBox.getY(), Align.topLeft);




    }



    public void showOpenBubble(Stage stage) {
        // Needs textureLoader, so it works only after the Skin constructor.
        openBubble = new Image(this.textureLoader.getDrawable("msg_open"));
        // Tall enough to cover both the widget and the bubble, from the bubble's bottom to the
        // widget's top.
        openBubble.setSize(this.getWidth(),this.getHeight()+bodyBubble.getHeight());

        // Starts one screen width to the left of the bubble, then slides right by one screen width
        // into the bubble's place while fading from its current alpha to 0.5. Meanwhile the other
        // parts slide the same distance to the right.
        openBubble.setPosition(bodyBubble.getX()-Gdx.graphics.getWidth(), bodyBubble.getY());
        stage.addActor(openBubble);
        openBubble.addAction(Actions.parallel(Actions.alpha(0.5f, 0.3f), Actions.moveTo(this.openBubble.getX()+Gdx.graphics.getWidth(), this.openBubble.getY(), 0.3f)));
        this.addAction(Actions.moveTo(this.getX()+Gdx.graphics.getWidth(), this.getY(), 0.3f));
        bodyBubble.addAction(Actions.moveTo(bodyBubble.getX()+Gdx.graphics.getWidth(), bodyBubble.getY(), 0.3f));
        nameBox.addAction(Actions.moveTo(nameBox.getX()+Gdx.graphics.getWidth(), nameBox.getY(), 0.3f));
        bodyBox.addAction(Actions.moveTo(bodyBox.getX()+Gdx.graphics.getWidth(), bodyBox.getY(), 0.3f));

    }


    /**
     * Reads the box's position once; a setPosition made during the next 0.3 seconds is overridden
     * by the running moveTo.
     */
    private void animateBubble(Actor box) {
        // Start hidden and scaled down at a point between the bubble and the box's position, then grow back into place
        float sourceX = box.getX();
        float sourceY = box.getY();
        // This is 0.2 w + 0.015 w = 0.215 w past the bubble's getX(), w being its getWidth(). For
        // w = 500, that is 107.5.
        float startMidX = bodyBubble.getX() + bodyBubble.getWidth()/2*0.39999998f + bodyBubble.getWidth() * 0.6f * 0.025f  ;
        // This is 60% of the way from this actor's getY() toward the box. With getY() = 1000 and a box
        // at 800, it gives 880.
        float startMidY = this.getY()-0.6f*(this.getY()-sourceY);



        // A zero-duration fadeIn sets alpha to 1 at once, so the box appears at the start point
        // before it grows.
        box.addAction(Actions.sequence(Actions.parallel(Actions.fadeIn(0f, Interpolation.fade), Actions.scaleTo(0.6f, 0.6f, 0f), Actions.moveTo(startMidX, startMidY, 0f)),
                Actions.parallel(Actions.scaleTo(1f, 1f, 0.3f), Actions.moveTo(sourceX, sourceY, 0.3f))
        ));

    }

    public void animateEntrance() {

        // Plays the first sound in GameRenderer's static array on every entrance.
        com.ralbelio.textingstories.GameRenderer.sounds[0].play();

        // The widget grows from its bottom edge and the bubble from its top edge, so both expand
        // outward from the line where they meet.
        this.setOrigin(Align.bottom);
        this.addAction(Actions.sequence(Actions.parallel(Actions.fadeIn(0f, Interpolation.fade), Actions.scaleTo(0.6f, 0.6f, 0f)),
                Actions.parallel(Actions.scaleTo(1f, 1f, 0.3f))));

        bodyBubble.setOrigin(Align.top);
        bodyBubble.addAction(Actions.sequence(Actions.parallel(Actions.fadeIn(0f, Interpolation.fade), Actions.scaleTo(0.6f, 0.6f, 0f)),
                Actions.parallel(Actions.scaleTo(1f, 1f, 0.3f))));


        // Callers must set the box origins before animateBubble, because its scaleTo works around
        // the origin.
        nameBox.setOrigin(Align.bottomLeft);
        this.animateBubble(nameBox);

        bodyBox.setOrigin(Align.bottomLeft);
        this.animateBubble(bodyBox);

    }



    /**
     * Makes both boxes opaque at once, then moves every part down by 1.1 × totalHeight; a total of
     * 200 gives 220. The open bubble is not moved.
     */
    public void shiftUpByHeight(){

        nameBox.getColor().a=1;
        bodyBox.getColor().a=1;
        this.addAction(Actions.moveTo(this.getX(), this.getY() - this.totalHeight()*1.1f, 0.3f));
         bodyBubble.addAction(Actions.moveTo(this.bodyBubble.getX(), this.bodyBubble.getY() -this.totalHeight()*1.1f, 0.3f));
         nameBox.addAction(Actions.moveTo(this.nameBox.getX(), this.nameBox.getY() -this.totalHeight()*1.1f, 0.3f));
         bodyBox.addAction(Actions.moveTo(this.bodyBox.getX(), this.bodyBox.getY() -this.totalHeight()*1.1f, 0.3f));

     }




     public void replaceBody(String body, Stage s){

        // Finds the old body box by identity among the stage's top-level actors and removes it.
        Iterator iterator = s.getActors().iterator();
        while (iterator.hasNext()) {
            Actor ac = (Actor) iterator.next();
            if(ac==bodyBox){
                ac.remove();
            }
        }

         bodyLabel=null;
         bodyBox=null;
         this.text=body;
         // The bubble is resized for the new text's line breaks and placed again under the widget.
         bodyBubble.setSize(this.getWidth(), computeBodyHeight());
         bodyBubble.setPosition(this.getX(), this.getY(), Align.topLeft);

         // The new body keeps the name box's getY(), so nameBox must not be null here.
         float relativeY=nameBox.getY();
         Label.LabelStyle labelStyle = new Label.LabelStyle();
         labelStyle.fontColor = Color.WHITE;
         labelStyle.font = com.ralbelio.textingstories.GameRenderer.fonts[0];

         bodyLabel = new Label(body, labelStyle);
         bodyLabel.setAlignment(Align.topLeft);
         bodyLabel.setPosition(bodyBubble.getX()+bodyBubble.getWidth()*0.025f, relativeY, Align.topLeft);
         bodyBox  = new Container<>(bodyLabel);
         bodyBox.setSize(bodyLabel.getWidth(), bodyLabel.getHeight());
         bodyBox.setPosition(bodyBubble.getX()+bodyBubble.getWidth()*0.025f, relativeY, Align.topLeft);
         bodyBox.setTransform(true);
         // The new box starts transparent and, added last to the stage, draws above the other
         // stage actors; it shows once something such as shiftUpByHeight or showTopMessage raises
         // its alpha.
         bodyBox.getColor().a=  0f;
         s.addActor(bodyBox);






     }

    public void replaceName(String name, Stage s){
        // Removes the old name box the same way replaceBody removes the body box.
        Iterator iterator = s.getActors().iterator();
        while (iterator.hasNext()) {
            Actor ac = (Actor) iterator.next();
            if(ac==nameBox){
                ac.remove();
            }
        }
        nameLabel=null;
        nameBox=null;


        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.fontColor = Color.WHITE;
        labelStyle.font = com.ralbelio.textingstories.GameRenderer.titleFonts[0];
         nameLabel = new Label(name, labelStyle);
        nameLabel.setAlignment(Align.topLeft);
        // The new name goes at the bubble's top. The body box keeps its old y until the next
        // setPosition on this widget stacks it under the new name.
        nameLabel.setPosition(bodyBubble.getX()+bodyBubble.getWidth()*0.025f, bodyBubble.getY(Align.topLeft), Align.topLeft);

         nameBox  = new Container<>(nameLabel);
        nameBox.setSize(nameLabel.getWidth(), nameLabel.getHeight());
        nameBox.setPosition(bodyBubble.getX()+bodyBubble.getWidth()*0.025f, bodyBubble.getY(Align.topLeft), Align.topLeft);
        nameBox.setTransform(true);
        nameBox.getColor().a=  0f;
        s.addActor(nameBox);



    }
    /**
     * Spans from the bubble's bottom to the widget's top, and sets the distance shiftUpByHeight
     * moves.
     */
    public float totalHeight(){
        // For example, getHeight() = 80 and a bubble height of 120 give 200.
        return this.getHeight()+bodyBubble.getHeight();
    }
    public void setImage(Drawable image) {
        if (this.image == image)
            return;
        if (image != null) {
            // invalidateHierarchy() runs only when the new image is null or its getMinWidth()/
            // getMinHeight() differ from the current getPrefWidth()/getPrefHeight(). Passing the same reference does nothing.
            if (this.getPrefWidth() != image.getMinWidth() || this.getPrefHeight() != image.getMinHeight())
                invalidateHierarchy();
        } else {
            invalidateHierarchy();
        }
        // Assigned after the check above, so getPrefWidth and getPrefHeight still report the old
        // image during that comparison.
        this.image = image;
    }
    public void showTopMessage() {

        // Swaps the bubble's look and shows every part at full alpha immediately, with no
        // animation.
        bodyBubble.setDrawable( textureLoader.getDrawable("top_msg_body"));
        this.getColor().a=1;
        bodyBubble.getColor().a=1;
        nameBox.getColor().a=1;
        bodyBox.getColor().a=1;
    }

    @Override
    public float getMinWidth() {
        // Zero minimums let any layout shrink this widget to nothing.
        return 0f;
    }

    @Override
    public float getMinHeight() {
        return 0;
    }


    @Override
    public float  getPrefWidth() {
        // Without an image the preferred size is 0×0.
        if (image != null) return image.getMinWidth();
        return 0;
    }

    @Override
    public float  getPrefHeight() {
        if (image != null) return image.getMinHeight();
        return 0;
    }
    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        // This is null while the delegated constructor runs, so only the widget itself moves then.
        if(bodyBubble!=null){
            bodyBubble.setPosition(this.getX(), this.getY(), Align.topLeft);
            if(nameBox!=null)
            nameBox.setPosition(bodyBubble.getX()+bodyBubble.getWidth()*0.025f, bodyBubble.getY(Align.topLeft), Align.topLeft);
            // The body box is placed from nameBox.getY(), which is read unguarded whenever bodyBox is
            // set.
            if(bodyBox!=null)
                bodyBox.setPosition(bodyBubble.getX()+bodyBubble.getWidth()*0.025f, nameBox.getY(), Align.topLeft);
        }
    }

    @Override
    public void setPosition(float x, float y, int align) {
        // Re-places the parts the same way as the two-argument form, after super has applied the
        // alignment.
        super.setPosition(x, y, align);
        if(bodyBubble!=null){
            bodyBubble.setPosition(this.getX(), this.getY(), Align.topLeft);
            if(nameBox!=null)
            nameBox.setPosition(bodyBubble.getX()+bodyBubble.getWidth()*0.025f, bodyBubble.getY(Align.topLeft), Align.topLeft);
            if(bodyBox!=null)
            bodyBox.setPosition(bodyBubble.getX()+bodyBubble.getWidth()*0.025f, nameBox.getY(), Align.topLeft);
        }
    }

    @Override
    public void setSize(float width, float height) {
        // Widget's size change invalidates its layout, so the next draw recomputes the draw size
        // and offsets.
        super.setSize(width, height);
        if(this.bodyBubble!=null) {
            // The bubble's height comes from the text, not from the height passed in. setPosition then
            // realigns the name and body boxes.
            this.bodyBubble.setSize(this.getWidth(), computeBodyHeight());
         }
        this.setPosition(this.getX(), this.getY());
        }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Runs layout if the widget is invalid, so the offsets used below match the current size.
        validate();
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        float x = getX();
        float y = getY();
        float scaleX = getScaleX();
        float scaleY = getScaleY();
        // Only TransformDrawable images can draw with rotation and origin. Other images get the
        // scaled size and no rotation.
        if (image instanceof TransformDrawable) {
            float rotation = getRotation();
            // An unscaled, unrotated TransformDrawable falls through to the plain draw below. The
            // origin is shifted by the offsets so that rotation turns about the widget's own
            // origin.
            if (scaleX != 1 || scaleY != 1 || rotation != 0) {
                ((TransformDrawable)image).draw(batch, x + offsetX, y + offsetY, getOriginX() - offsetX,
                        getOriginY() - offsetY, drawWidth, drawHeight, scaleX, scaleY, rotation);
                return;
            }
        }
        // Only the size is scaled here, not the offsets, so the scaled image grows from its offset
        // corner.
        if (image != null)
            image.draw(batch, x + offsetX, y + offsetY, drawWidth * scaleX, drawHeight * scaleY);
    }

    @Override
    public String toString() {
        // An actor name, when set, takes precedence over the class-based text.
        String name =  getName();
        if (name != null) return name;
        String className = MessageBubble2.class.getName();
        int dotIndex = className.lastIndexOf('.');
        if (dotIndex != -1) className = className.substring(dotIndex + 1);
        return (className.indexOf('$') != -1 ? "Image " : "") + className + ": " + image;
    }}
