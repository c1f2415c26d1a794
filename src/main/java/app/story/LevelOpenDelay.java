package app.story;

import y1.e0_2;

class LevelOpenDelay implements Runnable {
   final ChatScreen chat;
   final int index;

   LevelOpenDelay(ChatScreen chatScreen, int index) {
      this.chat = chatScreen;
      this.index = index;
   }

   public void run() {
      // The switch itself is in LevelOpenTask, passed to e0_2.c with 0.4F.
      e0_2.c(new LevelOpenTask(this), 0.4F);
   }
}
