package app.story;

class TypingStepShowTask implements Runnable {
    final TypingStep owner;
    TypingStepShowTask(TypingStep owner) { this.owner = owner; }
    /**
     * Same sender and delay as the immediate path in TypingStep.
     */
    public void run() { owner.screen.showTypingFor(owner.sender, owner.delay); }
}
