package app.story;

import java.util.Arrays;
import java.util.Calendar;
import com.ralbelio.textingstories.GameRenderer;

/**
 * Settings page for the keyboard list. It has two modes: the list mode, with each keyboard row
 * plus its move and delete buttons, and the add mode, which lists the keyboards not yet added. Any
 * change to the list is saved, and then the screen is rebuilt from scratch.
 */
public class KeyboardConfigScreen extends BaseScreen {

    private final w1.m_2 skin;
    w1.e_2 background;
    private final p1.i_2 atlas;
    private o1.m_2 settingTexture;
    private w1.q_2 addButton;
    private w1.q_2[] keyboardButtons, missingKeyboardButtons;
    private String[] missingKeyboards;
    private w1.q_2[] moveButtons;
    private w1.a_2[] deleteButtons;
    private w1.h_2 settingLabel, keyboardsLabel,editLabel;
    private final int width = j1.i_2.b.getWidth();
    private final int height = j1.i_2.b.getHeight();
    /**
     * Each row is 7% of the screen height, e.g. 134.4 for a height of 1920.
     */
    private final float rowHeight = height * 0.07f;
    private final u1.h_2 stage = new u1.h_2();


    KeyboardConfigScreen(Game g) {
        super(g);
        j1.i_2.d.r(stage);

        atlas = new p1.i_2("btn.pack");
        skin = new w1.m_2(atlas);
        GameRenderer.keyboardView.setStage(stage);
        GameRenderer.keyboardView.stageReady = true;

        // Background
        addSettingBackground("background.png",width,height,0,0f,0,0f);
        // Builds the rows before the header labels and status bar exist. The add button's listener
        // only reads those labels when tapped, so this order works.
        loadKeyboards();
        addIconImage("KeyboardConfigTop",width, height/9f, 0, height - height/9f);
        addLabel("Keyboards", GameRenderer.titleFonts[0], 1, width * 0.5f, 0.5f, height * 0.915f, o1.b_2.i);
        addLabel("Setting", GameRenderer.titleFonts[0], 8, width * 0.15f, 0.5f, height * 0.915f, new o1.b_2(0.004f, 0.45f, 0.98f, 1f));
        addLabel("Edit", GameRenderer.titleFonts[0], 8, width * 0.90f, 0.5f, height * 0.915f, new o1.b_2(0.004f, 0.45f, 0.98f, 1f));
        addStatusBar();

        // Needs keyboardButtons from loadKeyboards, because the listener reads keyboardButtons[0].
        setupScrolling();

    }

    private void setupScrolling() {
        x1.a_2 dragListener = new x1.a_2() {
            @Override
            public void e(u1.f_2 paramActor, float x, float y, float deltaX, float deltaY) {

                // The branch taken here is the list mode. The add mode hides editLabel, and the
                // back handlers show it again.
                if(editLabel.U()) {
                    float stageBottom = addButton.z();
                    float stageTop = height * 0.8f;
                    // Check if we need to scroll the whole list or back (to show some extra elements)
                    if ((addButton.O() < stageBottom && deltaY >= 0) || (keyboardButtons[0].P(2) > stageTop && deltaY <= 0)) {
                        // increment the buttons position
                        addButton.y0(addButton.O() + deltaY);
                        for (u1.b_2 ta : keyboardButtons)
                            ta.y0(ta.O() + deltaY);
                        for (u1.b_2 ta : moveButtons)
                            ta.y0(ta.O() + deltaY);
                        for (u1.b_2 ta : deleteButtons)
                            ta.y0(ta.O() + deltaY);
                    }
                }else{

                    // Only reached after the add button has built missingKeyboardButtons.
                    float stageBottom = addButton.z();
                    float stageTop = height * 0.8f;
                    // last item position check bottom, first item position check top
                    if ((missingKeyboardButtons[missingKeyboardButtons.length -1].O() < stageBottom && deltaY >= 0) || (missingKeyboardButtons[0].P(2) > stageTop && deltaY <= 0)) {
                        for (u1.b_2 ta : missingKeyboardButtons)
                            ta.y0(ta.O() + deltaY);


                    }

                }
            }

        };
        stage.R(dragListener);

    }

