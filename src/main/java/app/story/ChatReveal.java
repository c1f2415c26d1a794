/*
 * When run, waits 0.4 seconds on the libGDX Timer and then runs a LevelOpenTask built from this
 * screen and index.
 */
package app.story;

import com.badlogic.gdx.utils.Timer;

class ChatReveal implements Runnable {
   final ChatScreen chat;
   final int index;

   ChatReveal(ChatScreen chatScreen, int index) {
      this.chat = chatScreen;
      this.index = index;
   }

   public void run() {
      // The switch itself is in LevelOpenTask, passed to Timer.schedule with 0.4F.
      Timer.schedule(new LevelOpenTask(this), 0.4F);
   }
}
