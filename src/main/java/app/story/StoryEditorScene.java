package app.story;

import com.ralbelio.textingstories.Globals;

/**
 * Editor for the names of the selected chat. Six sets of parallel arrays in Globals (names,
 * pictures and picture paths, numbered 1 to 6) are chosen by Globals.selectedChat + 1, and the
 * three arrays of a set are kept at equal length. Everything is persisted in the preferences named
 * "StoryN" + Globals.storyNumber.
 */
public class StoryEditorScene extends BaseScreen {
    /**
     * Assigned in addButton when the name is "adduser"; rows are positioned relative to it.
     */
    private w1.a_2 addUserButton;
    /**
     * Row whose avatar was tapped last; read when the picked image arrives in applyPickedImage.
     */
    private int pickedIndex;
    // 0 while a new name is typed, 1 while an existing name is edited
    private int inputMode;
    /**
     * Field whose name is being edited and its row index; both are set by the name field's tap
     * listener.
     */
    private w1.r_2 editedField;
    private int editedIndex;
    private final int width = j1.i_2.b.getWidth();
    private final int height = j1.i_2.b.getHeight();
    /**
     * Grown one slot at a time. avatars is indexed by name index, while nameFields and
     * deleteButtons are filled in creation order.
     */
    private w1.a_2[] deleteButtons = new w1.a_2[0];
    private w1.r_2[] avatars = new w1.r_2[0];
    private w1.r_2[] nameFields = new w1.r_2[0];
    private final u1.h_2 stage = new u1.h_2();
    private final p1.i_2 atlas;
    private final w1.m_2 skin;

    StoryEditorScene(ScreenGame game) {
        super(game);
        j1.i_2.d.r(stage);
        atlas = new p1.i_2("btn.pack");
        skin = new w1.m_2(atlas);
        addImage("MsgTitle", width, height / 9.0F, 0.0F, height - height / 9.0F, 0);
        addLabel(Globals.storyTitles[Globals.selectedChat], Globals.fonts[0], width * 0.5F,
                0.5F, height * 0.91F, o1.b_2.e);
        // width / 16 is half of the width / 8 size passed to the same call, so the button lines up
        // with the avatars at width * 0.1. With width 800 the size is 100 and x is 80 - 50 = 30.
        addButton("adduser", width / 8.0F, width / 8.0F, width * 0.1F - width / 16.0F, 0.0F, height * 0.8F, 0.0F, 0);
        // Must run after the "adduser" button is created, since loadLists and addRow read
        // addUserButton to place rows and the button itself.
        loadLists();
        addScrollListener();
        Globals.inputPanel.attach(stage);
        Globals.inputPanel.sendButton.m(new x1.d_2() {
            @Override
            public void l(u1.f_2 event, float x, float y) {
                super.l(event, x, y);
                if (StoryEditorScene.this.inputMode == 0) {
                    // Text made only of whitespace is ignored, since every whitespace character is
                    // removed before the length check. The stored name is the text as typed,
                    // untrimmed.
                    if (Globals.inputPanel.inputField.getText().replaceAll("\\s+", "").length() > 0) {
                        StoryEditorScene.this.addName(Globals.selectedChat + 1, Globals.inputPanel.inputField.getText());
                        StoryEditorScene.this.stage.r0();
                        StoryEditorScene screen = StoryEditorScene.this;
                        // Must follow addName, because addRow reads the new name and picture at
                        // the last index of the list.
                        screen.addRow(screen.getNames(Globals.selectedChat + 1).length - 1);
                        float startY = StoryEditorScene.this.height * 0.8F;
                        // The add button moves to the slot below the row just added, using the
                        // same spacing as addRow; with no rows it goes to height * 0.8.
                        float buttonY = StoryEditorScene.this.avatars.length > 0
                                ? StoryEditorScene.this.avatars[StoryEditorScene.this.avatars.length - 1].O() - StoryEditorScene.this.addUserButton.z() * 1.1F
                                : startY;
                        StoryEditorScene.this.addUserButton.o0(StoryEditorScene.this.width * 0.1F - StoryEditorScene.this.width / 16.0F, buttonY);
                        // All twelve lists are written, not only the one that changed, so the new
                        // name and its empty path slot are saved together.
                        StoryEditorScene.this.saveStrings(Globals.names1, "NamesList1");
                        StoryEditorScene.this.saveStrings(Globals.names2, "NamesList2");
                        StoryEditorScene.this.saveStrings(Globals.names3, "NamesList3");
                        StoryEditorScene.this.saveStrings(Globals.names4, "NamesList4");
                        StoryEditorScene.this.saveStrings(Globals.names5, "NamesList5");
                        StoryEditorScene.this.saveStrings(Globals.names6, "NamesList6");
                        StoryEditorScene.this.saveStrings(Globals.picturePaths1, "UserPic1path");
                        StoryEditorScene.this.saveStrings(Globals.picturePaths2, "UserPic2path");
                        StoryEditorScene.this.saveStrings(Globals.picturePaths3, "UserPic3path");
                        StoryEditorScene.this.saveStrings(Globals.picturePaths4, "UserPic4path");
                        StoryEditorScene.this.saveStrings(Globals.picturePaths5, "UserPic5path");
                        StoryEditorScene.this.saveStrings(Globals.picturePaths6, "UserPic6path");
                        Globals.inputPanel.inputField.setText("");
                    }
                } else if (StoryEditorScene.this.inputMode == 1 && Globals.inputPanel.inputField.getText().replaceAll("\\s+", "").length() > 0) {
                    StoryEditorScene screen = StoryEditorScene.this;
                    screen.setName(Globals.selectedChat + 1, screen.editedIndex, Globals.inputPanel.inputField.getText());
                    StoryEditorScene.this.editedField.k1(Globals.inputPanel.inputField.getText());
                    // Only an avatar still showing the "changeimage" drawable displays an initial;
                    // one with a picture keeps an empty text. charAt(0) cannot fail here because
                    // the text passed the non-whitespace check above.
                    if (StoryEditorScene.this.avatars[StoryEditorScene.this.editedIndex].U0().e.toString().equals("changeimage")) {
                        StoryEditorScene.this.avatars[StoryEditorScene.this.editedIndex].k1(("" + Globals.inputPanel.inputField.getText().charAt(0)).toUpperCase());
                    } else {
                        StoryEditorScene.this.avatars[StoryEditorScene.this.editedIndex].k1("");
                    }
                    StoryEditorScene.this.stage.r0();
                    // Puts the edited field back to the unfocused "Textaria_u" drawable that the
                    // tap listener swapped for "Textaria_f".
                    StoryEditorScene.this.editedField.U0().e = StoryEditorScene.this.skin.m("Textaria_u");
                    Globals.inputPanel.inputField.setText("");
                }
            }
        });
    }

    private void setName4(int index, String name) {
        String[] names = Globals.names4;
        names[index] = name;
        saveStrings(names, "NamesList4");
    }

    private void setName5(int index, String name) {
        String[] names = Globals.names5;
        names[index] = name;
        saveStrings(names, "NamesList5");
    }

    private void setName6(int index, String name) {
        String[] names = Globals.names6;
        names[index] = name;
        saveStrings(names, "NamesList6");
    }

