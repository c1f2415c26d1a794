package app.chat;

import j1.i_2;

import java.util.Iterator;

import o1.b_2;

import r1.c_2;

import v1.a_2;

import w1.d_2;
import w1.h_2;
import w1.m_2;
import w1.w_2;

import x1.f_2;
import x1.n_2;

import y1.e0_2;
import y1.t_2;

public class MessageBubble2 extends w_2 {
    private f_2 image;
    private int alignment = 1;
    private float drawWidth;
    private float drawHeight;
    private float offsetX;
    private float offsetY;
    private String text;
    private m_2 textureLoader;

    private w1.e_2 bodyBubble;
    private w1.e_2 openBubble;
    private h_2 nameLabel;
    private h_2 bodyLabel;
     private d_2<h_2>nameBox;
    private d_2<h_2> bodyBox;
     private t_2 style;

    private final u1.b_2 self = this;
    public MessageBubble2(m_2 textureLoader, String name, String text, String body, u1.h_2 stage) {
        // The delegated constructor calls the overridden r0 and o0 while bodyBubble is still null,
        // so their null checks are what keep it from throwing.
        this(textureLoader.m(name),t_2.b, 1,text,body, stage);
        this.x().d = 0;
        this.textureLoader=textureLoader;
        // text must hold the body before computeTextWidth runs below, because the bubble's height
        // is chosen from it.
        this.text=body;
        w1.e_2 msgBody = new w1.e_2(textureLoader.m("msg_body"));


        msgBody.r0(this.L(), computeTextWidth());
        msgBody.p0(this.M(), this.O(), 10);
        msgBody.x().d = 0;
        bodyBubble = msgBody;
         stage.Q(msgBody);


        h_2.a_2 labelStyle = new h_2.a_2();
        labelStyle.a = com.ralbelio.textingstories.GameRenderer.nameFonts[0];
        labelStyle.b = b_2.e;
        nameLabel = new h_2(text, labelStyle);
        nameLabel.K0(10);
        nameLabel.p0(msgBody.M()+msgBody.L()*0.025f, msgBody.P(10), 10);
        nameBox  = new d_2<>(nameLabel);
        nameBox.r0(nameLabel.L(), nameLabel.z());
        nameBox.p0(msgBody.M()+msgBody.L()*0.025f, msgBody.P(10), 10);
        nameBox.V0(true);
        nameBox.x().d=0f;
        stage.Q(nameBox);


        // The body box is placed from the name box, so the name box has to be positioned first.
        float relativeY=nameBox.O();

        // The same style object is reused for the body label with another font
        labelStyle.a = com.ralbelio.textingstories.GameRenderer.bodyFonts[0];
        bodyLabel = new h_2(body, labelStyle);
        bodyLabel.K0(10);
        bodyLabel.p0(msgBody.M()+msgBody.L()*0.025f, relativeY, 10);
        bodyBox  = new d_2<>(bodyLabel);
        bodyBox.r0(bodyLabel.L(), bodyLabel.z());
        bodyBox.p0(msgBody.M()+msgBody.L()*0.025f, relativeY, 10);
        bodyBox.V0(true);
        bodyBox.x().d=  0f;
        stage.Q(bodyBox);



     }


    // Height of the body bubble; one extra step when the text contains a line break
    private float computeTextWidth(){
          // Null text gets the single-line height; any number of line breaks adds only one step.
          // With getWidth() 1100, one step is 1100/22 = 50, and two steps are 100.
          if(text==null)
              return z()*1.1f+i_2.b.getWidth()/22f;
          int isNewLine= text.indexOf("\r");
          int isNewLine2= text.indexOf("\n");
          if(isNewLine!=-1 || isNewLine2!=-1)
            return z()*1.1f+i_2.b.getWidth()/22f *2;
         else
            return z()*1.1f+i_2.b.getWidth()/22f ;
    }
    public MessageBubble2(f_2 drawable, t_2 style, int alignment, String name, String text, u1.h_2 stage ) {
        this.setImage(drawable);
        this.style=style;
        this.alignment=alignment;
        this.r0(this.c(),this.d());
        stage.Q(this);
    }

    @Override
    public boolean A0(int b) {
        // bodyBubble and both boxes are used without null checks here. Only the five-argument
        // constructor creates them.
        if (openBubble != null) {
            openBubble.A0(b+1);
        }

        bodyBubble.A0(b+2);
        nameBox.A0(b+3);
        nameBox.A0(b+4);
        bodyBox.A0(b+5);
        bodyLabel.A0(b+6);
        return super.A0(b);
    }

