package app.chat;

import j1.i_2;

import com.ralbelio.textingstories.GameRenderer;

import u1.h_2;

import w1.m_2;
import w1.q_2;

/**
 * Chat bubble with an optional action icon (childBubble) that follows the bubble's layout calls.
 * The icon exists only after applyAction.
 */
public class MessageBubble extends q_2 {
    private m_2 imageLoader;
    private w1.e_2 childBubble;
    public boolean finished;
    private float childWidth, childHeight;
    private float childOffsetX, childOffsetY;
    private final boolean fromSelf;
    private int actionType = 0;
    /**
     * Icon and text sizes are derived from this. With getWidth() of 1080 it is 54.
     */
    private final float baseUnit = i_2.b.getWidth() * (5f/100f);
    private float unitSize;

    public MessageBubble(String text, q_2.a_2 style, m_2 imageLoader, o1.b_2 textColor, boolean fromSelf) {
        super(text, style);
        i_2.b.getWidth();
        unitSize = i_2.b.getWidth() * (5f/100f);
        finished = false;
        this.fromSelf = fromSelf;
        this.imageLoader = imageLoader;
        w1.a_2.b_2 buttonStyle = z1();
        // finished was set false just above, so this always picks the non-old texture. markAsOld
        // switches it later.
        buttonStyle.a = fromSelf
                ? (finished ? GameRenderer.selfBubbleOld : GameRenderer.selfBubble)
                : (finished ? GameRenderer.otherBubbleOld : GameRenderer.otherBubble);
        i0(textColor);
        resizeText();
    }

    public MessageBubble(String id, q_2.a_2 style, boolean fromSelf) {
        super(id, style);
        i_2.b.getWidth();
        unitSize = i_2.b.getWidth() * (5f/100f);
        finished = false;
        this.fromSelf = fromSelf;
        // Type 1 selects its own text sizes in resizeText, and markAsOld leaves this bubble's
        // texture alone.
        actionType = 1;
        resizeText();
    }

    // Re-positions and re-sizes the action icon next to this bubble.
    private void layoutChild() {
        // Sizes are reset from baseUnit, so the icon scales with getWidth(), not with the bubble.
        // Action types other than 2, 3, 5 and 6 keep the previous icon values.
        unitSize = baseUnit;
        if (childBubble != null) {
            if (actionType == 2) { // typing
                // With unitSize 54, the typing icon is 70.2 by 48.6, offset by -32.4 and 4.32.
                childWidth = 1.3f * unitSize;
                childHeight = 0.9f * unitSize;
                childOffsetX = (0.6f * unitSize) * -1;
                childOffsetY = (0.4f * unitSize) * 0.2f;
            }
            else if (actionType == 3) { // erasing
                childWidth = 1.1f * unitSize;
                childHeight = unitSize;
                childOffsetX = (0.6f * unitSize) * -1;
                childOffsetY = (0.4f * unitSize) * 0.2f;
            } else if(actionType == 5) { // take_ss
                float shotWidth = 1.1f * unitSize;
                childWidth = shotWidth;
                childHeight = 1.3f * unitSize;
                childOffsetX = shotWidth * 0.15f;
                childOffsetY = -0.4f * unitSize;
            } else if(actionType == 6) { // send_ss
                float shotWidth = 1.1f * unitSize;
                childWidth = shotWidth;
                childHeight = 1.3f * unitSize;
                childOffsetX = shotWidth * 0.15f;
                childOffsetY = -0.4f * unitSize;
            }

            childBubble.r0(childWidth, childHeight);
            childBubble.o0(M() + childOffsetX, O() + childOffsetY);
        }
        resizeText();
    }

    /**
     * Single-character text gets the larger size. With unitSize 54, self text is 20.52 for longer
     * text and 46.17 for one character.
     */
    private void resizeText() {

        if(fromSelf) {
            if(actionType == 1) t1(unitSize * 0.95f);
            else {
                if (L1().length() > 1) t1((unitSize * 0.4f) * 0.95f);
                else t1((unitSize * 0.9f) * 0.95f);
            }
        } else {
            if(actionType == 1) t1((unitSize * 0.2f) * 1.5f);
            else {
                if (L1().length() > 1) t1((unitSize * 0.5f) * 1.5f);
                else t1(unitSize * 0.75f * 1.5f);
            }
        }
    }

    @Override
    public boolean A0(int zIndex) {
        // The icon receives zIndex + 1 after the bubble's own call.
        if(childBubble != null) {
            boolean r = super.A0(zIndex);
            if(childBubble != null) childBubble.A0(zIndex + 1);
            return r;
        } else {
            return super.A0(zIndex);
        }
    }

    @Override
    public void N1(String text) {
        super.N1(text);
        resizeText();
    }

    public void onAttachTo(h_2 stage) {

    }

    public void markAsOld() {
        finished = true;
        // Only bubbles with an action type switch to the old texture.
        if(actionType != 1) {
            z1().a = fromSelf
                    ? GameRenderer.selfBubbleOld
                    : GameRenderer.otherBubbleOld;
            System.out.println("SetOldMsg: Action_Type: " + actionType);
        }
    }