    /**
     * list is 1 to 6; any other value changes nothing.
     */
    private void setPicture(int list, int index, o1.m_2 texture) {
        switch (list) {
            case 1:
                setPicture1(index, texture);
                break;
            case 2:
                setPicture2(index, texture);
                break;
            case 3:
                setPicture3(index, texture);
                break;
            case 4:
                setPicture4(index, texture);
                break;
            case 5:
                setPicture5(index, texture);
                break;
            case 6:
                setPicture6(index, texture);
                break;
            default:
                break;
        }
    }

    private void setPicture1(int index, o1.m_2 texture) {
        Globals.pictures1[index] = texture;
        String[] paths = Globals.picturePaths1;
        // The previously stored image file is deleted before its path is replaced. The new path
        // comes from Globals.pickedImagePath, not from the texture argument.
        if (paths[index] != null && !paths[index].equals("")) {
            Globals.platform.deleteImage(Globals.picturePaths1[index]);
        }
        Globals.picturePaths1[index] = Globals.pickedImagePath;
        saveStrings(Globals.picturePaths1, "UserPic1path");
    }

    private void setPicture2(int index, o1.m_2 texture) {
        Globals.pictures2[index] = texture;
        String[] paths = Globals.picturePaths2;
        if (paths[index] != null && !paths[index].equals("")) {
            Globals.platform.deleteImage(Globals.picturePaths2[index]);
        }
        Globals.picturePaths2[index] = Globals.pickedImagePath;
        saveStrings(Globals.picturePaths2, "UserPic2path");
    }

    private void setPicture3(int index, o1.m_2 texture) {
        Globals.pictures3[index] = texture;
        String[] paths = Globals.picturePaths3;
        if (paths[index] != null && !paths[index].equals("")) {
            Globals.platform.deleteImage(Globals.picturePaths3[index]);
        }
        Globals.picturePaths3[index] = Globals.pickedImagePath;
        saveStrings(Globals.picturePaths3, "UserPic3path");
    }

    private void setPicture4(int index, o1.m_2 texture) {
        Globals.pictures4[index] = texture;
        String[] paths = Globals.picturePaths4;
        if (paths[index] != null && !paths[index].equals("")) {
            Globals.platform.deleteImage(Globals.picturePaths4[index]);
        }
        Globals.picturePaths4[index] = Globals.pickedImagePath;
        saveStrings(Globals.picturePaths4, "UserPic4path");
    }

    private void setPicture5(int index, o1.m_2 texture) {
        Globals.pictures5[index] = texture;
        String[] paths = Globals.picturePaths5;
        if (paths[index] != null && !paths[index].equals("")) {
            Globals.platform.deleteImage(Globals.picturePaths5[index]);
        }
        Globals.picturePaths5[index] = Globals.pickedImagePath;
        saveStrings(Globals.picturePaths5, "UserPic5path");
    }

    private void setPicture6(int index, o1.m_2 texture) {
        Globals.pictures6[index] = texture;
        String[] paths = Globals.picturePaths6;
        if (paths[index] != null && !paths[index].equals("")) {
            Globals.platform.deleteImage(Globals.picturePaths6[index]);
        }
        Globals.picturePaths6[index] = Globals.pickedImagePath;
        saveStrings(Globals.picturePaths6, "UserPic6path");
    }

    /**
     * The new last slot is null; callers fill it right after.
     */
    private void growDeleteButtons() {
        w1.a_2[] buttons = deleteButtons;
        w1.a_2[] grown = new w1.a_2[buttons.length + 1];
        System.arraycopy(buttons, 0, grown, 0, buttons.length);
        deleteButtons = grown;
    }

    private void growNameFields() {
        w1.r_2[] fields = nameFields;
        w1.r_2[] grown = new w1.r_2[fields.length + 1];
        System.arraycopy(fields, 0, grown, 0, fields.length);
        nameFields = grown;
    }

    private void growAvatars() {
        w1.r_2[] avatarArray = avatars;
        w1.r_2[] grown = new w1.r_2[avatarArray.length + 1];
        System.arraycopy(avatarArray, 0, grown, 0, avatarArray.length);
        avatars = grown;
    }

    // The last four characters of an action text hold a two-digit name index followed by a two-digit value.
    private float parseSuffixValue(String text) {
        // Text shorter than the four-character suffix has no suffix and yields 0.
        if (text.length() < 4) {
            return 0.0F;
        }
        // Reads the last two digits times 0.1, so "...0315" gives 1.5. Non-digit characters make
        // Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(text.substring(text.length() - 2)) * 0.1F;
    }

    private int parseSuffixIndex(String text) {
        if (text.length() < 4) {
            return 0;
        }
        // Reads the two digits before the value, so "...0315" gives 3.
        return Integer.parseInt(text.substring(text.length() - 4, text.length() - 2));
    }

    /**
     * list is 1 to 6. The live Globals array is returned, so writes to it change the stored list;
     * any other list yields a new empty array, never null.
     */
    private String[] getNames(int list) {
        String[] names = new String[0];
        switch (list) {
            case 1:
                names = Globals.names1;
                break;
            case 2:
                names = Globals.names2;
                break;
            case 3:
                names = Globals.names3;
                break;
            case 4:
                names = Globals.names4;
                break;
            case 5:
                names = Globals.names5;
                break;
            case 6:
                names = Globals.names6;
                break;
            default:
                break;
        }
        return names;
    }

    private void loadLists() {
        int index = 0;
        Globals.names1 = loadStrings("NamesList1", 0);
        o1.m_2[] pictures1 = Globals.pictures1;
        // A pictures array is kept from an earlier screen only while its length still equals its
        // names list, so loaded textures are reused; otherwise it is replaced by an all-null array
        // and loadPictures requests every image again.
        if (pictures1.length == 0 || pictures1.length != Globals.names1.length) {
            Globals.pictures1 = new o1.m_2[Globals.names1.length];
        }
        Globals.names2 = loadStrings("NamesList2", 0);
        o1.m_2[] pictures2 = Globals.pictures2;
        if (pictures2.length == 0 || pictures2.length != Globals.names2.length) {
            Globals.pictures2 = new o1.m_2[Globals.names2.length];
        }
        Globals.names3 = loadStrings("NamesList3", 0);
        o1.m_2[] pictures3 = Globals.pictures3;
        if (pictures3.length == 0 || pictures3.length != Globals.names3.length) {
            Globals.pictures3 = new o1.m_2[Globals.names3.length];
        }
        Globals.names4 = loadStrings("NamesList4", 0);
        o1.m_2[] pictures4 = Globals.pictures4;
        if (pictures4.length == 0 || pictures4.length != Globals.names4.length) {
            Globals.pictures4 = new o1.m_2[Globals.names4.length];
        }
        Globals.names5 = loadStrings("NamesList5", 0);
        o1.m_2[] pictures5 = Globals.pictures5;
        if (pictures5.length == 0 || pictures5.length != Globals.names5.length) {
            Globals.pictures5 = new o1.m_2[Globals.names5.length];
        }
        Globals.names6 = loadStrings("NamesList6", 0);
        o1.m_2[] pictures6 = Globals.pictures6;
        if (pictures6.length == 0 || pictures6.length != Globals.names6.length) {
            Globals.pictures6 = new o1.m_2[Globals.names6.length];
        }
        // When no size has been saved, a path list defaults to the length of its pictures array,
        // so names, pictures and paths start with equal lengths; entries with no saved value are
        // null.
        Globals.picturePaths1 = loadStrings("UserPic1path", Globals.pictures1.length);
        Globals.picturePaths2 = loadStrings("UserPic2path", Globals.pictures2.length);
        Globals.picturePaths3 = loadStrings("UserPic3path", Globals.pictures3.length);
        Globals.picturePaths4 = loadStrings("UserPic4path", Globals.pictures4.length);
        Globals.picturePaths5 = loadStrings("UserPic5path", Globals.pictures5.length);
        Globals.picturePaths6 = loadStrings("UserPic6path", Globals.pictures6.length);
        // Runs after the path lists are loaded, because it reads them to choose which images to
        // request.
        loadPictures();
        // Rows are built in index order because each row is placed below the last avatar already
        // in the avatars array.
        for (; index < getNames(Globals.selectedChat + 1).length; index++) {
            addRow(index);
        }
        float startY = height * 0.8F;
        w1.r_2[] avatarArray = avatars;
        float buttonY = avatarArray.length > 0 ? avatarArray[avatarArray.length - 1].O() - addUserButton.z() * 1.1F : startY;
        u1.b_2 addUser = addUserButton;
        int screenWidth = width;
        addUser.o0(screenWidth * 0.1F - screenWidth / 16.0F, buttonY);
    }