    @Override
    public void F0() {
        if (image == null) {
            return;
        }
        // With no image, this returns early, so the offsets and draw size keep their earlier
        // values.
        float imageWidth = image.b();
        float imageHeight = image.a();
        float width = this.L();
        float height = this.z();

        r1.i_2 size = style.a(imageWidth, imageHeight, width, height);
        drawWidth = size.c;
        drawHeight = size.d;

        // Alignment bits: 8 left, 16 right, 2 top, 4 bottom; otherwise centred
        int align = alignment;
        // Flag 8 is checked before 16, and flag 2 before 4, so when both flags of a pair are set,
        // the first one wins. Offsets are cut to whole numbers: a width of 100 and a drawWidth of
        // 41, centred, gives (int)29.5 = 29.
        if ((align & 8) != 0)
            offsetX = 0;
        else if ((align & 16) != 0)
            offsetX = (int)(width - drawWidth);
        else
            offsetX = (int)(width / 2 - drawWidth / 2);

        if ((align & 2) != 0)
            offsetY = (int)(height - drawHeight);
        else if ((align & 4) != 0)
            offsetY = 0;
        else
            offsetY = (int)(height / 2 - drawHeight / 2);
    }

     public void shiftUpBy(float distance) {
         float svX= this.M();
         float svY= this.O();
         // Every part moves by the same 1.1 × distance over 0.3, so the layout holds. A distance
         // of 100 lowers each O() by 110.
         this.k(a_2.h(svX, svY - 1.1f*distance, 0.3f));
         bodyBubble.k(a_2.h(this.bodyBubble.M(), this.bodyBubble.O() -1.1f* distance, 0.3f));
         nameBox.k(a_2.h(this.nameBox.M(), this.nameBox.O() -1.1f* distance, 0.3f));
         bodyBox.k(a_2.h(this.bodyBox.M(), this.bodyBox.O() -1.1f* distance, 0.3f));
    }




    public void hideAndClose() {
         if(openBubble!=null)
        openBubble.k(a_2.i(this.openBubble.M(), this.openBubble.O() + i_2.b.getHeight(), 0.3f, c_2.a));
         this.k(a_2.i(this.M(), this.O() + i_2.b.getHeight(), 0.3f, c_2.a));
         bodyBubble.k(a_2.i(this.bodyBubble.M(), this.bodyBubble.O() +i_2.b.getHeight(), 0.3f,c_2.a));
         nameBox.k(a_2.i(this.nameBox.M(), this.nameBox.O() + i_2.b.getHeight(), 0.3f,c_2.a));
         bodyBox.k(a_2.i(this.bodyBox.M(), this.bodyBox.O() + i_2.b.getHeight(), 0.3f, c_2.a));

        // The 0.3 delay matches the 0.3 length of the move actions above, so the relayout starts
        // once they have had time to run.
        e0_2.c(new e0_2.a_2() {
            @Override
            public void run() {
                if(openBubble!=null)
                openBubble.u0(false);
                relayoutMessages();
            }
        }, 0.3f);

    }

    public void relayoutMessages() {


        // The order matters: the bubble follows this actor, the name follows the bubble, and the
        // body follows the name's O().
        o0(M(), bodyBubble.z()+ 1.01f*i_2.b.getHeight());
        bodyBubble.p0(bodyBubble.M(), O(), 10);
        nameBox.p0(bodyBubble.M()+bodyBubble.L()*0.025f, bodyBubble.P(10), 10);
        bodyBox.p0(bodyBubble.M()+bodyBubble.L()*0.025f,  nameBox.O(), 10);




    }



    public void showOpenBubble(u1.h_2 stage) {
        openBubble = new w1.e_2(this.textureLoader.m("msg_open"));
        openBubble.r0(this.L(),this.z()+bodyBubble.z());

        // The open bubble starts one getWidth() before the body bubble, then every part slides
        // right by that same width.
        openBubble.o0(bodyBubble.M()-i_2.b.getWidth(), bodyBubble.O());
        stage.Q(openBubble);
        openBubble.k(a_2.n(a_2.b(0.5f, 0.3f), a_2.h(this.openBubble.M()+i_2.b.getWidth(), this.openBubble.O(), 0.3f)));
        this.k(a_2.h(this.M()+i_2.b.getWidth(), this.O(), 0.3f));
        bodyBubble.k(a_2.h(bodyBubble.M()+i_2.b.getWidth(), bodyBubble.O(), 0.3f));
        nameBox.k(a_2.h(nameBox.M()+i_2.b.getWidth(), nameBox.O(), 0.3f));
        bodyBox.k(a_2.h(bodyBox.M()+i_2.b.getWidth(), bodyBox.O(), 0.3f));

    }