    /**
     * Rows are added to the stage here, so every caller's row is drawn without another call.
     */
    private w1.q_2 createKeyboardButton(String name, float width, float height, float x, float y, int align) {
        w1.q_2.a_2 textRowStyle = new w1.q_2.a_2();
        textRowStyle.a = skin.m("KeyboardConfigBTN");
        textRowStyle.p = GameRenderer.buttonFonts[0];
        w1.q_2 tr = new w1.q_2(name, textRowStyle);
        tr.r0(width, height);
        tr.J1().K0(8);
        tr.z1().a.d(this.width * 0.05f);
        tr.J1().R0(false);
        tr.p0(x, y, align);
        tr.V0(true);
        stage.Q(tr);
        tr.A0(0);
        return tr;
    }

    /**
     * Writes the count under "<prefName>_size" and each entry under "<prefName>_<i>". Keys past a
     * smaller new size are left in place, so the _size key is what bounds a read.
     */
    private void saveStringArray(String[] array, String prefName) {
        j1.p_2 pref = j1.i_2.a.i("setting_preference");
        pref.c(prefName + "_size", array.length);
        for (int i = 0; i < array.length; i++)
            pref.a(prefName + "_" + i, array[i]);
        pref.flush();
    }

    /**
     * The label is the 1-based position, so index 0 shows "1". moveButtons must already be
     * allocated.
     */
    private void createMoveButton(w1.q_2 btn, final int pos) {
        w1.q_2.a_2 textRowStyle = new w1.q_2.a_2();
        textRowStyle.a = skin.m("move");
        textRowStyle.p = GameRenderer.moveButtonFonts[0];
        textRowStyle.q = o1.b_2.e;
        w1.q_2 move = new w1.q_2((pos + 1) + "", textRowStyle);
        move.r0(width / 12f, width / 12f);
        move.J1().K0(1);
        move.J1().R0(false);
        float y = btn.P(1);
        move.p0(width * 0.90f, y, 16);
        stage.Q(move);

        move.m(new x1.d_2() {

            @Override
            public void l(u1.f_2 Target, float Touchx, float Touchy) {


                // The picker sets moveTo and raises moveRequested. render then acts on it in a
                // later frame through swapKeyboards.
                GameRenderer.moveFrom = pos;
                GameRenderer.uiCallback.showPositionPicker();

            }

        });
        moveButtons[pos] = move;

    }


    private void createDeleteButton(final int pos) {
        w1.a_2.b_2 style = new w1.a_2.b_2();
        style.a = skin.m("delete_w");
        style.b = skin.m("delete_b");

        w1.a_2 deleteBtn = new w1.a_2(style);
        deleteBtn.r0(width / 12f, width / 12f);
        float y = keyboardButtons[pos].P(1);
        // Placed just left of this row's move button, so createMoveButton must run first for the
        // same pos.
        deleteBtn.p0(moveButtons[pos].M() - moveButtons[pos].L()*0.20f, y, 16);
        deleteBtn.m(new x1.d_2() {

            @Override
            public void l(u1.f_2 Target, float Touchx, float Touchy) {

                deleteKeyboard(pos);
            }

        });

        // The Emoji delete button is never put on the stage. It is still stored, so the loops that
        // toggle deleteButtons find no null entry.
        if (GameRenderer.languagesAvailable[pos].equals("Emoji")) {
            deleteBtn.u0(false);
        } else
            stage.Q(deleteBtn);
        deleteButtons[pos] = deleteBtn;
    }

    private void addIconImage(String imagePath, float sizex, float sizey, float posx, float posy) {
        w1.e_2 img = new w1.e_2(skin.m(imagePath));
        img.r0(sizex, sizey);
        img.l0(img.L() / 2f, img.z() / 2f);
        img.o0(posx, posy);

        if(imagePath.equals("KeyboardConfigTop")){
            img.m(new x1.d_2() {
                @Override
                public void l(u1.f_2 Target, float _Touchx, float _Touchy) {
                    // Only the left part of the top bar acts as Back, e.g. x < 308.6 for a width
                    // of 1080.
                    if (_Touchx < width / 3.5f) { // Back Button
                        // In list mode Back leaves the screen. In add mode it only restores the
                        // list.
                        if(editLabel.U()){
                            game.c(new SettingsScreen(game));
                            dispose();
                        }else {

                            addButton.u0(true);
                            for(w1.q_2 a:keyboardButtons) a.u0(true);
                            for(w1.q_2 a:moveButtons) a.u0(true);
                            for(w1.a_2 a:deleteButtons) a.u0(true);
                            // The add-mode rows are hidden rather than removed. Tapping add again
                            // creates a new set of them.
                            for(w1.q_2 a:missingKeyboardButtons) a.u0(false);
                            settingLabel.Q0("Setting");
                            keyboardsLabel.Q0("Keyboards");
                            keyboardsLabel.N0(1.2f);
                            settingLabel.N0(1.2f);
                            editLabel.u0(true);


                        }
                    }
                }
            });

        }


        stage.Q(img);

    }

