/*
 * Posts a flagged message once typed: calls addTextMessage with the typer's row and text, 0 and
 * true.
 */
package app.story;

import com.badlogic.gdx.utils.Timer;

class CharTyperFinishDelayTask extends Timer.Task {
    final CharTyperFinishTask owner;
    CharTyperFinishDelayTask(CharTyperFinishTask owner) { this.owner = owner; }
    public void run() {
        CharTyper typer = owner.owner;
        typer.screen.addTextMessage(typer.row, 0, typer.text, true);
    }
}
