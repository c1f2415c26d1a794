package app.chat;

import o1.m_2;

import w1.q_2;

/**
 * Message bubble with an overlay frame image that mirrors every layout call.
 */
public class FramedBubble extends MessageBubble {
    public final w1.e_2 frameImage;
    private boolean frameVisible = false;

    public FramedBubble(String text, q_2.a_2 style, boolean fromSelf) {
        super(text, style, fromSelf);
        // frameImage is still null while the superclass constructor runs. The overrides called
        // from it must therefore check for null.
        frameImage = new w1.e_2(new m_2("setting/cadre.png"));
        frameImage.r0(L(),z());
        frameImage.o0(M(),O());
        // The frame starts hidden until setFrameVisible and u0 show it.
        frameImage.u0(false);
    }

    @Override
    public boolean A0(int zIndex) {
        boolean r = super.A0(zIndex);
        // The frame receives zIndex + 1, so it follows the bubble's call.
        if(frameImage != null) frameImage.A0(zIndex + 1);
        return r;
    }

    public void setFrameVisible(boolean old) {
        this.frameVisible = old;
        // Passing U() back through u0 recomputes the frame's visibility from the new flag.
        u0(U());
    }

    @Override
    public void k0(float v) { super.k0(v);
        if(frameImage != null) frameImage.k0(v); }
    @Override
    public void l0(float v1, float v2) { super.l0(v1, v2);
        if(frameImage != null) frameImage.l0(v1, v2); }
    @Override
    public void m0(int i) { super.m0(i);
        if(frameImage != null) frameImage.m0(i); }
    @Override
    public void o0(float v1, float v2) { super.o0(v1, v2);
        if(frameImage != null) frameImage.o0(v1, v2); }
    @Override
    public void p0(float v1, float v2, int i) { super.p0(v1, v2, i);
        if(frameImage != null) frameImage.p0(v1, v2, i); }
    @Override
    public void r0(float v1, float v2) { super.r0(v1, v2);
        if(frameImage != null) frameImage.r0(v1, v2); }
    @Override
    public void u0(boolean b) { super.u0(b);
        // The frame shows only when both the bubble is shown and frameVisible is set. Hiding the
        // bubble always hides the frame.
        if(b) {
            if(frameImage != null) frameImage.u0(frameVisible);
        } else {
            if(frameImage != null) frameImage.u0(false);
        }
    }
    @Override
    public void v0(float v) { super.v0(v);
        if(frameImage != null) frameImage.v0(v); }
    @Override
    public void w0(float v) { super.w0(v);
        if(frameImage != null) frameImage.w0(v); }
    @Override
    public void x0(float v, int i) { super.x0(v, i);
        if(frameImage != null) frameImage.x0(v, i); }
    @Override
    public void y0(float v) { super.y0(v);
        if(frameImage != null) frameImage.y0(v); }
    @Override
    public void z0(float v, int i) { super.z0(v, i);
        if(frameImage != null) frameImage.z0(v, i); }
}