    private void animateBubble(u1.b_2 box) {
        // Start hidden and scaled down at a point between the bubble and the box's position, then grow back into place
        float sourceX = box.M();
        float sourceY = box.O();
        // This is 0.2 L + 0.015 L = 0.215 L past the bubble's M(). For L = 500, that is 107.5.
        float startMidX = bodyBubble.M() + bodyBubble.L()/2*0.39999998f + bodyBubble.L() * 0.6f * 0.025f  ;
        // This is 60% of the way from this actor's O() toward the box. With O() = 1000 and a box
        // at 800, it gives 880.
        float startMidY = this.O()-0.6f*(this.O()-sourceY);



        box.k(a_2.y(a_2.o(a_2.f(0f, c_2.b), a_2.w(0.6f, 0.6f, 0f), a_2.h(startMidX, startMidY, 0f)),
                a_2.n(a_2.w(1f, 1f, 0.3f), a_2.h(sourceX, sourceY, 0.3f))
        ));

    }

    public void animateEntrance() {

        com.ralbelio.textingstories.GameRenderer.headerActors[0].z();

        this.m0(4);
        this.k(a_2.y(a_2.n(a_2.f(0f, c_2.b), a_2.w(0.6f, 0.6f, 0f)),
                a_2.m(a_2.w(1f, 1f, 0.3f))));

        bodyBubble.m0(2);
        bodyBubble.k(a_2.y(a_2.n(a_2.f(0f, c_2.b), a_2.w(0.6f, 0.6f, 0f)),
                a_2.m(a_2.w(1f, 1f, 0.3f))));


        nameBox.m0(12);
        this.animateBubble(nameBox);

        bodyBox.m0(12);
        this.animateBubble(bodyBox);

    }



    public void shiftUpByHeight(){

        nameBox.x().d=1;
        bodyBox.x().d=1;
        // totalHeight() is read on each line, but nothing changes between reads, so all four parts
        // move by the same amount.
        this.k(a_2.h(this.M(), this.O() - this.totalHeight()*1.1f, 0.3f));
         bodyBubble.k(a_2.h(this.bodyBubble.M(), this.bodyBubble.O() -this.totalHeight()*1.1f, 0.3f));
         nameBox.k(a_2.h(this.nameBox.M(), this.nameBox.O() -this.totalHeight()*1.1f, 0.3f));
         bodyBox.k(a_2.h(this.bodyBox.M(), this.bodyBox.O() -this.totalHeight()*1.1f, 0.3f));

     }




     public void replaceBody(String body, u1.h_2 s){

        Iterator iterator = s.d0().iterator();
        while (iterator.hasNext()) {
            u1.b_2 ac = (u1.b_2) iterator.next();
            if(ac==bodyBox){
                ac.c0();
            }
        }

         bodyLabel=null;
         bodyBox=null;
         this.text=body;
         bodyBubble.r0(this.L(), computeTextWidth());
         bodyBubble.p0(this.M(), this.O(), 10);

         // The new body keeps the name box's O(), so nameBox must not be null here.
         float relativeY=nameBox.O();
         h_2.a_2 labelStyle = new h_2.a_2();
         labelStyle.b = b_2.e;
         labelStyle.a = com.ralbelio.textingstories.GameRenderer.bodyFonts[0];

         bodyLabel = new h_2(body, labelStyle);
         bodyLabel.K0(10);
         bodyLabel.p0(bodyBubble.M()+bodyBubble.L()*0.025f, relativeY, 10);
         bodyBox  = new d_2<>(bodyLabel);
         bodyBox.r0(bodyLabel.L(), bodyLabel.z());
         bodyBox.p0(bodyBubble.M()+bodyBubble.L()*0.025f, relativeY, 10);
         bodyBox.V0(true);
         bodyBox.x().d=  0f;
         s.Q(bodyBox);






     }

