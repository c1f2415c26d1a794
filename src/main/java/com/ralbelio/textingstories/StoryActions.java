package com.ralbelio.textingstories;

import o1.m_2;

/*
 Callbacks the GameRenderer uses to reach the UI. An implementation is passed
 to the GameRenderer constructor and kept in its static field uiCallback.
 */
public interface StoryActions {
    void updateStoryText(int line,String name);
    void refreshView();
    void saveStories();
    void loadStories();
    void showKeyboard();
    void setStoryIndex(int line);
    void onBack();
    void selectStory(int line);
    void resetState();
    void playSound();
    void setOption(String setting, boolean value);
    String getStoryText(int line);
    /**
     * BillingManager also calls this to report a failed purchase launch, so implementations
     * receive error text through it.
     */
    void addStory(final String text);
    /**
     * GameRenderer.f calls this whenever frameCounter equals 6, so it can run repeatedly during
     * rendering.
     */
    void clearStories();
    void setTitle(String title);
    void deleteAt(int line);
    void insertStory(int line,int charAt,String c);
    boolean hasStories();
    String getStoryName(int line);
    void removeStory(int line);
    void showMenu();
    void onNext();
    void hideKeyboard();
    int getStoryCount();
    m_2 getStoryImage(int line);


}
