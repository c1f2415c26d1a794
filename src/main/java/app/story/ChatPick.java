/*
 * Sends a chosen message row to a contact. If that contact's chat is already open, it types the
 * message at once. Otherwise it installs a send task and a switch task on the chat screen and
 * slides the layout, so the contact switch comes first.
 */
package app.story;

class ChatPick implements Runnable {
   final ChatScreen chat;
   final int index;
   final int row;
   final String text;

   ChatPick(ChatScreen chatScreen, int index, int row, String text) {
      this.chat = chatScreen;
      this.index = index;
      this.row = row;
      this.text = text;
   }

   public void run() {
      // If this contact is already open the message goes out right away with no transition.
      if(this.chat.lastContact == this.index) {
         this.chat.typeMessage(this.row, this.text, 0, false);
      } else {
         // Switch the contact first; the message is sent once the transition is done
         this.chat.afterSelectAction = new DeferredSendTask(this);
         this.chat.afterListAction = new LevelSwitchTask(this);
         this.chat.slideInLayout();
      }
   }
}