    /**
     * Drops the four suffix characters; shorter text is returned unchanged.
     */
    private String stripSuffix(String text) {
        if (text.length() < 4) {
            return text;
        }
        return text.substring(0, text.length() - 4);
    }

    private o1.m_2[] getPictures(int list) {
        o1.m_2[] pictures = new o1.m_2[0];
        switch (list) {
            case 1:
                pictures = Globals.pictures1;
                break;
            case 2:
                pictures = Globals.pictures2;
                break;
            case 3:
                pictures = Globals.pictures3;
                break;
            case 4:
                pictures = Globals.pictures4;
                break;
            case 5:
                pictures = Globals.pictures5;
                break;
            case 6:
                pictures = Globals.pictures6;
                break;
            default:
                break;
        }
        return pictures;
    }

    // Requests every saved picture that is not loaded yet.
    private void loadPictures() {
        int index6 = 0;
        int index1 = 0;
        while (true) {
            o1.m_2[] pictures = Globals.pictures1;
            if (index1 >= pictures.length) {
                break;
            }
            if (pictures[index1] == null) {
                String[] paths = Globals.picturePaths1;
                if (paths[index1] != null && !paths[index1].equals("")) {
                    Globals.platform.loadImage(0, index1, Globals.picturePaths1[index1]);
                }
            }
            index1++;
        }
        int index2 = 0;
        while (true) {
            o1.m_2[] pictures = Globals.pictures2;
            if (index2 >= pictures.length) {
                break;
            }
            if (pictures[index2] == null) {
                String[] paths = Globals.picturePaths2;
                if (paths[index2] != null && !paths[index2].equals("")) {
                    Globals.platform.loadImage(1, index2, Globals.picturePaths2[index2]);
                }
            }
            index2++;
        }
        int index3 = 0;
        while (true) {
            o1.m_2[] pictures = Globals.pictures3;
            if (index3 >= pictures.length) {
                break;
            }
            if (pictures[index3] == null) {
                String[] paths = Globals.picturePaths3;
                if (paths[index3] != null && !paths[index3].equals("")) {
                    Globals.platform.loadImage(2, index3, Globals.picturePaths3[index3]);
                }
            }
            index3++;
        }
        int index4 = 0;
        while (true) {
            o1.m_2[] pictures = Globals.pictures4;
            if (index4 >= pictures.length) {
                break;
            }
            if (pictures[index4] == null) {
                String[] paths = Globals.picturePaths4;
                if (paths[index4] != null && !paths[index4].equals("")) {
                    Globals.platform.loadImage(3, index4, Globals.picturePaths4[index4]);
                }
            }
            index4++;
        }
        int index5 = 0;
        while (true) {
            o1.m_2[] pictures = Globals.pictures5;
            if (index5 >= pictures.length) {
                break;
            }
            if (pictures[index5] == null) {
                String[] paths = Globals.picturePaths5;
                if (paths[index5] != null && !paths[index5].equals("")) {
                    Globals.platform.loadImage(4, index5, Globals.picturePaths5[index5]);
                }
            }
            index5++;
        }
        // The last loop ends the method with return instead of break.
        while (true) {
            o1.m_2[] pictures = Globals.pictures6;
            if (index6 >= pictures.length) {
                return;
            }
            if (pictures[index6] == null) {
                String[] paths = Globals.picturePaths6;
                if (paths[index6] != null && !paths[index6].equals("")) {
                    Globals.platform.loadImage(5, index6, Globals.picturePaths6[index6]);
                }
            }
            index6++;
        }
    }

    /**
     * The new screen reads everything back from Globals and preferences; this one is disposed only
     * after the switch.
     */
    private void reload() {
        ScreenGame screenGame = game;
        screenGame.setScreen(new StoryEditorScene(screenGame));
        dispose();
    }

    /**
     * Avatar, name field and delete button share one y, placed below the last avatar already
     * created, or at height * 0.8 for the first row.
     */
    private void addRow(int index) {
        float startY = height * 0.8F;
        w1.r_2[] avatarArray = avatars;
        float rowY = avatarArray.length > 0 ? avatarArray[avatarArray.length - 1].O() - addUserButton.z() * 1.1F : startY;
        addAvatar(rowY, index);
        addNameField(rowY, index);
        int screenWidth = width;
        // The delete button sits at width * 0.9 with alignX 0.5, so half of its L() is subtracted
        // from that x.
        addButton("delete", screenWidth / 8.0F, screenWidth / 8.0F, screenWidth * 0.9F, 0.5F, rowY, 0.0F, index);
    }

    /**
     * Appends the name with a null picture and an empty path so the three arrays stay the same
     * length. Nothing is saved here; the caller saves.
     */
    private void addName(int list, String name) {
        switch (list) {
            case 1:
                addName1(name);
                break;
            case 2:
                addName2(name);
                break;
            case 3:
                addName3(name);
                break;
            case 4:
                addName4(name);
                break;
            case 5:
                addName5(name);
                break;
            case 6:
                addName6(name);
                break;
            default:
                break;
        }
    }

    private void addName1(String name) {
        String[] names = Globals.names1;
        String[] newNames = new String[names.length + 1];
        System.arraycopy(names, 0, newNames, 0, names.length);
        Globals.names1 = newNames;
        newNames[newNames.length - 1] = name;
        o1.m_2[] pictures = Globals.pictures1;
        o1.m_2[] newPictures = new o1.m_2[pictures.length + 1];
        System.arraycopy(pictures, 0, newPictures, 0, pictures.length);
        Globals.pictures1 = newPictures;
        newPictures[newPictures.length - 1] = null;
        String[] paths = Globals.picturePaths1;
        String[] newPaths = new String[paths.length + 1];
        System.arraycopy(paths, 0, newPaths, 0, paths.length);
        Globals.picturePaths1 = newPaths;
        newPaths[newPaths.length - 1] = "";
    }

