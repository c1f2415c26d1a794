package app.story;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

class LevelSelectTask extends Timer.Task {
   final UnlockReveal reveal;

   LevelSelectTask(UnlockReveal reveal) {
      this.reveal = reveal;
   }

   public void run() {
      // index is one-based. currentConversation is set first because both the name lookup and
      // slide-out read it.
      GameRenderer.currentConversation = this.reveal.index - 1;
      this.reveal.chat.contactNameLabel.setText(GameRenderer.conversationNames[GameRenderer.currentConversation]);
      this.reveal.chat.selectConversation(GameRenderer.currentConversation);
   }
}
