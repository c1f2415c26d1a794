package app.story;

import com.badlogic.gdx.utils.Timer;

class UnlockReveal implements Runnable {
   final ChatScreen chat;
   final int index;

   UnlockReveal(ChatScreen chatScreen, int index) {
      this.chat = chatScreen;
      this.index = index;
   }

   public void run() {
      // The switch itself is in LevelSelectTask, passed to Timer.schedule with 0.4F.
      Timer.schedule(new LevelSelectTask(this), 0.4F);
   }
}