    private void addName2(String name) {
        String[] names = Globals.names2;
        String[] newNames = new String[names.length + 1];
        System.arraycopy(names, 0, newNames, 0, names.length);
        Globals.names2 = newNames;
        newNames[newNames.length - 1] = name;
        o1.m_2[] pictures = Globals.pictures2;
        o1.m_2[] newPictures = new o1.m_2[pictures.length + 1];
        System.arraycopy(pictures, 0, newPictures, 0, pictures.length);
        Globals.pictures2 = newPictures;
        newPictures[newPictures.length - 1] = null;
        String[] paths = Globals.picturePaths2;
        String[] newPaths = new String[paths.length + 1];
        System.arraycopy(paths, 0, newPaths, 0, paths.length);
        Globals.picturePaths2 = newPaths;
        newPaths[newPaths.length - 1] = "";
    }

    private void addName3(String name) {
        String[] names = Globals.names3;
        String[] newNames = new String[names.length + 1];
        System.arraycopy(names, 0, newNames, 0, names.length);
        Globals.names3 = newNames;
        newNames[newNames.length - 1] = name;
        o1.m_2[] pictures = Globals.pictures3;
        o1.m_2[] newPictures = new o1.m_2[pictures.length + 1];
        System.arraycopy(pictures, 0, newPictures, 0, pictures.length);
        Globals.pictures3 = newPictures;
        newPictures[newPictures.length - 1] = null;
        String[] paths = Globals.picturePaths3;
        String[] newPaths = new String[paths.length + 1];
        System.arraycopy(paths, 0, newPaths, 0, paths.length);
        Globals.picturePaths3 = newPaths;
        newPaths[newPaths.length - 1] = "";
    }

    private void addName4(String name) {
        String[] names = Globals.names4;
        String[] newNames = new String[names.length + 1];
        System.arraycopy(names, 0, newNames, 0, names.length);
        Globals.names4 = newNames;
        newNames[newNames.length - 1] = name;
        o1.m_2[] pictures = Globals.pictures4;
        o1.m_2[] newPictures = new o1.m_2[pictures.length + 1];
        System.arraycopy(pictures, 0, newPictures, 0, pictures.length);
        Globals.pictures4 = newPictures;
        newPictures[newPictures.length - 1] = null;
        String[] paths = Globals.picturePaths4;
        String[] newPaths = new String[paths.length + 1];
        System.arraycopy(paths, 0, newPaths, 0, paths.length);
        Globals.picturePaths4 = newPaths;
        newPaths[newPaths.length - 1] = "";
    }

    private void addName5(String name) {
        String[] names = Globals.names5;
        String[] newNames = new String[names.length + 1];
        System.arraycopy(names, 0, newNames, 0, names.length);
        Globals.names5 = newNames;
        newNames[newNames.length - 1] = name;
        o1.m_2[] pictures = Globals.pictures5;
        o1.m_2[] newPictures = new o1.m_2[pictures.length + 1];
        System.arraycopy(pictures, 0, newPictures, 0, pictures.length);
        Globals.pictures5 = newPictures;
        newPictures[newPictures.length - 1] = null;
        String[] paths = Globals.picturePaths5;
        String[] newPaths = new String[paths.length + 1];
        System.arraycopy(paths, 0, newPaths, 0, paths.length);
        Globals.picturePaths5 = newPaths;
        newPaths[newPaths.length - 1] = "";
    }

    private void addName6(String name) {
        String[] names = Globals.names6;
        String[] newNames = new String[names.length + 1];
        System.arraycopy(names, 0, newNames, 0, names.length);
        Globals.names6 = newNames;
        newNames[newNames.length - 1] = name;
        o1.m_2[] pictures = Globals.pictures6;
        o1.m_2[] newPictures = new o1.m_2[pictures.length + 1];
        System.arraycopy(pictures, 0, newPictures, 0, pictures.length);
        Globals.pictures6 = newPictures;
        newPictures[newPictures.length - 1] = null;
        String[] paths = Globals.picturePaths6;
        String[] newPaths = new String[paths.length + 1];
        System.arraycopy(paths, 0, newPaths, 0, paths.length);
        Globals.picturePaths6 = newPaths;
        newPaths[newPaths.length - 1] = "";
    }

    /**
     * Drawables come from the skin entries name + "_w" and name + "_b". alignX and alignY are
     * fractions of L() and z() subtracted from x and y. Only "adduser" and "delete" get listeners,
     * and a second "adduser" call would replace addUserButton.
     */
    private void addButton(String name, float buttonWidth, float buttonHeight, float x, float alignX, float y, float alignY, int index) {
        w1.a_2.b_2 style = new w1.a_2.b_2();
        style.a = skin.m(name + "_w");
        style.b = skin.m(name + "_b");
        w1.a_2 button = new w1.a_2(style);
        button.r0(buttonWidth, buttonHeight);
        button.o0(x - alignX * button.L(), y - alignY * button.z());
        if (name.equals("adduser")) {
            addUserButton = button;
            button.m(new x1.d_2() {
                @Override
                public void l(u1.f_2 event, float clickX, float clickY) {
                    InputPanel inputPanel = Globals.inputPanel;
                    // inputMode is reset to 0 before opening, so the next send adds a new name
                    // instead of editing one. A tap while the panel is open only closes it.
                    if (!inputPanel.panelOpen) {
                        StoryEditorScene.this.inputMode = 0;
                        Globals.inputPanel.openInput();
                    } else {
                        inputPanel.closePanel();
                    }
                }
            });
        } else if (name.equals("delete")) {
            growDeleteButtons();
            w1.a_2[] buttons = deleteButtons;
            buttons[buttons.length - 1] = button;
            button.m(new x1.d_2() {
                @Override
                public void l(u1.f_2 event, float clickX, float clickY) {
                    InputPanel inputPanel = Globals.inputPanel;
                    // The delete listener keeps the index of its row. A tap while the panel is
                    // open only closes the panel.
                    if (!inputPanel.panelOpen) {
                        StoryEditorScene.this.deleteName(Globals.selectedChat + 1, index);
                    } else {
                        inputPanel.closePanel();
                    }
                }
            });
        }
        stage.Q(button);
        button.A0(0);
    }

