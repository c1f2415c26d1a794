package app.chat;

import p1.a_2;

public class TypingBubble extends w1.a_2 {
    private boolean shrunk = false;
    private int insetX, insetY;
    private float savedWidth, savedHeight;
    public TypingBubble(w1.a_2.b_2 buttonStyle) {
        super();
        H1(buttonStyle);
    }

    @Override
    protected void i1(a_2 batch, float t, float h, float theTorture) {
        boolean pressed = E1();
        // The draw position moves by half the inset. A 90-wide bubble shrinks by 10 and shifts by
        // 5.
        int squeezeX = pressed ? insetX/2 : 0;
        int squeezeY = pressed ? insetY/2 : 0;
        super.i1(batch, t, h + squeezeX, theTorture + squeezeY);
    }

    @Override
    public void r0(float snorlax, float snorlax1) {
        super.r0(snorlax, snorlax1);
        // The last explicit size is kept, so the bubble is restored to it after a press.
        savedWidth = snorlax;
        savedHeight = snorlax1;
    }

    // Shrinks the bubble by a ninth while pressed and restores it afterwards.
    @Override
    public void t(a_2 batch, float v) {
        super.t(batch, v);
        if (E1()) {
            if (!shrunk) {
                shrunk = true;
                savedWidth = L(); savedHeight = z();
                // The cast comes before the division, so 100.7 wide gives 100 / 9 = 11.
                insetX = (int) savedWidth/9;
                insetY = (int) savedHeight/9;
                v0(savedWidth - insetX);
                k0(savedHeight - insetY);
            }
        } else if (shrunk) {
            shrunk = false;
            v0(savedWidth);
            k0(savedHeight);
        }
    }
}
