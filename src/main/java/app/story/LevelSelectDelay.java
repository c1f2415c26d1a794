package app.story;

import y1.e0_2;

class LevelSelectDelay implements Runnable {
   final ChatScreen chat;
   final int index;

   LevelSelectDelay(ChatScreen chatScreen, int index) {
      this.chat = chatScreen;
      this.index = index;
   }

   public void run() {
      // The switch itself is in LevelSelectTask, passed to e0_2.c with 0.4F.
      e0_2.c(new LevelSelectTask(this), 0.4F);
   }
}
