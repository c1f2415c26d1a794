package com.ralbelio.textingstories;

import com.badlogic.gdx.graphics.Texture;

/*
 Callbacks the GameRenderer uses to reach the UI. An implementation is passed
 to the GameRenderer constructor and kept in its static field uiCallback.
 */
public interface StoryActions {
    void loadMessageImage(int index,String path);
    void showError(String text);
    void showToast(String text);
    void showMessage(String text);
    void showDatePicker();
    void pickWallpaper();
    void onWallpaperReplaced(String path);
    void onScreenLeft();
    void pickImage();
    void showMoveDialog();
    void showPositionPicker();
    void showTimerDialog();
    void showEraseDialog();
    void showRewardedAd();
    /**
     * Returns boolean because an Activity implements this and Context.deleteFile(String) has that
     * signature; callers ignore the result.
     */
    boolean deleteFile(String path);
    void onMenuReady();
    void setNavigationState(int state);
    void onBack();
    void selectVideo(int slot);
    void shareVideo();
    void stopRecording();
    void onStoryDeleted();
    void setWallpaper(String path, boolean custom);
    String getVideoDate(int slot);
    /**
     * BillingManager calls this to report a failed purchase launch, so implementations receive
     * error text through it.
     */
    void showPurchaseError(final String text);
    /**
     * GameRenderer.render calls this whenever addedActionCount equals 6, so it can run repeatedly
     * during rendering.
     */
    void clearStories();
    void deleteImage(String path);
    void deleteVideo(int slot);
    void loadUserPic(int list,int index,String path);
    void loadImage(int list,int index,String path);
    String getVideoTitle(int slot);
    void purchase(int code);
    void onConversationAdded();
    void requestRecording();
    int getVideoCount();
    Texture loadVideoTexture(int slot);


}
