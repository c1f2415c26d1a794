package app.story;

import com.ralbelio.textingstories.GameRenderer;

class LevelSwitchTask implements Runnable {
   final StorySelectTask task;

   LevelSwitchTask(StorySelectTask selectTask) {
      this.task = selectTask;
   }

   public void run() {
      // index is one-based; subtracting one gives the zero-based slot used by storyNames.
      GameRenderer.currentStory = this.task.index - 1;
      this.task.chat.contactNameLabel.Q0(GameRenderer.storyNames[this.task.index - 1]);
      this.task.chat.slideOutLayout(GameRenderer.currentStory);
   }
}