    private void addSettingBackground(String imagePath, float sizex, float sizey, float StartPos, float xpos, float StartPos_y, float ypos) {
        settingTexture = new o1.m_2("setting/" + imagePath);
        background = new w1.e_2(settingTexture);
        background.r0(sizex, sizey);
        background.l0(background.L() / 2f, background.z() / 2f);
        background.o0(StartPos - xpos * sizex, StartPos_y - ypos * sizey);
        stage.Q(background);


    }

    private void addLabel(String labelName, p1.b_2 style, int align, float x, float xpos, float y, o1.b_2 color) {
        w1.h_2 Label = new w1.h_2(labelName, new w1.h_2.a_2(style, o1.b_2.e));
        Label.F0();
        Label.K0(align);
        Label.o0(x - xpos * Label.L(), y);
        Label.i0(color);



        // Keeps the three header labels so both modes can change their text and scale.
        switch(labelName){

            case "Edit":
                editLabel = Label;
                Label.N0(1.2f);
                break;
            case "Keyboards":
                keyboardsLabel = Label;
                Label.N0(1.2f);
                break;
            case "Setting":
                settingLabel = Label;
                Label.N0(1.2f);
                break;


            default: break;
        }

        Label.t0(u1.i_2.disabled);
        stage.Q(Label);
    }


    private void loadKeyboards() {
        // Must run before the add button is tapped, since that handler sizes its rows from
        // missingKeyboards.
        computeMissingKeyboards();

        keyboardButtons = new w1.q_2[GameRenderer.languagesAvailable.length];
        moveButtons = new w1.q_2[GameRenderer.languagesAvailable.length];
        deleteButtons = new w1.a_2[GameRenderer.languagesAvailable.length];

        // Create keyboardButtons based on GameRenderer.languagesAvailable
        for (int i = 0; i < keyboardButtons.length; i++) {
            String name = GameRenderer.languagesAvailable[i];
            // Row i sits at 0.8·height − i·rowHeight. The list grows downward from 80% of the
            // height.
            keyboardButtons[i] = createKeyboardButton(name, width, rowHeight, 0, height*0.8f - i*rowHeight, 10);
            // Move before delete: createDeleteButton positions itself from moveButtons[i].
            createMoveButton(keyboardButtons[i], i);
            createDeleteButton(i);
        }

        // Placed one row below the last keyboard, which means languagesAvailable must not be
        // empty.
        addButton = createKeyboardButton("Add New Keyboard...", width, rowHeight, 0, keyboardButtons[keyboardButtons.length - 1].O() - rowHeight, 10);
        addButton.m(new x1.d_2() {
            @Override
            public void l(u1.f_2 Target, float _Touchx, float _Touchy) {
                super.l(Target, _Touchx, _Touchy);
                addButton.u0(false);
                for(w1.q_2 a:keyboardButtons) a.u0(false);
                for(w1.q_2 a:moveButtons) a.u0(false);
                for(w1.a_2 a:deleteButtons) a.u0(false);
                settingLabel.Q0("Keyboards");
                keyboardsLabel.Q0("Add New Keyboard");
                keyboardsLabel.N0(1f);
                settingLabel.N0(1f);
                editLabel.u0(false);

                // Set missing keyboards
                missingKeyboardButtons = new w1.q_2[missingKeyboards.length];

                for (int i = 0; i < missingKeyboardButtons.length; i++) {
                    missingKeyboardButtons[i] = createKeyboardButton(missingKeyboards[i], width * 0.8f, rowHeight, width * 0.1f, height * 0.8f - i * rowHeight,  10);

                    final int ii = i;
                    missingKeyboardButtons[i].m(new x1.d_2() {
                        @Override
                        public void l(u1.f_2 Target, float _Touchx, float _Touchy) {
                            super.l(Target, _Touchx, _Touchy);

                            // add the keyboard if unlocked, otherwise open the store
                            if(GameRenderer.keyboardsUnlocked) {
                                addKeyboard(missingKeyboardButtons[ii].L1().toString());
                                GameRenderer.uiCallback.showToast("Adding Keyboard: " + missingKeyboardButtons[ii].L1().toString());
                                GameRenderer.keyboardView.onKeyboardMoved(0, 0);
                                // The screen is rebuilt instead of adding a row, so every position
                                // and index is derived from the new list.
                                game.c(new KeyboardConfigScreen(game));
                                dispose();
                            }else{

                                GameRenderer.previousScreen = 4;
                                GameRenderer.storeSection = 3;
                                game.c(new StoreScreen(game));
                                dispose();
                            }


                        }
                    });
                }
                background.A0(0);

            }
        });
        background.A0(0);
    }

