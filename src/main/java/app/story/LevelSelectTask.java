package app.story;

import com.ralbelio.textingstories.GameRenderer;
import y1.e0_2;

class LevelSelectTask extends e0_2.a_2 {
   final LevelSelectDelay delay;

   LevelSelectTask(LevelSelectDelay selectDelay) {
      this.delay = selectDelay;
   }

   public void run() {
      // index is one-based. currentStory is set first because both the name lookup and slide-out
      // read it.
      GameRenderer.currentStory = this.delay.index - 1;
      this.delay.chat.contactNameLabel.Q0(GameRenderer.storyNames[GameRenderer.currentStory]);
      this.delay.chat.slideOutLayout(GameRenderer.currentStory);
   }
}