    /**
     * A row with a null picture gets the "changeimage" drawable and the upper-cased first letter
     * of its name, or '?' for an empty name. The pictures array of the selected list must already
     * hold index.
     */
    private void addAvatar(float y, int index) {
        w1.r_2.h_2 style = new w1.r_2.h_2();
        style.a = Globals.avatarFonts[0];
        style.b = o1.b_2.e;
        // Grows at least once per call and then until index fits, so avatars is long enough for
        // this row.
        growAvatars();
        while (index >= avatars.length) {
            growAvatars();
        }
        if (getPictures(Globals.selectedChat + 1)[index] == null) {
            style.e = skin.m("changeimage");
            style.f = skin.m("changeimage");
            String name = getNames(Globals.selectedChat + 1)[index];
            char initial = name.length() > 0 ? name.charAt(0) : '?';
            avatars[index] = new w1.r_2(("" + initial).toUpperCase(), style);
        } else {
            style.e = new x1.l_2(new p1.j_2(getPictures(Globals.selectedChat + 1)[index]));
            style.f = new x1.l_2(new p1.j_2(getPictures(Globals.selectedChat + 1)[index]));
            avatars[index] = new w1.r_2("", style);
        }
        avatars[index].g1(1);
        u1.b_2 avatar = avatars[index];
        int screenWidth = width;
        avatar.r0(screenWidth / 8.0F, screenWidth / 8.0F);
        w1.r_2[] avatarArray = avatars;
        // Half of the avatar's L() is subtracted so it lines up at width * 0.1, like the add
        // button.
        avatarArray[index].o0(width * 0.1F - avatarArray[index].L() / 2.0F, y);
        stage.Q(avatars[index]);
        avatars[index].A0(0);
        avatars[index].h1(true);
        avatars[index].m(new x1.d_2() {
            @Override
            public void l(u1.f_2 event, float clickX, float clickY) {
                // The picked image arrives later. render sees Globals.imagePicked and calls
                // applyPickedImage, which reads pickedIndex.
                StoryEditorScene.this.pickedIndex = index;
                Globals.pickerFlag = false;
                Globals.platform.pickImage();
            }
        });
    }

    /**
     * Only type 0 gets the back-tap listener.
     */
    private void addImage(String name, float imageWidth, float imageHeight, float x, float y, int type) {
        u1.b_2 image = new w1.e_2(skin.m(name));
        image.r0(imageWidth, imageHeight);
        image.l0(image.L() / 2.0F, image.z() / 2.0F);
        image.o0(x, y);
        if (type == 0) {
            image.m(new x1.d_2() {
                @Override
                public void l(u1.f_2 event, float clickX, float clickY) {
                    // A tap on the left part of the title goes back
                    if (clickX < StoryEditorScene.this.width / 6.0F) {
                        InputPanel inputPanel = Globals.inputPanel;
                        // An open input panel is closed first; only a tap with the panel closed
                        // leaves the screen.
                        if (inputPanel.panelOpen) {
                            inputPanel.closePanel();
                        } else {
                            Globals.platform.onBack();
                            ScreenGame screenGame = StoryEditorScene.this.game;
                            screenGame.setScreen(new StoryMenuScreen(screenGame));
                            StoryEditorScene.this.dispose();
                        }
                    }
                }
            });
        }
        stage.Q(image);
    }

    private void addLabel(String text, p1.b_2 font, float x, float alignX, float y, o1.b_2 color) {
        w1.h_2 label = new w1.h_2(text, new w1.h_2.a_2(font, o1.b_2.e));
        label.F0();
        label.K0(1);
        label.o0(x - alignX * label.L(), y);
        label.i0(color);
        stage.Q(label);
    }

    /**
     * Tapping a field gives it the focused "Textaria_f" drawable, gives the previous field
     * "Textaria_u", switches to edit mode and fills the panel with the current text.
     */
    private void addNameField(float y, int index) {
        w1.r_2.h_2 style = new w1.r_2.h_2();
        p1.b_2 font = style.a = Globals.nameFonts[0];
        style.b = o1.b_2.e;
        font.s().Q(1.0F);
        style.e = skin.m("Textaria_u");
        style.f = skin.m("Textaria_f");
        String name = getNames(Globals.selectedChat + 1)[index];
        w1.r_2 field = new w1.r_2(name, style);
        field.g1(8);
        int screenWidth = width;
        field.r0(screenWidth * 0.6F, screenWidth / 8.0F);
        field.o0(width * 0.2F, y);
        stage.Q(field);
        field.A0(0);
        // nameFields grows in call order, so its slots follow row creation order rather than name
        // index.
        growNameFields();
        w1.r_2[] fields = nameFields;
        fields[fields.length - 1] = field;
        field.h1(true);
        field.m(new x1.d_2() {
            @Override
            public void l(u1.f_2 event, float clickX, float clickY) {
                field.U0().e = StoryEditorScene.this.skin.m("Textaria_f");
                StoryEditorScene.this.inputMode = 1;
                if (StoryEditorScene.this.editedField != null) {
                    StoryEditorScene.this.editedField.U0().e = StoryEditorScene.this.skin.m("Textaria_u");
                }
                StoryEditorScene.this.editedField = field;
                StoryEditorScene.this.editedIndex = index;
                Globals.inputPanel.inputField.setText(field.V0());
                Globals.inputPanel.openInput();
            }
        });
    }

    /**
     * Replaces Globals.allActions with a new array one entry shorter, in which the entries after
     * index move down one slot.
     */
    private void removeAction(int index) {
        String[][] actions = Globals.allActions;
        int newLength = actions.length - 1;
        String[][] newActions = new String[newLength][];
        System.arraycopy(actions, 0, newActions, 0, newLength);
        String[][] oldActions = Globals.allActions;
        String[] lastAction = oldActions[oldActions.length - 1];
        System.arraycopy(oldActions, index + 1, newActions, index, newLength - index);
        if (index != 0 && index != Globals.allActions.length - 1) {
            newLength--;
            newActions[newLength] = lastAction;
        }
        Globals.allActions = newActions;
    }

    // Drops the actions of a deleted name and renumbers the references to the names after it.
    private void updateActions(int index) {
        // Action field 2 and the text suffix count names from 1, so the zero-based row index is
        // shifted by one before comparing.
        int number = index + 1;
        for (int action = Globals.allActions.length - 1; action > -1; action--) {
            // Only actions whose field 0 equals the selected list number (selectedChat + 1) are
            // touched; actions of the other five lists keep their numbers.
            if (Integer.parseInt(Globals.allActions[action][0]) == Globals.selectedChat + 1) {
                int nameNumber = Integer.parseInt(Globals.allActions[action][2]);
                String text = Globals.allActions[action][4];
                if (text.length() >= 4) {
                    int suffixIndex = parseSuffixIndex(text);
                    // The suffix points at the deleted name, so the four suffix characters are
                    // dropped and the rest of the text is kept.
                    if (suffixIndex == number) {
                        Globals.allActions[action][4] = stripSuffix(text);
                    } else if (suffixIndex > number) {
                        suffixIndex--;
                        String indexText = "" + suffixIndex;
                        if (suffixIndex < 10) {
                            indexText = "0" + suffixIndex;
                        }
                        float value = parseSuffixValue(text);
                        StringBuilder builder;
                        // The value is written back as two digits, so a value below 1.0 gets a
                        // leading "0". For example suffix "0305" gives value 0.5, which becomes
                        // "0" + "5" = "05".
                        if (value < 1.0F) {
                            builder = new StringBuilder();
                            builder.append("0");
                        } else {
                            builder = new StringBuilder();
                            builder.append("");
                        }
                        String valueText = builder.append((int) (value * 10.0F)).toString();
                        Globals.allActions[action][4] = stripSuffix(text) + indexText + valueText;
                    }
                }
                // An action whose field 2 names the deleted name is removed entirely; actions
                // naming a later name get that number lowered by one so they still point at the
                // same person.
                if (nameNumber == number) {
                    removeAction(action);
                } else if (nameNumber > number) {
                    String[] fields = Globals.allActions[action];
                    nameNumber--;
                    fields[2] = "" + nameNumber;
                }
            }
        }
        // Saved once, after all rewrites and removals, so the stored list matches the final array
        // length.
        saveActions(Globals.allActions, "All_actions");
    }