    public void applyAction(h_2 stage, int actionType) {
        this.actionType = actionType;
        // Any action type other than 3, 5 or 6 loads the "typing" image and keeps the icon sizes
        // from earlier calls.
        String textureName = "typing";
        if (actionType == 2) { // "typing"
            childWidth = 1.3f * unitSize;
            childHeight = 0.9f * unitSize;
            childOffsetX = (0.6f * unitSize) * -1;
            childOffsetY = (0.4f * unitSize) * 0.2f;
            z1().a = fromSelf ? GameRenderer.selfBubbleOld : GameRenderer.otherBubbleOld;
        } else if (actionType == 3) { // "erasing"
            childWidth = 1.1f * unitSize;
            childHeight = unitSize;
            childOffsetX = (0.6f * unitSize) * -1;
            childOffsetY = (0.4f * unitSize) * 0.2f;
            z1().a = fromSelf ? GameRenderer.selfBubbleOld : GameRenderer.otherBubbleOld;
            textureName = "erasing";
        } else if (actionType == 5) { // "take_ss"
            float shotWidth = 1.1f * unitSize;
            childWidth = shotWidth;
            childHeight = 1.3f * unitSize;
            childOffsetX = shotWidth * 0.15f;
            childOffsetY = -0.4f * unitSize;
            z1().a = fromSelf ? GameRenderer.selfBubbleOld : GameRenderer.otherBubbleOld;
            textureName = "take_ss";
        } else if (actionType == 6) { // "send_ss"
            float shotWidth = 1.1f * unitSize;
            childWidth = shotWidth;
            childHeight = 1.3f * unitSize;
            childOffsetX = shotWidth * 0.15f;
            childOffsetY = -0.4f * unitSize;
            z1().a = fromSelf ? GameRenderer.selfBubbleOld : GameRenderer.otherBubbleOld;
            textureName = "send_ss";
        }
        childBubble = new w1.e_2(imageLoader.m(textureName));
        childBubble.r0(childWidth, childHeight);
        childBubble.o0(M() + childOffsetX, O() + childOffsetY);
        // Each call builds a new icon and hands it to the stage. childBubble holds only the latest
        // one.
        stage.Q(childBubble);
        childBubble.A0(Q() + 1);
    }

    @Override
    public void k0(float v) {
        super.k0(v);
        if(childBubble != null) layoutChild();
    }

    @Override
    public void l0(float v1, float v2) {
        // The icon gets the same arguments, not a relayout.
        super.l0(v1, v2);
        if(childBubble != null) {
            childBubble.l0(v1, v2);
        }
    }

    // Resolves the alignment to a point and applies it to this bubble and its icon.
    @Override
    public void m0(int i) {
        // Alignment values not listed keep the current M() and O().
        float t = M(), h = O();
        if(i == 1) {
            t = N(1);
            h = P(1);
        } else if(i == 2) {
            t = N(1);
            h = P(2);
        } else if(i == 4) {
            t = N(1);
            h = O();
        } else if(i == 8) {
            t = M();
            h = P(1);
        } else if(i == 10) {
            t = M();
            h = P(2);
        } else if(i == 12) {
            t = M();
            h = O();
        } else if(i == 16) {
            t = N(16);
            h = P(1);
        } else if(i == 18) {
            t = N(16);
            h = P(2);
        } else if(i == 20) {
            t = N(16);
            h = O();
        }

        // With an icon, the resolved point goes through l0 on both, so they share it. Without one,
        // the superclass handles the alignment.
        if(childBubble != null) {
            super.l0(t, h);
            if (childBubble != null) childBubble.l0(t, h);
        }

        else super.m0(i);
    }

    @Override
    public void o0(float v1, float v2) {
        super.o0(v1, v2);
        // These setters move or resize the bubble, so the icon is laid out again afterwards.
        if(childBubble != null) layoutChild();
    }

    @Override
    public void p0(float v1, float v2, int i) {
        super.p0(v1, v2, i);
        if(childBubble != null) layoutChild();
    }

    @Override
    public void r0(float v1, float v2) {
        super.r0(v1, v2);
        if(childBubble != null) layoutChild();
    }

    @Override
    public void u0(boolean b) {
        super.u0(b);
        if(childBubble != null) childBubble.u0(b);
    }

    @Override
    public void v0(float v) {
        super.v0(v);
        if(childBubble != null) layoutChild();
    }

    @Override
    public void w0(float v) {
        super.w0(v);
        if(childBubble != null) layoutChild();
    }

    @Override
    public void x0(float v, int i) {
        super.x0(v, i);
        if(childBubble != null) layoutChild();
    }

    @Override
    public void y0(float v) {
        super.y0(v);
        if(childBubble != null) layoutChild();
    }

    @Override
    public void z0(float v, int i) {
        super.z0(v, i);
        if(childBubble != null) layoutChild();
    }
}
