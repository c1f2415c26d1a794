/*
 * A deferred action that sends the OptionPick's image to its row, passing on stepType, kind and
 * the text parsed as an integer.
 */
package app.story;

class OptionPickPostTask implements Runnable {
    final OptionPick owner;
    OptionPickPostTask(OptionPick owner) { this.owner = owner; }
    /**
     * Deferred kind 0 selection; text must parse as an int here.
     */
    public void run() { owner.screen.sendImage(owner.row, owner.stepType, owner.kind, Integer.parseInt(owner.text)); }
}