    private void deleteName(int list, int index) {
        switch (list) {
            case 1:
                deleteName1(index);
                break;
            case 2:
                deleteName2(index);
                break;
            case 3:
                deleteName3(index);
                break;
            case 4:
                deleteName4(index);
                break;
            case 5:
                deleteName5(index);
                break;
            case 6:
                deleteName6(index);
                break;
            default:
                break;
        }
        // The screen is always rebuilt after a delete because every delete button and name field
        // captured its row index when it was created; after a delete those indices no longer match
        // the shrunken lists.
        reload();
    }

    /**
     * updateActions runs first while the row index still matches the numbering used by the
     * actions; afterwards the three parallel arrays shrink by one.
     */
    private void deleteName1(int index) {
        updateActions(index);
        String[] names = Globals.names1;
        int newLength = names.length - 1;
        String[] newNames = new String[newLength];
        System.arraycopy(names, 0, newNames, 0, newLength);
        String[] oldNames = Globals.names1;
        String lastName = oldNames[oldNames.length - 1];
        int next = index + 1;
        // Entries after index move down one slot.
        System.arraycopy(oldNames, next, newNames, index, newLength - index);
        if (index != 0 && index != Globals.names1.length - 1) {
            newLength--;
            newNames[newLength] = lastName;
        }
        Globals.names1 = newNames;
        o1.m_2[] pictures = Globals.pictures1;
        int newPictureLength = pictures.length - 1;
        o1.m_2[] newPictures = new o1.m_2[newPictureLength];
        System.arraycopy(pictures, 0, newPictures, 0, newPictureLength);
        o1.m_2[] oldPictures = Globals.pictures1;
        o1.m_2 lastPicture = oldPictures[oldPictures.length - 1];
        System.arraycopy(oldPictures, next, newPictures, index, newPictureLength - index);
        if (index != 0 && index != Globals.pictures1.length - 1) {
            newPictureLength--;
            newPictures[newPictureLength] = lastPicture;
        }
        Globals.pictures1 = newPictures;
        String[] paths = Globals.picturePaths1;
        // The image file is deleted through the old path at index before the path array is
        // rebuilt, because after the rebuild that slot holds a different entry.
        if (paths[index] != null && !paths[index].equals("")) {
            Globals.platform.deleteImage(Globals.picturePaths1[index]);
        }
        String[] oldPaths = Globals.picturePaths1;
        int newPathLength = oldPaths.length - 1;
        String[] newPaths = new String[newPathLength];
        System.arraycopy(oldPaths, 0, newPaths, 0, newPathLength);
        String[] currentPaths = Globals.picturePaths1;
        String lastPath = currentPaths[currentPaths.length - 1];
        System.arraycopy(currentPaths, next, newPaths, index, newPathLength - index);
        if (index != 0 && index != Globals.picturePaths1.length - 1) {
            newPathLength--;
            newPaths[newPathLength] = lastPath;
        }
        Globals.picturePaths1 = newPaths;
        // Only names and paths are saved; the pictures array lives only in memory and is rebuilt
        // from the paths by loadLists.
        saveStrings(Globals.names1, "NamesList1");
        saveStrings(Globals.picturePaths1, "UserPic1path");
    }

    private void deleteName2(int index) {
        updateActions(index);
        String[] names = Globals.names2;
        int newLength = names.length - 1;
        String[] newNames = new String[newLength];
        System.arraycopy(names, 0, newNames, 0, newLength);
        String[] oldNames = Globals.names2;
        String lastName = oldNames[oldNames.length - 1];
        int next = index + 1;
        System.arraycopy(oldNames, next, newNames, index, newLength - index);
        if (index != 0 && index != Globals.names2.length - 1) {
            newLength--;
            newNames[newLength] = lastName;
        }
        Globals.names2 = newNames;
        o1.m_2[] pictures = Globals.pictures2;
        int newPictureLength = pictures.length - 1;
        o1.m_2[] newPictures = new o1.m_2[newPictureLength];
        System.arraycopy(pictures, 0, newPictures, 0, newPictureLength);
        o1.m_2[] oldPictures = Globals.pictures2;
        o1.m_2 lastPicture = oldPictures[oldPictures.length - 1];
        System.arraycopy(oldPictures, next, newPictures, index, newPictureLength - index);
        if (index != 0 && index != Globals.pictures2.length - 1) {
            newPictureLength--;
            newPictures[newPictureLength] = lastPicture;
        }
        Globals.pictures2 = newPictures;
        String[] paths = Globals.picturePaths2;
        if (paths[index] != null && !paths[index].equals("")) {
            Globals.platform.deleteImage(Globals.picturePaths2[index]);
        }
        String[] oldPaths = Globals.picturePaths2;
        int newPathLength = oldPaths.length - 1;
        String[] newPaths = new String[newPathLength];
        System.arraycopy(oldPaths, 0, newPaths, 0, newPathLength);
        String[] currentPaths = Globals.picturePaths2;
        String lastPath = currentPaths[currentPaths.length - 1];
        System.arraycopy(currentPaths, next, newPaths, index, newPathLength - index);
        if (index != 0 && index != Globals.picturePaths2.length - 1) {
            newPathLength--;
            newPaths[newPathLength] = lastPath;
        }
        Globals.picturePaths2 = newPaths;
        saveStrings(Globals.names2, "NamesList2");
        saveStrings(Globals.picturePaths2, "UserPic2path");
    }

    /**
     * Rows and the add button move together by deltaY; the title image and label stay in place.
     * Scrolling one way is allowed only while the add button's O() is below 0, and the other way
     * only while the first avatar's P(4) is above height * 0.8, the y where the first row starts.
     */
    private void addScrollListener() {
        x1.a_2 scrollListener = new x1.a_2() {
            @Override
            public void e(u1.f_2 event, float x, float y, float deltaX, float deltaY) {
                float buttonY = StoryEditorScene.this.addUserButton.O();
                int buttonIndex = 0;
                if (buttonY < 0.0F && deltaY >= 0.0F
                        || StoryEditorScene.this.avatars.length != 0 && StoryEditorScene.this.avatars[0].P(4) > StoryEditorScene.this.height * 0.8F && deltaY <= 0.0F) {
                    StoryEditorScene.this.addUserButton.y0(StoryEditorScene.this.addUserButton.O() + deltaY);
                    w1.r_2[] fields = StoryEditorScene.this.nameFields;
                    int fieldCount = fields.length;
                    for (int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++) {
                        u1.b_2 actor = fields[fieldIndex];
                        actor.y0(actor.O() + deltaY);
                    }
                    w1.r_2[] avatarArray = StoryEditorScene.this.avatars;
                    int avatarCount = avatarArray.length;
                    for (int avatarIndex = 0; avatarIndex < avatarCount; avatarIndex++) {
                        u1.b_2 actor = avatarArray[avatarIndex];
                        actor.y0(actor.O() + deltaY);
                    }
                    w1.a_2[] buttons = StoryEditorScene.this.deleteButtons;
                    int buttonCount = buttons.length;
                    for (; buttonIndex < buttonCount; buttonIndex++) {
                        u1.b_2 actor = buttons[buttonIndex];
                        actor.y0(actor.O() + deltaY);
                    }
                }
            }
        };
        stage.R(scrollListener);
    }

