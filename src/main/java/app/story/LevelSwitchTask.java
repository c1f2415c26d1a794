package app.story;

import com.ralbelio.textingstories.GameRenderer;

class LevelSwitchTask implements Runnable {
   final ChatPick task;

   LevelSwitchTask(ChatPick selectTask) {
      this.task = selectTask;
   }

   public void run() {
      // index is one-based; subtracting one gives the zero-based slot used by conversationNames.
      GameRenderer.currentConversation = this.task.index - 1;
      this.task.chat.contactNameLabel.setText(GameRenderer.conversationNames[this.task.index - 1]);
      this.task.chat.selectConversation(GameRenderer.currentConversation);
   }
}
