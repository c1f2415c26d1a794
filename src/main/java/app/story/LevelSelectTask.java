package app.story;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

class LevelSelectTask extends Timer.Task {
   final UnlockReveal delay;

   LevelSelectTask(UnlockReveal selectDelay) {
      this.delay = selectDelay;
   }

   public void run() {
      // index is one-based. currentConversation is set first because both the name lookup and
      // slide-out read it.
      GameRenderer.currentConversation = this.delay.index - 1;
      this.delay.chat.contactNameLabel.setText(GameRenderer.conversationNames[GameRenderer.currentConversation]);
      this.delay.chat.selectConversation(GameRenderer.currentConversation);
   }
}