    private  void addStatusBar(){
        // Top Icons
        addIconImage("signal_b", width/15f, width/(float)39, 0.02f*width,height*0.98f-width/(float)39); // Signal Icon
        addLabel(GameRenderer.statusLeftText, GameRenderer.statusBarFonts[0], 8, width*1.3f/(float)15 + (width/50f), 0f, height * 0.98f - width/(float)30, o1.b_2.i);
        addLabel(formatTime(GameRenderer.statusTime.getTime()), GameRenderer.statusBarFonts[0], 1, width * 0.5f, 0.5f, height * 0.98f - width/(float)30, o1.b_2.i);// time
        addLabel(GameRenderer.statusRightText, GameRenderer.statusBarFonts[0], 16, width * 0.9f, 1, height * 0.98f - width/(float)30, o1.b_2.i);
        addIconImage("battery"+GameRenderer.batteryLevel+"_b", width/15f, width/(float)39, width*0.98f - width/15f, height*0.98f-width/(float)39); // battery
    }


    private void deleteKeyboard(int pos) {
        if(GameRenderer.languagesAvailable[pos].equals("Emoji")) {
            GameRenderer.uiCallback.showToast("Can't Delete Emoji Keyboard");
            return;
        }
        // Needs at least three keyboards, so at least two remain. The Emoji swap below depends on
        // index 1 existing.
        if(GameRenderer.languagesAvailable.length<3){
            GameRenderer.uiCallback.showToast("Can't Delete All Keyboards");
            return;
        }
        GameRenderer.uiCallback.showToast("Deleting Keyboard: "+ GameRenderer.languagesAvailable[pos]);


        // Removes index pos by shifting the tail left. For example, deleting pos 1 from [A, B,
        // Emoji] gives [A, Emoji].
        String [] newKeyboards = new String[GameRenderer.languagesAvailable.length-1];
        System.arraycopy(GameRenderer.languagesAvailable, 0, newKeyboards, 0, newKeyboards.length); //copy the old keyboards into the new array
        String last = GameRenderer.languagesAvailable[GameRenderer.languagesAvailable.length-1];
        System.arraycopy(GameRenderer.languagesAvailable, pos + 1, newKeyboards, pos, newKeyboards.length - pos);
        if(pos!=0&&pos!=GameRenderer.languagesAvailable.length-1)
            newKeyboards[newKeyboards.length - 1] = last; // Set the last item of the new array to the existing last item

        GameRenderer.languagesAvailable = newKeyboards; // store the new keyboard list

        // Index 0 is the default keyboard and may never be Emoji. Deleting pos 0 from [A, Emoji,
        // C] gives [Emoji, C], which this turns into [C, Emoji].
        if(GameRenderer.languagesAvailable[0].equals("Emoji")) {
            // swap the emoji with the next keyboard
            GameRenderer.languagesAvailable[0] = GameRenderer.languagesAvailable[1]; // Set Keyboard as the first array (default keyboard)
            GameRenderer.languagesAvailable[1] = "Emoji"; // Emoji becomes the second item in the array
        }
        saveStringArray(GameRenderer.languagesAvailable, "LanguagesAvailable");


        GameRenderer.keyboardView.onKeyboardMoved(pos,pos);
        game.c(new KeyboardConfigScreen(game));
        dispose();
    }

    private void addKeyboard(String name) {

        // The new keyboard always goes last, so the default at index 0 stays the same.
        String [] newKeyboards = new String[GameRenderer.languagesAvailable.length+1];
        System.arraycopy(GameRenderer.languagesAvailable, 0, newKeyboards, 0, GameRenderer.languagesAvailable.length); //copy the old keyboards into the new array
        GameRenderer.languagesAvailable = newKeyboards; // store the new keyboard list
        GameRenderer.languagesAvailable[GameRenderer.languagesAvailable.length-1] = name; // Set Keyboard at the end
        saveStringArray(GameRenderer.languagesAvailable, "LanguagesAvailable");
    }

