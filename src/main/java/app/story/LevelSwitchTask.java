package app.story;

import com.ralbelio.textingstories.GameRenderer;

class LevelSwitchTask implements Runnable {
   final ChatPick pick;

   LevelSwitchTask(ChatPick pick) {
      this.pick = pick;
   }

   public void run() {
      // index is one-based; subtracting one gives the zero-based slot used by conversationNames.
      GameRenderer.currentConversation = this.pick.index - 1;
      this.pick.chat.contactNameLabel.setText(GameRenderer.conversationNames[this.pick.index - 1]);
      this.pick.chat.selectConversation(GameRenderer.currentConversation);
   }
}