    private void deleteName3(int index) {
        updateActions(index);
        String[] names = Globals.names3;
        int newLength = names.length - 1;
        String[] newNames = new String[newLength];
        System.arraycopy(names, 0, newNames, 0, newLength);
        String[] oldNames = Globals.names3;
        String lastName = oldNames[oldNames.length - 1];
        int next = index + 1;
        System.arraycopy(oldNames, next, newNames, index, newLength - index);
        if (index != 0 && index != Globals.names3.length - 1) {
            newLength--;
            newNames[newLength] = lastName;
        }
        Globals.names3 = newNames;
        o1.m_2[] pictures = Globals.pictures3;
        int newPictureLength = pictures.length - 1;
        o1.m_2[] newPictures = new o1.m_2[newPictureLength];
        System.arraycopy(pictures, 0, newPictures, 0, newPictureLength);
        o1.m_2[] oldPictures = Globals.pictures3;
        o1.m_2 lastPicture = oldPictures[oldPictures.length - 1];
        System.arraycopy(oldPictures, next, newPictures, index, newPictureLength - index);
        if (index != 0 && index != Globals.pictures3.length - 1) {
            newPictureLength--;
            newPictures[newPictureLength] = lastPicture;
        }
        Globals.pictures3 = newPictures;
        String[] paths = Globals.picturePaths3;
        if (paths[index] != null && !paths[index].equals("")) {
            Globals.platform.deleteImage(Globals.picturePaths3[index]);
        }
        String[] oldPaths = Globals.picturePaths3;
        int newPathLength = oldPaths.length - 1;
        String[] newPaths = new String[newPathLength];
        System.arraycopy(oldPaths, 0, newPaths, 0, newPathLength);
        String[] currentPaths = Globals.picturePaths3;
        String lastPath = currentPaths[currentPaths.length - 1];
        System.arraycopy(currentPaths, next, newPaths, index, newPathLength - index);
        if (index != 0 && index != Globals.picturePaths3.length - 1) {
            newPathLength--;
            newPaths[newPathLength] = lastPath;
        }
        Globals.picturePaths3 = newPaths;
        saveStrings(Globals.names3, "NamesList3");
        saveStrings(Globals.picturePaths3, "UserPic3path");
    }

    /**
     * The picked texture is Globals.pickedTextures[1]. avatars grows until pickedIndex fits; an
     * existing avatar gets the new style and an empty text so its initial disappears.
     */
    private void applyPickedImage() {
        w1.r_2.h_2 style = new w1.r_2.h_2();
        p1.b_2 font = style.a = Globals.avatarFonts[0];
        style.b = o1.b_2.i;
        font.s().Q(1.0F);
        style.e = new x1.l_2(new p1.j_2(Globals.pickedTextures[1]));
        int index;
        w1.r_2[] avatarArray;
        while (true) {
            index = this.pickedIndex;
            avatarArray = avatars;
            if (index < avatarArray.length) {
                break;
            }
            growAvatars();
        }
        if (avatarArray[index] == null) {
            avatarArray[index] = new w1.r_2("", style);
        } else {
            avatarArray[index].j1(style);
            avatars[this.pickedIndex].k1("");
        }
        // setPicture deletes the old image file, stores the texture and the new path, and saves
        // the path list.
        setPicture(Globals.selectedChat + 1, this.pickedIndex, Globals.pickedTextures[1]);
        Globals.picturesChanged = true;
    }

    private void deleteName4(int index) {
        updateActions(index);
        String[] names = Globals.names4;
        int newLength = names.length - 1;
        String[] newNames = new String[newLength];
        System.arraycopy(names, 0, newNames, 0, newLength);
        String[] oldNames = Globals.names4;
        String lastName = oldNames[oldNames.length - 1];
        int next = index + 1;
        System.arraycopy(oldNames, next, newNames, index, newLength - index);
        if (index != 0 && index != Globals.names4.length - 1) {
            newLength--;
            newNames[newLength] = lastName;
        }
        Globals.names4 = newNames;
        o1.m_2[] pictures = Globals.pictures4;
        int newPictureLength = pictures.length - 1;
        o1.m_2[] newPictures = new o1.m_2[newPictureLength];
        System.arraycopy(pictures, 0, newPictures, 0, newPictureLength);
        o1.m_2[] oldPictures = Globals.pictures4;
        o1.m_2 lastPicture = oldPictures[oldPictures.length - 1];
        System.arraycopy(oldPictures, next, newPictures, index, newPictureLength - index);
        if (index != 0 && index != Globals.pictures4.length - 1) {
            newPictureLength--;
            newPictures[newPictureLength] = lastPicture;
        }
        Globals.pictures4 = newPictures;
        String[] paths = Globals.picturePaths4;
        if (paths[index] != null && !paths[index].equals("")) {
            Globals.platform.deleteImage(Globals.picturePaths4[index]);
        }
        String[] oldPaths = Globals.picturePaths4;
        int newPathLength = oldPaths.length - 1;
        String[] newPaths = new String[newPathLength];
        System.arraycopy(oldPaths, 0, newPaths, 0, newPathLength);
        String[] currentPaths = Globals.picturePaths4;
        String lastPath = currentPaths[currentPaths.length - 1];
        System.arraycopy(currentPaths, next, newPaths, index, newPathLength - index);
        if (index != 0 && index != Globals.picturePaths4.length - 1) {
            newPathLength--;
            newPaths[newPathLength] = lastPath;
        }
        Globals.picturePaths4 = newPaths;
        saveStrings(Globals.names4, "NamesList4");
        saveStrings(Globals.picturePaths4, "UserPic4path");
    }

    private void deleteName5(int index) {
        updateActions(index);
        String[] names = Globals.names5;
        int newLength = names.length - 1;
        String[] newNames = new String[newLength];
        System.arraycopy(names, 0, newNames, 0, newLength);
        String[] oldNames = Globals.names5;
        String lastName = oldNames[oldNames.length - 1];
        int next = index + 1;
        System.arraycopy(oldNames, next, newNames, index, newLength - index);
        if (index != 0 && index != Globals.names5.length - 1) {
            newLength--;
            newNames[newLength] = lastName;
        }
        Globals.names5 = newNames;
        o1.m_2[] pictures = Globals.pictures5;
        int newPictureLength = pictures.length - 1;
        o1.m_2[] newPictures = new o1.m_2[newPictureLength];
        System.arraycopy(pictures, 0, newPictures, 0, newPictureLength);
        o1.m_2[] oldPictures = Globals.pictures5;
        o1.m_2 lastPicture = oldPictures[oldPictures.length - 1];
        System.arraycopy(oldPictures, next, newPictures, index, newPictureLength - index);
        if (index != 0 && index != Globals.pictures5.length - 1) {
            newPictureLength--;
            newPictures[newPictureLength] = lastPicture;
        }
        Globals.pictures5 = newPictures;
        String[] paths = Globals.picturePaths5;
        if (paths[index] != null && !paths[index].equals("")) {
            Globals.platform.deleteImage(Globals.picturePaths5[index]);
        }
        String[] oldPaths = Globals.picturePaths5;
        int newPathLength = oldPaths.length - 1;
        String[] newPaths = new String[newPathLength];
        System.arraycopy(oldPaths, 0, newPaths, 0, newPathLength);
        String[] currentPaths = Globals.picturePaths5;
        String lastPath = currentPaths[currentPaths.length - 1];
        System.arraycopy(currentPaths, next, newPaths, index, newPathLength - index);
        if (index != 0 && index != Globals.picturePaths5.length - 1) {
            newPathLength--;
            newPaths[newPathLength] = lastPath;
        }
        Globals.picturePaths5 = newPaths;
        saveStrings(Globals.names5, "NamesList5");
        saveStrings(Globals.picturePaths5, "UserPic5path");
    }

