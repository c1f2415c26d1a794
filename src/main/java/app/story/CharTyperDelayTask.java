package app.story;

import com.badlogic.gdx.utils.Timer;

class CharTyperDelayTask extends Timer.Task {
    final CharTyperNextTask owner;
    CharTyperDelayTask(CharTyperNextTask owner) { this.owner = owner; }
    public void run() {
        CharTyper typer = owner.owner;
        // Continues the send at index + 1, keeping row, text and flag.
        typer.screen.typeMessage(typer.row, typer.text, typer.index + 1, typer.flag);
    }
}
