/*
 * Starts typing the picked text into its row from the first character, flag false.
 */
package app.story;

class DeferredSendTask implements Runnable {
    final ChatPick owner;
    DeferredSendTask(ChatPick owner) { this.owner = owner; }
    public void run() { owner.chat.typeMessage(owner.row, owner.text, 0, false); }
}