    /**
     * Entries are stored as key + "_size" and key + "_" + i. defaultSize is used when no size is
     * saved, and entries with no saved value are null.
     */
    private String[] loadStrings(String key, int defaultSize) {
        j1.p_2 prefs = j1.i_2.a.i("StoryN" + Globals.storyNumber);
        int size = prefs.d(key + "_size", defaultSize);
        String[] values = new String[size];
        for (int index = 0; index < size; index++) {
            values[index] = prefs.f(key + "_" + index, null);
        }
        return values;
    }

    private void deleteName6(int index) {
        updateActions(index);
        String[] names = Globals.names6;
        int newLength = names.length - 1;
        String[] newNames = new String[newLength];
        System.arraycopy(names, 0, newNames, 0, newLength);
        String[] oldNames = Globals.names6;
        String lastName = oldNames[oldNames.length - 1];
        int next = index + 1;
        System.arraycopy(oldNames, next, newNames, index, newLength - index);
        if (index != 0 && index != Globals.names6.length - 1) {
            newLength--;
            newNames[newLength] = lastName;
        }
        Globals.names6 = newNames;
        o1.m_2[] pictures = Globals.pictures6;
        int newPictureLength = pictures.length - 1;
        o1.m_2[] newPictures = new o1.m_2[newPictureLength];
        System.arraycopy(pictures, 0, newPictures, 0, newPictureLength);
        o1.m_2[] oldPictures = Globals.pictures6;
        o1.m_2 lastPicture = oldPictures[oldPictures.length - 1];
        System.arraycopy(oldPictures, next, newPictures, index, newPictureLength - index);
        if (index != 0 && index != Globals.pictures6.length - 1) {
            newPictureLength--;
            newPictures[newPictureLength] = lastPicture;
        }
        Globals.pictures6 = newPictures;
        String[] paths = Globals.picturePaths6;
        if (paths[index] != null && !paths[index].equals("")) {
            Globals.platform.deleteImage(Globals.picturePaths6[index]);
        }
        String[] oldPaths = Globals.picturePaths6;
        int newPathLength = oldPaths.length - 1;
        String[] newPaths = new String[newPathLength];
        System.arraycopy(oldPaths, 0, newPaths, 0, newPathLength);
        String[] currentPaths = Globals.picturePaths6;
        String lastPath = currentPaths[currentPaths.length - 1];
        System.arraycopy(currentPaths, next, newPaths, index, newPathLength - index);
        if (index != 0 && index != Globals.picturePaths6.length - 1) {
            newPathLength--;
            newPaths[newPathLength] = lastPath;
        }
        Globals.picturePaths6 = newPaths;
        saveStrings(Globals.names6, "NamesList6");
        saveStrings(Globals.picturePaths6, "UserPic6path");
    }

    /**
     * Exactly five parts are written per action, so every action array must hold at least five
     * entries. Readers rely on the "_size" key, since entries beyond a smaller size are not
     * removed.
     */
    private void saveActions(String[][] actions, String key) {
        j1.p_2 prefs = j1.i_2.a.i("StoryN" + Globals.storyNumber);
        prefs.c(key + "_size", actions.length);
        for (int action = 0; action < actions.length; action++) {
            for (int part = 0; part < 5; part++) {
                prefs.a(key + "_" + action + "_" + part, actions[action][part]);
            }
        }
        prefs.flush();
    }

    /**
     * list is 1 to 6; the name is written and saved at once, and any other list changes nothing.
     */
    private void setName(int list, int index, String name) {
        switch (list) {
            case 1:
                setName1(index, name);
                break;
            case 2:
                setName2(index, name);
                break;
            case 3:
                setName3(index, name);
                break;
            case 4:
                setName4(index, name);
                break;
            case 5:
                setName5(index, name);
                break;
            case 6:
                setName6(index, name);
                break;
            default:
                break;
        }
    }

    /**
     * Same layout that loadStrings reads; flushed after every call.
     */
    private void saveStrings(String[] values, String key) {
        j1.p_2 prefs = j1.i_2.a.i("StoryN" + Globals.storyNumber);
        prefs.c(key + "_size", values.length);
        for (int index = 0; index < values.length; index++) {
            prefs.a(key + "_" + index, values[index]);
        }
        prefs.flush();
    }

    private void setName1(int index, String name) {
        String[] names = Globals.names1;
        names[index] = name;
        saveStrings(names, "NamesList1");
    }

    private void setName2(int index, String name) {
        String[] names = Globals.names2;
        names[index] = name;
        saveStrings(names, "NamesList2");
    }

    private void setName3(int index, String name) {
        String[] names = Globals.names3;
        names[index] = name;
        saveStrings(names, "NamesList3");
    }

    @Override
    public void render(p1.h_2 batch) {
        camera.c();
        batch.N(camera.f);
        batch.F();
        // The flag is cleared before the picked image is applied, so each pick is applied exactly
        // once.
        if (Globals.imagePicked) {
            Globals.imagePicked = false;
            applyPickedImage();
        }
        batch.h();
        stage.O();
        stage.e0().F();
        stage.e0().h();
        stage.Z();
        Globals.inputPanel.draw();
        // A back press first closes an open input panel; only with the panel closed does it leave.
        // The return after dispose keeps the disposed stage from being used again in this frame.
        if (Globals.backPressed) {
            Globals.backPressed = false;
            InputPanel inputPanel = Globals.inputPanel;
            if (!inputPanel.panelOpen) {
                Globals.platform.onBack();
                ScreenGame screenGame = game;
                screenGame.setScreen(new StoryMenuScreen(screenGame));
                dispose();
                return;
            }
            inputPanel.closePanel();
        }
        if (Globals.openModeScreen) {
            Globals.screenMode = 3;
            Globals.openModeScreen = false;
            ScreenGame screenGame = game;
            screenGame.setScreen(new ModeScreen(screenGame));
            dispose();
        }
    }

    /**
     * Called on every path that leaves this screen, after setScreen. The skin is disposed before
     * the atlas it was built from.
     */
    public void dispose() {
        stage.a();
        skin.a();
        atlas.a();
    }
}