    private String formatTime( long milliseconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(milliseconds);
        // Calendar.HOUR runs 0–11, and AM_PM 0 means AM. For example, 13:05 gives "1:05 PM" and
        // 00:07 gives "12:07 AM".
        int hr = cal.get(Calendar.HOUR);
        if (hr == 0) hr = 12; // 12-hour clock shows 12, not 0
        int min = cal.get(Calendar.MINUTE);
        String minutes = ((min < 10) ? "0" : "") + min;
        return hr + ":" + minutes + " " + ((cal.get(Calendar.AM_PM) == 0) ? "AM" : "PM");
    }

    private void swapKeyboards() {
        if(GameRenderer.moveFrom==GameRenderer.moveTo) return; // if they are the same
        // Refuses any swap that would put Emoji at index 0, whichever end of the move it is on.
        if(GameRenderer.moveTo==0&&keyboardButtons[GameRenderer.moveFrom].L1().toString().equals("Emoji")){
            GameRenderer.uiCallback.showToast("Emoji can't be the Default Keyboard");
            return;
        }
        if(GameRenderer.moveFrom==0&&keyboardButtons[GameRenderer.moveTo].L1().toString().equals("Emoji")){
            GameRenderer.uiCallback.showToast("Emoji can't be the Default Keyboard");
            return;
        }
        GameRenderer.uiCallback.showToast("Rearranging Keyboards...");
        // swap arrays positions
        String oldVal ;
        oldVal = GameRenderer.languagesAvailable[GameRenderer.moveFrom];
        GameRenderer.languagesAvailable[GameRenderer.moveFrom] = GameRenderer.languagesAvailable[GameRenderer.moveTo];
        GameRenderer.languagesAvailable[GameRenderer.moveTo] = oldVal;
        saveStringArray(GameRenderer.languagesAvailable, "LanguagesAvailable");
        GameRenderer.keyboardView.onKeyboardMoved(GameRenderer.moveFrom, GameRenderer.moveTo);
        game.c(new KeyboardConfigScreen(game));
        dispose();
    }


    private void computeMissingKeyboards(){
        // Sized as all minus available. This holds only if every available keyboard appears once
        // in allLanguages. Otherwise b overruns the array or slots are left null.
        missingKeyboards = new String[GameRenderer.allLanguages.length - GameRenderer.languagesAvailable.length];

        for(int i = 0, b=0;i< GameRenderer.allLanguages.length; i++){
            if(!Arrays.asList(GameRenderer.languagesAvailable).contains(GameRenderer.allLanguages[i])){
                missingKeyboards[b] = GameRenderer.allLanguages[i];
                b++;
            }

        }
    }

    public void dispose() {
        stage.a();
        skin.a();
        atlas.a();
        // Created only in addSettingBackground.
        if (settingTexture != null)
            settingTexture.a();
    }

    @Override
    public void render(p1.h_2 paramBatch) {

        camera.c();

        paramBatch.N(camera.f);
        paramBatch.F();
        paramBatch.h();
        stage.O();
        stage.e0().F();
        stage.e0().h();
        stage.Z();

        // The flag is cleared first so one press is handled once. In list mode, previousScreen 0–3
        // picks the screen to return to. Any other value consumes the press and stays here.
        if(GameRenderer.backPressed){
            GameRenderer.backPressed = false;
            if(editLabel.U()){
                switch (GameRenderer.previousScreen){
                    case 0:
                        // Chat Page
                        game.c(new ChatStoryScreen(game));
                        dispose();
                        break;
                    case 1:
                        game.c(new SettingsScreen(game));
                        dispose();
                        break;
                    case 2:

                        game.c(new StoryEditScreen(game));
                        dispose();
                        break;
                    case 3:
                        game.c(new StoryEditorScene(game));
                        dispose();
                        break;

                    default: break;

                }
                return;

            }else{

                addButton.u0(true);
                for(w1.q_2 a:keyboardButtons) a.u0(true);
                for(w1.q_2 a:moveButtons) a.u0(true);
                for(w1.a_2 a:deleteButtons) a.u0(true);
                for(w1.q_2 a:missingKeyboardButtons) a.u0(false);
                settingLabel.Q0("Setting");
                keyboardsLabel.Q0("Keyboards");
                keyboardsLabel.N0(1.2f);
                settingLabel.N0(1.2f);
                editLabel.u0(true);
            }

        }

        // Cleared before swapping, because swapKeyboards may rebuild the screen and dispose this
        // one.
        if(GameRenderer.moveRequested) {
            GameRenderer.moveRequested = false;
            swapKeyboards();
        }

    }
}