    public void replaceName(String name, u1.h_2 s){
        Iterator iterator = s.d0().iterator();
        while (iterator.hasNext()) {
            u1.b_2 ac = (u1.b_2) iterator.next();
            if(ac==nameBox){
                ac.c0();
            }
        }
        nameLabel=null;
        nameBox=null;


        h_2.a_2 labelStyle = new h_2.a_2();
        labelStyle.b = b_2.e;
        labelStyle.a = com.ralbelio.textingstories.GameRenderer.nameFonts[0];
         nameLabel = new h_2(name, labelStyle);
        nameLabel.K0(10);
        // Only the name is rebuilt here. The body box keeps its current position.
        nameLabel.p0(bodyBubble.M()+bodyBubble.L()*0.025f, bodyBubble.P(10), 10);

         nameBox  = new d_2<>(nameLabel);
        nameBox.r0(nameLabel.L(), nameLabel.z());
        nameBox.p0(bodyBubble.M()+bodyBubble.L()*0.025f, bodyBubble.P(10), 10);
        nameBox.V0(true);
        nameBox.x().d=  0f;
        s.Q(nameBox);



    }
    public float totalHeight(){
        // For example, z() = 80 and a bubble height of 120 give 200.
        return this.z()+bodyBubble.z();
    }
    public void setImage(f_2 image) {
        if (this.image == image)
            return;
        if (image != null) {
            // f() runs only when the new image is null or its b()/a() differ from the current
            // c()/d(). Passing the same reference does nothing.
            if (this.c() != image.b() || this.d() != image.a())
                f();
        } else {
            f();
        }
        this.image = image;
    }
    public void showTopMessage() {

        bodyBubble.I0( textureLoader.m("top_msg_body"));
        this.x().d=1;
        bodyBubble.x().d=1;
        nameBox.x().d=1;
        bodyBox.x().d=1;
    }

    @Override
    public float a() {
        return 0f;
    }

    @Override
    public float b() {
        return 0;
    }


    @Override
    public float  c() {
        // With no image, the reported size is 0 × 0.
        if (image != null) return image.b();
        return 0;
    }

    @Override
    public float  d() {
        if (image != null) return image.a();
        return 0;
    }
    @Override
    public void o0(float x, float y) {
        super.o0(x, y);
        if(bodyBubble!=null){
            bodyBubble.p0(this.M(), this.O(), 10);
            if(nameBox!=null)
            nameBox.p0(bodyBubble.M()+bodyBubble.L()*0.025f, bodyBubble.P(10), 10);
            // The body box is placed from nameBox.O(), which is read unguarded whenever bodyBox is
            // set.
            if(bodyBox!=null)
                bodyBox.p0(bodyBubble.M()+bodyBubble.L()*0.025f, nameBox.O(), 10);
        }
    }

    @Override
    public void p0(float x, float y, int align) {
        super.p0(x, y, align);
        if(bodyBubble!=null){
            bodyBubble.p0(this.M(), this.O(), 10);
            if(nameBox!=null)
            nameBox.p0(bodyBubble.M()+bodyBubble.L()*0.025f, bodyBubble.P(10), 10);
            if(bodyBox!=null)
            bodyBox.p0(bodyBubble.M()+bodyBubble.L()*0.025f, nameBox.O(), 10);
        }
    }

    @Override
    public void r0(float width, float height) {
        super.r0(width, height);
        if(this.bodyBubble!=null) {
            // The bubble's height comes from the text, not from the height passed in. o0 then
            // realigns the name and body boxes.
            this.bodyBubble.r0(this.L(), computeTextWidth());
         }
        this.o0(this.M(), this.O());
        }

    @Override
    public void t(p1.a_2 batch, float parentAlpha) {
        e();
        b_2 color = x();
        batch.G(color.a, color.b, color.c, color.d * parentAlpha);

        float x = M();
        float y = O();
        float scaleX = G();
        float scaleY = H();
        // Only n_2 images can draw with rotation and origin. Other images get the scaled size and
        // no rotation.
        if (image instanceof n_2) {
            float rotation = F();
            if (scaleX != 1 || scaleY != 1 || rotation != 0) {
                ((n_2)image).n(batch, x + offsetX, y + offsetY, B() - offsetX,
                        C() - offsetY, drawWidth, drawHeight, scaleX, scaleY, rotation);
                return;
            }
        }
        if (image != null)
            image.e(batch, x + offsetX, y + offsetY, drawWidth * scaleX, drawHeight * scaleY);
    }

    @Override
    public String toString() {
        String name =  A();
        if (name != null) return name;
        String className = MessageBubble2.class.getName();
        int dotIndex = className.lastIndexOf('.');
        if (dotIndex != -1) className = className.substring(dotIndex + 1);
        // getName() here is always "app.chat.MessageBubble2", which has no '$', so the "Image "
        // prefix is never added.
        return (className.indexOf('$') != -1 ? "Image " : "") + className + ": " + image;
    }}
